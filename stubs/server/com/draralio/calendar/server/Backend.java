package com.draralio.calendar.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's backend (the hosts of Client and HttpUtil): an HTTP server on loopback
 * that answers each endpoint from the data files in stubs/server/data, choosing by the request.
 * An endpoint is one Endpoint subclass in its own file plus one line below.
 */
public class Backend {
	/** Also the app's server setting (Env.server), so a started server is found again by any class loader. */
	public static final String PROPERTY = "calendar.server";

	/** Starts the server once in this JVM and returns its address, http://127.0.0.1:PORT. */
	public static synchronized String start() {
		String running = System.getProperty(PROPERTY);
		if (running != null) return running;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// weather, rest/work days
			server.createContext("/beastat/wnl/weather.jsp", new Weather());
			server.createContext("/beastat/wnl/vacationlist.jsp", new Vacation());
			// cards: joke, lottery, navigator
			Cards cards = new Cards();
			for (String path : new String[] {"/beastat/wnl/joke.jsp", "/beastat/wnl/lottery.jsp", "/beastat/wnl/navigator.jsp", "/cards/"}) server.createContext(path, cards);

			// news: categories, lists, images
			server.createContext("/beastat/wnl/newscate.jsp", new NewsCategories());
			server.createContext("/beastat/wnl/newslist.jsp", new NewsLists());
			server.createContext("/news/", new NewsFiles());

			server.start();
			String address = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty(PROPERTY, address);
			return address;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
