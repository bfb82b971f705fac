package com.draralio.calendar.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One endpoint of the backend stand-in: takes a GET, an empty POST or a POST body (chunked or
 * not) and answers 200 with the reply, 404 when there is none, 500 when the request is malformed.
 */
public abstract class Endpoint implements HttpHandler {
	protected static final Gson gson = new Gson();

	/** The reply: bytes, a String (UTF-8), any other object (as JSON), or null for 404. */
	protected abstract Object reply(HttpExchange exchange, String body) throws Exception;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		byte[] out;
		try {
			Object reply = reply(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (reply == null) code = 404;
			out = reply == null ? new byte[0] : reply instanceof byte[] ? (byte[]) reply
					: (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/** A file in stubs/server/data (paths are relative to the project's root, where Maven runs). */
	protected static Path data(String name) {
		return Paths.get("stubs", "server", "data", name);
	}

	/** The "data" object of the app's request envelope (device_info + data). */
	protected static JsonObject requestData(String body) {
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
	}

	/** The app's reply envelope: status, text and data. */
	protected static Map<String, Object> envelope(Object data) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", 0);
		reply.put("text", "ok");
		reply.put("data", data);
		return reply;
	}
}
