package com.draralio.calendar.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * joke.jsp, lottery.jsp, navigator.jsp: cards/NAME.json with its /cards/ links made absolute on the
 * address the request came to and the draw dates as epoch ms (21:15 local time). /cards/NAME: the
 * icons in data/cards, and the joke and lottery pages those links name, made from the same files.
 */
public class Cards extends Endpoint {
	private static final Pattern DATE = Pattern.compile("\"opentime\": \"([-0-9]+)\"");

	@Override
	protected Object reply(HttpExchange exchange, String body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.endsWith(".jsp")) {
			String json = Files.readString(data("cards/" + name.replace(".jsp", ".json")))
					.replace("\"/cards/", "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/cards/");
			Matcher m = DATE.matcher(json);
			StringBuffer out = new StringBuffer();
			while (m.find()) {
				long ms = LocalDate.parse(m.group(1)).atTime(21, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				m.appendReplacement(out, "\"opentime\": \"" + ms + "\"");
			}
			return m.appendTail(out).toString();
		}
		if (name.endsWith(".html")) {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			StringBuilder page = new StringBuilder();
			if (name.equals("lottery.html")) {
				JsonObject draws = JsonParser.parseString(Files.readString(data("cards/lottery.json"))).getAsJsonObject();
				for (String lottery : new String[] {"fc3d", "ssq", "dlt"}) {
					page.append("<h2>").append(lottery).append("</h2>");
					for (JsonElement e : draws.getAsJsonObject(lottery).getAsJsonArray("win")) {
						JsonObject d = e.getAsJsonObject();
						page.append("<p>").append(d.get("expect").getAsString()).append(" ").append(d.get("opentime").getAsString())
								.append(" ").append(d.get("opencode").getAsString()).append("</p>");
					}
				}
			}
			for (JsonElement e : JsonParser.parseString(Files.readString(data("cards/joke.json"))).getAsJsonObject().getAsJsonArray("jokelist")) {
				JsonObject joke = e.getAsJsonObject();
				if (name.equals("jokes.html") || name.equals("joke_" + joke.get("jokeid").getAsString() + ".html")) {
					page.append("<h2>").append(joke.get("title").getAsString()).append("</h2><p>").append(joke.get("content").getAsString()).append("</p>");
				}
			}
			return page.length() == 0 ? null : "<html><head><meta charset=\"utf-8\"></head><body>" + page + "</body></html>";
		}
		Path file = data("cards").resolve(name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}
}
