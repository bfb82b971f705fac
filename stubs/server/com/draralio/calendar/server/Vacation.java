package com.draralio.calendar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;

/**
 * vacationlist.jsp: the statutory rest days and make-up work days of each year in vacation.json
 * up to the year after the request's.
 */
public class Vacation extends Endpoint {
	@Override
	protected Object reply(HttpExchange exchange, String body) throws Exception {
		requestData(body); // the app's envelope, or 500
		int last = LocalDate.now().getYear() + 1;
		JsonArray years = new JsonArray();
		for (JsonElement year : JsonParser.parseString(Files.readString(data("vacation.json"))).getAsJsonArray()) {
			if (year.getAsJsonObject().get("year").getAsInt() <= last) years.add(year);
		}
		return envelope(Collections.singletonMap("vacation_data", years));
	}
}
