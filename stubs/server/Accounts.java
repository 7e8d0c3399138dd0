package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend replacement (see Backend): SMS codes, sign-up, login, passwords, user settings and info, contacts upload and friend list.
 * <ul>
 * <li>SMSServlet type 1 (sign-up) / 2 (password reset): mobile. The SMS gateway is a stand-in: the
 * code goes to the console and to {@link #codes}.</li>
 * <li>REGServlet mobile, pwd, code → userid, token, contactver</li>
 * <li>LoginServlet mobile, pwd → userid, token (a new one), nickname, sex, pic, contactver</li>
 * <li>PwdServlet type 0 reset: mobile, pwd, code | type 1 change: oldpwd, pwd</li>
 * <li>UserSetServlet type 1 nickname, 2 sex, 3 picture url: content | type 4: nickname, sex</li>
 * <li>GetUserInfoServlet fid (empty = self) → friendinfo{nickname, sex, pic}, userpoint</li>
 * <li>FriendServlet type 0: al, the phone's contacts as a JSON array of {mobile, name}</li>
 * <li>FollowerServlet type 2 with cver: the users among one's uploaded contacts</li>
 * </ul>
 * contactver, a user's contact version, grows whenever one of the user's uploaded contacts signs
 * up, so the app (told at login) syncs again at its next start.
 */
public class Accounts {

	final Backend b;
	/** The last SMS code sent to each mobile. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** The uploaded contacts of each user: mobile → name. */
	public final Map<Long, Map<String, String>> contacts = new ConcurrentHashMap<Long, Map<String, String>>();
	private final Map<Long, Long> contactver = new ConcurrentHashMap<Long, Long>();
	private final SecureRandom random = new SecureRandom();

	Accounts(Backend b) {
		this.b = b;
		b.servlets.put("SMSServlet#1", r -> {
			String mobile = mobile(r);
			if (byMobile(mobile) != null) {
				throw new Backend.ApiError(1002, "该手机号已注册，请直接登录");
			}
			return sms(mobile);
		});
		b.servlets.put("SMSServlet#2", r -> {
			String mobile = mobile(r);
			if (byMobile(mobile) == null) {
				throw new Backend.ApiError(1003, "该手机号还没有注册");
			}
			return sms(mobile);
		});
		b.servlets.put("REGServlet", r -> {
			String mobile = mobile(r);
			checkCode(mobile, r.get("code"));
			String pwd = password(r.get("pwd"));
			Backend.Account a;
			synchronized (this) {
				if (byMobile(mobile) != null) {
					throw new Backend.ApiError(1002, "该手机号已注册，请直接登录");
				}
				a = b.newAccount(mobile, pwd);
			}
			codes.remove(mobile);
			// those who have the new user among their contacts get a new friend
			for (Map.Entry<Long, Map<String, String>> e : contacts.entrySet()) {
				if (e.getValue().containsKey(mobile)) {
					contactver.merge(e.getKey(), 1L, Long::sum);
				}
			}
			JsonObject o = Backend.ok();
			o.addProperty("userid", String.valueOf(a.id));
			o.addProperty("token", a.token);
			o.addProperty("contactver", contactver.getOrDefault(a.id, 0L));
			return o;
		});
		b.servlets.put("LoginServlet", r -> {
			Backend.Account a = byMobile(r.get("mobile").trim());
			if (a == null || !a.pwd.equals(r.get("pwd"))) {
				throw new Backend.ApiError(1004, "手机号或密码错误");
			}
			b.tokens.remove(a.token);
			a.token = java.util.UUID.randomUUID().toString();
			b.tokens.put(a.token, a);
			b.did(a.id, "login");
			JsonObject o = Backend.ok();
			o.addProperty("userid", String.valueOf(a.id));
			o.addProperty("token", a.token);
			o.addProperty("nickname", a.nickname);
			o.addProperty("sex", a.sex);
			o.addProperty("pic", a.pic);
			o.addProperty("contactver", contactver.getOrDefault(a.id, 0L));
			return o;
		});
		b.servlets.put("PwdServlet#0", r -> {
			String mobile = mobile(r);
			checkCode(mobile, r.get("code"));
			Backend.Account a = byMobile(mobile);
			if (a == null) {
				throw new Backend.ApiError(1003, "该手机号还没有注册");
			}
			a.pwd = password(r.get("pwd"));
			codes.remove(mobile);
			return Backend.ok();
		});
		b.servlets.put("PwdServlet#1", r -> {
			Backend.Account a = r.user();
			if (!a.pwd.equals(r.get("oldpwd"))) {
				throw new Backend.ApiError(1005, "当前密码不正确");
			}
			a.pwd = password(r.get("pwd"));
			return Backend.ok();
		});
		b.servlets.put("UserSetServlet", r -> {
			Backend.Account a = r.user();
			switch (r.getInt("type")) {
			case 1:
				a.nickname = nickname(r.get("content"));
				break;
			case 2:
				a.sex = sex(r.get("content"));
				break;
			case 3:
				a.pic = r.get("content").trim();
				break;
			case 4:
				String nick = nickname(r.get("nickname"));
				a.sex = sex(r.get("sex"));
				a.nickname = nick;
				break;
			default:
				throw new Backend.ApiError(1, "未知的设置");
			}
			return Backend.ok();
		});
		b.servlets.put("GetUserInfoServlet", r -> {
			Backend.Account me = r.user();
			long fid = r.getLong("fid") == 0 ? me.id : r.getLong("fid");
			Backend.Account a = b.users.get(fid);
			if (a == null) {
				throw new Backend.ApiError(404, "用户不存在");
			}
			JsonObject info = new JsonObject();
			info.addProperty("id", a.id);
			info.addProperty("nickname", a.nickname);
			info.addProperty("sex", a.sex);
			info.addProperty("pic", a.pic);
			JsonObject o = Backend.ok();
			o.add("friendinfo", info);
			o.add("userpoint", b.profile.userpoint(a.id));
			return o;
		});
		b.servlets.put("FriendServlet#0", r -> {
			Backend.Account me = r.user();
			Map<String, String> book = new ConcurrentHashMap<String, String>();
			JsonElement al = JsonParser.parseString(r.get("al").isEmpty() ? "[]" : r.get("al"));
			for (JsonElement e : al.getAsJsonArray()) {
				JsonObject c = e.getAsJsonObject();
				String mobile = c.has("mobile") ? c.get("mobile").getAsString().trim() : "";
				if (!mobile.isEmpty()) {
					book.put(mobile, c.has("name") && !c.get("name").isJsonNull() ? c.get("name").getAsString() : "");
				}
			}
			contacts.put(me.id, book);
			return Backend.ok();
		});
		b.servlets.put("FollowerServlet#2", r -> {
			Backend.Account me = r.user();
			Map<String, String> book = contacts.getOrDefault(me.id, new ConcurrentHashMap<String, String>());
			List<Backend.Account> friends = new ArrayList<Backend.Account>();
			for (Backend.Account a : b.users.values()) {
				if (a.id != me.id && book.containsKey(a.mobile)) {
					friends.add(a);
				}
			}
			friends.sort((x, y) -> Long.compare(x.id, y.id));
			JsonArray users = new JsonArray();
			for (Backend.Account a : friends) {
				users.add(b.social.user(a, me.id));
			}
			JsonObject o = Backend.ok();
			o.add("users", users);
			o.addProperty("usercnt", String.valueOf(users.size()));
			o.addProperty("contactver", contactver.getOrDefault(me.id, 0L));
			return o;
		});
	}

	/** The user with this mobile, or null. */
	public Backend.Account byMobile(String mobile) {
		for (Backend.Account a : b.users.values()) {
			if (a.mobile != null && a.mobile.equals(mobile)) {
				return a;
			}
		}
		return null;
	}

	private static String mobile(Backend.Request r) throws Backend.ApiError {
		String mobile = r.get("mobile").trim();
		if (!mobile.matches("1\\d{10}")) {
			throw new Backend.ApiError(1010, "手机号码不正确");
		}
		return mobile;
	}

	private JsonObject sms(String mobile) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		System.out.println("[SMS " + mobile + "] 验证码 " + code);
		return Backend.ok();
	}

	private void checkCode(String mobile, String code) throws Backend.ApiError {
		String sent = codes.get(mobile);
		if (sent == null || !sent.equals(code.trim())) {
			throw new Backend.ApiError(1006, "验证码错误");
		}
	}

	private static String password(String pwd) throws Backend.ApiError {
		if (pwd.length() < 6 || pwd.length() > 20) {
			throw new Backend.ApiError(1007, "密码长度在6-20位之间");
		}
		return pwd;
	}

	private static String nickname(String nick) throws Backend.ApiError {
		nick = nick.trim();
		if (nick.isEmpty()) {
			throw new Backend.ApiError(1008, "昵称不能为空");
		}
		return nick;
	}

	private static int sex(String sex) throws Backend.ApiError {
		if (!sex.trim().equals("1") && !sex.trim().equals("2")) {
			throw new Backend.ApiError(1009, "性别不正确");
		}
		return Integer.parseInt(sex.trim());
	}
}
