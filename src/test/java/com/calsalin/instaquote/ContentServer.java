package com.calsalin.instaquote;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Serves stubs/server on localhost:8000 for tests, as `python3 -m http.server` does for a run. */
public class ContentServer {
	private static HttpServer server;

	public static void start() throws IOException {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
		} catch (BindException e) {
			// The failed create leaves server null, so stop does nothing and a later start tries
			// the bind again.
			return; // already served on this machine
		}
		final File root = new File("stubs/server");
		server.createContext("/", exchange -> {
			File f = new File(root, exchange.getRequestURI().getPath());
			if (f.isFile()) {
				byte[] body = Files.readAllBytes(f.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public static void stop() {
		if (server != null) server.stop(0);
		server = null;
	}
}
