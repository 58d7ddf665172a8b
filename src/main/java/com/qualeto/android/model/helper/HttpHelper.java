/*
 * get, post and postNoResponse encode their parameters and hand them to request. request opens a
 * new connection, adds the token, writes any form and turns the status into a body or an
 * exception. parse then makes a JsonNode of the body. The token is read from UserService on every
 * request, so a login or logout applies from the next call.
 */
package com.qualeto.android.model.helper;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.commons.R;
import com.qualeto.android.model.service.UserService;
import com.qualeto.model.service.JacksonMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.type.TypeReference;

/**
 * Requests to the server at http_base_url: GET sends the parameters as the query, POST as a form.
 * A list value repeats its key, an enum sends its name, a null value is left out. The session
 * token, when there is one, goes in the X-Token header.
 */
@Singleton
public class HttpHelper {
	public static final String TOKEN_HEADER = "X-Token";
	private static final int TIMEOUT_MS = 15000;
	private static final String ENCODING = "UTF-8";

	private String baseUrl;
	private JacksonMapper jacksonMapper;
	private UserService userService;

	@Inject
	public HttpHelper(Application application, JacksonMapper jacksonMapper, UserService userService) {
		// Paths are appended to this string by plain concatenation, with no slash added between
		// them.
		this.baseUrl = application.getString(R.string.http_base_url);
		this.jacksonMapper = jacksonMapper;
		this.userService = userService;
	}

	/**
	 * The whole answer.
	 */
	public JsonNode get(String path, Map<String, ?> params) throws IOException {
		return parse(getAsString(path, params));
	}

	/**
	 * One top-level field of the answer; null when it is absent.
	 */
	public <T> T get(String path, Map<String, ?> params, TypeReference<T> type, String field) throws IOException {
		try {
			// JacksonMapper's field and conversion errors are rewrapped as IOException, so callers
			// handle a single exception type.
			return jacksonMapper.fromJson(get(path, params), type, field);
		} catch (JacksonMapper.JacksonException e) {
			throw new IOException(e);
		}
	}

	public <T> T get(String path, Map<String, ?> params, Class<T> type, String field) throws IOException {
		return get(path, params, JacksonMapper.toTypeRef(type), field);
	}

	public String getAsString(String path, Map<String, ?> params) throws IOException {
		String query = encode(params);
		// With no non-null parameters the query is empty and no "?" is added; {page=2} gives
		// "path?page=2".
		return request("GET", query.length() > 0 ? path + "?" + query : path, null);
	}

	public JsonNode post(String path, Map<String, ?> params) throws IOException {
		return parse(request("POST", path, encode(params)));
	}

	public void postNoResponse(String path, Map<String, ?> params) throws IOException {
		request("POST", path, encode(params));
	}

	/**
	 * A failed connection or a 5xx answer is a NetworkErrorException, a 401 (unknown session
	 * token) an AuthenticationException, any other 4xx a plain IOException.
	 */
	private String request(String method, String pathAndQuery, String form) throws IOException {
		String target = method + " " + pathAndQuery;
		HttpURLConnection conn = null;
		int status;
		String body = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl + pathAndQuery).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method);
			String token = userService.getToken();
			if (token != null) {
				conn.setRequestProperty(TOKEN_HEADER, token);
			}
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes(ENCODING));
				out.close();
			}
			status = conn.getResponseCode();
			// Only codes below 400 read a body. For 4xx and 5xx body stays null, and the status
			// alone chooses the exception once the connection is closed.
			if (status < 400) {
				body = IOUtils.toString(conn.getInputStream(), ENCODING);
			}
		} catch (IOException e) {
			// Any IOException inside, including a failed form write or getResponseCode, becomes a
			// NetworkErrorException that keeps the cause.
			throw new NetworkErrorException(target, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Tested before the ranges because 401 is also a 4xx code: 401 gives an
		// AuthenticationException, 404 a plain IOException and 503 a NetworkErrorException.
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new AuthenticationException(target);
		} else if (status >= 500) {
			throw new NetworkErrorException(status + ": " + target, null);
		} else if (status >= 400) {
			throw new IOException(status + ": " + target);
		}
		return body;
	}

	private JsonNode parse(String body) throws IOException {
		try {
			// An empty body becomes NullNode instead of going to the parser.
			return body.length() == 0 ? NullNode.instance : jacksonMapper.createNode(body);
		} catch (JacksonMapper.JacksonException e) {
			throw new IOException(e);
		}
	}

	private static String encode(Map<String, ?> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				Object value = e.getValue();
				// A collection repeats its key once per element, and any other value acts as a
				// one-element list. For example, {tag=[a, b], q="x y"} gives "tag=a&tag=b&q=x+y",
				// in the map's iteration order.
				for (Object v : value instanceof Collection ? (Collection<?>) value : Collections.singleton(value)) {
					// A null value, and any null element of a collection, leaves no key behind.
					if (v != null) {
						sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), ENCODING)).append('=')
								.append(URLEncoder.encode(String.valueOf(v), ENCODING));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Being an IOException, it is caught by plain IOException handlers. Catching this type first
	 * separates connection and 5xx failures from other 4xx errors.
	 */
	public static class NetworkErrorException extends IOException {
		private static final long serialVersionUID = 1L;

		public NetworkErrorException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * QualetoAsyncTask.onException checks for this type to mark the session invalid and ask for a
	 * new login.
	 */
	public static class AuthenticationException extends IOException {
		private static final long serialVersionUID = 1L;

		public AuthenticationException(String message) {
			super(message);
		}
	}
}
