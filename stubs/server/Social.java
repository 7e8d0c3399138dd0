package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the backend replacement (see Backend): follows, fans, friends, search, user pages,
 * invitations and the notices of comments and likes on one's shows.
 * <ul>
 * <li>FollowerServlet type 0 follow, 1 unfollow: fid | type 2 following, 3 fans: fid, rf, ts
 * (cursor: the follow's sequence number), cnt. (Type 2 with cver is the contacts' friend list of
 * the Accounts area.)</li>
 * <li>FriendServlet type 4 friend info: fid | type 5 follow and fans counts</li>
 * <li>SearchServlet rf, kw, staff / user / show (counts), section (0 all, 1 users, 2 shops), urts
 * (show cursor), uuts (last user id), sscore (shop cursor), role (1 晒单, 0 shows)</li>
 * <li>SMSServlet type 3: an invitation by SMS to mobile (the SMS gateway is a stand-in: the text
 * goes to the console and to {@link #invites})</li>
 * <li>ShowListServlet type user (rf, fid, ts, mt: the tab, "1" 晒单, "0" the others), mine (fid),
 * favo (the shows I liked);
 * ShowServlet type 4 收藏 from a show's menu (it likes the show, so it joins favo), type 5 takes
 * a like back (my page's 赞过)</li>
 * <li>NoticeServlet: the comments and likes on my shows not yet fetched (the app's ImService
 * polls it)</li>
 * <li>shop method ProductBoughtCount: the products my fans bought after I had bought them</li>
 * </ul>
 */
public class Social {

	/** One follow: who follows whom, and its sequence number (the paging cursor). */
	public static class Follow {
		public long from;
		public long to;
		public long seq;
	}

	/** A notice for the owner of a show: type 0 comment, 1 like. */
	public static class Notice {
		public long id;
		public long touser;
		public long fromuser;
		public long showid;
		public int type;
		public String content;
		public long ts;
		public int anonymous;
	}

	final Backend b;
	public final List<Follow> follows = new CopyOnWriteArrayList<Follow>();
	/** Invitation texts sent by SMS: mobile → texts. */
	public final Map<String, List<String>> invites = new ConcurrentHashMap<String, List<String>>();
	public final List<Notice> notices = new CopyOnWriteArrayList<Notice>();
	private final Map<Long, Long> noticesRead = new ConcurrentHashMap<Long, Long>();

	Social(Backend b) {
		this.b = b;
		b.servlets.put("FollowerServlet#0", this::follow);
		b.servlets.put("FollowerServlet#1", r -> {
			long me = r.user().id;
			long fid = r.getLong("fid");
			Follow f = find(me, fid);
			if (f == null) {
				throw new Backend.ApiError(3014, "还没有关注");
			}
			follows.remove(f);
			JsonObject o = Backend.ok();
			o.addProperty("userid", fid);
			return o;
		});
		final Backend.Servlet contacts = b.servlets.get("FollowerServlet#2");
		b.servlets.put("FollowerServlet#2", r -> contacts != null && r.params.containsKey("cver")
				? contacts.handle(r) : list(r, true));
		b.servlets.put("FollowerServlet#3", r -> list(r, false));
		b.servlets.put("FriendServlet#4", r -> {
			long me = r.user().id;
			Backend.Account a = account(r.getLong("fid"));
			JsonObject info = new JsonObject();
			info.addProperty("id", a.id);
			info.addProperty("nickname", a.nickname);
			info.addProperty("pic", a.pic);
			info.addProperty("isfollowed", find(me, a.id) != null ? 1 : 0);
			JsonObject o = Backend.ok();
			o.add("friendinfo", info);
			return o;
		});
		b.servlets.put("FriendServlet#5", r -> {
			long me = r.user().id;
			JsonObject o = Backend.ok();
			o.addProperty("followcnt", following(me).size());
			o.addProperty("fanscnt", fans(me).size());
			return o;
		});
		b.servlets.put("SearchServlet", this::search);
		b.servlets.put("SMSServlet#3", r -> {
			Backend.Account me = r.user();
			String mobile = r.get("mobile").trim();
			if (!mobile.matches("1\\d{10}")) {
				throw new Backend.ApiError(1, "手机号码不正确");
			}
			String text = me.nickname + "邀请你加入秀购: " + b.host + "invite?ui=" + me.id;
			invites.computeIfAbsent(mobile, k -> new CopyOnWriteArrayList<String>()).add(text);
			System.out.println("[SMS " + mobile + "] " + text);
			return Backend.ok();
		});
		b.servlets.put("NoticeServlet", r -> {
			long me = r.user().id;
			long last = noticesRead.getOrDefault(me, 0L);
			JsonArray list = new JsonArray();
			long max = last;
			for (Notice n : notices) {
				if (n.touser == me && n.id > last) {
					JsonObject o = new JsonObject();
					o.addProperty("id", n.id);
					o.addProperty("type", n.type);
					o.addProperty("showid", n.showid);
					o.addProperty("fromid", n.anonymous == 1 ? 0 : n.fromuser);
					Backend.Account from = b.users.get(n.fromuser);
					o.addProperty("nickname", n.anonymous == 1 || from == null ? "" : from.nickname);
					o.addProperty("pic", n.anonymous == 1 || from == null ? "" : from.pic);
					o.addProperty("content", n.content);
					o.addProperty("ts", n.ts);
					o.addProperty("anonymous", n.anonymous);
					o.addProperty("homeimg", b.shows.showPic(n.showid));
					list.add(o);
					max = Math.max(max, n.id);
				}
			}
			noticesRead.put(me, max);
			JsonObject o = Backend.ok();
			o.add("noticelist", list);
			return o;
		});
		b.shopMethods.put("ProductBoughtCount", (r, p) -> {
			long me = r.user().id;
			List<Long> fans = fans(me);
			int cnt = 0;
			for (Shop.Purchase x : b.shop.purchases) {
				if (!fans.contains(x.userid)) {
					continue;
				}
				for (Shop.Purchase mine : b.shop.purchases) {
					if (mine.userid == me && mine.pid == x.pid && mine.ts < x.ts) {
						cnt += x.cnt;
						break;
					}
				}
			}
			JsonObject res = new JsonObject();
			res.addProperty("productcnt", String.valueOf(cnt));
			return Backend.result(res);
		});
		registerShows();
	}

	/**
	 * Called by the show area when someone comments on or likes a show of owner: a notice for the
	 * owner, and the owner's "commented" / "liked" deeds (Profile's daily tasks).
	 */
	public void notice(long owner, long from, long showid, int type, String content, int anonymous) {
		if (owner == from) {
			return;
		}
		b.did(owner, type == 0 ? "commented" : "liked");
		Notice n = new Notice();
		n.id = b.ids.incrementAndGet();
		n.touser = owner;
		n.fromuser = from;
		n.showid = showid;
		n.type = type;
		n.content = content;
		n.anonymous = anonymous;
		n.ts = System.currentTimeMillis() - Shop.BASE;
		notices.add(n);
	}

	public Follow find(long from, long to) {
		for (Follow f : follows) {
			if (f.from == from && f.to == to) {
				return f;
			}
		}
		return null;
	}

	/** The ids the user follows, latest first. */
	public List<Long> following(long userid) {
		List<Long> l = new ArrayList<Long>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (follows.get(i).from == userid) {
				l.add(follows.get(i).to);
			}
		}
		return l;
	}

	/** The ids that follow the user, latest first. */
	public List<Long> fans(long userid) {
		List<Long> l = new ArrayList<Long>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (follows.get(i).to == userid) {
				l.add(follows.get(i).from);
			}
		}
		return l;
	}

	/** The friend circle: the user and those the user follows. */
	public List<Long> circle(long userid) {
		List<Long> l = following(userid);
		l.add(0, userid);
		return l;
	}

	Backend.Account account(long id) throws Backend.ApiError {
		Backend.Account a = b.users.get(id);
		if (a == null) {
			throw new Backend.ApiError(404, "用户不存在");
		}
		return a;
	}

	private JsonObject follow(Backend.Request r) throws Exception {
		long me = r.user().id;
		Backend.Account a = account(r.getLong("fid"));
		if (a.id == me) {
			throw new Backend.ApiError(3012, "不能关注自己");
		}
		if (find(me, a.id) != null) {
			// the app takes this answer as done
			throw new Backend.ApiError(3013, "已经关注了");
		}
		Follow f = new Follow();
		f.from = me;
		f.to = a.id;
		f.seq = b.ids.incrementAndGet();
		follows.add(f);
		JsonObject o = Backend.ok();
		o.add("userinfo", user(a, me));
		return o;
	}

	/** A user as lists show it (AddBookListItem / JsonGuanzhuItem fields), seen by me. */
	JsonObject user(Backend.Account a, long me) {
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(a.id));
		u.addProperty("nickname", a.nickname);
		u.addProperty("pic", a.pic);
		u.addProperty("sex", a.sex);
		u.addProperty("mobile", a.mobile);
		u.addProperty("isfollowed", find(me, a.id) != null ? 1 : 0);
		u.addProperty("isfans", find(a.id, me) != null ? 1 : 0);
		return u;
	}

	/** Following (or fans) of fid, latest first, cnt after the cursor ts. */
	private JsonObject list(Backend.Request r, boolean following) throws Exception {
		long me = r.user().id;
		long fid = r.getLong("fid") == 0 ? me : r.getLong("fid");
		long ts = r.getLong("ts");
		int cnt = r.getInt("cnt") <= 0 ? 20 : r.getInt("cnt");
		JsonArray users = new JsonArray();
		int total = 0;
		long cursor = ts;
		for (int i = follows.size() - 1; i >= 0; i--) {
			Follow f = follows.get(i);
			if ((following ? f.from : f.to) != fid) {
				continue;
			}
			total++;
			if ((ts > 0 && f.seq >= ts) || users.size() >= cnt) {
				continue;
			}
			Backend.Account a = b.users.get(following ? f.to : f.from);
			if (a != null) {
				users.add(user(a, me));
				cursor = f.seq;
			}
		}
		JsonObject o = Backend.ok();
		o.add("users", users);
		o.addProperty("timestamp", String.valueOf(cursor));
		if (!"0".equals(r.get("rf"))) {
			o.addProperty("usercnt", String.valueOf(total));
		}
		return o;
	}

	private JsonObject search(Backend.Request r) throws Exception {
		long me = r.user().id;
		String kw = r.get("kw").trim().toLowerCase();
		if (kw.isEmpty()) {
			throw new Backend.ApiError(1, "请输入搜索内容");
		}
		int section = r.getInt("section");
		// rf 1 is a refresh: from the top, whatever the cursors say
		boolean fromTop = r.getInt("rf") == 1;
		JsonObject o = Backend.ok();
		if (section == 0 || section == 2) {
			int n = section == 2 ? r.getInt("show") : r.getInt("staff");
			long after = fromTop ? 0 : r.getLong("sscore");
			JsonArray shops = new JsonArray();
			for (Shop.ShopInfo s : b.shop.shops) {
				if (shops.size() < n && s.id > after && s.name != null && s.name.toLowerCase().contains(kw)) {
					JsonObject x = new JsonObject();
					x.addProperty("supplierid", s.id);
					x.addProperty("shopname", s.name);
					x.addProperty("shopimg", s.img);
					x.addProperty("timestamp", s.id);
					shops.add(x);
				}
			}
			o.add("supplierlist", shops);
		}
		if (section == 0 || section == 1) {
			int n = r.getInt("user");
			long after = fromTop ? 0 : r.getLong("uuts");
			List<Backend.Account> all = new ArrayList<Backend.Account>(b.users.values());
			all.sort((x, y) -> Long.compare(x.id, y.id));
			JsonArray users = new JsonArray();
			for (Backend.Account a : all) {
				if (users.size() < n && a.id != me && a.id > after
						&& (a.nickname.toLowerCase().contains(kw) || kw.equals(a.mobile))) {
					users.add(user(a, me));
				}
			}
			o.add("users", users);
		}
		if (section == 0) {
			int n = r.getInt("show");
			long before = fromTop ? 0 : r.getLong("urts");
			int role = r.getInt("role");
			if (before == 0 || role == 1) {
				o.add("prdshowlist", b.shows.search(me, kw, true, role == 1 ? before : 0, n));
			}
			if (before == 0 || role == 0) {
				o.add("showlist", b.shows.search(me, kw, false, role == 0 ? before : 0, n));
			}
		}
		return o;
	}

	private void registerShows() {
		// the user page: the shows of fid (newest first, 18 after the cursor ts), the user and counts
		b.servlets.put("ShowListServlet#user", r -> {
			long me = r.user().id;
			long fid = r.getLong("fid") == 0 ? me : r.getLong("fid");
			Backend.Account a = account(fid);
			JsonObject o = Backend.ok();
			o.add("showlist", tab(b.shows.userShows(me, fid, r.getLong("ts"), Integer.MAX_VALUE), r.get("mt"), 18));
			JsonObject u = new JsonObject();
			u.addProperty("nickname", a.nickname);
			u.addProperty("pic", a.pic);
			u.addProperty("sex", String.valueOf(a.sex));
			u.addProperty("supplierid", supplier(fid));
			u.addProperty("shopname", shopname(fid));
			u.addProperty("isfriend", find(me, fid) != null && find(fid, me) != null ? 1 : 0);
			u.addProperty("isfollowed", find(me, fid) != null ? 1 : 0);
			o.add("userinfo", u);
			o.addProperty("fanscnt", String.valueOf(fans(fid).size()));
			if (r.getLong("ts") == 0) {
				o.addProperty("followcnt", String.valueOf(following(fid).size()));
			}
			return o;
		});
		b.servlets.put("ShowListServlet#mine", r -> {
			long me = r.user().id;
			long fid = r.getLong("fid") == 0 ? me : r.getLong("fid");
			JsonObject o = Backend.ok();
			o.add("showlist", b.shows.userShows(me, fid, 0, Integer.MAX_VALUE));
			return o;
		});
		b.servlets.put("ShowListServlet#favo", r -> {
			long me = r.user().id;
			JsonObject o = Backend.ok();
			o.add("showlist", b.shows.likedShows(me));
			return o;
		});
		b.servlets.put("ShowServlet#4", r -> b.servlets.get("LikeServlet#0").handle(r));
		b.servlets.put("ShowServlet#5", r -> {
			long me = r.user().id;
			b.shows.unlike(me, r.getLong("si"));
			return Backend.ok();
		});
	}

	/** The shows of a user page's tab (mt "1" 晒单, "0" the others, "" all), cnt at most. */
	private JsonArray tab(JsonArray shows, String mt, int cnt) {
		JsonArray a = new JsonArray();
		for (com.google.gson.JsonElement e : shows) {
			boolean shai = e.getAsJsonObject().get("type").getAsInt() == 1;
			if (a.size() < cnt && (mt.isEmpty() || shai == mt.equals("1"))) {
				a.add(e);
			}
		}
		return a;
	}

	private long supplier(long userid) {
		for (Shop.ShopInfo s : b.shop.shops) {
			if (s.showupuserid == userid) {
				return s.id;
			}
		}
		return 0;
	}

	private String shopname(long userid) {
		for (Shop.ShopInfo s : b.shop.shops) {
			if (s.showupuserid == userid) {
				return s.name;
			}
		}
		return "";
	}
}
