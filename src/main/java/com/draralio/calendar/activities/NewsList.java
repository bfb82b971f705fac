/*
 * Shows the news items of one category and opens the tapped item in NewsDetail. Items come from
 * the DataMgr cache when it has them; otherwise a background request runs and its first data block
 * is appended on the UI thread. All fetched items are kept in dataList, but the adapter shows only
 * showItemCount of them. Each footer tap raises that count by PageSize until everything is
 * visible.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.cache.ImageLoader;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.net.NewsResponse;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.widgets.ListDataAdapter;
import com.draralio.calendar.widgets.MyImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.news_list)
public class NewsList extends WithTitleActivity {
	public static final String Extra_CategoryId = "CategoryId";
	private static final int PageSize = 10;
	@ViewById(R.id.news_list)
	ListView list;
	private List<NewsResponse.NewsContent> dataList = new ArrayList<NewsResponse.NewsContent>();
	private int catid;
	private NewsResponse.NewsData newData;
	private ImageLoader mImageLoader;
	/**
	 * The row layout is chosen per item: a banner image gets the banner layout, otherwise a
	 * thumbnail gets the image-and-content layout, otherwise the row is text only.
	 */
	private ListDataAdapter<NewsResponse.NewsContent> adapter = new ListDataAdapter<NewsResponse.NewsContent>(dataList) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsResponse.NewsContent news = getItem(position);
			
			String banner = news.banner_image;
			String content = news.news_content;
			String imgurl="";
			// Thumbnails are tried in the order s, m, then the plain one; the first non-empty URL
			// wins, and an empty result means no thumbnail.
			if(news.thumbnail_pic_s!=null&&news.thumbnail_pic_s.length()>0){
				imgurl = news.thumbnail_pic_s;
			}else if(news.thumbnail_pic_m!=null&&news.thumbnail_pic_m.length()>0){
				imgurl=news.thumbnail_pic_m;
			}else if(news.thumbnail_pic!=null&&news.thumbnail_pic.length()>0){
				imgurl=news.thumbnail_pic;
			}
			
			View view;

			if (banner != null && banner.length() > 0) {
				view = View.inflate(NewsList.this, R.layout.news_list_item_with_img, null);
				MyImageView iv = (MyImageView)view.findViewById(R.id.news_list_item_img);
				bindImageViewWithUrl(iv, banner);
				TextView tv = (TextView)view.findViewById(R.id.news_list_item_text);
				tv.setText(news.news_title);
			} else if(imgurl!=null&&imgurl.length()>0){
				
				view = View.inflate(NewsList.this, R.layout.news_list_item_with_img_and_content, null);
				TextView ttv=(TextView)view.findViewById(R.id.news_item_title);
				ttv.setText(news.news_title);
				TextView ctv=(TextView)view.findViewById(R.id.news_item_content);
				if(content!=null&&content.length()>0){
					ctv.setText(content);
				}
				ImageView iv=(ImageView)view.findViewById(R.id.news_item_img);
				mImageLoader.DisplayImage(imgurl, iv, false);
			}else {
				view = View.inflate(NewsList.this, R.layout.news_list_item_text, null);
				TextView tv = (TextView)view.findViewById(R.id.news_list_item_text);
				tv.setText(news.news_title);
			}
			
			return view;
		}
		
		@Override
		public int getCount() {
			// Caps the visible rows: with showItemCount 10 and 25 items loaded, the list shows 10.
			return Math.min(showItemCount, super.getCount());
		}
	};
	private int showItemCount = PageSize;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applies BaseActivity.changeFont to the whole window's view tree on every resume.
		BaseActivity.changeFont((ViewGroup)getWindow().getDecorView(),this);
	}

	@AfterViews
	protected void afterViews() {
		// A missing category id is treated as a launch error.
		catid = getIntent().getIntExtra(Extra_CategoryId, -1);
		if (catid == -1) {
			throw new RuntimeException();
		}
		mImageLoader=new ImageLoader(this, CommonConfig.cacheDir);
		CalendarResponse.Category cat = DataMgr.instance.getCategoryMap().get(catid);
		setTitle(cat.cate_name);
		
		list.setAdapter(adapter);
		
		View foot = View.inflate(this, R.layout.news_list_foot, null);
		// Paging is driven by the footer's own click listener.
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore((TextView)v);
			}
		});
		list.addFooterView(foot);
		
		NewsResponse.NewsData data = DataMgr.instance.getNewsData(catid);
		if (data != null) {
			dataList.addAll(Arrays.asList(data.content_list));
			adapter.notifyDataSetChanged();
		} else {
			loadNewsdata(catid);
		}
	}
	
	private void loadMore(TextView tv) {
		// With 25 items and showItemCount 10, taps raise the cap to 20 and then 30. The next tap
		// finds 30 not below 25 and changes the footer text to say there is nothing more.
		if (showItemCount < dataList.size()) {
			showItemCount += PageSize;
			adapter.notifyDataSetChanged();
		} else {
			tv.setText(R.string.news_list_foot_not_more);
		}
	}
	
	@Background
	protected void loadNewsdata(int catid) {
		NewsResponse data = DataMgr.instance.getNewsResponse(this, String.valueOf(catid));
		
		// Only the first data block is used, and a null or empty response leaves the list as it
		// is.
		if (data != null && data.data != null && data.data.length > 0) {
			newData = data.data[0];
			refreshList();
		}
	}
	
	@UiThread
	protected void refreshList() {
		// The list's data changes only on the UI thread, right before the adapter tells the list.
		if (newData != null && newData.content_list != null) {
			dataList.addAll(Arrays.asList(newData.content_list));
		}
		adapter.notifyDataSetChanged();
	}
	
	@ItemClick(R.id.news_list)
	protected void viewNews(int position) {
		
		// The position indexes dataList directly. The small thumbnail URL is passed as the share
		// image, so NewsDetail skips the download when that URL is null or empty.
		NewsResponse.NewsContent nc = dataList.get(position);
		String url = nc.detail_url;
		Intent intent = new Intent();
		intent.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(NewsDetail.class));
		intent.putExtra(NewsDetail.Extra_NewsUrl, url);
		intent.putExtra(NewsDetail.Extra_NewsTitle, nc.news_title);
		intent.putExtra(NewsDetail.Extra_ShareBitmap, nc.thumbnail_pic_s);
		startActivity(intent);
	}
}
