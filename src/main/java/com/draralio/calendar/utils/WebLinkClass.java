package com.draralio.calendar.utils;

/**
 * One web link of the navigator card: its icon URL, page URL and name.
 */
public class WebLinkClass {
		private String imgurl;
		private String weburl;
		private String webname;
		public String getImgurl() {
			return imgurl;
		}
		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}
		public String getWeburl() {
			return weburl;
		}
		public void setWeburl(String weburl) {
			this.weburl = weburl;
		}
		public String getWebname() {
			return webname;
		}
		public void setWebname(String webname) {
			this.webname = webname;
		}
}
