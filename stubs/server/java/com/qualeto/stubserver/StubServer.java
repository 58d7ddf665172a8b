package com.qualeto.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.model.service.JacksonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's server, which can't be had: a plain JDK HTTP server on localhost that answers
 * every path the app requests, from data kept in memory and seeded from data.json (see {@link Api}).
 * Tests: {@code StubServer s = StubServer.start(8383); ... s.reset(); ... s.stop();}
 */
public class StubServer implements HttpHandler {
	public static final int PORT = 8383;

	private final HttpServer http;
	private final JacksonMapper mapper = new JacksonMapper();
	private Api api = new Api(new Store());

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public void stop() {
		http.stop(0);
	}

	/** Back to the seed data: all changes and sessions are dropped. */
	public synchronized void reset() {
		api = new Api(new Store());
	}

	/** What the app has reported (views, feedback, shares, crash reports), one "path {params}" each. */
	public synchronized List<String> records() {
		return new ArrayList<String>(api.store.records);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("Stand-in server listening on http://localhost:" + port + "/");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			Object result;
			synchronized (this) {
				result = api.handle(new Req(ex));
			}
			if (result instanceof byte[]) {
				type = "image/png";
				body = (byte[]) result;
			} else {
				body = (result instanceof String ? (String) result : mapper.toJson(result)).getBytes("UTF-8");
			}
		} catch (Api.Status e) {
			status = e.code;
			body = ("{\"error\":\"" + e.getMessage() + "\"}").getBytes("UTF-8");
		} catch (IllegalArgumentException e) {
			status = 400;
			body = "{\"error\":\"bad parameter\"}".getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "{\"error\":\"internal\"}".getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** One request: how the app sends it (HttpHelper) is read here only. */
	static class Req {
		final String method, path, token, base;
		private final Map<String, List<String>> params = new HashMap<String, List<String>>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath().substring(1);
			token = ex.getRequestHeaders().getFirst(HttpHelper.TOKEN_HEADER);
			base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			parse(ex.getRequestURI().getRawQuery());
			parse(read(ex.getRequestBody()));
		}

		private void parse(String form) throws UnsupportedEncodingException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				List<String> values = params.get(key);
				if (values == null) {
					params.put(key, values = new ArrayList<String>());
				}
				values.add(value);
			}
		}

		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}

		/** absent, empty and "null" alike give null */
		String str(String key) {
			List<String> values = params.get(key);
			String v = values == null ? null : values.get(0);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		List<String> list(String key) {
			List<String> values = params.get(key);
			return values == null ? Collections.<String>emptyList() : values;
		}

		Long lng(String key) {
			String v = str(key);
			return v == null ? null : Long.valueOf(v);
		}

		int num(String key, int otherwise) {
			String v = str(key);
			return v == null ? otherwise : Integer.parseInt(v);
		}

		boolean bool(String key) {
			return Boolean.parseBoolean(str(key));
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}
}
