package com.draralio.calendar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/**
 * weather.jsp: for the "weather" module, the forecast of each requested city code
 * (data.weather_city) from weather.json, its days dated from the day of the request.
 * A day in the file is [weather, low, high, wind level, wind type, pm2.5].
 */
public class Weather extends Endpoint {
	/** Weather names in the order of their icon codes 0..20 (the app's WeatherIconMgr); 霾 is 53. */
	private static final List<String> ICONS = Arrays.asList("晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪",
			"小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴");

	@Override
	protected Object reply(HttpExchange exchange, String body) throws Exception {
		JsonObject req = requestData(body);
		JsonObject data = new JsonObject();
		if (req.getAsJsonArray("modules").contains(new JsonPrimitive("weather")) && req.has("weather_city")) {
			JsonObject forecasts = JsonParser.parseString(Files.readString(data("weather.json"))).getAsJsonObject();
			LocalDate today = LocalDate.now();
			JsonArray cities = new JsonArray();
			for (JsonElement code : req.getAsJsonArray("weather_city")) {
				JsonObject forecast = forecasts.getAsJsonObject(code.getAsString());
				if (forecast == null) continue;
				JsonArray list = new JsonArray();
				for (JsonElement d : forecast.getAsJsonArray("days")) {
					JsonArray f = d.getAsJsonArray();
					LocalDate date = today.plusDays(list.size());
					String weather = f.get(0).getAsString();
					int pm = f.get(5).getAsInt();
					JsonObject day = new JsonObject();
					day.addProperty("date", date.format(DateTimeFormatter.BASIC_ISO_DATE));
					day.addProperty("week", "星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1));
					day.addProperty("weather", weather);
					day.addProperty("icon", String.valueOf(weather.equals("霾") ? 53 : ICONS.indexOf(weather)));
					if (list.size() == 0) day.addProperty("temperature", forecast.get("temperature").getAsString());
					day.addProperty("temperature_low", f.get(1).getAsString());
					day.addProperty("temperature_high", f.get(2).getAsString());
					day.addProperty("wind_level", f.get(3).getAsString());
					day.addProperty("wind_type", f.get(4).getAsString());
					day.addProperty("pm2_5", String.valueOf(pm));
					day.addProperty("air_quality", pm <= 35 ? "优" : pm <= 75 ? "良" : pm <= 115 ? "轻度污染" : pm <= 150 ? "中度污染" : pm <= 250 ? "重度污染" : "严重污染");
					list.add(day);
				}
				JsonObject city = new JsonObject();
				city.add("city", code);
				city.add("weather_list", list);
				cities.add(city);
			}
			JsonObject weather = new JsonObject();
			weather.addProperty("update_time", System.currentTimeMillis());
			weather.add("city_list", cities);
			data.add("weather_data", weather);
		}
		return envelope(data);
	}
}
