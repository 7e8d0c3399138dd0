package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend replacement (see Backend): addresses, regions, points and balance.
 *
 * Addresses (shop methods AddAdress, ModifyAdress, AdressList, DeleteAdress, SetDefaultAdress):
 * a user's first address is the default; SetDefaultAdress moves the default; deleting the default
 * makes the next remaining address (in the order they were added) the default. Regions are seed
 * data (regions.json beside this file: province → city → district), served by GetRegions.
 *
 * Points (PointServlet type 0 summary, 1 detail, 2 ranking) are worked out from what the user did
 * (Backend.did): each task gives experience and 秀豆 per deed up to a daily limit, purchases also
 * give growth (VIP level), and 雷锋 contribution grows with 晒单, shows and comments. Ranks are
 * among all users; the ranking list (type 2) is of the user's friend circle (Social.circle).
 *
 * Balance (GetBalanceSurvey, GetBalanceDetailsList): a new account starts with 100.00 元
 * available, recorded as a welcome row. Detail row types: 1 income, 2 spending (negative money),
 * 3 rebate arrived, 4 rebate pending, 5 rebate expired, 7 shop income. Other areas change balances
 * through addBalance and settleRebate.
 *
 * The merchant sign-up page (shop/register.html, opened by 开店铺) is a form whose sign-ups are kept.
 */
public class Profile {

	/** A new account's available balance (yuan). */
	public static final double NEW_ACCOUNT_BALANCE = 100.0;

	/** The app's time values are ms after 2014-01-01 00:00 +08:00. */
	static final long EPOCH = 1388505600000L;

	final Backend b;

	public static class Region {
		public long id;
		public String name;
		public transient long parentid;
	}

	/** A delivery address; the JSON of XGAddressItem. */
	public static class Address {
		public long adressid;
		public String name;
		public String mobile;
		public String zipcode;
		public String adress;
		public long regionid;
		public List<Region> regionpath = new ArrayList<Region>();
		public int isdefault;
	}

	/** A line of the balance history; the JSON of YueDetailItem. */
	public static class BalanceRow {
		public int type;
		public long productid;
		public long orderid;
		public String title;
		public double money;
		public long date;
		public String showpic;
	}

	static class Wallet {
		double available;
		double pending;
		/** Newest first. */
		final List<BalanceRow> rows = new ArrayList<BalanceRow>();
	}

	final List<Region> regions = new ArrayList<Region>();
	final Map<Long, List<Address>> addresses = new ConcurrentHashMap<Long, List<Address>>();
	final Map<Long, Wallet> wallets = new ConcurrentHashMap<Long, Wallet>();
	private long lastDate;
	/** Shop name and phone of each merchant sign-up sent from the register page. */
	final List<String[]> shopApplications = new java.util.concurrent.CopyOnWriteArrayList<String[]>();

	/** Tasks of the points page in the app's order: deed, experience each, daily limit, 秀豆 each, daily limit, growth each. */
	static final String[] TASKS = { "login", "show", "shai", "comment", "like", "commented", "liked", "poke", "purchase" };
	static final int[][] TASK_POINTS = {
			{ 5, 5, 1, 1, 0 },
			{ 10, 50, 2, 10, 0 },
			{ 20, 60, 5, 20, 0 },
			{ 2, 20, 1, 5, 0 },
			{ 1, 10, 0, 0, 0 },
			{ 2, 20, 0, 0, 0 },
			{ 1, 20, 0, 0, 0 },
			{ 1, 5, 1, 5, 0 },
			{ 10, 50, 10, 50, 10 } };
	/** Growth needed for VIP levels 1 to 5. */
	static final int[] VIP_GROWTH = { 10, 50, 150, 300, 600 };

	Profile(Backend b) {
		this.b = b;
		loadRegions();
		b.shopMethods.put("GetRegions", (r, p) -> {
			r.user();
			long parent = r.getLong("parentid");
			List<Region> list = new ArrayList<Region>();
			for (Region g : regions) {
				if (g.parentid == parent) {
					list.add(g);
				}
			}
			JsonObject o = new JsonObject();
			o.add("regionlist", Backend.GSON.toJsonTree(list));
			return Backend.result(o);
		});
		b.shopMethods.put("AdressList", (r, p) -> {
			List<Address> list = addresses(r.user().id);
			long id = r.getLong("adressid");
			if (id != 0) {
				list.removeIf(a -> a.adressid != id);
			}
			JsonObject o = new JsonObject();
			o.add("regionlist", Backend.GSON.toJsonTree(list)); // the app reads addresses under this name
			return Backend.result(o);
		});
		b.shopMethods.put("AddAdress", (r, p) -> {
			long userid = r.user().id;
			Address a = new Address();
			a.adressid = b.ids.incrementAndGet();
			fill(a, p);
			List<Address> list = list(userid);
			synchronized (list) {
				a.isdefault = list.isEmpty() ? 1 : 0;
				list.add(a);
			}
			JsonObject o = new JsonObject();
			o.addProperty("adressid", a.adressid);
			return Backend.result(o);
		});
		b.shopMethods.put("ModifyAdress", (r, p) -> {
			Address a = find(r.user().id, r.getLong("adressid"));
			fill(a, p);
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("SetDefaultAdress", (r, p) -> {
			long userid = r.user().id;
			Address a = find(userid, r.getLong("adressid"));
			List<Address> list = list(userid);
			synchronized (list) {
				for (Address x : list) {
					x.isdefault = x == a ? 1 : 0;
				}
			}
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("DeleteAdress", (r, p) -> {
			long userid = r.user().id;
			List<Address> list = list(userid);
			JsonArray ids = p.has("adressids") && p.get("adressids").isJsonArray() ? p.getAsJsonArray("adressids") : new JsonArray();
			synchronized (list) {
				for (JsonElement e : ids) {
					list.remove(find(userid, e.getAsLong()));
				}
				if (!list.isEmpty() && list.stream().noneMatch(x -> x.isdefault != 0)) {
					list.get(0).isdefault = 1;
				}
			}
			return Backend.result(new JsonObject());
		});

		b.servlets.put("PointServlet#0", r -> {
			long me = r.user().id;
			long fid = r.getLong("fid");
			if (fid != 0 && !b.users.containsKey(fid)) {
				throw new Backend.ApiError(404, "用户不存在");
			}
			JsonObject o = Backend.ok();
			o.add("userpoint", userpoint(fid == 0 ? me : fid));
			return o;
		});
		b.servlets.put("PointServlet#1", r -> {
			long me = r.user().id;
			JsonObject up = userpoint(me);
			JsonArray tasks = new JsonArray();
			String today = LocalDate.now().toString();
			for (int i = 0; i < TASKS.length; i++) {
				int n = count(me, TASKS[i], today);
				int[] t = TASK_POINTS[i];
				JsonObject task = new JsonObject();
				task.addProperty("experience", Math.min(n * t[0], t[1]));
				task.addProperty("experiencelimit", t[1]);
				task.addProperty("showbean", Math.min(n * t[2], t[3]));
				task.addProperty("showbeanlimit", t[3]);
				task.addProperty("growup", n * t[4]);
				tasks.add(task);
			}
			up.add("pointtasklist", tasks);
			JsonObject o = Backend.ok();
			o.add("userpoint", up);
			return o;
		});
		b.servlets.put("PointServlet#2", r -> {
			long me = r.user().id;
			final boolean byExperience = "experience".equals(r.get("pt"));
			List<Backend.Account> all = new ArrayList<Backend.Account>();
			b.social.circle(me).forEach(id -> all.add(b.users.get(id)));
			all.sort((x, y) -> Long.compare(byExperience ? points(y.id)[0] : contribution(y.id),
					byExperience ? points(x.id)[0] : contribution(x.id)));
			JsonArray users = new JsonArray();
			for (Backend.Account a : all) {
				JsonObject u = new JsonObject();
				u.addProperty("id", a.id);
				u.addProperty("nickname", a.nickname);
				u.addProperty("pic", a.pic);
				u.addProperty("mobile", a.mobile);
				u.addProperty("point", String.valueOf(byExperience ? points(a.id)[0] : contribution(a.id)));
				users.add(u);
			}
			JsonObject o = Backend.ok();
			o.add("users", users);
			return o;
		});

		// the merchant sign-up page (shareAppKeyUtils.REGISTERURL) that 开店铺 opens in the in-app browser
		b.pages.put("shop/register.html", r -> {
			String shopname = r.get("shopname").trim();
			String mobile = r.get("mobile").trim();
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我要当商家</title></head><body>");
			if (!shopname.isEmpty() && !mobile.isEmpty()) {
				shopApplications.add(new String[] { shopname, mobile });
				return h.append("<p>已收到 ").append(escape(shopname)).append(" 的开店申请，我们会尽快联系 ")
						.append(escape(mobile)).append("</p></body></html>").toString();
			}
			return h.append("<h3>开店申请</h3><form method=\"post\" action=\"register.html\">")
					.append("<p>店铺名称 <input name=\"shopname\"></p><p>联系电话 <input name=\"mobile\"></p>")
					.append("<p><input type=\"submit\" value=\"提交申请\"></p></form></body></html>").toString();
		});

		b.shopMethods.put("GetBalanceSurvey", (r, p) -> {
			Wallet w = wallet(r.user().id);
			JsonObject o = new JsonObject();
			synchronized (w) {
				o.addProperty("totalbalance", w.available + w.pending);
				o.addProperty("availablebalance", w.available);
				o.addProperty("unavailablebalance", w.pending);
			}
			return Backend.result(o);
		});
		b.shopMethods.put("GetBalanceDetailsList", (r, p) -> {
			Wallet w = wallet(r.user().id);
			int type = r.getInt("type");
			long ts = r.getInt("rf") == 1 ? 0 : r.getLong("ts");
			int cnt = r.getInt("cnt") > 0 ? r.getInt("cnt") : 20;
			List<BalanceRow> page = new ArrayList<BalanceRow>();
			synchronized (w) {
				for (BalanceRow row : w.rows) {
					boolean shown = type == 2 ? row.type != 4 && row.type != 5 : type == 3 ? row.type == 4 : true;
					if (shown && (ts == 0 || row.date < ts) && page.size() < cnt) {
						page.add(row);
					}
				}
			}
			return Backend.result(Backend.GSON.toJsonTree(page));
		});
	}

	private void loadRegions() {
		try {
			InputStream in = Profile.class.getResourceAsStream("regions.json");
			if (in == null) {
				in = Files.newInputStream(Paths.get("stubs", "server", "regions.json"));
			}
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				JsonArray a = com.google.gson.JsonParser.parseReader(reader).getAsJsonArray();
				for (JsonElement e : a) {
					Region g = new Region();
					g.id = e.getAsJsonObject().get("id").getAsLong();
					g.name = e.getAsJsonObject().get("name").getAsString();
					g.parentid = e.getAsJsonObject().get("parentid").getAsLong();
					regions.add(g);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("regions.json: " + e, e);
		}
	}

	private Region region(long id) {
		for (Region g : regions) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** Takes the address fields of an AddAdress / ModifyAdress request; the region path follows regionid. */
	private void fill(Address a, JsonObject p) throws Backend.ApiError {
		String name = str(p, "name").trim();
		String mobile = str(p, "mobile").trim();
		String adress = str(p, "adress").trim();
		long regionid = p.has("regionid") ? p.get("regionid").getAsLong() : 0;
		if (name.isEmpty() || mobile.isEmpty() || adress.isEmpty()) {
			throw new Backend.ApiError(400, "请填写收货人、电话和详细地址");
		}
		List<Region> path = new ArrayList<Region>();
		for (Region g = region(regionid); g != null; g = region(g.parentid)) {
			path.add(0, g);
		}
		if (path.isEmpty()) {
			throw new Backend.ApiError(400, "请选择所在地区");
		}
		a.name = name;
		a.mobile = mobile;
		a.adress = adress;
		a.zipcode = str(p, "zipcode").trim();
		a.regionid = regionid;
		a.regionpath = path;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String str(JsonObject p, String key) {
		return p.has(key) && p.get(key).isJsonPrimitive() ? p.get(key).getAsString() : "";
	}

	private List<Address> list(long userid) {
		return addresses.computeIfAbsent(userid, k -> new ArrayList<Address>());
	}

	private Address find(long userid, long adressid) throws Backend.ApiError {
		List<Address> list = list(userid);
		synchronized (list) {
			for (Address a : list) {
				if (a.adressid == adressid) {
					return a;
				}
			}
		}
		throw new Backend.ApiError(404, "收货地址不存在");
	}

	/** The user's addresses in the order they were added (a copy). */
	public List<Address> addresses(long userid) {
		List<Address> list = list(userid);
		synchronized (list) {
			return new ArrayList<Address>(list);
		}
	}

	/** The user's default address, or null when there is none. */
	public Address defaultAddress(long userid) {
		for (Address a : addresses(userid)) {
			if (a.isdefault != 0) {
				return a;
			}
		}
		return null;
	}

	private int count(long userid, String what, String day) {
		Integer n = b.deeds.get(userid + "/" + what + "/" + day);
		return n == null ? 0 : n;
	}

	/** experience, 秀豆 and growth earned so far: each day's deeds count up to that day's limits. */
	long[] points(long userid) {
		long[] sum = new long[3];
		String prefix = userid + "/";
		for (Map.Entry<String, Integer> e : b.deeds.entrySet()) {
			String[] key = e.getKey().split("/");
			if (key.length != 3 || !e.getKey().startsWith(prefix)) {
				continue;
			}
			for (int i = 0; i < TASKS.length; i++) {
				if (TASKS[i].equals(key[1])) {
					int n = e.getValue();
					int[] t = TASK_POINTS[i];
					sum[0] += Math.min(n * t[0], t[1]);
					sum[1] += Math.min(n * t[2], t[3]);
					sum[2] += n * t[4];
				}
			}
		}
		return sum;
	}

	/** 雷锋值: what the user did for others' choices — 晒单 10, a show 2, a comment 1. */
	long contribution(long userid) {
		return b.count(userid, "shai") * 10L + b.count(userid, "show") * 2L + b.count(userid, "comment");
	}

	/** The userpoint object (without the task list) of a user. */
	public JsonObject userpoint(long userid) {
		long[] mine = points(userid);
		long contribution = contribution(userid);
		int experiencerank = 1, contributionrank = 1;
		for (Long other : b.users.keySet()) {
			if (other != userid) {
				if (points(other)[0] > mine[0]) {
					experiencerank++;
				}
				if (contribution(other) > contribution) {
					contributionrank++;
				}
			}
		}
		int viplevel = 0;
		while (viplevel < VIP_GROWTH.length && mine[2] >= VIP_GROWTH[viplevel]) {
			viplevel++;
		}
		JsonObject up = new JsonObject();
		up.addProperty("contribution", contribution);
		up.addProperty("contributionrank", contributionrank);
		up.addProperty("experience", mine[0]);
		up.addProperty("experiencerank", experiencerank);
		up.addProperty("showbean", mine[1]);
		up.addProperty("growup", mine[2]);
		up.addProperty("viplevel", viplevel);
		return up;
	}

	private Wallet wallet(long userid) {
		Wallet w = wallets.get(userid);
		if (w == null) {
			w = new Wallet();
			if (wallets.putIfAbsent(userid, w) == null) {
				addRow(w, 1, NEW_ACCOUNT_BALANCE, 0, 0, "新用户礼金", "");
				w.available += NEW_ACCOUNT_BALANCE;
			}
			w = wallets.get(userid);
		}
		return w;
	}

	private void addRow(Wallet w, int type, double money, long orderid, long productid, String title, String showpic) {
		BalanceRow row = new BalanceRow();
		row.type = type;
		row.money = money;
		row.orderid = orderid;
		row.productid = productid;
		row.title = title;
		row.showpic = showpic;
		synchronized (this) {
			// dates are the paging cursor, so each row gets its own
			lastDate = Math.max(lastDate + 1, System.currentTimeMillis() - EPOCH);
			row.date = lastDate;
		}
		w.rows.add(0, row);
	}

	/** The user's available balance. */
	public double available(long userid) {
		Wallet w = wallet(userid);
		synchronized (w) {
			return w.available;
		}
	}

	/** The user's pending (not yet arrived) rebates. */
	public double pending(long userid) {
		Wallet w = wallet(userid);
		synchronized (w) {
			return w.pending;
		}
	}

	/**
	 * Changes a balance and adds the history row: type 1 or 7 adds money to the available balance,
	 * 2 spends it (money is negative; refused when the available balance is too small), 4 adds a
	 * pending rebate.
	 */
	public void addBalance(long userid, int type, double money, long orderid, long productid, String title,
			String showpic) throws Backend.ApiError {
		Wallet w = wallet(userid);
		synchronized (w) {
			if (type == 4) {
				w.pending += money;
			} else {
				if (w.available + money < -0.000001) {
					throw new Backend.ApiError(400, "余额不足");
				}
				w.available += money;
			}
			addRow(w, type, money, orderid, productid, title, showpic);
		}
	}

	/** The pending rebates of an order arrive (rows become type 3, money becomes available) or expire (type 5). */
	public void settleRebate(long userid, long orderid, boolean arrived) {
		Wallet w = wallet(userid);
		synchronized (w) {
			for (BalanceRow row : w.rows) {
				if (row.type == 4 && row.orderid == orderid) {
					row.type = arrived ? 3 : 5;
					w.pending -= row.money;
					if (arrived) {
						w.available += row.money;
					}
				}
			}
		}
	}
}
