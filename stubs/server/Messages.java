package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the backend replacement (see Backend): private messages.
 * PrivateMsgServlet (ui, ut):
 *   tp=0 send: toid, showid, type (0 text, 1 picture url, 2 poke 捅TA, 3 identities shown, 4 share
 *        JSON), content
 *   tp=1 fetch: "msglist" [{msgid, fromid, toid, showid, type, content, ts, suntype, homeimg,
 *        ispublic, isgongkai}], the messages to the user not fetched before
 *   tp=2 one partner: toid, showid → the fields of one publiclist item at the top level
 *   tp=3 partners: key = JSON [{showid, toid}] → "publiclist" [{showid, toid, fid, ispublic,
 *        friendinfo {uid, nickname, mobile, pic, sex}}]
 * A conversation is one show (0 = none: a chat opened from the user's page) and two users. Its
 * users are named to each other unless the show is anonymous (a show with ispublic 0); once
 * both have poked each other they are shown to each other with their phone numbers
 * (gongkai), and both get a type 3 message saying so.
 */
public class Messages {

	/** One message held by the server. */
	public static class Msg {
		public long id, fromid, toid, showid;
		public int type;
		public String content;
		public long ts;
	}

	final Backend b;
	/** Every message sent, oldest first. */
	public final List<Msg> all = new CopyOnWriteArrayList<Msg>();
	/** userid → the messages to the user that the user's app has not fetched yet. */
	private final Map<Long, Queue<Msg>> inbox = new ConcurrentHashMap<Long, Queue<Msg>>();
	/** "showid/from/to": from has poked to in that conversation. */
	public final Set<String> pokes = ConcurrentHashMap.newKeySet();
	/** "showid/low id/high id": conversations whose users are shown to each other. */
	public final Set<String> gongkai = ConcurrentHashMap.newKeySet();

	Messages(Backend b) {
		this.b = b;
		b.servlets.put("PrivateMsgServlet", r -> {
			switch (r.getInt("tp")) {
			case 0:
				return send(r);
			case 1:
				return fetch(r);
			case 2:
				JsonObject o = partner(r.user(), r.getLong("showid"), r.getLong("toid"));
				o.addProperty("success", true);
				return o;
			case 3:
				return partners(r);
			default:
				throw new Backend.ApiError(404, "no tp " + r.get("tp"));
			}
		});
	}

	private JsonObject send(Backend.Request r) throws Exception {
		Backend.Account me = r.user();
		Backend.Account to = b.users.get(r.getLong("toid"));
		if (to == null || to.id == me.id) {
			throw new Backend.ApiError(2, "收信人不存在");
		}
		String content = r.get("content");
		if (content.trim().isEmpty()) {
			throw new Backend.ApiError(3, "消息不能为空");
		}
		long showid = r.getLong("showid");
		int type = r.getInt("type");
		Msg m = add(me.id, to.id, showid, type, content);
		if (type == 2) {
			b.did(me.id, "poke");
			pokes.add(showid + "/" + me.id + "/" + to.id);
			if (pokes.contains(showid + "/" + to.id + "/" + me.id) && gongkai.add(conversation(showid, me.id, to.id))) {
				add(me.id, to.id, showid, 3, "你们已互相公开了身份");
				add(to.id, me.id, showid, 3, "你们已互相公开了身份");
			}
		}
		JsonObject o = Backend.ok();
		o.addProperty("msgid", m.id);
		o.addProperty("ts", m.ts);
		return o;
	}

	private Msg add(long from, long to, long showid, int type, String content) {
		Msg m = new Msg();
		m.id = b.ids.incrementAndGet();
		m.fromid = from;
		m.toid = to;
		m.showid = showid;
		m.type = type;
		m.content = content;
		m.ts = Shop.now();
		all.add(m);
		inbox.computeIfAbsent(to, k -> new ConcurrentLinkedQueue<Msg>()).add(m);
		return m;
	}

	private JsonObject fetch(Backend.Request r) throws Exception {
		Backend.Account me = r.user();
		JsonArray list = new JsonArray();
		Queue<Msg> q = inbox.get(me.id);
		Msg m;
		while (q != null && (m = q.poll()) != null) {
			JsonObject show = show(m.showid);
			JsonObject o = new JsonObject();
			o.addProperty("msgid", String.valueOf(m.id));
			o.addProperty("fromid", m.fromid);
			o.addProperty("toid", m.toid);
			o.addProperty("showid", m.showid);
			o.addProperty("type", m.type);
			o.addProperty("content", m.content);
			o.addProperty("ts", m.ts);
			o.addProperty("suntype", show == null || !show.has("showtype") ? 0 : show.get("showtype").getAsLong());
			o.addProperty("homeimg", show == null || !show.has("img") ? "" : show.get("img").getAsString());
			o.addProperty("ispublic", anonymous(show) ? 0 : 1);
			o.addProperty("isgongkai", gongkai.contains(conversation(m.showid, m.fromid, m.toid)) ? 1 : 0);
			list.add(o);
		}
		JsonObject o = Backend.ok();
		o.add("msglist", list);
		return o;
	}

	private JsonObject partners(Backend.Request r) throws Exception {
		Backend.Account me = r.user();
		JsonArray list = new JsonArray();
		JsonElement key = JsonParser.parseString(r.get("key"));
		if (key.isJsonArray()) {
			for (JsonElement e : key.getAsJsonArray()) {
				JsonObject k = e.getAsJsonObject();
				list.add(partner(me, k.get("showid").getAsLong(), k.get("toid").getAsLong()));
			}
		}
		JsonObject o = Backend.ok();
		o.add("publiclist", list);
		return o;
	}

	/** Whether the partner toid is shown to me in the conversation, and who it is when shown. */
	private JsonObject partner(Backend.Account me, long showid, long toid) {
		JsonObject o = new JsonObject();
		o.addProperty("showid", showid);
		o.addProperty("toid", toid);
		o.addProperty("fid", toid);
		boolean open = gongkai.contains(conversation(showid, me.id, toid));
		boolean named = open || !anonymous(show(showid));
		Backend.Account a = b.users.get(toid);
		o.addProperty("ispublic", named && a != null);
		if (named && a != null) {
			JsonObject f = new JsonObject();
			f.addProperty("uid", a.id);
			f.addProperty("nickname", a.nickname);
			f.addProperty("mobile", open ? a.mobile : "");
			f.addProperty("pic", a.pic);
			f.addProperty("sex", a.sex);
			o.add("friendinfo", f);
		}
		return o;
	}

	private static String conversation(long showid, long u1, long u2) {
		return showid + "/" + Math.min(u1, u2) + "/" + Math.max(u1, u2);
	}

	/** The show of the Shows area, or null (0, a product or an unknown id). */
	private JsonObject show(long showid) {
		for (JsonObject s : b.shows.store) {
			if (s.get("id").getAsLong() == showid) {
				return s;
			}
		}
		return null;
	}

	private static boolean anonymous(JsonObject show) {
		return show != null && show.has("ispublic") && show.get("ispublic").getAsInt() == 0;
	}
}
