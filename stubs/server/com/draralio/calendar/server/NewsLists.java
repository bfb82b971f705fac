package com.draralio.calendar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Files;

/**
 * newslist.jsp: the news of each category id in the "cateids" header ({"cat":"11,12"}) from
 * newslist.json, in the header's order; pictures and article pages served by NewsFiles.
 */
public class NewsLists extends Endpoint {
	private static final String[] PICTURES = {"banner_image", "thumbnail_pic", "thumbnail_pic_s", "thumbnail_pic_m"};

	@Override
	protected Object reply(HttpExchange exchange, String body) throws Exception {
		String ids = JsonParser.parseString(exchange.getRequestHeaders().getFirst("cateids")).getAsJsonObject().get("cat").getAsString();
		JsonObject all = JsonParser.parseString(Files.readString(data("newslist.json"))).getAsJsonObject();
		JsonArray list = new JsonArray();
		for (String id : ids.split(",")) {
			if (!all.has(id.trim())) continue;
			JsonObject cat = all.getAsJsonObject(id.trim()).deepCopy();
			cat.addProperty("cate_id", Integer.parseInt(id.trim()));
			cat.addProperty("update_time", System.currentTimeMillis());
			for (JsonElement e : cat.getAsJsonArray("content_list")) {
				JsonObject news = e.getAsJsonObject();
				for (String p : PICTURES) {
					if (news.has(p)) news.addProperty(p, NewsCategories.here(exchange, news.get(p).getAsString()));
				}
				news.addProperty("detail_url", NewsCategories.here(exchange, "/news/" + news.get("news_id").getAsString() + ".html"));
			}
			list.add(cat);
		}
		return envelope(list);
	}
}
