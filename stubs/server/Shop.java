package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the backend replacement (see Backend): the catalogue (shops, products, SKUs, stock),
 * group buys, favourites. The catalogue is seed data read from catalogue.json beside this file
 * (class path first, then stubs/server/catalogue.json), each shop with its seller, an account
 * made at start; other areas read it through b.shop
 * (shops, products, groupbuys, product(), sku(), groupbuy(), now()).
 */
public class Shop {

	/** Server times are ms after 2014-01-01 00:00 +08:00. */
	public static final long BASE = 1388505600000L;

	public static class ShopInfo {
		public long id;
		public String name;
		public String img;
		public String desc;
		/** The owner's user id: the seller's, whose account catalogue.json seeds. */
		public long showupuserid;
		public Backend.Account seller;
	}

	public static class Spec {
		public String attribute;
		public String value;
		public String pic;
	}

	public static class Sku {
		public long id;
		public double price;
		public int stock;
		public List<Spec> specs = new ArrayList<Spec>();
	}

	public static class Product {
		public long id;
		public long shopid;
		public String title;
		public List<String> pics = new ArrayList<String>();
		public double price;
		/** Percent of the price paid (80 = 20% off); 0 = no discount. */
		public int discount;
		/** Listing time: hours after BASE in the file, server ms once loaded. */
		public long ts;
		public int salestatus;
		public int needvip;
		public String description;
		public List<Sku> skus = new ArrayList<Sku>();
	}

	public static class GroupBuy {
		public long id;
		public long pid;
		public double price;
		/** Hours from the server's start in the file, server ms once loaded. */
		public long start;
		public long end;
		public int total;
		public int sold;
		public int needfanscnt;
		public int needvip;

		/** 0 not started, 1 on, 2 sold out, 3 ended. */
		public int status(long now) {
			if (now >= end) {
				return 3;
			}
			if (sold >= total) {
				return 2;
			}
			return now < start ? 0 : 1;
		}
	}

	static class Catalogue {
		List<ShopInfo> shops;
		List<Product> products;
		List<GroupBuy> groupbuys;
	}

	final Backend b;
	public final List<ShopInfo> shops;
	public final List<Product> products;
	public final List<GroupBuy> groupbuys;
	/** Picture colour ("#rrggbb") → index in b.files. */
	private final Map<String, Integer> pictures = new ConcurrentHashMap<String, Integer>();

	Shop(Backend b) {
		this.b = b;
		Catalogue c = Backend.GSON.fromJson(catalogueText(), Catalogue.class);
		shops = new CopyOnWriteArrayList<ShopInfo>(c.shops);
		products = new CopyOnWriteArrayList<Product>(c.products);
		groupbuys = new CopyOnWriteArrayList<GroupBuy>(c.groupbuys);
		for (ShopInfo s : shops) {
			Backend.Account a = b.newAccount(s.seller.mobile, s.seller.pwd);
			a.nickname = s.seller.nickname;
			s.seller = a;
			s.showupuserid = a.id;
		}
		long now = now();
		for (Product p : products) {
			p.ts = p.ts * 3600000L;
		}
		for (GroupBuy g : groupbuys) {
			g.start = now + g.start * 3600000L;
			g.end = now + g.end * 3600000L;
		}
		carts = new Carts(b);
		b.shopMethods.put("DiscountProductList", (r, params) -> productList(r, true));
		b.shopMethods.put("NoDisProductList", (r, params) -> productList(r, false));
		b.shopMethods.put("GroupBuyProductList", this::groupBuyList);
		b.shopMethods.put("SetPushProduct", (r, params) -> {
			Backend.Account a = r.user();
			if (groupbuy(r.getLong("gid")) == null) {
				throw new Backend.ApiError(2001, "抢购不存在");
			}
			pushes.computeIfAbsent(a.id, k -> new CopyOnWriteArrayList<Long>()).addIfAbsent(r.getLong("gid"));
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("ProductDetail", (r, params) -> detail(r));
		b.shopMethods.put("AddFavorite", (r, params) -> {
			Backend.Account a = r.user();
			Product p = product(r.getLong("pid"));
			if (p == null) {
				throw new Backend.ApiError(2002, "商品不存在");
			}
			Favorite f = favorite(a.id, p.id);
			if (f == null) {
				f = new Favorite();
				f.id = b.ids.incrementAndGet();
				f.userid = a.id;
				f.pid = p.id;
				f.addtime = now();
				favorites.add(f);
			}
			JsonObject res = new JsonObject();
			res.addProperty("favoriteid", f.id);
			return Backend.result(res);
		});
		b.shopMethods.put("RemoveFavorite", (r, params) -> {
			Backend.Account a = r.user();
			List<Long> ids = longs(params, "favoriteids");
			favorites.removeIf(f -> f.userid == a.id && ids.contains(f.id));
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("FavoriteList", (r, params) -> favoriteList(r));
		b.shopMethods.put("FavoriteSupplierList", (r, params) -> favoriteShopList(r));
		b.shopMethods.put("AddFavoriteSupplier", (r, params) -> {
			Backend.Account a = r.user();
			ShopInfo s = shop(r.getLong("supplierid"));
			if (s == null) {
				throw new Backend.ApiError(2003, "店铺不存在");
			}
			if (favoriteShop(a.id, s.id) == null) {
				Favorite f = new Favorite();
				f.id = b.ids.incrementAndGet();
				f.userid = a.id;
				f.pid = s.id;
				f.addtime = now();
				favoriteShops.add(f);
			}
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("DeleteFavoriteSupplier", (r, params) -> {
			Backend.Account a = r.user();
			List<Long> ids = longs(params, "supplierids");
			favoriteShops.removeIf(f -> f.userid == a.id && ids.contains(f.pid));
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("ProductShowList", (r, params) -> showList(r));
		b.shopMethods.put("ProductBuyerList", (r, params) -> buyerList(r, params));
	}

	/** A user's favourite product (pid) or shop (pid = the shop's id). */
	public static class Favorite {
		public long id;
		public long userid;
		public long pid;
		public long addtime;
	}

	/** A bought product (the Orders area adds these; star is the buyer's score, 0 = none yet). */
	public static class Purchase {
		public long userid;
		public long pid;
		public long skuid;
		public int cnt;
		public int star;
		public long ts;
	}

	/** A show (晒单) of a product (the Shows area adds these when a show names the product). */
	public static class ProductShow {
		public long showid;
		public long userid;
		public long pid;
		public String pic;
		public String description;
		/** JSON array of {imgurl, labels}, as shows carry it. */
		public String subimgs;
		public int ispublic;
		public long timestamp;
	}

	public final List<Favorite> favorites = new CopyOnWriteArrayList<Favorite>();
	public final List<Favorite> favoriteShops = new CopyOnWriteArrayList<Favorite>();
	/** User id → group buys the user asked to be reminded of (提醒我). */
	public final Map<Long, CopyOnWriteArrayList<Long>> pushes = new ConcurrentHashMap<Long, CopyOnWriteArrayList<Long>>();
	public final List<Purchase> purchases = new CopyOnWriteArrayList<Purchase>();
	public final List<ProductShow> productShows = new CopyOnWriteArrayList<ProductShow>();
	/** Shopping carts (kept here until the Orders area takes them over). */
	public final Carts carts;

	public Favorite favorite(long userid, long pid) {
		for (Favorite f : favorites) {
			if (f.userid == userid && f.pid == pid) {
				return f;
			}
		}
		return null;
	}

	public Favorite favoriteShop(long userid, long shopid) {
		for (Favorite f : favoriteShops) {
			if (f.userid == userid && f.pid == shopid) {
				return f;
			}
		}
		return null;
	}

	static List<Long> longs(JsonObject params, String key) {
		List<Long> l = new ArrayList<Long>();
		if (params.has(key) && params.get(key).isJsonArray()) {
			for (com.google.gson.JsonElement e : params.getAsJsonArray(key)) {
				l.add(e.getAsLong());
			}
		}
		return l;
	}

	/** The price after the product's discount. */
	public static double salePrice(Product p, double price) {
		return p.discount > 0 ? price * p.discount / 100 : price;
	}

	/** Distinct buyers of a product, first buyers first. */
	List<Long> buyers(long pid) {
		List<Long> l = new ArrayList<Long>();
		for (Purchase x : purchases) {
			if (x.pid == pid && !l.contains(x.userid)) {
				l.add(x.userid);
			}
		}
		return l;
	}

	/**
	 * GroupBuyProductList {rf, cnt, gbids}: rf 1 gives the first cnt group buys and the ids of the
	 * rest (restgbids); otherwise the group buys of gbids.
	 */
	private JsonObject groupBuyList(Backend.Request r, JsonObject params) {
		List<GroupBuy> page = new ArrayList<GroupBuy>();
		JsonArray rest = new JsonArray();
		int cnt = r.getInt("cnt");
		if (r.getInt("rf") == 1) {
			for (GroupBuy g : groupbuys) {
				if (page.size() < cnt) {
					page.add(g);
				} else {
					rest.add(g.id);
				}
			}
		} else {
			for (long id : longs(params, "gbids")) {
				GroupBuy g = groupbuy(id);
				if (g != null) {
					page.add(g);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (GroupBuy g : page) {
			Product p = product(g.pid);
			JsonObject o = listItem(p, g);
			o.addProperty("discount", g.price * 100 / p.price);
			o.addProperty("timestamp", g.start);
			list.add(o);
		}
		JsonObject res = new JsonObject();
		res.add("productlist", list);
		res.add("restgbids", rest);
		return Backend.result(res);
	}

	/** ProductDetail {pid, suid, gbid}. */
	private JsonObject detail(Backend.Request r) throws Backend.ApiError {
		Product p = product(r.getLong("pid"));
		if (p == null) {
			throw new Backend.ApiError(2002, "商品不存在");
		}
		Backend.Account a = userOrNull(r);
		ShopInfo s = shop(p.shopid);
		JsonObject o = new JsonObject();
		o.addProperty("productid", p.id);
		o.addProperty("title", p.title);
		JsonArray pics = new JsonArray();
		for (String c : p.pics) {
			pics.add(pic(c));
		}
		o.add("pics", pics);
		o.addProperty("price", p.price);
		o.addProperty("discount", p.discount > 0 ? p.discount / 100.0 : 1);
		o.addProperty("discountfanscnt", buyers(p.id).size());
		GroupBuy g = groupbuy(r.getLong("gbid"));
		o.addProperty("serverts", now());
		if (g != null && g.pid == p.id) {
			o.addProperty("groupbuyprice", g.price);
			o.addProperty("groupbuystatus", g.status(now()) == 3 ? 0 : 1);
			o.addProperty("soldcnt", g.sold);
			o.addProperty("totalcnt", g.total);
			o.addProperty("startts", g.start);
			o.addProperty("endts", g.end);
			o.addProperty("needfanscnt", g.needfanscnt);
			o.addProperty("needvip", g.needvip);
		} else {
			o.addProperty("needvip", p.needvip);
		}
		o.addProperty("fanscnt", 0);
		o.addProperty("vip", 0);
		o.addProperty("salestatus", p.salestatus);
		Favorite f = a == null ? null : favorite(a.id, p.id);
		o.addProperty("isfavorite", f == null ? 0 : 1);
		o.addProperty("favoriteid", f == null ? 0 : f.id);
		int favs = 0;
		for (Favorite x : favorites) {
			if (x.pid == p.id) {
				favs++;
			}
		}
		o.addProperty("favoritecnt", favs);
		if (s != null) {
			o.addProperty("shopid", s.id);
			o.addProperty("shopname", s.name);
			o.addProperty("shopimg", pic(s.img));
		}
		o.addProperty("description", p.description);
		JsonArray skus = new JsonArray();
		for (Sku k : p.skus) {
			JsonObject ko = new JsonObject();
			ko.addProperty("skuid", k.id);
			ko.addProperty("upselling", p.salestatus == 1);
			ko.addProperty("stock", k.stock);
			ko.addProperty("price", k.price);
			ko.add("specs", Backend.GSON.toJsonTree(k.specs));
			skus.add(ko);
		}
		o.add("skus", skus);
		return Backend.result(o);
	}

	/** FavoriteList {rf, cnt, ts}: the user's favourite products, newest first. */
	private JsonObject favoriteList(Backend.Request r) throws Backend.ApiError {
		Backend.Account a = r.user();
		long ts = r.getLong("ts");
		boolean fromTop = r.getInt("rf") == 1 || ts <= 0;
		List<Favorite> l = new ArrayList<Favorite>();
		for (Favorite f : favorites) {
			if (f.userid == a.id && (fromTop || f.addtime < ts)) {
				l.add(f);
			}
		}
		l.sort(Comparator.comparingLong((Favorite f) -> f.addtime).reversed());
		JsonArray list = new JsonArray();
		for (int i = 0; i < l.size() && i < r.getInt("cnt"); i++) {
			Favorite f = l.get(i);
			Product p = product(f.pid);
			JsonObject o = new JsonObject();
			o.addProperty("favoriteid", f.id);
			o.addProperty("productid", p.id);
			o.addProperty("productname", p.title);
			o.addProperty("price", salePrice(p, p.price));
			o.addProperty("thumbnailurl1", pic(p.pics.get(0)));
			o.addProperty("salestatus", p.salestatus);
			o.addProperty("timestamp", f.addtime);
			list.add(o);
		}
		JsonObject res = new JsonObject();
		res.add("favoritelist", list);
		return Backend.result(res);
	}

	/** FavoriteSupplierList {rf, ts, cnt}: the user's favourite shops, newest first. */
	private JsonObject favoriteShopList(Backend.Request r) throws Backend.ApiError {
		Backend.Account a = r.user();
		long ts = r.getLong("ts");
		boolean fromTop = r.getInt("rf") == 1 || ts <= 0;
		List<Favorite> l = new ArrayList<Favorite>();
		int total = 0;
		for (Favorite f : favoriteShops) {
			if (f.userid == a.id) {
				total++;
				if (fromTop || f.addtime < ts) {
					l.add(f);
				}
			}
		}
		l.sort(Comparator.comparingLong((Favorite f) -> f.addtime).reversed());
		JsonArray list = new JsonArray();
		for (int i = 0; i < l.size() && i < r.getInt("cnt"); i++) {
			Favorite f = l.get(i);
			ShopInfo s = shop(f.pid);
			JsonObject o = new JsonObject();
			o.addProperty("supplierid", s.id);
			o.addProperty("shopname", s.name);
			o.addProperty("shopdesc", s.desc);
			o.addProperty("shopimg", pic(s.img));
			o.addProperty("addtime", f.addtime);
			list.add(o);
		}
		JsonObject res = new JsonObject();
		res.add("supplierlist", list);
		res.addProperty("total_count", total);
		return Backend.result(res);
	}

	/** ProductShowList {rf, ts, cnt, pid, gui}: the product's shows (gui: one user's), newest first. */
	private JsonObject showList(Backend.Request r) {
		long pid = r.getLong("pid");
		long gui = r.getLong("gui");
		long ts = r.getLong("ts");
		boolean fromTop = r.getInt("rf") == 1 || ts <= 0;
		List<ProductShow> l = new ArrayList<ProductShow>();
		int total = 0;
		for (ProductShow x : productShows) {
			if (x.pid == pid && (gui <= 0 || x.userid == gui)) {
				total++;
				if (fromTop || x.timestamp < ts) {
					l.add(x);
				}
			}
		}
		l.sort(Comparator.comparingLong((ProductShow x) -> x.timestamp).reversed());
		JsonArray list = new JsonArray();
		for (int i = 0; i < l.size() && i < r.getInt("cnt"); i++) {
			ProductShow x = l.get(i);
			Backend.Account u = b.users.get(x.userid);
			JsonObject o = new JsonObject();
			o.addProperty("showid", x.showid);
			o.addProperty("userid", x.userid);
			o.addProperty("usernick", u == null ? "" : u.nickname);
			o.addProperty("userimg", u == null ? "" : u.pic);
			o.addProperty("ispublic", x.ispublic);
			o.addProperty("pic", x.pic);
			o.addProperty("description", x.description);
			o.addProperty("subimgs", x.subimgs);
			o.addProperty("timestamp", x.timestamp);
			list.add(o);
		}
		JsonObject res = new JsonObject();
		res.addProperty("total_count", total);
		res.add("showlist", list);
		return Backend.result(res);
	}

	/**
	 * ProductBuyerList {pid, rf, fids, cnt}: who bought the product, with their score, purchases
	 * and shows of it; rf 1 gives the first cnt and the ids of the rest (restfids), else the
	 * buyers of fids. totalstar is the average score of the scored purchases.
	 */
	private JsonObject buyerList(Backend.Request r, JsonObject params) {
		long pid = r.getLong("pid");
		int cnt = r.getInt("cnt");
		List<Long> all = buyers(pid);
		List<Long> page = new ArrayList<Long>();
		JsonArray rest = new JsonArray();
		if (r.getInt("rf") == 1) {
			for (long id : all) {
				if (page.size() < cnt) {
					page.add(id);
				} else {
					rest.add(id);
				}
			}
		} else {
			for (long id : longs(params, "fids")) {
				if (all.contains(id)) {
					page.add(id);
				}
			}
		}
		int stars = 0, scored = 0;
		for (Purchase x : purchases) {
			if (x.pid == pid && x.star > 0) {
				stars += x.star;
				scored++;
			}
		}
		JsonArray list = new JsonArray();
		for (long id : page) {
			Backend.Account u = b.users.get(id);
			int buycnt = 0, star = 0, showcnt = 0;
			for (Purchase x : purchases) {
				if (x.pid == pid && x.userid == id) {
					buycnt += x.cnt;
					star = x.star > 0 ? x.star : star;
				}
			}
			for (ProductShow x : productShows) {
				if (x.pid == pid && x.userid == id) {
					showcnt++;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("friendid", id);
			o.addProperty("name", u == null ? "" : u.nickname);
			o.addProperty("pic", u == null ? "" : u.pic);
			o.addProperty("star", star);
			o.addProperty("buycnt", buycnt);
			o.addProperty("showcnt", showcnt);
			list.add(o);
		}
		JsonObject res = new JsonObject();
		res.addProperty("totalstar", scored == 0 ? 0 : Math.round(stars * 10.0 / scored) / 10.0);
		res.add("restfids", rest);
		res.add("friendlist", list);
		return Backend.result(res);
	}

	private static String catalogueText() {
		try {
			InputStream in = Shop.class.getResourceAsStream("catalogue.json");
			if (in == null) {
				return new String(Files.readAllBytes(new File("stubs/server/catalogue.json").toPath()),
						StandardCharsets.UTF_8);
			}
			try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				while ((n = rd.read(buf)) > 0) {
					sb.append(buf, 0, n);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			throw new RuntimeException("catalogue.json", e);
		}
	}

	/** The server's time now. */
	public static long now() {
		return System.currentTimeMillis() - BASE;
	}

	public Product product(long id) {
		for (Product p : products) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Sku sku(Product p, long skuid) {
		for (Sku s : p.skus) {
			if (s.id == skuid) {
				return s;
			}
		}
		return null;
	}

	public ShopInfo shop(long id) {
		for (ShopInfo s : shops) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public GroupBuy groupbuy(long id) {
		for (GroupBuy g : groupbuys) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** The URL of a catalogue picture ("#rrggbb"): a small picture of that colour. */
	public String pic(String colour) {
		Integer n = pictures.get(colour);
		if (n == null) {
			synchronized (this) {
				n = pictures.get(colour);
				if (n == null) {
					b.files.add(png(Integer.parseInt(colour.substring(1), 16)));
					n = b.files.size() - 1;
					pictures.put(colour, n);
				}
			}
		}
		return b.host + "files/" + n;
	}

	/** The signed-in user of the request, or null. */
	Backend.Account userOrNull(Backend.Request r) {
		try {
			return r.user();
		} catch (Backend.ApiError e) {
			return null;
		}
	}

	/** A product as the lists show it (XiuGouItem). */
	public JsonObject listItem(Product p, GroupBuy g) {
		JsonObject o = new JsonObject();
		o.addProperty("productid", p.id);
		o.addProperty("title", p.title);
		o.addProperty("pic", pic(p.pics.get(0)));
		o.addProperty("price", p.price);
		o.addProperty("discount", p.discount);
		o.addProperty("discountfanscnt", buyers(p.id).size());
		o.addProperty("groupbuyid", g == null ? 0 : g.id);
		o.addProperty("status", g == null ? p.salestatus : g.status(now()));
		o.addProperty("timestamp", p.ts);
		return o;
	}

	/**
	 * DiscountProductList / NoDisProductList {rf, ts, cnt, suid}: the products with (or without) a
	 * discount, newest first; rf 1 starts from the top, else from after the cursor ts; suid > 0
	 * takes one shop's and adds its supplierinfo.
	 */
	private JsonObject productList(Backend.Request r, boolean discounted) {
		long suid = r.getLong("suid");
		long ts = r.getLong("ts");
		int cnt = r.getInt("cnt");
		boolean fromTop = r.getInt("rf") == 1 || ts <= 0;
		List<Product> ps = new ArrayList<Product>();
		for (Product p : products) {
			if ((p.discount > 0) == discounted && (suid <= 0 || p.shopid == suid) && (fromTop || p.ts < ts)) {
				ps.add(p);
			}
		}
		ps.sort(Comparator.comparingLong((Product p) -> p.ts).reversed());
		JsonArray list = new JsonArray();
		for (int i = 0; i < ps.size() && (cnt <= 0 || i < cnt); i++) {
			list.add(listItem(ps.get(i), null));
		}
		JsonObject res = new JsonObject();
		res.add("productlist", list);
		ShopInfo s = suid > 0 ? shop(suid) : null;
		if (s != null) {
			res.add("supplierinfo", supplierinfo(s, userOrNull(r)));
		}
		return Backend.result(res);
	}

	/** XiuGouHomeList.Supplierinfo of a shop for the user (may be null). */
	JsonObject supplierinfo(ShopInfo s, Backend.Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("shopname", s.name);
		o.addProperty("shopimg", pic(s.img));
		int favs = 0;
		for (Favorite f : favoriteShops) {
			if (f.pid == s.id) {
				favs++;
			}
		}
		o.addProperty("favouritecnt", favs);
		o.addProperty("isfavourite", a != null && favoriteShop(a.id, s.id) != null ? 1 : 0);
		o.addProperty("showupuserid", s.showupuserid);
		return o;
	}

	/** A w×h PNG of one colour. */
	static byte[] png(int rgb) {
		try {
			int w = 60, h = 60;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16 & 255);
					raw.write(rgb >> 8 & 255);
					raw.write(rgb & 255);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int[] hd = { w >> 24, w >> 16, w >> 8, w, h >> 24, h >> 16, h >> 8, h, 8, 2, 0, 0, 0 };
			for (int v : hd) {
				ihdr.write(v & 255);
			}
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
