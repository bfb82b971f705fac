package com.draralio.calendar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Files;

/**
 * newscate.jsp: for the "categories" module, the news categories of newscate.json with their
 * children, icons served by NewsFiles.
 */
public class NewsCategories extends Endpoint {
	@Override
	protected Object reply(HttpExchange exchange, String body) throws Exception {
		JsonObject data = new JsonObject();
		if (requestData(body).getAsJsonArray("modules").contains(new JsonPrimitive("categories"))) {
			JsonArray cats = JsonParser.parseString(Files.readString(data("newscate.json"))).getAsJsonArray();
			placeIcons(exchange, cats);
			data.add("news_categories", cats);
		}
		return envelope(data);
	}

	private static void placeIcons(HttpExchange exchange, JsonArray cats) {
		for (JsonElement e : cats) {
			JsonObject cat = e.getAsJsonObject();
			cat.addProperty("icon", here(exchange, cat.get("icon").getAsString()));
			if (cat.has("children")) placeIcons(exchange, cat.getAsJsonArray("children"));
		}
	}

	/** A path of this server as the URL the app asked it by. */
	static String here(HttpExchange exchange, String path) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
	}
}
