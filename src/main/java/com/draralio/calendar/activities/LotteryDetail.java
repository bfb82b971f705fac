/*
 * Shows a list of lottery results whose title and data set are chosen by two intent extras. The
 * lottery name is a string resource id that serves both as the title and as the key for the game.
 * The state chooses between data held in CommonConfig (1) and in LotteryCard (2).
 */
package com.draralio.calendar.activities;

import android.widget.ListView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.LotteryAdapter;
import com.draralio.calendar.widgets.LotteryCard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.lottery_detail)
public class LotteryDetail extends WithTitleActivity {
	public static final String Extra_LotteryName = "lotteryname";
	public static final String Extra_LotteryState="lotterystate";
	private LotteryAdapter adapter;
	@ViewById(R.id.lottery_detail)
	ListView list;
	@Override
	protected void onResume() {		
		super.onResume();		
	}
	
	@AfterViews
	protected void afterViews() {
		int lotteryname = getIntent().getIntExtra(Extra_LotteryName, 0);
		int lotterystate=getIntent().getIntExtra(Extra_LotteryState, 0);
		
		// A missing name (0) closes the screen right away. Any name other than the 3D and SSQ
		// resources falls through to the DLT data.
		if (lotteryname != 0) {			
			setTitle(lotteryname);
			if(lotteryname==R.string.lottery_3d){
				if(lotterystate==1){
					adapter=new LotteryAdapter(this,CommonConfig.lottery3d,lotteryname);
				}				
				if(lotterystate==2){
					adapter=new LotteryAdapter(this,LotteryCard.lotteryFc3d,lotteryname);
				}
				list.setAdapter(adapter);				
			}else if(lotteryname==R.string.lottery_ssq) {
				if(lotterystate==1){
					adapter=new LotteryAdapter(this,CommonConfig.lotteryssq,lotteryname);
				}
				if(lotterystate==2){
					adapter=new LotteryAdapter(this,LotteryCard.lotterySsq,lotteryname);
				}
				list.setAdapter(adapter);			
			}else{
				if(lotterystate==1){
					adapter=new LotteryAdapter(this,CommonConfig.lotterydlt,lotteryname);
				}
				if(lotterystate==2){
					adapter=new LotteryAdapter(this,LotteryCard.lotteryDlt,lotteryname);
				}
				list.setAdapter(adapter);				
			}			
		} else {			
			finish();
		}
	}

}
