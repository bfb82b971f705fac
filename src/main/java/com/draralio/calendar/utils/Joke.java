/*
 * Plain bean holding title, URL, ID and content strings, each exposed through a getter and a
 * setter; CommonConfig.joke holds lists of these objects.
 */
package com.draralio.calendar.utils;

public class Joke {
		private String title;
		private String jokeurl;
		private String jokeid;
		private String content;
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getJokeid() {
			return jokeid;
		}
		public void setJokeid(String jokeid) {
			this.jokeid = jokeid;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getJokeurl() {
			return jokeurl;
		}
		public void setJokeurl(String jokeurl) {
			this.jokeurl = jokeurl;
		}
}
