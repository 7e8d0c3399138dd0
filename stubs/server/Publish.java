package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend replacement (see Backend): publishing.
 * <ul>
 * <li>ShowServlet type 1 (the app's synchronous uploadshowinfo; the pictures and the voice went up
 * through UploadServlet first, their URLs come in img, sis and vdesc): makes the show through the
 * Shows area and answers its id in "showid". With st &gt; 0 the show is a 晒单 of the product gi
 * bought in the order oid: the order must be the user's and paid, and each bought item gets one
 * 晒单.</li>
 * <li>TieTuServlet {limit}: the stickers whose id is above limit, {"tietulist": [{id, name,
 * logourl, fid, levels}]}: groups on level 1 (fid 0), their stickers on level 2 (fid = the
 * group). Seed data in tietu.json beside this file; each picture is a small one of its colour.</li>
 * <li>ProductListToShow {rf, ts, cnt}: the items of the user's paid orders still without a 晒单,
 * newest order first, in result.orderitemlist; ts pages on their timestamp.</li>
 * <li>SetItemStar {itemid, star}: the buyer's score (1 to 5) of a bought item; it is also the
 * purchase's score that the product's buyer list shows.</li>
 * </ul>
 */
public class Publish {

	static class Sticker {
		long id;
		String name;
		long fid;
		int levels;
		String colour;
	}

	final Backend b;
	private final List<Sticker> stickers;
	/** Order item id → the buyer's score. */
	public final Map<Long, Integer> stars = new ConcurrentHashMap<Long, Integer>();
	/** Order item id → the id of its 晒单 show. */
	public final Map<Long, Long> reviews = new ConcurrentHashMap<Long, Long>();

	Publish(Backend b) {
		this.b = b;
		stickers = Backend.GSON.fromJson(seed(), new TypeToken<List<Sticker>>() {
		}.getType());
		b.servlets.put("ShowServlet#1", this::upload);
		b.servlets.put("TieTuServlet", this::tietu);
		b.shopMethods.put("ProductListToShow", (r, p) -> toShow(r));
		b.shopMethods.put("SetItemStar", (r, p) -> setStar(r));
	}

	private JsonObject upload(Backend.Request r) throws Exception {
		Backend.Account a = r.user();
		if (r.get("img").isEmpty()) {
			throw new Backend.ApiError(2, "没有图片");
		}
		long st = r.getLong("st");
		Orders.Order order = null;
		Orders.Item item = null;
		if (st > 0) {
			order = paidOrder(a, r.getLong("oid"));
			for (Orders.Item it : order.items) {
				if (it.productid == r.getLong("gi") && !reviews.containsKey(it.itemid)) {
					item = it;
					break;
				}
			}
			if (item == null) {
				throw new Backend.ApiError(3, "没有可晒单的商品");
			}
		}
		JsonObject show = new JsonObject();
		show.addProperty("userid", a.id);
		show.addProperty("description", r.get("desc"));
		show.addProperty("img", r.get("img"));
		show.addProperty("subimgs", r.params.containsKey("sis") ? r.get("sis") : "[]");
		show.addProperty("label", r.get("label"));
		show.addProperty("voicedescription", r.get("vdesc"));
		show.addProperty("ispublic", r.getInt("ip"));
		show.addProperty("cantalk", r.getInt("ct"));
		show.addProperty("showtype", st);
		show.addProperty("type", st > 0 ? 1 : 0);
		show.addProperty("goodsid", st > 0 ? item.productid : 0);
		show.addProperty("star", st > 0 ? stars.getOrDefault(item.itemid, r.getInt("star")) : 0);
		show.addProperty("imgcount", r.getInt("ic"));
		show.addProperty("latitude", number(r.get("la")));
		show.addProperty("longitude", number(r.get("lo")));
		long showid = b.shows.add(show);
		if (item != null) {
			reviews.put(item.itemid, showid);
			Shop.ProductShow ps = new Shop.ProductShow();
			ps.showid = showid;
			ps.userid = a.id;
			ps.pid = item.productid;
			ps.pic = r.get("img");
			ps.description = r.get("desc");
			ps.subimgs = show.get("subimgs").getAsString();
			ps.ispublic = r.getInt("ip");
			ps.timestamp = Shop.now();
			b.shop.productShows.add(ps);
			b.did(a.id, "shai");
		} else {
			b.did(a.id, "show");
		}
		JsonObject o = Backend.ok();
		o.addProperty("showid", showid);
		return o;
	}

	private JsonObject tietu(Backend.Request r) throws Exception {
		r.user();
		long limit = r.getLong("limit");
		JsonArray list = new JsonArray();
		for (Sticker s : stickers) {
			if (s.id > limit) {
				JsonObject j = new JsonObject();
				j.addProperty("id", s.id);
				j.addProperty("name", s.name);
				j.addProperty("logourl", b.shop.pic(s.colour));
				j.addProperty("fid", s.fid);
				j.addProperty("levels", s.levels);
				list.add(j);
			}
		}
		JsonObject o = Backend.ok();
		o.add("tietulist", list);
		return o;
	}

	private JsonObject toShow(Backend.Request r) throws Exception {
		Backend.Account a = r.user();
		long ts = r.getLong("ts");
		boolean fromTop = r.getInt("rf") == 1 || ts <= 0;
		List<Orders.Order> mine = new ArrayList<Orders.Order>();
		for (Orders.Order o : b.orders.orders.values()) {
			if (o.userid == a.id && o.paymentstatus == 2 && !o.deleted) {
				mine.add(o);
			}
		}
		mine.sort((x, y) -> Long.compare(y.timestamp, x.timestamp));
		JsonArray list = new JsonArray();
		for (Orders.Order o : mine) {
			for (int i = 0; i < o.items.size() && list.size() < r.getInt("cnt"); i++) {
				Orders.Item it = o.items.get(i);
				// one cursor value per item: the order's time, then the item's place in it
				long t = o.timestamp * 100 + (99 - i);
				if (reviews.containsKey(it.itemid) || !(fromTop || t < ts)) {
					continue;
				}
				Shop.Product p = b.shop.product(it.productid);
				JsonObject j = new JsonObject();
				j.addProperty("itemid", it.itemid);
				j.addProperty("orderid", o.orderid);
				j.addProperty("productid", it.productid);
				j.addProperty("productname", it.productname);
				j.addProperty("pic", it.pic);
				j.addProperty("sellprice", p == null ? it.adjustedprice : p.price);
				j.addProperty("adjustedprice", it.adjustedprice);
				j.addProperty("star", stars.getOrDefault(it.itemid, 0));
				j.addProperty("isreview", stars.containsKey(it.itemid) ? 1 : 0);
				j.addProperty("timestamp", t);
				list.add(j);
			}
		}
		JsonObject res = new JsonObject();
		res.add("orderitemlist", list);
		return Backend.result(res);
	}

	private JsonObject setStar(Backend.Request r) throws Exception {
		Backend.Account a = r.user();
		int star = r.getInt("star");
		if (star < 1 || star > 5) {
			throw new Backend.ApiError(4, "评分只能是1到5星");
		}
		for (Orders.Order o : b.orders.orders.values()) {
			if (o.userid != a.id || o.paymentstatus != 2 || o.deleted) {
				continue;
			}
			for (Orders.Item it : o.items) {
				if (it.itemid == r.getLong("itemid")) {
					stars.put(it.itemid, star);
					for (Shop.Purchase x : b.shop.purchases) {
						if (x.userid == a.id && x.pid == it.productid && x.skuid == it.skuid && x.ts == o.paidAt) {
							x.star = star;
						}
					}
					return Backend.ok();
				}
			}
		}
		throw new Backend.ApiError(3, "没有这件商品");
	}

	private Orders.Order paidOrder(Backend.Account a, long orderid) throws Backend.ApiError {
		Orders.Order o = b.orders.orders.get(orderid);
		if (o == null || o.userid != a.id || o.paymentstatus != 2 || o.deleted) {
			throw new Backend.ApiError(3, "没有可晒单的商品");
		}
		return o;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String seed() {
		try {
			InputStream in = Publish.class.getResourceAsStream("tietu.json");
			if (in == null) {
				return new String(Files.readAllBytes(new File("stubs/server/tietu.json").toPath()),
						StandardCharsets.UTF_8);
			}
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("tietu.json", e);
		}
	}
}
