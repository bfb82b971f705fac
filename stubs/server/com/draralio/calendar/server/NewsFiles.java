package com.draralio.calendar.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * /news/NAME: the pictures in stubs/server/data/news, and /news/ID.html the article page of news
 * ID of newslist.json.
 */
public class NewsFiles extends Endpoint {
	@Override
	protected Object reply(HttpExchange exchange, String body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!name.endsWith(".html")) {
			Path file = data("news").resolve(name);
			return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		}
		String id = name.substring(0, name.length() - ".html".length());
		JsonObject all = JsonParser.parseString(Files.readString(data("newslist.json"))).getAsJsonObject();
		for (String cat : all.keySet()) {
			for (JsonElement e : all.getAsJsonObject(cat).getAsJsonArray("content_list")) {
				JsonObject news = e.getAsJsonObject();
				if (!news.get("news_id").getAsString().equals(id)) continue;
				String title = news.get("news_title").getAsString();
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
						+ "</h1><p>" + news.get("news_content").getAsString() + "</p></body></html>";
			}
		}
		return null;
	}
}
