/* Tests of the stand-in of the SDK's account, content and payment server (not rebuilt here). */
package com.ralrotia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SdkServerTest {

	private SdkServer server;

	@Before
	public void start() {
		server = SdkServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	private String post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getHost() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private JsonObject api(String path, String... kv) throws Exception {
		return JsonParser.parseString(post("/api/" + path, kv)).getAsJsonObject();
	}

	private String msg(String path, String... kv) throws Exception {
		return api(path, kv).get("msg").getAsString();
	}

	private String state(String path, String... kv) throws Exception {
		return api(path, kv).get("state").getAsString();
	}

	private JsonObject oauth(String type, String... kv) throws Exception {
		String[] all = Arrays.copyOf(kv, kv.length + 2);
		all[kv.length] = "type";
		all[kv.length + 1] = type;
		return api("oauth", all).getAsJsonObject("data");
	}

	private JsonObject reg() throws Exception {
		return api("reg", "appkey", "k").getAsJsonObject("data");
	}

	@Test
	public void registrationAndLogin() throws Exception {
		JsonObject reg = reg();
		String uname = reg.get("uname").getAsString(), pwd = reg.get("pwd").getAsString();
		JsonObject data = api("login", "uname", uname, "upwd", pwd).getAsJsonObject("data");
		assertEquals(reg.get("uid"), data.get("uid"));
		assertNotEquals(reg.get("token"), data.get("token"));
		assertEquals(server.getHost() + "/help", data.getAsJsonObject("window").get("helpurl").getAsString());
		assertEquals("账号或密码错误", msg("login", "uname", uname, "upwd", pwd + "x"));
		assertEquals("请输入账号和密码", msg("login", "uname", uname, "upwd", ""));
		String token = data.get("token").getAsString();
		assertEquals("原密码错误", msg("password", "token", token, "oldpwd", "bad", "newpwd", "n1"));
		assertEquals("1", state("password", "token", token, "oldpwd", pwd, "newpwd", "n1"));
		assertEquals("0", state("login", "uname", uname, "upwd", pwd));
		assertEquals("1", state("login", "uname", uname, "upwd", "n1"));
	}

	@Test
	public void tokenRequired() throws Exception {
		assertEquals("登录已失效，请重新登录", msg("wallet", "token", "forged"));
		assertEquals("", api("giftcard", "resid", "g1001").get("data").getAsString());
		String token = reg().get("token").getAsString();
		assertEquals("100", api("wallet", "token", token).getAsJsonObject("data").get("up").getAsString());
		assertEquals("0", state("modify", "token", token, "mobile", "12345"));
		api("modify", "token", token, "nick", "小明", "mobile", "13800138000");
		assertEquals("小明", api("userinfo", "token", token).getAsJsonObject("data").get("nick").getAsString());
	}

	@Test
	public void giftStockCountsDownToEmpty() throws Exception {
		String token = reg().get("token").getAsString();
		String card = api("giftcard", "token", token, "resid", "g1003").getAsJsonObject("data").get("card").getAsString();
		assertEquals(1, api("gifts").getAsJsonObject("data").getAsJsonArray("list").get(2).getAsJsonObject().get("stock").getAsInt());
		assertEquals("1", state("giftcard", "token", token, "resid", "g1003"));
		assertEquals("您来迟了，礼包已被一抢而空", msg("giftcard", "token", token, "resid", "g1003"));
		assertEquals("礼包不存在", msg("giftcard", "token", token, "resid", "nope"));
		JsonObject mine = api("mygifts", "token", token, "page", "1").getAsJsonObject("data");
		assertEquals(2, mine.get("lcnt").getAsInt());
		assertNotEquals(card, mine.getAsJsonArray("list").get(0).getAsJsonObject().get("card").getAsString());
		assertEquals(card, mine.getAsJsonArray("list").get(1).getAsJsonObject().get("card").getAsString());
	}

	@Test
	public void oauthIdentity() throws Exception {
		JsonObject first = oauth("qq", "openid", "o1", "access_token", "at1");
		assertEquals(first.get("uid"), oauth("qq", "openid", "o1", "access_token", "at2").get("uid"));
		assertEquals(first.get("uid"), oauth("qq", "access_token", "at1").get("uid"));
		assertNotEquals(first.get("uid"), oauth("weibo", "openid", "o1").get("uid"));
		assertEquals("o1", first.getAsJsonObject("oauthinfo").get("openid").getAsString());
		JsonObject wx = oauth("weixin", "code", "c1"), wx2 = oauth("weixin", "openid", "c1");
		assertEquals(wx.get("uid"), wx2.get("uid"));
		assertEquals(wx.get("oauthinfo"), wx2.get("oauthinfo"));
		assertEquals("授权失败", msg("oauth", "type", "weixin", "code", ""));
	}

	@Test
	public void payResultUnpaidUntilMarkPaid() throws Exception {
		assertEquals("{\"state\":0,\"msg\":\"订单未支付\"}", post("/pay/result", "doid", "d1"));
		String page = post("/pay", "doid", "d1");
		assertTrue(page.contains("订单未支付") && page.contains(server.getHost() + "/pay/result?doid=d1"));
		server.markPaid("d1");
		assertEquals("{\"state\":1,\"msg\":\"支付成功\"}", post("/pay/result", "doid", "d1"));
		assertTrue(post("/pay", "doid", "d1").contains("订单已支付"));
		assertTrue(post("/pay/result", "doid", "d2").contains("订单未支付"));
	}
}
