/*
 * Stand-in of the SDK's account, content and payment server, which is not rebuilt here: a small
 * HTTP server (the JDK's com.sun.net.httpserver) on the loopback address that tests and the example
 * start in-process and that also runs on its own. It answers from what it is sent (accounts it
 * registered, passwords it checks, tokens it issued, gift stock it counts down, all in memory) and
 * takes its content from sdk-server-data.json. Every address it writes is built from getHost().
 */
package com.ralrotia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SdkServer {

	private static final String JSON = "application/json; charset=UTF-8";
	private static final String HTML = "text/html; charset=UTF-8";
	private static final String TOKEN_LOST = "登录已失效，请重新登录";
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-]+");
	private static final String CARD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final String PWD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private final ExecutorService executor;
	private final JsonObject data;
	private final Map<String, List<JsonObject>> arts = new HashMap<>();

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, Account> identities = new HashMap<>();
	private final Map<String, String> issuedTokens = new HashMap<>();
	private final Map<String, Integer> stock = new HashMap<>();
	private final Set<String> cards = new HashSet<>();
	private final Set<String> paid = new HashSet<>();
	private int nextUid = 100001;

	private static class Account {
		String uid, uname, pwd, nick, sex = "0", birth = "", phone = "", up, ub;
		final List<JsonObject> gifts = new ArrayList<>();
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private SdkServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "sdk-server");
			t.setDaemon(true);
			return t;
		});
		try (InputStream in = SdkServer.class.getResourceAsStream("/sdk-server-data.json")) {
			if (in == null) {
				throw new FileNotFoundException("sdk-server-data.json");
			}
			String text = new String(in.readAllBytes(), UTF_8).replace("{host}", getHost());
			data = JsonParser.parseString(text).getAsJsonObject();
		}
		for (String key : new String[] { "xw", "gl" }) {
			JsonObject t = data.getAsJsonObject("arts").getAsJsonObject(key);
			List<JsonObject> list = new ArrayList<>();
			for (int n = t.get("count").getAsInt(); n >= 1; n--) {
				JsonObject a = new JsonObject();
				for (String f : new String[] { "name", "time", "summary" }) {
					a.addProperty(f, str(t, f).replace("{nn}", String.format("%02d", n)).replace("{n}", "" + n));
				}
				a.addProperty("url", getHost() + "/article?key=" + key + "&id=" + n);
				list.add(a);
			}
			arts.put(key, list);
		}
		for (JsonElement g : data.getAsJsonArray("gifts")) {
			stock.put(str(g, "resid"), g.getAsJsonObject().get("stock").getAsInt());
		}
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/** Starts a server on the loopback address; port 0 takes any free port. */
	public static SdkServer start(int port) {
		try {
			SdkServer server = new SdkServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getHost() {
		return "http://localhost:" + getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The only way an order becomes paid (for tests). */
	public synchronized void markPaid(String doid) {
		paid.add(doid);
	}

	public static void main(String[] args) {
		SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8637);
		System.out.println(server.getHost());
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.contains("x-www-form-urlencoded")) {
				parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			}
			reply = route(ex.getRequestURI().getPath(), p);
		} catch (RuntimeException e) {
			reply = new Reply(400, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static void parse(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
			if (!key.isEmpty()) {
				p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
	}

	private synchronized Reply route(String path, Map<String, String> p) {
		if (path.startsWith("/api/")) {
			JsonObject r = api(path.substring(5), p);
			return r == null ? notFound() : new Reply(200, JSON, gson.toJson(r).getBytes(UTF_8));
		}
		if (path.startsWith("/icons/") && path.endsWith(".png") && FILE_NAME.matcher(path.substring(7, path.length() - 4)).matches()) {
			try (InputStream in = SdkServer.class.getResourceAsStream("/sdk-server-icons/" + path.substring(7))) {
				return in == null ? notFound() : new Reply(200, "image/png", in.readAllBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		if (path.startsWith("/download/") && path.endsWith(".apk") && FILE_NAME.matcher(path.substring(10, path.length() - 4)).matches()) {
			return new Reply(200, "application/vnd.android.package-archive", ("PK\u0003\u0004 stand-in " + path).getBytes(UTF_8));
		}
		if (path.startsWith("/games/")) {
			List<JsonElement> games = data.getAsJsonArray("games").asList();
			int n = num(path.substring(7), 0);
			if (n < 1 || n > games.size()) {
				return notFound();
			}
			JsonObject g = games.get(n - 1).getAsJsonObject();
			return html(200, str(g, "name"), "<p>" + esc(str(g, "slogan")) + "</p><p>" + esc(str(g, "type") + " · " + str(g, "size"))
					+ "</p><p>" + esc(str(g, "desc")) + "</p><p><a href=\"" + esc(str(g, "dl")) + "\">下载游戏</a></p>");
		}
		if (path.equals("/pay")) {
			StringBuilder b = new StringBuilder("<table>");
			String[][] rows = { { "订单号", "doid" }, { "金额(元)", "dmoney" }, { "区服", "dsid" }, { "角色", "drname" }, { "账号", "uname" } };
			for (String[] row : rows) {
				b.append("<tr><th>").append(row[0]).append("</th><td id=\"").append(row[1]).append("\">").append(esc(get(p, row[1]))).append("</td></tr>");
			}
			b.append("</table><p id=\"status\">").append(paid.contains(get(p, "doid")) ? "订单已支付" : "订单未支付").append("</p><p><a href=\"")
					.append(esc(getHost() + "/pay/result?doid=" + URLEncoder.encode(get(p, "doid"), UTF_8))).append("\">返回游戏</a></p>");
			return html(200, "支付", b.toString());
		}
		if (path.equals("/pay/result")) {
			JsonObject r = paid.contains(get(p, "doid")) ? result(1, "支付成功") : result(0, "订单未支付");
			return new Reply(200, JSON, gson.toJson(r).getBytes(UTF_8));
		}
		if (path.equals("/article")) {
			List<JsonObject> list = arts.get(get(p, "key"));
			int id = num(get(p, "id"), 0);
			if (list == null || id < 1 || id > list.size()) {
				return html(404, "文章不存在", "");
			}
			JsonObject a = list.get(list.size() - id);
			return html(200, str(a, "name"), "<p>" + esc(str(a, "time")) + "</p><p>" + esc(str(a, "summary")) + "</p>");
		}
		JsonElement page = data.getAsJsonObject("pages").get(path);
		if (page == null) {
			return notFound();
		}
		StringBuilder b = new StringBuilder("<p>").append(esc(page.getAsJsonArray().get(1).getAsString())).append("</p>");
		if (!get(p, "topic").isEmpty()) {
			b.append("<p id=\"topic\">问题类型：").append(esc(get(p, "topic"))).append("</p>");
		}
		List<JsonElement> links = path.equals("/gl") ? new ArrayList<>(arts.get("gl")) : path.equals("/help") ? data.getAsJsonArray("qt").asList() : List.of();
		for (JsonElement link : links) {
			b.append("<p><a href=\"").append(esc(str(link, "url"))).append("\">").append(esc(str(link, "name"))).append("</a></p>");
		}
		if (path.equals("/card")) {
			for (JsonObject g : gifts()) {
				b.append("<p>").append(esc(str(g, "name") + "：" + str(g, "desc") + "（剩余 " + str(g, "stock") + "）")).append("</p>");
			}
		}
		return html(200, page.getAsJsonArray().get(0).getAsString(), b.toString());
	}

	private JsonObject api(String name, Map<String, String> p) {
		switch (name) {
		case "init":
			return get(p, "appkey").trim().isEmpty() ? fail("appkey不能为空") : ok(data.get("init").deepCopy());
		case "reg": {
			Account a = newAccount(null);
			JsonObject d = session(a);
			d.addProperty("pwd", a.pwd);
			return ok(d);
		}
		case "login": {
			String uname = get(p, "uname").trim(), upwd = get(p, "upwd");
			if (uname.isEmpty() || upwd.isEmpty()) {
				return fail("请输入账号和密码");
			}
			Account a = accounts.get(uname);
			return a == null || !a.pwd.equals(upwd) ? fail("账号或密码错误") : ok(session(a));
		}
		case "oauth":
			return oauth(p);
		case "games":
			return ok(list(page(data.getAsJsonArray("games").asList(), p)));
		case "arts":
			return arts.containsKey(get(p, "key")) ? ok(list(page(arts.get(get(p, "key")), p))) : fail("参数错误");
		case "gifts":
			return ok(list(page(gifts(), p)));
		case "service": {
			JsonObject d = new JsonObject();
			for (String key : new String[] { "xw", "gl" }) {
				JsonObject a = arts.get(key).get(0).deepCopy();
				a.remove("summary");
				d.add(key, a);
			}
			d.add("lb", gifts().get(0));
			d.add("qt", data.get("qt").deepCopy());
			return ok(d);
		}
		case "track":
			return ok(null);
		case "userconfig", "userinfo", "modify", "password", "wallet", "mygifts", "giftcard":
			Account a = tokens.get(get(p, "token"));
			if (a == null) {
				return name.equals("giftcard") ? withData(fail(TOKEN_LOST)) : fail(TOKEN_LOST);
			}
			return withAccount(name, a, p);
		default:
			return null;
		}
	}

	private JsonObject withAccount(String name, Account a, Map<String, String> p) {
		JsonObject d = new JsonObject();
		switch (name) {
		case "userconfig":
			return ok(new JsonPrimitive(gson.toJson(data.get("userconfig"))));
		case "userinfo":
			d.addProperty("nick", a.nick);
			d.addProperty("sex", a.sex);
			d.addProperty("birth", a.birth);
			d.addProperty("phone", a.phone);
			return ok(d);
		case "modify": {
			String mobile = get(p, "mobile").trim();
			if (!mobile.isEmpty() && !MOBILE.matcher(mobile).matches()) {
				return fail("手机号码格式不正确");
			}
			if (get(p, "sex").equals("0") || get(p, "sex").equals("1")) {
				a.sex = get(p, "sex");
			}
			if (!get(p, "nick").trim().isEmpty()) {
				a.nick = get(p, "nick").trim();
			}
			a.birth = p.getOrDefault("birth", a.birth).trim();
			a.phone = p.containsKey("mobile") ? mobile : a.phone;
			return ok(null);
		}
		case "password":
			if (!a.pwd.equals(get(p, "oldpwd"))) {
				return fail("原密码错误");
			}
			if (get(p, "newpwd").isEmpty()) {
				return fail("新密码不能为空");
			}
			a.pwd = get(p, "newpwd");
			return ok(null);
		case "wallet":
			d.addProperty("up", a.up);
			d.addProperty("ub", a.ub);
			return ok(d);
		case "mygifts": {
			List<JsonObject> mine = new ArrayList<>(a.gifts);
			Collections.reverse(mine);
			d.add("list", page(mine, p));
			d.addProperty("lcnt", mine.size());
			return ok(d);
		}
		default:
			return giftcard(a, get(p, "resid"));
		}
	}

	private JsonObject giftcard(Account a, String resid) {
		JsonObject gift = null;
		for (JsonElement g : data.getAsJsonArray("gifts")) {
			if (str(g, "resid").equals(resid)) {
				gift = g.getAsJsonObject();
			}
		}
		if (gift == null) {
			return withData(fail("礼包不存在"));
		}
		if (stock.get(resid) <= 0) {
			return withData(fail("您来迟了，礼包已被一抢而空"));
		}
		stock.put(resid, stock.get(resid) - 1);
		String card;
		do {
			card = resid + "-" + randomText(CARD_CHARS, 8);
		} while (!cards.add(card));
		JsonObject mine = new JsonObject();
		for (String f : new String[] { "name", "desc", "icon" }) {
			mine.add(f, gift.get(f));
		}
		mine.addProperty("card", card);
		mine.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		a.gifts.add(mine);
		JsonObject d = new JsonObject();
		d.addProperty("card", card);
		JsonObject r = new JsonObject();
		r.addProperty("state", "1");
		r.add("data", d);
		return r;
	}

	private JsonObject oauth(Map<String, String> p) {
		String type = get(p, "type"), openid = get(p, "openid"), at = get(p, "access_token"), rt = get(p, "refresh_token");
		String label = type.equals("qq") ? "QQ" : type.equals("weixin") ? "微信" : type.equals("weibo") ? "微博" : null;
		boolean wx = type.equals("weixin");
		String key = !openid.isEmpty() ? openid : wx ? get(p, "code") : at;
		if (label == null || key.isEmpty()) {
			return fail("授权失败");
		}
		Account a = identities.get(type + ":" + key);
		if (a == null && !wx && !at.isEmpty()) {
			a = identities.get(type + ":" + at);
		}
		if (a == null) {
			a = newAccount(label + "玩家" + (1000 + random.nextInt(9000)));
		}
		identities.put(type + ":" + key, a);
		if (wx) {
			at = issuedTokens.computeIfAbsent("at:" + key, k -> randomText(CARD_CHARS, 24));
			rt = issuedTokens.computeIfAbsent("rt:" + key, k -> randomText(CARD_CHARS, 24));
		} else if (!at.isEmpty()) {
			identities.put(type + ":" + at, a);
		}
		JsonObject info = new JsonObject();
		info.addProperty("nick", a.nick);
		info.addProperty("openid", key);
		info.addProperty("access_token", at);
		info.addProperty("refresh_token", rt);
		JsonObject d = session(a);
		d.add("oauthinfo", info);
		return ok(d);
	}

	private Account newAccount(String nick) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		do {
			a.uname = "sq" + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(a.uname));
		a.pwd = randomText(PWD_CHARS, 8);
		a.nick = nick == null ? a.uname : nick;
		a.up = str(data.get("wallet"), "up");
		a.ub = str(data.get("wallet"), "ub");
		accounts.put(a.uname, a);
		return a;
	}

	/** The login reply's data, with a fresh token for the account. */
	private JsonObject session(Account a) {
		String token = randomText("0123456789abcdef", 32);
		tokens.put(token, a);
		JsonObject d = new JsonObject();
		d.addProperty("uid", a.uid);
		d.addProperty("uname", a.uname);
		d.addProperty("token", token);
		d.addProperty("bp", "");
		d.addProperty("bm", "");
		d.addProperty("nurl", getHost() + "/notice");
		d.add("beta", JsonNull.INSTANCE);
		for (String key : new String[] { "red", "window", "auth" }) {
			d.add(key, data.get(key).deepCopy());
		}
		return d;
	}

	/** The gifts of the data file with their current stock. */
	private List<JsonObject> gifts() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement g : data.getAsJsonArray("gifts")) {
			JsonObject copy = g.getAsJsonObject().deepCopy();
			copy.addProperty("stock", stock.get(str(g, "resid")));
			list.add(copy);
		}
		return list;
	}

	private static JsonArray page(List<? extends JsonElement> all, Map<String, String> p) {
		long page = Math.max(1, num(get(p, "page"), 1)), count = num(get(p, "count"), 10);
		count = count > 0 ? count : 10;
		JsonArray out = new JsonArray();
		for (long i = (page - 1) * count; i < all.size() && i < page * count; i++) {
			out.add(all.get((int) i).deepCopy());
		}
		return out;
	}

	private static JsonObject list(JsonArray items) {
		JsonObject d = new JsonObject();
		d.add("list", items);
		return d;
	}

	private static JsonObject ok(JsonElement d) {
		JsonObject r = new JsonObject();
		r.addProperty("state", 1);
		if (d != null) {
			r.add("data", d);
		}
		return r;
	}

	private static JsonObject fail(String msg) {
		return result(0, msg);
	}

	private static JsonObject result(int state, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("state", state);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject withData(JsonObject r) {
		r.addProperty("data", "");
		return r;
	}

	private Reply html(int status, String title, String body) {
		String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(status, HTML, text.getBytes(UTF_8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
	}

	private String randomText(String chars, int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	private static String get(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static String str(JsonElement o, String key) {
		JsonElement e = o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
