/*
 * Serves the shop's order calls from in-memory maps: it previews and submits orders built from
 * cart lines or a single SKU, takes SKU stock under a lock on the shop and gives it back on cancel
 * or delete, pays orders from the owner's balance through PayServlet, marks paid orders shipped
 * once shipDelay ms have passed whenever an order is looked up, and renders a plain HTML logistics
 * page.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend replacement (see Backend): confirm order, orders, returns, logistics and
 * balance payment (the carts are in Carts).
 *
 * Pay types (GetPayAndShip): 1 微信支付 (wechat), 2 支付宝 (alipay), 3 余额支付 (advanceaccount);
 * each offers the ship types 1 快递 and 2 EMS. Shipping is worked out per shop of the order:
 * 快递 ¥10.00 (free when the shop's goods come to ¥199.00 or more), EMS ¥20.00.
 *
 * SubmitOrder makes one order of the lines (all shops), takes the SKUs' stock and the ordered
 * lines out of the cart. Order states: orderstatus 0 open, 2 completed, -1 cancelled;
 * paymentstatus 0 unpaid, 2 paid; shippingstatus 0 not shipped, 2 shipped, 3 received. Cancelling
 * (unpaid only) gives the stock back. The seller's side is a rule: a paid order is shipped
 * shipDelay ms after its payment (checked whenever orders are read).
 *
 * Balance payment (PayServlet, raw JSON {orderid, pw}): pw is md5 of the payment password, which
 * is the account's login password; the order's price leaves the balance (Profile.addBalance, a
 * history row) and the order becomes paid, with 余额支付 as its pay type. Ping++ gateways never
 * reach this server.
 *
 * Logistics: the web page shop/MShop/order/ExpressForAPP2?oid=&ui= lists the order's steps.
 */
public class Orders {

	/** ms after payment until the seller ships (the replacement's rule). */
	public volatile long shipDelay = 30000;

	static final String[][] PAYTYPES = { { "1", "微信支付", "wechat" }, { "2", "支付宝", "alipay" },
			{ "3", "余额支付", "advanceaccount" } };
	static final String[][] SHIPTYPES = { { "1", "快递" }, { "2", "EMS" } };

	public static class Item {
		public long itemid;
		public long productid;
		public long skuid;
		public long shopid;
		public String productname;
		public String pic;
		public double adjustedprice;
		public int quantity;
		public List<Shop.Spec> specs = new ArrayList<Shop.Spec>();
		public Integer returnstatus;
		public String returnreason;
	}

	public static class Order {
		public long orderid;
		public long userid;
		public String ordercode;
		public int orderstatus;
		public int paymentstatus;
		public int shippingstatus;
		public int payid;
		public int shipid;
		public double freight;
		public double orderprice;
		public long gbid;
		public String shipname;
		public String shipcellphone;
		public String shipaddress;
		public long timestamp;
		public long paidAt;
		public long shippedAt;
		public long receivedAt;
		public boolean deleted;
		public List<Item> items = new ArrayList<Item>();
	}

	final Backend b;
	/** Order id → order. */
	public final Map<Long, Order> orders = new ConcurrentHashMap<Long, Order>();
	private long lastTs;

	Orders(Backend b) {
		this.b = b;
		b.shopMethods.put("GetPayAndShip", this::payAndShip);
		b.shopMethods.put("PreviewOrderFromCart", (r, p) -> {
			Backend.Account a = r.user();
			List<Item> lines = new ArrayList<Item>();
			for (String s : strings(p, "scl")) {
				String[] f = s.split("\\|");
				Carts.Line l = b.shop.carts.line(a.id, Long.parseLong(f[0]));
				lines.add(item(l.pid, l.skuid, f.length > 1 ? Integer.parseInt(f[1]) : l.cnt, 0, l.cartid));
			}
			return preview(a, lines, r);
		});
		b.shopMethods.put("PreviewOrderQuick", (r, p) -> {
			Backend.Account a = r.user();
			List<Item> lines = new ArrayList<Item>();
			lines.add(item(r.getLong("pid"), r.getLong("skuid"), r.getInt("cnt"), r.getLong("gbid"), 0));
			return preview(a, lines, r);
		});
		b.shopMethods.put("GetShipPrice", (r, p) -> {
			r.user();
			int shipid = r.getInt("shipid");
			ship(shipid);
			Map<Long, Double> goods = new LinkedHashMap<Long, Double>();
			for (String s : strings(p, "pl")) {
				String[] f = s.split("\\|");
				long skuid = Long.parseLong(f[0]);
				Shop.Product pr = productOfSku(skuid);
				Item it = item(pr.id, skuid, Integer.parseInt(f[1]), r.getLong("gid"), 0);
				goods.merge(it.shopid, it.adjustedprice * it.quantity, Double::sum);
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<Long, Double> e : goods.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("shopid", e.getKey());
				o.addProperty("shipprice", shipPrice(shipid, e.getValue()));
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("shoplist", list);
			return Backend.result(o);
		});
		b.shopMethods.put("SubmitOrder", this::submit);
		b.shopMethods.put("OrderList", this::list);
		b.shopMethods.put("OrderDetail", (r, p) -> Backend.result(json(mine(r, r.getLong("oid")))));
		b.shopMethods.put("CancelOrder", (r, p) -> {
			Order o = mine(r, r.getLong("orderid"));
			synchronized (o) {
				if (o.orderstatus == -1 || o.paymentstatus != 0) {
					throw new Backend.ApiError(3001, "只能取消未付款的订单");
				}
				o.orderstatus = -1;
				giveBackStock(o);
			}
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("DeleteOrder", (r, p) -> {
			Order o = mine(r, r.getLong("orderid"));
			synchronized (o) {
				if (o.orderstatus != -1 && o.paymentstatus != 0 && o.shippingstatus != 3) {
					throw new Backend.ApiError(3002, "订单进行中，不能删除");
				}
				if (o.orderstatus != -1) {
					if (o.paymentstatus == 0) {
						giveBackStock(o);
					}
					o.orderstatus = -1;
				}
				o.deleted = true;
			}
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("ConfirmOrder", (r, p) -> {
			Order o = mine(r, r.getLong("orderid"));
			synchronized (o) {
				if (o.shippingstatus != 2) {
					throw new Backend.ApiError(3003, "订单还没有发货");
				}
				o.shippingstatus = 3;
				o.orderstatus = 2;
				o.receivedAt = Shop.now();
			}
			return Backend.result(new JsonObject());
		});
		b.shopMethods.put("ReturnOrder", (r, p) -> {
			Order o = mine(r, r.getLong("orderid"));
			String reason = r.get("reason").trim();
			int qty = r.getInt("qty");
			synchronized (o) {
				Item it = null;
				for (Item x : o.items) {
					if (x.itemid == r.getLong("itemid")) {
						it = x;
					}
				}
				if (it == null) {
					throw new Backend.ApiError(3004, "订单里没有这件商品");
				}
				if (o.paymentstatus != 2 || o.shippingstatus < 2) {
					throw new Backend.ApiError(3005, "订单发货后才能申请退货");
				}
				if (it.returnstatus != null) {
					throw new Backend.ApiError(3006, "已经申请过退货");
				}
				if (reason.isEmpty() || qty < 1 || qty > it.quantity) {
					throw new Backend.ApiError(3007, "请填写退货理由和数量");
				}
				it.returnstatus = 0;
				it.returnreason = reason;
			}
			return Backend.result(new JsonObject());
		});
		b.servlets.put("PayServlet", this::pay);
		b.pages.put("shop/MShop/order/ExpressForAPP2", this::express);
	}

	/** GetPayAndShip: the pay types with their ship types; with ishaveship 1, the pay types and the user's balance. */
	private JsonObject payAndShip(Backend.Request r, JsonObject p) throws Exception {
		Backend.Account a = r.user();
		boolean payment = r.getInt("ishaveship") == 1;
		JsonArray list = new JsonArray();
		for (String[] t : PAYTYPES) {
			JsonObject o = new JsonObject();
			o.addProperty("payid", Integer.parseInt(t[0]));
			o.addProperty("payname", t[1]);
			o.addProperty("gateway", t[2]);
			if (!payment) {
				JsonArray ships = new JsonArray();
				for (String[] s : SHIPTYPES) {
					ships.add(ship(Integer.parseInt(s[0])));
				}
				o.add("shiplist", ships);
			}
			list.add(o);
		}
		JsonObject res = new JsonObject();
		res.add("paytypelist", list);
		if (payment) {
			res.addProperty("balance", b.profile.available(a.id));
		}
		return Backend.result(res);
	}

	private static String[] payType(int payid) throws Backend.ApiError {
		for (String[] t : PAYTYPES) {
			if (Integer.parseInt(t[0]) == payid) {
				return t;
			}
		}
		throw new Backend.ApiError(3010, "请选择支付方式");
	}

	/** The ship type (ShipType) of the id; else an error. */
	private static JsonObject ship(int shipid) throws Backend.ApiError {
		for (String[] s : SHIPTYPES) {
			if (Integer.parseInt(s[0]) == shipid) {
				JsonObject o = new JsonObject();
				o.addProperty("shipid", shipid);
				o.addProperty("shipname", s[1]);
				return o;
			}
		}
		throw new Backend.ApiError(3011, "请选择配送方式");
	}

	/** The shipping of one shop's goods. */
	static double shipPrice(int shipid, double goods) {
		if (shipid == 2) {
			return 20;
		}
		return goods >= 199 ? 0 : 10;
	}

	private Shop.Product productOfSku(long skuid) throws Backend.ApiError {
		for (Shop.Product p : b.shop.products) {
			if (b.shop.sku(p, skuid) != null) {
				return p;
			}
		}
		throw new Backend.ApiError(2002, "商品不存在");
	}

	/** An order line of cnt of the SKU, at the sale (or group buy) price; itemid holds the cart id. */
	private Item item(long pid, long skuid, int cnt, long gbid, long cartid) throws Backend.ApiError {
		Shop.Product p = b.shop.product(pid);
		Shop.Sku k = p == null ? null : b.shop.sku(p, skuid);
		if (k == null) {
			throw new Backend.ApiError(2002, "商品不存在");
		}
		Item it = new Item();
		it.itemid = cartid;
		it.productid = p.id;
		it.skuid = k.id;
		it.shopid = p.shopid;
		it.productname = p.title;
		it.pic = b.shop.pic(p.pics.get(0));
		it.adjustedprice = Math.round(Shop.salePrice(p, k.price) * 100) / 100.0;
		it.quantity = cnt;
		it.specs = k.specs;
		if (gbid > 0) {
			Shop.GroupBuy g = b.shop.groupbuy(gbid);
			if (g == null || g.pid != p.id || g.status(Shop.now()) != 1) {
				throw new Backend.ApiError(2005, "抢购未开始或已结束");
			}
			it.adjustedprice = g.price;
		}
		return it;
	}

	/** The address (ConfirmOrderItem.adress) of the addrid given, else the user's default; null when none. */
	private Profile.Address address(long userid, long addrid) {
		for (Profile.Address a : b.profile.addresses(userid)) {
			if (a.adressid == addrid) {
				return a;
			}
		}
		return addrid > 0 ? null : b.profile.defaultAddress(userid);
	}

	private static String fullAddress(Profile.Address a) {
		StringBuilder sb = new StringBuilder();
		for (Profile.Region g : a.regionpath) {
			sb.append(g.name);
		}
		return sb.append(" ").append(a.adress).toString();
	}

	/** ConfirmOrderItem for the lines: the address, pay and ship type, and the lines by shop with their shipping. */
	private JsonObject preview(Backend.Account a, List<Item> lines, Backend.Request r) throws Exception {
		JsonObject res = new JsonObject();
		Profile.Address ad = address(a.id, r.getLong("addrid"));
		if (ad != null) {
			JsonObject o = new JsonObject();
			o.addProperty("adressid", ad.adressid);
			o.addProperty("regionid", ad.regionid);
			o.addProperty("name", ad.name);
			o.addProperty("mobile", ad.mobile);
			o.addProperty("adress", fullAddress(ad));
			res.add("adress", o);
		}
		int payid = r.getInt("payid") > 0 ? r.getInt("payid") : 1;
		String[] t = payType(payid);
		JsonObject pay = new JsonObject();
		pay.addProperty("payid", payid);
		pay.addProperty("payname", t[1]);
		pay.addProperty("gateway", t[2]);
		res.add("paytype", pay);
		int shipid = r.getInt("shipid") > 0 ? r.getInt("shipid") : 1;
		res.add("shiptype", ship(shipid));
		Map<Long, JsonArray> byShop = new LinkedHashMap<Long, JsonArray>();
		Map<Long, Double> goods = new LinkedHashMap<Long, Double>();
		for (Item it : lines) {
			Shop.Product p = b.shop.product(it.productid);
			Shop.Sku k = b.shop.sku(p, it.skuid);
			JsonObject o = new JsonObject();
			o.addProperty("cartid", it.itemid);
			o.addProperty("productid", it.productid);
			o.addProperty("skuid", it.skuid);
			o.addProperty("shopid", it.shopid);
			o.addProperty("title", it.productname);
			o.addProperty("pic", it.pic);
			o.addProperty("price", it.adjustedprice);
			o.addProperty("cnt", it.quantity);
			o.addProperty("stock", k.stock);
			o.addProperty("salestatus", p.salestatus);
			o.add("specs", Backend.GSON.toJsonTree(it.specs));
			byShop.computeIfAbsent(it.shopid, x -> new JsonArray()).add(o);
			goods.merge(it.shopid, it.adjustedprice * it.quantity, Double::sum);
		}
		JsonArray shops = new JsonArray();
		for (Map.Entry<Long, JsonArray> e : byShop.entrySet()) {
			Shop.ShopInfo s = b.shop.shop(e.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("shopid", e.getKey());
			o.addProperty("shopname", s == null ? "" : s.name);
			o.addProperty("shipprice", shipPrice(shipid, goods.get(e.getKey())));
			o.add("productlist", e.getValue());
			shops.add(o);
		}
		res.add("shoplist", shops);
		return Backend.result(res);
	}

	/** SubmitOrder {scl ["skuid|cnt|cartid"], addrid, shipid, payid, gid}: the order (orderid). */
	private JsonObject submit(Backend.Request r, JsonObject p) throws Exception {
		Backend.Account a = r.user();
		Profile.Address ad = address(a.id, r.getLong("addrid"));
		if (ad == null || r.getLong("addrid") <= 0) {
			throw new Backend.ApiError(3012, "请选择收货地址");
		}
		payType(r.getInt("payid"));
		ship(r.getInt("shipid"));
		long gbid = r.getLong("gid");
		List<Item> lines = new ArrayList<Item>();
		List<Long> cartids = new ArrayList<Long>();
		for (String s : strings(p, "scl")) {
			String[] f = s.split("\\|");
			long skuid = Long.parseLong(f[0]);
			int cnt = Integer.parseInt(f[1]);
			long cartid = f.length > 2 ? Long.parseLong(f[2]) : 0;
			if (cartid > 0) {
				b.shop.carts.line(a.id, cartid);
				cartids.add(cartid);
			}
			if (cnt < 1) {
				throw new Backend.ApiError(3013, "购买数量不能小于1");
			}
			lines.add(item(productOfSku(skuid).id, skuid, cnt, gbid, 0));
		}
		if (lines.isEmpty()) {
			throw new Backend.ApiError(3014, "没有可以提交的商品");
		}
		Order o = new Order();
		synchronized (b.shop) {
			for (Item it : lines) {
				Shop.Sku k = b.shop.sku(b.shop.product(it.productid), it.skuid);
				if (k.stock < it.quantity) {
					throw new Backend.ApiError(2004, it.productname + " 库存不足");
				}
			}
			for (Item it : lines) {
				b.shop.sku(b.shop.product(it.productid), it.skuid).stock -= it.quantity;
				if (gbid > 0) {
					b.shop.groupbuy(gbid).sold += it.quantity;
				}
			}
		}
		o.orderid = b.ids.incrementAndGet();
		o.userid = a.id;
		o.ordercode = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.orderid;
		o.payid = r.getInt("payid");
		o.shipid = r.getInt("shipid");
		o.gbid = gbid;
		o.shipname = ad.name;
		o.shipcellphone = ad.mobile;
		o.shipaddress = fullAddress(ad);
		Map<Long, Double> goods = new LinkedHashMap<Long, Double>();
		double total = 0;
		for (Item it : lines) {
			it.itemid = b.ids.incrementAndGet();
			goods.merge(it.shopid, it.adjustedprice * it.quantity, Double::sum);
			total += it.adjustedprice * it.quantity;
		}
		for (double g : goods.values()) {
			o.freight += shipPrice(o.shipid, g);
		}
		o.orderprice = Math.round((total + o.freight) * 100) / 100.0;
		o.items = lines;
		synchronized (this) {
			lastTs = Math.max(lastTs + 1, Shop.now());
			o.timestamp = lastTs;
		}
		orders.put(o.orderid, o);
		for (Long id : cartids) {
			b.shop.carts.of(a.id).removeIf(l -> l.cartid == id);
		}
		JsonObject res = new JsonObject();
		res.addProperty("orderid", o.orderid);
		return Backend.result(res);
	}

	/** The user's order; else an error. Ships it first when the rule says so. */
	private Order mine(Backend.Request r, long orderid) throws Backend.ApiError {
		Backend.Account a = r.user();
		Order o = orders.get(orderid);
		if (o == null || o.userid != a.id || o.deleted) {
			throw new Backend.ApiError(3000, "订单不存在");
		}
		shipIfDue(o);
		return o;
	}

	/** The seller's rule: a paid order is shipped shipDelay ms after its payment. */
	private void shipIfDue(Order o) {
		synchronized (o) {
			if (o.orderstatus != -1 && o.paymentstatus == 2 && o.shippingstatus == 0
					&& Shop.now() - o.paidAt >= shipDelay) {
				o.shippingstatus = 2;
				o.shippedAt = Shop.now();
			}
		}
	}

	private void giveBackStock(Order o) {
		synchronized (b.shop) {
			for (Item it : o.items) {
				Shop.Product p = b.shop.product(it.productid);
				Shop.Sku k = p == null ? null : b.shop.sku(p, it.skuid);
				if (k != null) {
					k.stock += it.quantity;
				}
				if (o.gbid > 0 && b.shop.groupbuy(o.gbid) != null) {
					b.shop.groupbuy(o.gbid).sold -= it.quantity;
				}
			}
		}
	}

	/** The order's state as the list shows it. */
	static String state(Order o) {
		if (o.orderstatus == -1) {
			return "已取消";
		}
		if (o.paymentstatus == 0) {
			return "待付款";
		}
		if (o.shippingstatus == 0) {
			return "待发货";
		}
		return o.shippingstatus == 2 ? "待收货" : "已完成";
	}

	/** The order as the app reads it (XiuGouOrderItem). */
	JsonObject json(Order o) {
		JsonObject j = new JsonObject();
		synchronized (o) {
			String[] pay = PAYTYPES[0];
			for (String[] t : PAYTYPES) {
				if (Integer.parseInt(t[0]) == o.payid) {
					pay = t;
				}
			}
			Shop.ShopInfo shop = o.items.isEmpty() ? null : b.shop.shop(o.items.get(0).shopid);
			StringBuilder body = new StringBuilder();
			for (Item it : o.items) {
				body.append(it.productname).append(" ×").append(it.quantity).append(" ");
			}
			j.addProperty("orderid", o.orderid);
			j.addProperty("ordercode", o.ordercode);
			j.addProperty("ordertype", state(o));
			j.addProperty("orderstatus", o.orderstatus);
			j.addProperty("orderprice", o.orderprice);
			j.addProperty("freight", o.freight);
			j.addProperty("paymentstatus", o.paymentstatus);
			j.addProperty("paymentgateway", pay[2]);
			j.addProperty("paymenttypeid", Integer.parseInt(pay[0]));
			j.addProperty("paymenttypename", pay[1]);
			j.addProperty("shippingstatus", o.shippingstatus);
			j.addProperty("shipname", o.shipname);
			j.addProperty("shipcellphone", o.shipcellphone);
			j.addProperty("shipaddress", o.shipaddress);
			j.addProperty("remark", "");
			j.addProperty("timestamp", o.timestamp);
			j.addProperty("groupbuystatus", o.gbid > 0 ? 1 : 0);
			j.addProperty("shopshowupid", shop == null ? 0 : shop.showupuserid);
			j.addProperty("body", body.toString().trim());
			JsonArray items = new JsonArray();
			for (Item it : o.items) {
				JsonObject x = new JsonObject();
				x.addProperty("itemid", it.itemid);
				x.addProperty("productid", it.productid);
				x.addProperty("productname", it.productname);
				x.addProperty("pic", it.pic);
				x.addProperty("adjustedprice", it.adjustedprice);
				x.addProperty("quantity", it.quantity);
				if (it.returnstatus != null) {
					x.addProperty("returnstatus", it.returnstatus);
				}
				x.add("specs", Backend.GSON.toJsonTree(it.specs));
				items.add(x);
			}
			j.add("orderitemlist", items);
		}
		return j;
	}

	/** OrderList {rf, ts, cnt, type 0 all / 1 unpaid / 2 unshipped / 3 unreceived}: newest first. */
	private JsonObject list(Backend.Request r, JsonObject p) throws Exception {
		Backend.Account a = r.user();
		int type = r.getInt("type");
		long ts = r.getInt("rf") == 1 ? 0 : r.getLong("ts");
		int cnt = r.getInt("cnt") > 0 ? r.getInt("cnt") : 10;
		List<Order> mine = new ArrayList<Order>();
		int waitpay = 0, waitreceive = 0;
		for (Order o : orders.values()) {
			if (o.userid != a.id || o.deleted) {
				continue;
			}
			shipIfDue(o);
			boolean open = o.orderstatus != -1;
			boolean unpaid = open && o.paymentstatus == 0;
			boolean unshipped = open && o.paymentstatus == 2 && o.shippingstatus == 0;
			boolean unreceived = open && o.shippingstatus == 2;
			waitpay += unpaid ? 1 : 0;
			waitreceive += unreceived ? 1 : 0;
			if (type == 0 || type == 1 && unpaid || type == 2 && unshipped || type == 3 && unreceived) {
				mine.add(o);
			}
		}
		mine.sort((x, y) -> Long.compare(y.timestamp, x.timestamp));
		JsonArray list = new JsonArray();
		for (Order o : mine) {
			if ((ts <= 0 || o.timestamp < ts) && list.size() < cnt) {
				list.add(json(o));
			}
		}
		JsonObject res = new JsonObject();
		res.add("orderlist", list);
		res.addProperty("waitpaycnt", waitpay);
		res.addProperty("waitreceivecnt", waitreceive);
		return Backend.result(res);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** PayServlet: the raw JSON {orderid, pw}; pays the order from the owner's balance. */
	private JsonObject pay(Backend.Request r) throws Exception {
		JsonObject req = JsonParser.parseString(r.bodyText()).getAsJsonObject();
		long orderid = req.has("orderid") ? req.get("orderid").getAsLong() : 0;
		String pw = req.has("pw") && !req.get("pw").isJsonNull() ? req.get("pw").getAsString() : "";
		Order o = orders.get(orderid);
		if (o == null || o.deleted) {
			throw new Backend.ApiError(3000, "订单不存在");
		}
		Backend.Account a = b.users.get(o.userid);
		if (a == null || a.pwd == null || !md5(a.pwd).equals(pw)) {
			throw new Backend.ApiError(3020, "支付密码错误");
		}
		synchronized (o) {
			if (o.orderstatus == -1 || o.paymentstatus != 0) {
				throw new Backend.ApiError(3021, "订单不能支付");
			}
			Item first = o.items.get(0);
			b.profile.addBalance(o.userid, 2, -o.orderprice, o.orderid, first.productid, first.productname, first.pic);
			o.paymentstatus = 2;
			o.payid = 3; // 余额支付, whatever pay type the order was submitted with
			o.paidAt = Shop.now();
		}
		for (Item it : o.items) {
			Shop.Purchase x = new Shop.Purchase();
			x.userid = o.userid;
			x.pid = it.productid;
			x.skuid = it.skuid;
			x.cnt = it.quantity;
			x.ts = o.paidAt;
			b.shop.purchases.add(x);
		}
		b.did(o.userid, "purchase");
		return Backend.ok();
	}

	/** The express page of an order: its steps, newest first. */
	private String express(Backend.Request r) {
		Order o = orders.get(r.getLong("oid"));
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>物流信息</title></head><body>");
		if (o == null || o.userid != r.getLong("ui") || o.deleted) {
			return h.append("<p>没有找到这个订单的物流信息</p></body></html>").toString();
		}
		shipIfDue(o);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<String[]> steps = new ArrayList<String[]>();
		steps.add(new String[] { f.format(new Date(o.timestamp + Shop.BASE)), "订单已提交" });
		if (o.paymentstatus == 2) {
			steps.add(new String[] { f.format(new Date(o.paidAt + Shop.BASE)), "已付款，等待卖家发货" });
		}
		if (o.orderstatus == -1 && o.paymentstatus == 0) {
			steps.add(new String[] { "", "订单已取消" });
		}
		if (o.shippingstatus >= 2) {
			steps.add(new String[] { f.format(new Date(o.shippedAt + Shop.BASE)),
					"卖家已发货，" + SHIPTYPES[o.shipid == 2 ? 1 : 0][1] + "运单号 " + (9000000000L + o.orderid) });
		}
		if (o.shippingstatus == 3) {
			steps.add(new String[] { f.format(new Date(o.receivedAt + Shop.BASE)), "已签收，收货人：" + o.shipname.replace("&", "&amp;").replace("<", "&lt;") });
		}
		h.append("<h3>订单号：").append(o.ordercode).append("</h3><p>").append(state(o)).append("</p><ul>");
		for (int i = steps.size() - 1; i >= 0; i--) {
			h.append("<li><span>").append(steps.get(i)[0]).append("</span> ").append(steps.get(i)[1]).append("</li>");
		}
		return h.append("</ul></body></html>").toString();
	}

	private static List<String> strings(JsonObject p, String key) {
		List<String> l = new ArrayList<String>();
		if (p.has(key) && p.get(key).isJsonArray()) {
			for (JsonElement e : p.getAsJsonArray(key)) {
				l.add(e.getAsString());
			}
		}
		return l;
	}
}
