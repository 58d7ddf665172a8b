package com.qualeto.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Data of the stand-in for the app's server (which can't be had): kept in memory, seeded from data.json.
 * Likes, comment likes and follows are maps of who to when (epoch ms).
 */
class Store {
	static class User {
		String name, screenName, password, img;
		Map<String, String> apps = new LinkedHashMap<String, String>();
		Map<String, Boolean> settings = new HashMap<String, Boolean>();
		List<String> prompts = new ArrayList<String>();
	}

	static class Article {
		String id, cate, title, body;
		List<String> images = new ArrayList<String>();
		long time;
	}

	static class Comment {
		String id, item, user, text, reply;
		long time;
	}

	static class WeiboComment {
		String item, name, by, img, text;
		long time;
	}

	static class Message {
		String from, to, text;
		long time;
	}

	final long now = System.currentTimeMillis();
	String siteId, siteName, siteUrl;
	final Map<String, String[]> categories = new LinkedHashMap<String, String[]>();
	final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	final List<WeiboComment> weiboComments = new ArrayList<WeiboComment>();
	final List<Message> messages = new ArrayList<Message>();
	final Map<String, Map<String, Long>> likes = new HashMap<String, Map<String, Long>>();
	final Map<String, Map<String, Long>> commentLikes = new HashMap<String, Map<String, Long>>();
	final Map<String, Map<String, Long>> follows = new HashMap<String, Map<String, Long>>();
	/** token -> user name, "" for a device not logged in */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** what the app reported: views, feedback, shares, crash reports, as "path {params}" */
	final List<String> records = new ArrayList<String>();
	private int seq;

	Store() {
		try {
			InputStream in = Store.class.getResourceAsStream("data.json");
			try {
				load(new ObjectMapper().readTree(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server data", e);
		}
	}

	private void load(JsonNode d) {
		JsonNode site = d.get("site");
		siteId = site.get("id").getTextValue();
		siteName = site.get("name").getTextValue();
		siteUrl = site.get("url").getTextValue();
		for (JsonNode c : d.get("categories")) {
			categories.put(text(c, "id"), new String[] { text(c, "id"), text(c, "name"), text(c, "img") });
		}
		for (JsonNode f : d.get("folders")) {
			folders.put(text(f, "name"), texts(f.get("items")));
		}
		for (JsonNode n : d.get("users")) {
			User u = new User();
			u.name = text(n, "name");
			u.screenName = text(n, "screenName");
			u.password = text(n, "password");
			u.img = text(n, "img");
			if (n.has("apps")) {
				for (Iterator<String> it = n.get("apps").getFieldNames(); it.hasNext();) {
					String app = it.next();
					u.apps.put(app, n.get("apps").get(app).getTextValue());
				}
			}
			u.settings.put("syncComment", n.path("syncComment").getBooleanValue());
			users.put(u.name, u);
		}
		for (JsonNode n : d.get("articles")) {
			Article a = new Article();
			a.id = text(n, "id");
			a.cate = text(n, "c");
			a.title = text(n, "t");
			a.body = text(n, "b");
			a.images = texts(n.get("img"));
			a.time = ago(n);
			articles.put(a.id, a);
		}
		for (JsonNode n : d.get("comments")) {
			Comment c = new Comment();
			c.id = text(n, "id");
			c.item = text(n, "item");
			c.user = text(n, "user");
			c.text = text(n, "text");
			c.reply = text(n, "reply");
			c.time = ago(n);
			comments.put(c.id, c);
		}
		for (JsonNode n : d.get("weiboComments")) {
			WeiboComment w = new WeiboComment();
			w.item = text(n, "item");
			w.name = text(n, "name");
			w.by = text(n, "by");
			w.img = text(n, "img");
			w.text = text(n, "text");
			w.time = ago(n);
			weiboComments.add(w);
		}
		triples(d.get("likes"), likes);
		triples(d.get("commentLikes"), commentLikes);
		for (JsonNode n : d.get("follows")) {
			of(follows, n.get(0).getTextValue()).put(n.get(1).getTextValue(), now - n.get(2).getLongValue() * 60000);
		}
		for (JsonNode n : d.get("messages")) {
			Message m = new Message();
			m.from = n.get(0).getTextValue();
			m.to = n.get(1).getTextValue();
			m.time = now - n.get(2).getLongValue() * 60000;
			m.text = n.get(3).getTextValue();
			messages.add(m);
		}
	}

	/** [user, id, minutes ago] rows into id -> user -> time */
	private void triples(JsonNode rows, Map<String, Map<String, Long>> into) {
		for (JsonNode n : rows) {
			of(into, n.get(1).getTextValue()).put(n.get(0).getTextValue(), now - n.get(2).getLongValue() * 60000);
		}
	}

	private long ago(JsonNode n) {
		return now - n.get("ago").getLongValue() * 60000;
	}

	private static String text(JsonNode n, String field) {
		return n.has(field) ? n.get(field).getTextValue() : null;
	}

	private static List<String> texts(JsonNode array) {
		List<String> list = new ArrayList<String>();
		for (JsonNode n : array) {
			list.add(n.getTextValue());
		}
		return list;
	}

	static Map<String, Long> of(Map<String, Map<String, Long>> map, String key) {
		Map<String, Long> inner = map.get(key);
		if (inner == null) {
			inner = new LinkedHashMap<String, Long>();
			map.put(key, inner);
		}
		return inner;
	}

	String newId(String prefix) {
		return prefix + "n" + (++seq);
	}

	User byScreenName(String screenName) {
		for (User u : users.values()) {
			if (u.screenName.equals(screenName)) {
				return u;
			}
		}
		return null;
	}
}
