/*
 * Plain public-field holders for the calendar reply, which Client parses from the reply text into
 * a CalendarResponse; the nested arrays hold the news categories (which can nest through
 * children), the vacation lists for each year and the weather list for each city.
 */
package com.draralio.calendar.net;

/**
 * 日历接口的返回数据：新闻分类、版本更新、节假日和天气信息。
 */
public class CalendarResponse extends Response {

	public CalendarData data;

	public static class CalendarData {
		public Category[] news_categories;
		public NewAppVersion new_app_version;
		public Vacation[] vacation_data;
		public WeatherInfo weather_data;
	}
	
	public static class Category{
		public int id;
		public String cate_name;
		public String description;
		public String icon;
		public Category[] children;
		
		public String toString(){
			// Joins four fields with commas; children are left out, and a null field prints as
			// "null".
			return (id + "," + cate_name + "," + description + "," + icon);
		}
	}
	
	public static class NewAppVersion{
		public String update_url;
		public String version;
		public String tips;
	}
	
	public static class Vacation{
		public String year;
		public Vacation_Data[] vacation_list;
		
	}
	public static class Vacation_Data{
		public String title;
		public int rest_days;
		public String[] work_date;
		public String[] rest_date;
	}
	
	public static class CityInfo{
		public String city;
		public WeatherData[] weather_list;
	}
	
	public static class WeatherData implements Comparable<WeatherData>{
		public String date;
		public String week;
		public String weather;
		public String temperature;
		public String temperature_high;
		public String temperature_low;
		public String wind_level;
		public String wind_type;
		public String icon;
		public String pm2_5;
		public String air_quality;
		
		@Override
		public int compareTo(WeatherData another) {
			// Orders by comparing the date strings character by character, so the order follows
			// the dates only when they share one layout; a null date on this side throws
			// NullPointerException.
			return this.date.compareTo(another.date);
		}
	}
	public static class WeatherInfo{
		public long update_time;
		public CityInfo[] city_list;
	}
}
