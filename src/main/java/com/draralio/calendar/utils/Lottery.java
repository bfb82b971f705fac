package com.draralio.calendar.utils;

/**
 * One lottery draw: its issue number, drawn numbers ("a,b,c" or "a,b,c,d,e,f+g") and draw time
 * in epoch milliseconds as text.
 */
public class Lottery {
		private String expect;
		private String opencode;
		private String opentime;
		public String getExpect() {
			return expect;
		}
		public void setExpect(String expect) {
			this.expect = expect;
		}
		public String getOpencode() {
			return opencode;
		}
		public void setOpencode(String opencode) {
			this.opencode = opencode;
		}
		public String getOpentime() {
			return opentime;
		}
		public void setOpentime(String opentime) {
			this.opentime = opentime;
		}
}
