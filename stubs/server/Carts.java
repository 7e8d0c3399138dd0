package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the backend replacement (see Backend): the users' shopping carts (b.shop.carts), served
 * to the product page (AddToShoppingCart) and the cart screen (GetShoppingCart, ModifyShoppingCart,
 * RemoveFromShoppingCart). A line's count never goes above its SKU's stock; SubmitOrder (Orders)
 * takes the ordered lines out.
 */
public class Carts {

	/** One line of a cart: a SKU and how many. */
	public static class Line {
		public long cartid;
		public long pid;
		public long skuid;
		public int cnt;
	}

	final Backend b;
	/** User id → the lines of the user's cart, oldest first. */
	public final Map<Long, List<Line>> lines = new ConcurrentHashMap<Long, List<Line>>();

	Carts(Backend b) {
		this.b = b;
		b.shopMethods.put("AddToShoppingCart", (r, params) -> {
			Backend.Account a = r.user();
			Shop.Product p = b.shop.product(r.getLong("pid"));
			Shop.Sku k = p == null ? null : b.shop.sku(p, r.getLong("skuid"));
			if (k == null) {
				throw new Backend.ApiError(2002, "商品不存在");
			}
			int cnt = Math.max(1, r.getInt("cnt"));
			List<Line> cart = of(a.id);
			Line line = null;
			for (Line l : cart) {
				if (l.skuid == k.id) {
					line = l;
				}
			}
			if ((line == null ? 0 : line.cnt) + cnt > k.stock) {
				throw new Backend.ApiError(2004, "此商品库存不足");
			}
			if (line == null) {
				line = new Line();
				line.cartid = b.ids.incrementAndGet();
				line.pid = p.id;
				line.skuid = k.id;
				cart.add(line);
			}
			line.cnt += cnt;
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("GetShoppingCart", (r, params) -> {
			JsonArray list = new JsonArray();
			for (Line l : of(r.user().id)) {
				list.add(item(l));
			}
			JsonObject o = new JsonObject();
			o.add("productlist", list);
			return Backend.result(o);
		});
		b.shopMethods.put("ModifyShoppingCart", (r, params) -> {
			Line l = line(r.user().id, r.getLong("scid"));
			int cnt = r.getInt("cnt");
			Shop.Product p = b.shop.product(l.pid);
			Shop.Sku k = p == null ? null : b.shop.sku(p, l.skuid);
			if (cnt < 0 || k == null || cnt > k.stock) {
				throw new Backend.ApiError(2004, "购买数量不能超过库存量");
			}
			l.cnt = cnt;
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("RemoveFromShoppingCart", (r, params) -> {
			List<Line> cart = of(r.user().id);
			JsonArray ids = params.has("scid") && params.get("scid").isJsonArray() ? params.getAsJsonArray("scid")
					: new JsonArray();
			for (JsonElement e : ids) {
				long id = e.getAsLong();
				cart.removeIf(l -> l.cartid == id);
			}
			return Backend.result(new JsonObject());
		});
	}

	/** A line of the user's cart; else an error. */
	public Line line(long userid, long cartid) throws Backend.ApiError {
		for (Line l : of(userid)) {
			if (l.cartid == cartid) {
				return l;
			}
		}
		throw new Backend.ApiError(2003, "购物车里没有这件商品");
	}

	/** A cart line as the app reads it (CartProductItem). */
	private JsonObject item(Line l) {
		Shop.Product p = b.shop.product(l.pid);
		Shop.Sku k = p == null ? null : b.shop.sku(p, l.skuid);
		JsonObject o = new JsonObject();
		o.addProperty("cartid", l.cartid);
		o.addProperty("productid", l.pid);
		o.addProperty("skuid", l.skuid);
		o.addProperty("title", p == null ? "" : p.title);
		o.addProperty("pic", p == null ? "" : b.shop.pic(p.pics.get(0)));
		o.addProperty("price", k == null ? 0 : Shop.salePrice(p, k.price));
		o.addProperty("cnt", l.cnt);
		o.addProperty("stock", k == null ? 0 : k.stock);
		o.addProperty("salestatus", p == null ? 2 : p.salestatus);
		o.addProperty("checkstatus", 1);
		o.add("specs", Backend.GSON.toJsonTree(k == null ? new JsonArray() : k.specs));
		return o;
	}

	/** The user's cart. */
	public List<Line> of(long userid) {
		return lines.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<Line>());
	}
}
