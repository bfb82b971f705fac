/*
 * Fills the rows of an Android list view with draw results, choosing one of three row layouts by
 * the string resource id passed to the constructor. getView inflates a row once and caches its
 * TextViews in a holder stored as the view's tag. On each call it splits the result's opencode
 * into numbers, formats its opentime as month and day, and fills the views. Because the layout
 * choice is fixed for each adapter, every recycled row carries the holder type its branch expects.
 * The date formatter and calendar fields are reused for all rows.
 */
package com.draralio.calendar.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralio.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class LotteryAdapter extends BaseAdapter {

	private Context mContext;

	private List<Lottery> list;

	/**
	 * The pattern prints two-digit month and day, each followed by the Chinese character for month
	 * or day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	private Calendar cal = Calendar.getInstance();
	
	/**
	 * A string resource id, compared in getView with R.string.lottery_3d, lottery_ssq and
	 * lottery_dlt to pick the layout.
	 */
	private int lotteryname;
	public LotteryAdapter(Context context, List<Lottery> list, int name) {
		this.mContext = context;
		this.list = list;
		this.lotteryname = name;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Lottery at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Lottery lottery=list.get(position);
		// If lotteryname matches none of the three ids, no branch runs and convertView is returned
		// as it was passed in.
		if(lotteryname==R.string.lottery_3d){
			ViewHolder3D viewHolder;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.lottery_3d_list_item, null);

				viewHolder = new ViewHolder3D();
				viewHolder.opentime=(TextView) convertView.findViewById(R.id.list_item_3d_opentime);
				viewHolder.expect = (TextView) convertView.findViewById(R.id.list_item_3d_expect);
				viewHolder.ball1 = (TextView) convertView.findViewById(R.id.list_item_3d_ball_1);
				viewHolder.ball2 = (TextView) convertView.findViewById(R.id.list_item_3d_ball_2);
				viewHolder.ball3 = (TextView) convertView.findViewById(R.id.list_item_3d_ball_3);

				convertView.setTag(viewHolder);
			} else {
				// The cast holds because every row this adapter inflates comes from the same
				// branch.
				viewHolder = (ViewHolder3D) convertView.getTag();
			}
			
			// Expects three comma-separated numbers; fewer parts throw
			// ArrayIndexOutOfBoundsException.
			String[] ball=lottery.getOpencode().split("\\,");
			viewHolder.ball1.setText(ball[0]);
			viewHolder.ball2.setText(ball[1]);
			viewHolder.ball3.setText(ball[2]);
			
			// opentime is text holding epoch milliseconds; non-numeric text makes Long.parseLong
			// throw.
			cal.setTimeInMillis(Long.parseLong(lottery.getOpentime()));
			viewHolder.opentime.setText("开奖日期："+sdf.format(cal.getTime()));
			viewHolder.expect.setText(lottery.getExpect());
			
		}else if(lotteryname==R.string.lottery_ssq){
			ViewHolder viewHolder;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.lottery_ssq_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.opentime=(TextView) convertView.findViewById(R.id.list_item_ssq_opentime);
				viewHolder.expect = (TextView) convertView.findViewById(R.id.list_item_ssq_expect);
				viewHolder.ball1 = (TextView) convertView.findViewById(R.id.list_item_ssq_ball_1);
				viewHolder.ball2 = (TextView) convertView.findViewById(R.id.list_item_ssq_ball_2);
				viewHolder.ball3 = (TextView) convertView.findViewById(R.id.list_item_ssq_ball_3);
				viewHolder.ball4 = (TextView) convertView.findViewById(R.id.list_item_ssq_ball_4);
				viewHolder.ball5 = (TextView) convertView.findViewById(R.id.list_item_ssq_ball_5);
				viewHolder.ball6 = (TextView) convertView.findViewById(R.id.list_item_ssq_ball_6);
				viewHolder.ball7 = (TextView) convertView.findViewById(R.id.list_item_ssq_ball_7);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Splits on commas and the plus sign alike, so "01,02,03,04,05,06+07" gives seven
			// parts, one per ball view.
			String[] ball=lottery.getOpencode().split("\\,|\\+");
			viewHolder.ball1.setText(ball[0]);
			viewHolder.ball2.setText(ball[1]);
			viewHolder.ball3.setText(ball[2]);
			viewHolder.ball4.setText(ball[3]);
			viewHolder.ball5.setText(ball[4]);
			viewHolder.ball6.setText(ball[5]);
			viewHolder.ball7.setText(ball[6]);
			
			cal.setTimeInMillis(Long.parseLong(lottery.getOpentime()));
			viewHolder.opentime.setText("开奖日期："+sdf.format(cal.getTime()));
			viewHolder.expect.setText(lottery.getExpect());
			
		}else if(lotteryname==R.string.lottery_dlt){
			ViewHolder viewHolder;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.lottery_dlt_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.opentime=(TextView) convertView.findViewById(R.id.list_item_dlt_opentime);
				viewHolder.expect = (TextView) convertView.findViewById(R.id.list_item_dlt_expect);
				viewHolder.ball1 = (TextView) convertView.findViewById(R.id.list_item_dlt_ball_1);
				viewHolder.ball2 = (TextView) convertView.findViewById(R.id.list_item_dlt_ball_2);
				viewHolder.ball3 = (TextView) convertView.findViewById(R.id.list_item_dlt_ball_3);
				viewHolder.ball4 = (TextView) convertView.findViewById(R.id.list_item_dlt_ball_4);
				viewHolder.ball5 = (TextView) convertView.findViewById(R.id.list_item_dlt_ball_5);
				viewHolder.ball6 = (TextView) convertView.findViewById(R.id.list_item_dlt_ball_6);
				viewHolder.ball7 = (TextView) convertView.findViewById(R.id.list_item_dlt_ball_7);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Uses the same seven-way split as the ssq branch and the same ViewHolder type, but
			// inflates the dlt layout and its ids.
			String[] ball=lottery.getOpencode().split("\\,|\\+");
			viewHolder.ball1.setText(ball[0]);
			viewHolder.ball2.setText(ball[1]);
			viewHolder.ball3.setText(ball[2]);
			viewHolder.ball4.setText(ball[3]);
			viewHolder.ball5.setText(ball[4]);
			viewHolder.ball6.setText(ball[5]);
			viewHolder.ball7.setText(ball[6]);
			
			cal.setTimeInMillis(Long.parseLong(lottery.getOpentime()));
			viewHolder.opentime.setText("开奖日期："+sdf.format(cal.getTime()));
			viewHolder.expect.setText(lottery.getExpect());
			
		}
		
		
		return convertView;
	}
	

	/**
	 * Holder for the seven-ball layouts, created once for each inflated row and kept as its tag,
	 * so findViewById runs only on inflation.
	 */
	class ViewHolder {
		public TextView opentime;
		public TextView expect;
		public TextView ball1;
		public TextView ball2;
		public TextView ball3;
		public TextView ball4;
		public TextView ball5;
		public TextView ball6;
		public TextView ball7;
		
	}
	/**
	 * Three-ball holder used only by the 3d branch.
	 */
	class ViewHolder3D {
		public TextView opentime;
		public TextView expect;
		public TextView ball1;
		public TextView ball2;
		public TextView ball3;
	}
}
