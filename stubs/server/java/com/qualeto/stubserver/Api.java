package com.qualeto.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.qualeto.android.model.domain.UserDetailInfo;
import com.qualeto.model.domain.mobile.*;
import com.qualeto.model.domain.mobile.MobileNotification.MobileNotificationType;
import com.qualeto.stubserver.Store.Article;
import com.qualeto.stubserver.Store.Comment;
import com.qualeto.stubserver.Store.User;
import com.qualeto.stubserver.Store.WeiboComment;
import com.qualeto.stubserver.StubServer.Req;

/**
 * The paths of the stand-in for the app's server (which can't be had): each one does its work on the
 * {@link Store} and answers with the app's own model classes.
 */
class Api {
	static final int PAGE = 10, USER_PAGE = 20;
	/** more than the 20 the app keeps on a refresh, which takes its paging mark from the last one kept */
	static final int UPDATE_PAGE = 30;
	/** paths that answer whatever token comes with them */
	static final Pattern OPEN = Pattern.compile("image/.*|user/authenticate|user/login|report/crash");

	static class Status extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** something a user did: a like, a comment, a comment like or a follow */
	static class Event {
		final long time;
		final MobileNotificationType kind;
		final User user;
		final Article article;
		final Comment comment;

		Event(long time, MobileNotificationType kind, User user, Article article, Comment comment) {
			this.time = time;
			this.kind = kind;
			this.user = user;
			this.article = article;
			this.comment = comment;
		}
	}

	final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	Api(Store store) {
		this.store = store;
		routes.put("auto/site/categories", this::categories);
		routes.put("auto/site/items", this::siteItems);
		routes.put("collection/folders", this::folders);
		routes.put("collection/items", this::folderItems);
		routes.put("user/article/get", this::likedArticles);
		routes.put("user/update/get", r -> updates(r, Collections.singletonList(pageUser(r, "s", true))));
		routes.put("update/get", r -> updates(r, users(store.follows, loginUser(r).name)));
		routes.put("user/follow/add", r -> follow(r, true));
		routes.put("user/follow/delete", r -> follow(r, false));
		routes.put("comment/dialog/", this::dialog);
		routes.put("comment/list/", this::comments);
		routes.put("comment/weibo/list/", this::weiboComments);
		routes.put("notification/all", r -> notifications(r, null));
		routes.put("notification/at", r -> notifications(r, MobileNotificationType.AT));
		routes.put("notification/comment/like", r -> notifications(r, MobileNotificationType.COMMENT_LIKE));
		routes.put("notification/aggregated/other", r -> aggregates(r, MobileNotificationType.COMMENT));
		routes.put("notification/aggregated/at", r -> aggregates(r, MobileNotificationType.AT));
		routes.put("notification/aggregated/comment/like", r -> aggregates(r, MobileNotificationType.COMMENT_LIKE));
		routes.put("setting/sync/comment", this::syncComment);
		routes.put("item/like/users", r -> likers(r, store.likes));
		routes.put("comment/like/users", r -> likers(r, store.commentLikes));
		routes.put("user/list/followings", r -> relations(r, true));
		routes.put("user/list/fans/v2", r -> relations(r, false));
		routes.put("batch/item/contents/v3", this::contents);
		routes.put("reader/article/item_url", this::itemUrl);
		routes.put("item/info", this::itemInfo);
		routes.put("record", r -> like(r, true));
		routes.put("delete", r -> like(r, false));
		routes.put("image/", this::image);
		routes.put("user/authenticate", r -> obj("token", newSession("")));
		routes.put("user/login", this::logIn);
		routes.put("user/detail", this::userDetail);
		routes.put("user/prompt/add", r -> {
			loginUser(r).prompts.add(MobilePrompt.valueOf(r.str("prompt")).name());
			return obj();
		});
		routes.put("comment/delete", this::deleteComment);
		routes.put("comment/like/add", r -> likeComment(r, true));
		routes.put("comment/like/delete", r -> likeComment(r, false));
		routes.put("item/view/record", this::record);
		routes.put("feedback/add", this::record);
		routes.put("report/crash", this::record);
		routes.put("user/update", this::updateUser);
		routes.put("message/list", this::messages);
		routes.put("message/send", this::sendMessage);
		routes.put("comment/add", this::addComment);
		routes.put("share/weibo", r -> {
			bound(loginUser(r), r.str("app"));
			return record(r);
		});
		routes.put("user/weibo/bind", r -> {
			User me = loginUser(r);
			me.apps.put(MobileSocialConnectApp.valueOf(r.str("app")).name(), me.screenName);
			return obj();
		});
		routes.put("user/weibo/unbind", r -> {
			User me = loginUser(r);
			String app = bound(me, r.str("app"));
			me.apps.remove(app);
			me.settings.remove(app + ".syncComment");
			me.settings.remove(app + ".syncLike");
			return obj();
		});
		routes.put("setting/sync/weibo", this::syncWeibo);
	}

	Object handle(Req r) throws Exception {
		Handler h = routes.get(r.path);
		for (int slash = r.path.length(); h == null && (slash = r.path.lastIndexOf('/', slash - 1)) > 0;) {
			h = routes.get(r.path.substring(0, slash + 1));
		}
		if (h == null) {
			throw new Status(404, "no such path: " + r.path);
		}
		if (r.token != null && !store.sessions.containsKey(r.token) && !OPEN.matcher(r.path).matches()) {
			throw new Status(401, "unknown session");
		}
		return h.handle(r);
	}

	// ---- session

	/** the logged-in user of the request, or null */
	User me(Req r) {
		String name = r.token == null ? null : store.sessions.get(r.token);
		return name == null ? null : store.users.get(name);
	}

	User loginUser(Req r) {
		User me = me(r);
		if (me == null) {
			throw new Status(401, "login needed");
		}
		return me;
	}

	Object logIn(Req r) {
		User u = store.users.get(r.str("name"));
		if (u == null || !u.password.equals(r.str("password"))) {
			throw new Status(403, "wrong name or password");
		}
		return obj("token", newSession(u.name), "userInfo", new MobileUserInfo(user(u), false));
	}

	Object updateUser(Req r) {
		User me = loginUser(r);
		String name = r.str("screenName");
		if (name == null || name.trim().isEmpty() || store.byScreenName(name) != null && store.byScreenName(name) != me) {
			throw new Status(400, "screen name empty or taken");
		}
		me.screenName = name;
		return obj("userInfo", new MobileUserInfo(user(me), false));
	}

	String newSession(String userName) {
		String token = UUID.randomUUID().toString();
		store.sessions.put(token, userName);
		return token;
	}

	// ---- channels and article lists

	Object categories(Req r) {
		site(r, "obSiteId");
		List<MobileSiteCategory> list = new ArrayList<MobileSiteCategory>();
		for (String[] c : store.categories.values()) {
			list.add(new MobileSiteCategory(c[0], c[1], imageUrl(r, c[2])));
		}
		return obj("categories", list);
	}

	Object siteItems(Req r) {
		site(r, "obSiteId");
		String cate = r.str("obCateId");
		List<Article> list = new ArrayList<Article>();
		for (Article a : store.articles.values()) {
			if (cate == null || cate.equals(a.cate)) {
				list.add(a);
			}
		}
		return obj("readerModule", module(r, list));
	}

	Object folders(Req r) {
		site(r, "sn");
		List<MobileCollectionFolderInfo> list = new ArrayList<MobileCollectionFolderInfo>();
		for (Map.Entry<String, List<String>> f : store.folders.entrySet()) {
			String img = article(f.getValue().get(0)).images.isEmpty() ? null : article(f.getValue().get(0)).images.get(0);
			list.add(new MobileCollectionFolderInfo(f.getKey(), MobilePrivacy.PUBLIC, img == null ? null : imageUrl(r, img), img,
					f.getValue().size()));
		}
		return obj("collectionFolderInfos", list);
	}

	Object folderItems(Req r) {
		site(r, "sn");
		String folder = r.str("fn");
		List<Article> list = new ArrayList<Article>();
		if (folder == null) {
			list.addAll(store.articles.values());
		} else if (store.folders.containsKey(folder)) {
			for (String id : store.folders.get(folder)) {
				list.add(article(id));
			}
		} else {
			throw new Status(404, "no such folder");
		}
		return obj("readerModule", module(r, list));
	}

	private void site(Req r, String param) {
		if (!store.siteId.equals(r.str(param))) {
			throw new Status(404, "no such site");
		}
	}

	/** sorted by the Order sent, cut at the offset pageMark */
	private MobileReaderModule module(Req r, List<Article> list) {
		boolean byLikes = "LIKE_DESC".equals(r.str("ord"));
		list.sort((a, b) -> byLikes && count(store.likes, a.id) != count(store.likes, b.id)
				? count(store.likes, b.id) - count(store.likes, a.id) : Long.compare(b.time, a.time));
		int from = (int) (long) opt(r.lng("pageMark"), 0L);
		int to = Math.min(from + PAGE, list.size());
		List<MobileItemInfo> infos = new ArrayList<MobileItemInfo>();
		for (Article a : list.subList(Math.min(from, to), to)) {
			infos.add(info(r, a));
		}
		return new MobileReaderModule(infos, to < list.size() ? to : -1);
	}

	// ---- users' likes and updates

	Object likedArticles(Req r) {
		User page = pageUser(r, "u", false);
		List<Event> liked = new ArrayList<Event>();
		for (Event e : events(page)) {
			if (e.kind == MobileNotificationType.ITEM_LIKE) {
				liked.add(e);
			}
		}
		Long[] next = new Long[1];
		List<MobileArticle> articles = new ArrayList<MobileArticle>();
		for (Event e : cut(liked, r.lng("m"), PAGE, next)) {
			articles.add(article(r, e));
		}
		return obj("articles", articles, "pageUser", user(page), "maxActionTimeInMs", next[0]);
	}

	Object updates(Req r, List<User> users) {
		List<Event> all = new ArrayList<Event>();
		for (User u : users) {
			all.addAll(events(u));
		}
		Long[] next = new Long[1];
		List<MobileUpdateInfo> infos = new ArrayList<MobileUpdateInfo>();
		for (Event e : cut(all, r.lng("m"), UPDATE_PAGE, next)) {
			MobileUser user = user(e.user);
			Date time = new Date(e.time);
			MobileUpdate u = e.kind == MobileNotificationType.ITEM_LIKE ? new MobileItemLikeUpdate(user, time)
					: e.kind == MobileNotificationType.COMMENT ? new MobileCommentUpdate(user, time)
							: new MobileCommentLikeUpdate(user, time);
			infos.add(new MobileUpdateInfo(u, article(r, e)));
		}
		return obj("updateInfos", infos, "maxActionTimeInMs", next[0]);
	}

	/** a user's likes, comments and comment likes */
	List<Event> events(User u) {
		List<Event> list = new ArrayList<Event>();
		for (Map.Entry<String, Map<String, Long>> like : store.likes.entrySet()) {
			Long t = like.getValue().get(u.name);
			if (t != null) {
				list.add(new Event(t, MobileNotificationType.ITEM_LIKE, u, article(like.getKey()), null));
			}
		}
		for (Comment c : store.comments.values()) {
			if (c.user.equals(u.name)) {
				list.add(new Event(c.time, MobileNotificationType.COMMENT, u, article(c.item), c));
			}
			Long t = Store.of(store.commentLikes, c.id).get(u.name);
			if (t != null) {
				list.add(new Event(t, MobileNotificationType.COMMENT_LIKE, u, article(c.item), c));
			}
		}
		return list;
	}

	/** newest first, older than m; next[0] is the mark of the next page, null on the last one */
	static List<Event> cut(List<Event> events, Long m, int size, Long[] next) {
		List<Event> list = new ArrayList<Event>();
		for (Event e : events) {
			if (m == null || e.time < m) {
				list.add(e);
			}
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		if (list.size() > size) {
			list = list.subList(0, size);
			next[0] = list.get(size - 1).time;
		}
		return list;
	}

	/** the user named by param (a name, or with byScreenName a screen name); absent means the login user */
	User pageUser(Req r, String param, boolean byScreenName) {
		String key = r.str(param);
		if (key == null) {
			return loginUser(r);
		}
		User u = byScreenName ? store.byScreenName(key) : store.users.get(key);
		if (u == null) {
			throw new Status(404, "no such user");
		}
		return u;
	}

	Object userDetail(Req r) {
		User u = pageUser(r, "s", true);
		User me = me(r);
		Map<MobileSocialConnectApp, String> apps = new EnumMap<MobileSocialConnectApp, String>(MobileSocialConnectApp.class);
		for (Map.Entry<String, String> app : u.apps.entrySet()) {
			apps.put(MobileSocialConnectApp.valueOf(app.getKey()), app.getValue());
		}
		List<MobilePrompt> prompts = new ArrayList<MobilePrompt>();
		for (String p : u == me ? u.prompts : Collections.<String>emptyList()) {
			prompts.add(MobilePrompt.valueOf(p));
		}
		int liked = 0, fans = 0;
		for (Map<String, Long> likes : store.likes.values()) {
			liked += likes.containsKey(u.name) ? 1 : 0;
		}
		for (Map<String, Long> follows : store.follows.values()) {
			fans += follows.containsKey(u.name) ? 1 : 0;
		}
		MobileUserDetail detail = new MobileUserDetail(liked, Store.of(store.follows, u.name).size(), fans, apps);
		return obj("userDetailInfo", new UserDetailInfo(user(u), detail,
				me != null && Store.of(store.follows, me.name).containsKey(u.name), prompts));
	}

	// ---- follows

	Object follow(Req r, boolean add) {
		User me = loginUser(r);
		User other = pageUser(r, "u", false);
		if (add) {
			Store.of(store.follows, me.name).put(other.name, System.currentTimeMillis());
		} else {
			Store.of(store.follows, me.name).remove(other.name);
		}
		return obj();
	}

	Object relations(Req r, boolean followings) {
		User u = pageUser(r, "u", false);
		Map<String, Map<String, Long>> fans = new HashMap<String, Map<String, Long>>();
		for (Map.Entry<String, Map<String, Long>> f : store.follows.entrySet()) {
			if (f.getValue().containsKey(u.name)) {
				Store.of(fans, u.name).put(f.getKey(), f.getValue().get(u.name));
			}
		}
		List<User> list = users(followings ? store.follows : fans, u.name);
		int p = r.num("p", 0);
		return obj("pageCount", pageCount(list.size()), "userRelations", userInfos(r, page(list, p)));
	}

	/** the users in map[key], newest first */
	List<User> users(Map<String, Map<String, Long>> map, String key) {
		Map<String, Long> times = Store.of(map, key);
		List<User> list = new ArrayList<User>();
		for (String name : times.keySet()) {
			list.add(store.users.get(name));
		}
		list.sort((a, b) -> Long.compare(times.get(b.name), times.get(a.name)));
		return list;
	}

	Object likers(Req r, Map<String, Map<String, Long>> likes) {
		List<User> list = users(likes, r.str("id"));
		int p = r.num("p", 0);
		return obj("pageNumber", p, "pageCount", pageCount(list.size()), "userInfos", userInfos(r, page(list, p)));
	}

	private List<MobileUserInfo> userInfos(Req r, List<User> users) {
		User me = me(r);
		List<MobileUserInfo> list = new ArrayList<MobileUserInfo>();
		for (User u : users) {
			list.add(new MobileUserInfo(user(u), me != null && Store.of(store.follows, me.name).containsKey(u.name)));
		}
		return list;
	}

	static int pageCount(int size) {
		return Math.max(1, (size + USER_PAGE - 1) / USER_PAGE);
	}

	static <T> List<T> page(List<T> list, int p) {
		int from = Math.min(p * USER_PAGE, list.size());
		return list.subList(from, Math.min(from + USER_PAGE, list.size()));
	}

	// ---- articles

	Object contents(Req r) throws IOException {
		Map<String, MobileItemContent> map = new LinkedHashMap<String, MobileItemContent>();
		for (String id : r.list("itemId[]")) {
			Article a = store.articles.get(id);
			if (a == null) {
				continue;
			}
			StringBuilder html = new StringBuilder("<p>").append(a.body).append("</p>");
			List<String> urls = new ArrayList<String>();
			for (String img : a.images) {
				urls.add(imageUrl(r, img));
				html.append("<p><img src=\"").append(imageUrl(r, img)).append("\"/></p>");
			}
			for (Article o : store.articles.values()) {
				if (o != a && o.cate.equals(a.cate)) {
					html.append("<p><a href=\"qualeto://item?id=").append(o.id).append("\">").append(o.title).append("</a></p>");
					break;
				}
			}
			for (Map.Entry<String, List<String>> f : store.folders.entrySet()) {
				if (f.getValue().contains(id)) {
					html.append("<p><a href=\"qualeto://folder?sn=").append(store.siteId).append("&fn=")
							.append(URLEncoder.encode(f.getKey(), "UTF-8").replace("+", "%20")).append("\">").append(f.getKey()).append("</a></p>");
				}
			}
			map.put(id, new MobileItemContent(html.toString(), urls, a.images));
		}
		return map;
	}

	Object itemUrl(Req r) {
		String url = r.str("url");
		String id = url != null && url.startsWith(store.siteUrl) ? url.substring(store.siteUrl.length()) : null;
		return obj("item_id", store.articles.containsKey(id) ? id : null);
	}

	Object itemInfo(Req r) {
		Article a = article(r.str("id"));
		User me = me(r);
		return obj("isLikedByLoginUser", me != null && Store.of(store.likes, a.id).containsKey(me.name), "likeCount",
				count(store.likes, a.id), "commentCount", commentCount(a), "weiboCommentCount", weiboCount(a));
	}

	Object like(Req r, boolean add) {
		User me = loginUser(r);
		Article a = article(r.str("id"));
		if (!"LIKED".equals(r.str("action"))) {
			throw new Status(400, "unknown action");
		}
		if (add) {
			Store.of(store.likes, a.id).put(me.name, System.currentTimeMillis());
		} else {
			Store.of(store.likes, a.id).remove(me.name);
		}
		return obj();
	}

	// ---- comments

	Object dialog(Req r) {
		User me = me(r);
		List<MobileCommentDetail> thread = new ArrayList<MobileCommentDetail>();
		for (Comment c = comment(r.path.substring("comment/dialog/".length())); c != null; c = store.comments.get(c.reply)) {
			thread.add(0, detail(c, me));
		}
		return obj("commentDetails", thread);
	}

	Object comments(Req r) {
		Article art = article(r.path.substring("comment/list/".length()));
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : store.comments.values()) {
			if (c.item.equals(art.id)) {
				list.add(c);
			}
		}
		boolean byLikes = "LIKE_DESC".equals(r.str("ord"));
		list.sort((a, b) -> byLikes && count(store.commentLikes, a.id) != count(store.commentLikes, b.id)
				? count(store.commentLikes, b.id) - count(store.commentLikes, a.id) : Long.compare(b.time, a.time));
		List<MobileCommentDetail> details = new ArrayList<MobileCommentDetail>();
		for (Comment c : list) {
			details.add(detail(c, me(r)));
		}
		return pages(r, details);
	}

	/** a page of p (from 0) as the comment lists want it */
	static Object pages(Req r, List<?> list) {
		int p = r.num("p", 0), from = Math.min(p * PAGE, list.size());
		return obj("pageNumber", p, "pageCount", Math.max(1, (list.size() + PAGE - 1) / PAGE), "comments",
				list.subList(from, Math.min(from + PAGE, list.size())));
	}

	Object deleteComment(Req r) {
		Comment c = comment(r.str("id"));
		if (!c.user.equals(loginUser(r).name)) {
			throw new Status(403, "not the author");
		}
		store.comments.remove(c.id);
		store.commentLikes.remove(c.id);
		return obj();
	}

	Object likeComment(Req r, boolean add) {
		User me = loginUser(r);
		Map<String, Long> likes = Store.of(store.commentLikes, comment(r.str("id")).id);
		if (add) {
			likes.put(me.name, System.currentTimeMillis());
		} else {
			likes.remove(me.name);
		}
		return obj();
	}

	Object addComment(Req r) {
		User me = loginUser(r);
		String text = r.str("content"), replyTo = r.str("rcid"), weiboName = r.str("replyToWeiboScreenName");
		if (text == null) {
			throw new Status(400, "no content");
		}
		Comment c = new Comment();
		c.id = store.newId("c");
		c.item = article(r.str("itemId")).id;
		c.user = me.name;
		c.text = text;
		c.reply = replyTo == null ? null : comment(replyTo).id;
		c.time = System.currentTimeMillis();
		store.comments.put(c.id, c);
		if (!me.apps.isEmpty() && (weiboName != null || Boolean.TRUE.equals(me.settings.get("syncComment")))) {
			WeiboComment w = new WeiboComment();
			w.item = c.item;
			w.name = me.apps.values().iterator().next();
			w.by = me.screenName;
			w.img = me.img;
			w.text = weiboName == null ? text : "@" + weiboName + " " + text;
			w.time = c.time;
			store.weiboComments.add(w);
		}
		return obj("commentId", c.id);
	}

	Object weiboComments(Req r) {
		Article a = article(r.path.substring("comment/weibo/list/".length()));
		List<MobileWeiboComment> list = new ArrayList<MobileWeiboComment>();
		for (WeiboComment w : store.weiboComments) {
			if (w.item.equals(a.id)) {
				list.add(0, new MobileWeiboComment(w.name, imageUrl(r, w.img), w.by, w.text, new Date(w.time)));
			}
		}
		return pages(r, list);
	}

	Object syncComment(Req r) {
		User me = loginUser(r);
		if (r.method.equals("POST")) {
			me.settings.put("syncComment", r.bool("sync"));
			return obj();
		}
		return obj("syncComment", Boolean.TRUE.equals(me.settings.get("syncComment")));
	}

	/** kept for the tests to read: views, feedback, shares, crash reports */
	Object record(Req r) {
		User me = me(r);
		store.records.add(r + (me == null ? "" : " by " + me.name));
		return obj();
	}

	/** the app's name when the user has bound it, else 403 */
	static String bound(User me, String app) {
		if (app == null || !me.apps.containsKey(app)) {
			throw new Status(403, "not bound: " + app);
		}
		return app;
	}

	Object syncWeibo(Req r) {
		User me = loginUser(r);
		String app = MobileSocialConnectApp.valueOf(r.str("app")).name();
		if (r.method.equals("POST")) {
			bound(me, app);
			me.settings.put(app + ".syncComment", r.bool("syncComment"));
			me.settings.put(app + ".syncLike", r.bool("syncLike"));
		}
		return obj("syncComment", Boolean.TRUE.equals(me.settings.get(app + ".syncComment")), "syncLike",
				Boolean.TRUE.equals(me.settings.get(app + ".syncLike")));
	}

	Object messages(Req r) {
		User me = loginUser(r);
		User friend = friend(r);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Message m : store.messages) {
			if (m.from.equals(me.name) && m.to.equals(friend.name) || m.from.equals(friend.name) && m.to.equals(me.name)) {
				list.add(obj("senderScreenName", store.users.get(m.from).screenName, "content", m.text, "time", m.time));
			}
		}
		return obj("messages", list);
	}

	Object sendMessage(Req r) {
		Store.Message m = new Store.Message();
		m.from = loginUser(r).name;
		m.to = friend(r).name;
		m.text = r.str("content");
		m.time = System.currentTimeMillis();
		if (m.text == null) {
			throw new Status(400, "no content");
		}
		store.messages.add(m);
		return obj();
	}

	User friend(Req r) {
		User u = r.str("friendName") == null ? null : store.byScreenName(r.str("friendName"));
		if (u == null) {
			throw new Status(404, "no such user");
		}
		return u;
	}

	// ---- notifications

	/**
	 * what others did to the login user: replies, mentions, likes of its comments, likes of articles it
	 * liked or commented on before, follows
	 */
	List<Event> notificationEvents(User me) {
		List<Event> list = new ArrayList<Event>();
		for (Map.Entry<String, Map<String, Long>> likes : store.likes.entrySet()) {
			Long first = likes.getValue().get(me.name);
			for (Comment c : store.comments.values()) {
				if (c.user.equals(me.name) && c.item.equals(likes.getKey()) && (first == null || c.time < first)) {
					first = c.time;
				}
			}
			for (Map.Entry<String, Long> like : likes.getValue().entrySet()) {
				if (first != null && like.getValue() > first && !like.getKey().equals(me.name)) {
					list.add(new Event(like.getValue(), MobileNotificationType.ITEM_LIKE, store.users.get(like.getKey()),
							article(likes.getKey()), null));
				}
			}
		}
		for (Comment c : store.comments.values()) {
			User by = store.users.get(c.user);
			Comment replied = store.comments.get(c.reply);
			if (by != me && replied != null && replied.user.equals(me.name)) {
				list.add(new Event(c.time, MobileNotificationType.COMMENT, by, article(c.item), c));
			}
			if (by != me && c.text.contains("@" + me.screenName)) {
				list.add(new Event(c.time, MobileNotificationType.AT, by, article(c.item), c));
			}
			if (c.user.equals(me.name)) {
				for (Map.Entry<String, Long> like : Store.of(store.commentLikes, c.id).entrySet()) {
					if (!like.getKey().equals(me.name)) {
						list.add(new Event(like.getValue(), MobileNotificationType.COMMENT_LIKE, store.users.get(like.getKey()),
								article(c.item), c));
					}
				}
			}
		}
		for (Map.Entry<String, Map<String, Long>> f : store.follows.entrySet()) {
			Long t = f.getValue().get(me.name);
			if (t != null) {
				list.add(new Event(t, MobileNotificationType.FOLLOW, store.users.get(f.getKey()), null, null));
			}
		}
		return cut(list, null, Integer.MAX_VALUE, new Long[1]);
	}

	Object notifications(Req r, MobileNotificationType kind) {
		List<MobileNotification> list = new ArrayList<MobileNotification>();
		for (Event e : notificationEvents(loginUser(r))) {
			if (kind == null || kind == e.kind) {
				list.add(notification(e));
			}
		}
		return obj("notificationInfos", list);
	}

	/** grouped by article; COMMENT stands for the "other" kinds: replies, comment likes and article likes */
	Object aggregates(Req r, MobileNotificationType kind) {
		User me = loginUser(r);
		Map<Article, MobileArticleNotificationAggregate> map = new LinkedHashMap<Article, MobileArticleNotificationAggregate>();
		Map<Comment, List<MobileUser>> likers = new HashMap<Comment, List<MobileUser>>();
		for (Event e : notificationEvents(me)) {
			boolean wanted = e.kind == kind || kind == MobileNotificationType.COMMENT
					&& (e.kind == MobileNotificationType.COMMENT_LIKE || e.kind == MobileNotificationType.ITEM_LIKE);
			if (!wanted) {
				continue;
			}
			MobileArticleNotificationAggregate agg = map.get(e.article);
			if (agg == null) {
				agg = new MobileArticleNotificationAggregate(article(r, me, e.article, null, e.time),
						new ArrayList<MobileArticleNotification>(), new ArrayList<MobileArticleNotification>(),
						new ArrayList<MobileCommentNotificationGroup>());
				map.put(e.article, agg);
			}
			if (e.kind == MobileNotificationType.ITEM_LIKE) {
				agg.getItemLikeNotifications().add((MobileArticleNotification) notification(e));
				continue;
			}
			if (e.kind != MobileNotificationType.COMMENT_LIKE) {
				agg.getNewCommentNotifications().add((MobileArticleNotification) notification(e));
			}
			List<MobileUser> users = likers.get(e.comment);
			if (users == null) {
				likers.put(e.comment, users = new ArrayList<MobileUser>());
				agg.getCommentNotificationGroups().add(new MobileCommentNotificationGroup(detail(e.comment, me), users));
			}
			if (e.kind == MobileNotificationType.COMMENT_LIKE) {
				users.add(user(e.user));
			}
		}
		return obj("notificationAggregates", new ArrayList<MobileNotificationAggregate>(map.values()));
	}

	MobileNotification notification(Event e) {
		return e.article == null ? new MobileNotification(e.kind, user(e.user), new Date(e.time))
				: new MobileArticleNotification(e.kind, user(e.user), new Date(e.time), item(e.article));
	}

	// ---- images

	Object image(Req r) throws IOException {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\..*", "");
		int w = r.num("w", 120);
		return png(id.hashCode(), w, r.num("h", w * 3 / 4));
	}

	/** a solid-colour RGB PNG */
	static byte[] png(int rgb, int w, int h) throws IOException {
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (0x60 | rgb >> 16);
			row[2 + 3 * x] = (byte) (0x60 | rgb >> 8);
			row[3 + 3 * x] = (byte) (0x60 | rgb);
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	// ---- model objects

	String imageUrl(Req r, String imageId) {
		return r.base + "image/" + imageId + ".mb";
	}

	Article article(String id) {
		Article a = id == null ? null : store.articles.get(id);
		if (a == null) {
			throw new Status(404, "no such article");
		}
		return a;
	}

	Comment comment(String id) {
		Comment c = store.comments.get(id);
		if (c == null) {
			throw new Status(404, "no such comment");
		}
		return c;
	}

	static int count(Map<String, Map<String, Long>> likes, String id) {
		Map<String, Long> m = likes.get(id);
		return m == null ? 0 : m.size();
	}

	int commentCount(Article a) {
		int n = 0;
		for (Comment c : store.comments.values()) {
			n += c.item.equals(a.id) ? 1 : 0;
		}
		return n;
	}

	int weiboCount(Article a) {
		int n = 0;
		for (WeiboComment w : store.weiboComments) {
			n += w.item.equals(a.id) ? 1 : 0;
		}
		return n;
	}

	static MobileUser user(User u) {
		return new MobileUser(u.name, u.screenName, u.img);
	}

	MobileItem item(Article a) {
		return new MobileItem(a.id, a.title, null, new Date(a.time));
	}

	MobileItemInfo info(Req r, Article a) {
		List<String> thumbs = new ArrayList<String>();
		for (String img : a.images) {
			thumbs.add(imageUrl(r, img));
		}
		return new MobileItemInfo(new MobileItem(a.id, a.title, thumbs.isEmpty() ? null : thumbs.get(0), new Date(a.time)),
				count(store.likes, a.id), 0, commentCount(a), weiboCount(a), store.siteName, null, thumbs, a.images, null);
	}

	MobileCommentDetail detail(Comment c, User me) {
		Map<String, Long> likes = Store.of(store.commentLikes, c.id);
		return new MobileCommentDetail(new MobileComment(c.id, user(store.users.get(c.user)), item(article(c.item)), c.text,
				new Date(c.time), c.reply), likes.size(), me != null && likes.containsKey(me.name));
	}

	MobileArticle article(Req r, Event e) {
		return article(r, me(r), e.article, e.comment, e.time);
	}

	MobileArticle article(Req r, User me, Article a, Comment c, long time) {
		Comment replied = c == null ? null : store.comments.get(c.reply);
		return new MobileArticle(info(r, a), me != null && Store.of(store.likes, a.id).containsKey(me.name),
				c == null ? null : detail(c, me), replied == null ? null : detail(replied, me), new Date(time), false);
	}

	static <T> T opt(T value, T otherwise) {
		return value == null ? otherwise : value;
	}

	/** a JSON object of key, value pairs; null values are left out */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				map.put((String) kv[i], kv[i + 1]);
			}
		}
		return map;
	}
}
