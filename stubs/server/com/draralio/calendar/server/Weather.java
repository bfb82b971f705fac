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
import java.util.Map;

/**
 * weather.jsp: for the "weather" module, the forecast of each requested city code
 * (data.weather_city) from weather.json, its days dated from the day of the request.
 */
public class Weather extends Endpoint {
	@Override
	protected Object reply(HttpExchange exchange, String body) throws Exception {
		JsonObject req = requestData(body);
		JsonObject data = new JsonObject();
		if (req.getAsJsonArray("modules").contains(new JsonPrimitive("weather")) && req.has("weather_city")) {
			JsonObject forecasts = JsonParser.parseString(Files.readString(data("weather.json"))).getAsJsonObject();
			LocalDate today = LocalDate.now();
			JsonArray cities = new JsonArray();
			for (JsonElement code : req.getAsJsonArray("weather_city")) {
				JsonArray days = forecasts.getAsJsonArray(code.getAsString());
				if (days == null) continue;
				JsonArray list = new JsonArray();
				for (int i = 0; i < days.size(); i++) {
					JsonObject day = days.get(i).getAsJsonObject().deepCopy();
					LocalDate date = today.plusDays(i);
					day.addProperty("date", date.format(DateTimeFormatter.BASIC_ISO_DATE));
					day.addProperty("week", "星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1));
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
