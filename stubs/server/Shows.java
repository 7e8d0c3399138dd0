package server;

/**
 * Part of the backend replacement (see Backend): shows, comments, likes, feeds, show upload.
 */
public class Shows {

	final Backend b;

	Shows(Backend b) {
		this.b = b;
		b.servlets.put("ShowListServlet#friend", this::friendList);
		b.servlets.put("ShowListServlet#near", this::nearList);
		b.servlets.put("ShowServlet#0", r -> {
			long me = r.user().id;
			com.google.gson.JsonObject o = Backend.ok();
			o.add("show", shown(showOrDeleted(r.getLong("si")), me));
			return o;
		});
		b.servlets.put("ShowServlet#2", r -> {
			long me = r.user().id;
			com.google.gson.JsonObject s = show(r.getLong("si"));
			if (s.get("userid").getAsLong() != me) {
				throw new Backend.ApiError(3, "只能删除自己的秀");
			}
			store.remove(s);
			deleted.put(s.get("id").getAsLong(), s);
			return Backend.ok();
		});
		b.servlets.put("ShowServlet#3", r -> {
			long me = r.user().id;
			com.google.gson.JsonObject s = show(r.getLong("si"));
			if (!reports.computeIfAbsent(s.get("id").getAsLong(), k -> new java.util.concurrent.CopyOnWriteArraySet<Long>()).add(me)) {
				throw new Backend.ApiError(4, "您已经举报过了");
			}
			return Backend.ok();
		});
		b.servlets.put("LikeServlet#0", r -> {
			long me = r.user().id;
			com.google.gson.JsonObject s = show(r.getLong("si"));
			long si = s.get("id").getAsLong();
			if (!likers.computeIfAbsent(si, k -> new java.util.concurrent.CopyOnWriteArraySet<Long>()).add(me)) {
				throw new Backend.ApiError(5, "已经赞过了");
			}
			java.util.Set<Long> anon = anonymousLikers.computeIfAbsent(si, k -> new java.util.concurrent.CopyOnWriteArraySet<Long>());
			if (r.getInt("anonymous") == 1) {
				anon.add(me);
			} else {
				anon.remove(me);
			}
			b.did(me, "like");
			b.social.notice(s.get("userid").getAsLong(), me, si, 1, "", r.getInt("anonymous"));
			return Backend.ok();
		});
		b.servlets.put("LikeServlet#1", r -> {
			long me = r.user().id;
			unlike(me, show(r.getLong("si")).get("id").getAsLong());
			return Backend.ok();
		});
		b.servlets.put("LikeServlet#2", this::likerList);
		b.servlets.put("CommentServlet#0", r -> {
			long me = r.user().id;
			com.google.gson.JsonObject s = show(r.getLong("si"));
			String content = r.get("content").trim();
			if (content.isEmpty()) {
				throw new Backend.ApiError(6, "评论不能为空");
			}
			Comment c = new Comment();
			c.id = b.ids.incrementAndGet();
			c.showid = s.get("id").getAsLong();
			c.userid = me;
			c.foruserid = r.getLong("toid") == 0 ? s.get("userid").getAsLong() : r.getLong("toid");
			c.forcommentid = r.get("tci");
			c.content = content;
			c.anonymous = r.getInt("anonymous") == 1 ? 1 : 0;
			c.pubtimestamp = Shop.now();
			comments.add(c);
			b.did(me, "comment");
			b.social.notice(s.get("userid").getAsLong(), me, c.showid, 0, content, c.anonymous);
			com.google.gson.JsonObject o = Backend.ok();
			o.addProperty("commentid", c.id);
			return o;
		});
		b.servlets.put("CommentServlet#1", this::commentList);
		b.servlets.put("CommentServlet#2", r -> {
			long me = r.user().id;
			long ci = r.getLong("ci");
			for (Comment c : comments) {
				if (c.id == ci) {
					com.google.gson.JsonObject s = showOrDeleted(c.showid);
					if (c.userid != me && s.get("userid").getAsLong() != me) {
						throw new Backend.ApiError(3, "只能删除自己的评论");
					}
					comments.remove(c);
					return Backend.ok();
				}
			}
			throw new Backend.ApiError(7, "评论不存在");
		});
	}

	/** A comment of a show (ContentPlListItem fields); anonymous 1: posted without the name. */
	public static class Comment {
		public long id;
		public long showid;
		public long userid;
		public long foruserid;
		public String forcommentid;
		public String content;
		public long pubtimestamp;
		public int anonymous;
	}

	public final java.util.List<Comment> comments = new java.util.concurrent.CopyOnWriteArrayList<Comment>();
	/** showid → the likers (of likers) who liked without their name. */
	public final java.util.Map<Long, java.util.Set<Long>> anonymousLikers = new java.util.concurrent.ConcurrentHashMap<Long, java.util.Set<Long>>();
	/** showid → the users who reported it. */
	public final java.util.Map<Long, java.util.Set<Long>> reports = new java.util.concurrent.ConcurrentHashMap<Long, java.util.Set<Long>>();
	/** Deleted shows by id (gone from the store and the lists). */
	public final java.util.Map<Long, com.google.gson.JsonObject> deleted = new java.util.concurrent.ConcurrentHashMap<Long, com.google.gson.JsonObject>();

	/** The live show of the id; else code 404 (deleted shows included: see showOrDeleted). */
	public com.google.gson.JsonObject show(long id) throws Backend.ApiError {
		for (com.google.gson.JsonObject s : store) {
			if (s.get("id").getAsLong() == id) {
				return s;
			}
		}
		throw new Backend.ApiError(404, "该秀秀已经被删除");
	}

	private com.google.gson.JsonObject showOrDeleted(long id) throws Backend.ApiError {
		com.google.gson.JsonObject s = deleted.get(id);
		return s != null ? s : show(id);
	}

	/** The show as one user sees it: counts, liked, isdel. */
	private com.google.gson.JsonObject shown(com.google.gson.JsonObject s, long me) {
		com.google.gson.JsonObject o = seen(s, me);
		long id = s.get("id").getAsLong();
		int n = 0;
		for (Comment c : comments) {
			if (c.showid == id) {
				n++;
			}
		}
		o.addProperty("commentcnt", n);
		o.addProperty("isdel", deleted.containsKey(id) ? 1 : 0);
		return o;
	}

	/** type friend: the shows of the user and those followed, newest first, cnt (rf 0: older than ts). */
	private com.google.gson.JsonObject friendList(Backend.Request r) throws Exception {
		long me = r.user().id;
		java.util.List<Long> circle = b.social.circle(me);
		long ts = r.getInt("rf") == 1 ? 0 : r.getLong("ts");
		int cnt = r.getInt("cnt") > 0 ? r.getInt("cnt") : 10;
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for (int i = store.size() - 1; i >= 0 && a.size() < cnt; i--) {
			com.google.gson.JsonObject s = store.get(i);
			if (circle.contains(s.get("userid").getAsLong())
					&& (ts == 0 || s.get("pubtimestamp").getAsLong() < ts)) {
				a.add(shown(s, me));
			}
		}
		com.google.gson.JsonObject o = Backend.ok();
		o.add("showlist", a);
		return o;
	}

	/**
	 * type near: shows with a place within distance km of la/lo (of the tab mt: "1" 晒单, "0" the
	 * others), nearest first. rf 1 answers the
	 * first cnt and the ids of the rest (restids); a later page asks for the shows of ids.
	 */
	private com.google.gson.JsonObject nearList(Backend.Request r) throws Exception {
		long me = r.user().id;
		final double la = number(r.get("la"));
		final double lo = number(r.get("lo"));
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		com.google.gson.JsonArray rest = new com.google.gson.JsonArray();
		int cnt = r.getInt("cnt") > 0 ? r.getInt("cnt") : 15;
		if (r.getInt("rf") == 1) {
			java.util.List<com.google.gson.JsonObject> near = new java.util.ArrayList<com.google.gson.JsonObject>();
			for (com.google.gson.JsonObject s : store) {
				com.google.gson.JsonObject o = shown(s, me);
				if (o.get("latitude").getAsDouble() == 0 && o.get("longitude").getAsDouble() == 0
						|| !r.get("mt").isEmpty() && (o.get("type").getAsInt() == 1) != r.get("mt").equals("1")) {
					continue;
				}
				o.addProperty("distance", metres(la, lo, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()));
				if (o.get("distance").getAsDouble() <= r.getLong("distance") * 1000.0) {
					near.add(o);
				}
			}
			near.sort((x, y) -> Double.compare(x.get("distance").getAsDouble(), y.get("distance").getAsDouble()));
			for (com.google.gson.JsonObject o : near) {
				if (a.size() < cnt) {
					a.add(o);
				} else {
					rest.add(o.get("id").getAsLong());
				}
			}
		} else {
			for (String id : r.get("ids").split(",")) {
				if (!id.trim().isEmpty() && store.stream().anyMatch(s -> s.get("id").getAsString().equals(id.trim()))) {
					com.google.gson.JsonObject o = shown(show(Long.parseLong(id.trim())), me);
					o.addProperty("distance", metres(la, lo, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()));
					a.add(o);
				}
			}
		}
		com.google.gson.JsonObject o = Backend.ok();
		o.add("showlist", a);
		o.add("restids", rest);
		return o;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in metres. */
	private static double metres(double la1, double lo1, double la2, double lo2) {
		double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2);
		double dp = p2 - p1, dl = Math.toRadians(lo2 - lo1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private com.google.gson.JsonObject user(long id) {
		Backend.Account a = b.users.get(id);
		com.google.gson.JsonObject u = new com.google.gson.JsonObject();
		u.addProperty("id", id);
		u.addProperty("nickname", a == null ? "" : a.nickname);
		u.addProperty("pic", a == null ? "" : a.pic);
		u.addProperty("sex", a == null ? 0 : a.sex);
		return u;
	}

	/** CommentServlet type 1: the comments (oldest first), the named users, the named likers and the show. */
	private com.google.gson.JsonObject commentList(Backend.Request r) throws Exception {
		long me = r.user().id;
		com.google.gson.JsonObject s = showOrDeleted(r.getLong("si"));
		long si = s.get("id").getAsLong();
		java.util.Set<Long> named = new java.util.LinkedHashSet<Long>();
		if (s.get("ispublic").getAsInt() > 0) {
			named.add(s.get("userid").getAsLong());
		}
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (Comment c : comments) {
			if (c.showid == si) {
				list.add(Backend.GSON.toJsonTree(c));
				if (c.anonymous == 0) {
					named.add(c.userid);
				}
			}
		}
		com.google.gson.JsonArray likes = new com.google.gson.JsonArray();
		for (long id : namedLikers(si)) {
			likes.add(id);
			named.add(id);
		}
		com.google.gson.JsonArray users = new com.google.gson.JsonArray();
		for (long id : named) {
			users.add(user(id));
		}
		com.google.gson.JsonObject o = Backend.ok();
		o.add("commentlist", list);
		o.add("users", users);
		o.add("showlikeusers", likes);
		o.add("show", shown(s, me));
		return o;
	}

	/** The likers who gave their name, latest first. */
	private java.util.List<Long> namedLikers(long si) {
		java.util.List<Long> l = new java.util.ArrayList<Long>(likers.getOrDefault(si, java.util.Collections.<Long>emptySet()));
		l.removeAll(anonymousLikers.getOrDefault(si, java.util.Collections.<Long>emptySet()));
		java.util.Collections.reverse(l);
		return l;
	}

	/** LikeServlet type 2 (rf, ts, si, tp): the named likers with their follow state, and the count of anonymous ones. */
	private com.google.gson.JsonObject likerList(Backend.Request r) throws Exception {
		long me = r.user().id;
		long si = showOrDeleted(r.getLong("si")).get("id").getAsLong();
		java.util.List<Long> named = namedLikers(si);
		com.google.gson.JsonArray users = new com.google.gson.JsonArray();
		long ts = r.getInt("rf") == 1 ? 0 : r.getLong("ts");
		for (int i = 0; i < named.size(); i++) {
			// the cursor is the liker's place in the list, from 1
			if (ts == 0 || i + 1 > ts) {
				com.google.gson.JsonObject u = user(named.get(i));
				u.addProperty("isfollowed", b.social.find(me, named.get(i)) != null ? 1 : 0);
				u.addProperty("isfans", b.social.find(named.get(i), me) != null ? 1 : 0);
				u.addProperty("timestamp", String.valueOf(i + 1));
				users.add(u);
				if (users.size() >= 20) {
					break;
				}
			}
		}
		com.google.gson.JsonObject o = Backend.ok();
		o.add("users", users);
		o.addProperty("anonymouslikecnt", likers.getOrDefault(si, java.util.Collections.<Long>emptySet()).size() - named.size());
		return o;
	}
	// ---- read methods for the Social area (user pages, search, liked shows); see Social ----

	/** One show as the lists send it (JsonHomeListItem fields); "shai" type 1 is a 晒单. */
	public final java.util.List<com.google.gson.JsonObject> store = new java.util.concurrent.CopyOnWriteArrayList<com.google.gson.JsonObject>();
	/** showid → ids of the users who like it. */
	public final java.util.Map<Long, java.util.Set<Long>> likers = new java.util.concurrent.ConcurrentHashMap<Long, java.util.Set<Long>>();

	private com.google.gson.JsonObject seen(com.google.gson.JsonObject s, long me) {
		com.google.gson.JsonObject o = s.deepCopy();
		java.util.Set<Long> l = likers.getOrDefault(s.get("id").getAsLong(), java.util.Collections.<Long>emptySet());
		o.addProperty("likecnt", l.size());
		o.addProperty("liked", l.contains(me));
		return o;
	}

	private long lastTime;

	/** Adds a show (JsonHomeListItem fields, from ShowServlet type 1): gives it its id and time. */
	public long add(com.google.gson.JsonObject show) {
		long id = b.ids.incrementAndGet();
		Backend.Account a = b.users.get(show.get("userid").getAsLong());
		show.addProperty("id", id);
		synchronized (this) {
			// the time is the lists' paging cursor, so each show gets its own
			lastTime = Math.max(lastTime + 1, Shop.now());
			show.addProperty("pubtimestamp", lastTime);
		}
		show.addProperty("nickname", a == null ? "" : a.nickname);
		show.addProperty("headimg", a == null ? "" : a.pic);
		show.addProperty("sex", a == null ? 0 : a.sex);
		store.add(show);
		return id;
	}


	/** The shows of user fid, newest first, cnt older than the cursor ts (0 = from the newest). */
	public com.google.gson.JsonArray userShows(long me, long fid, long ts, int cnt) {
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for (int i = store.size() - 1; i >= 0 && a.size() < cnt; i--) {
			com.google.gson.JsonObject s = store.get(i);
			if (s.get("userid").getAsLong() == fid && (ts == 0 || s.get("pubtimestamp").getAsLong() < ts)) {
				a.add(seen(s, me));
			}
		}
		return a;
	}

	/** The shows the user likes, newest first. */
	public com.google.gson.JsonArray likedShows(long me) {
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for (int i = store.size() - 1; i >= 0; i--) {
			com.google.gson.JsonObject s = store.get(i);
			if (likers.getOrDefault(s.get("id").getAsLong(), java.util.Collections.<Long>emptySet()).contains(me)) {
				a.add(seen(s, me));
			}
		}
		return a;
	}

	/** Takes the user's like of the show back. */
	public void unlike(long me, long showid) {
		java.util.Set<Long> l = likers.get(showid);
		if (l != null) {
			l.remove(me);
		}
	}

	/** Shows (shai: 晒单 only, else the others) whose text holds kw, newest first, cnt older than before. */
	public com.google.gson.JsonArray search(long me, String kw, boolean shai, long before, int cnt) {
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for (int i = store.size() - 1; i >= 0 && a.size() < cnt; i--) {
			com.google.gson.JsonObject s = store.get(i);
			boolean isShai = s.get("type").getAsInt() == 1;
			if (isShai == shai && s.get("description").getAsString().toLowerCase().contains(kw)
					&& (before == 0 || s.get("pubtimestamp").getAsLong() < before)) {
				a.add(seen(s, me));
			}
		}
		return a;
	}

	/** The cover picture of a show ("" when there is none). */
	public String showPic(long showid) {
		for (com.google.gson.JsonObject s : store) {
			if (s.get("id").getAsLong() == showid) {
				return s.get("img").getAsString();
			}
		}
		return "";
	}
}
