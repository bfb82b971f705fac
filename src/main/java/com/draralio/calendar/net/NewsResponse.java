/*
 * Gson model of a news reply. It adds one NewsData per category, each holding its content list, to
 * the status and text inherited from Response. DataMgr matches entries by cate_id.
 */
package com.draralio.calendar.net;

public class NewsResponse extends Response {
	public static class NewsContent {
		public String news_id;
		public String news_title;
		public String thumbnail_pic;
		public String thumbnail_pic_w;
		public String thumbnail_pic_h;
		public String thumbnail_pic_s;
		public String thumbnail_pic_m;
		public String banner_image;
		public String share_icon;
		public String news_content;
		public String detail_url;
	}
	
	public static class NewsData {
		public int cate_id;
		public String cate_name;
		public long update_time;
		public NewsResponse.NewsContent[] content_list;
	}
	
	public NewsData[] data;
}
