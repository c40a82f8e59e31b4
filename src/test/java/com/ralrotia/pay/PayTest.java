package com.ralrotia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralrotia.SdkTestCase;
import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.Util;
import com.ralrotia.views.PayWaitDialog;
import com.ralrotia.views.PayWebDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test pays as a freshly registered account. The listener writes every answer into answers in
 * arrival order, so tests can check both what was answered and how often.
 */
public class PayTest extends SdkTestCase {

	private Activity game;
	private BelvaZoManager manager;
	private final List<String> answers = new ArrayList<>();
	private final SQResultListener listener = new SQResultListener() {
		public void onSuccess(Bundle b) {
			answers.add("paid");
		}

		public void onFailture(int code, String msg) {
			answers.add(code + " " + msg);
		}
	};

	/**
	 * Pay needs a stored uid, name and token, so each test starts logged in;
	 * loggedOutAnswers201WithoutPage clears the token again.
	 */
	@Before
	public void login() throws Exception {
		game = startGame();
		manager = new BelvaZo(game).init("pay-key", null);
		JSONObject data = register(game);
		Util.setUserid(game, data.getString("uid"));
		Util.setUsername(game, data.getString("uname"));
		Util.setToken(game, data.getString("token"));
	}

	/**
	 * Returns the pay page dialog that is showing, or null when pay answered without opening one.
	 */
	private PayWebDialog pay(String doid, String dsid, float money) {
		manager.pay(game, doid, "元宝", "60元宝", dsid, "", "r1", "勇者", 10, money, 10, "", listener);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof PayWebDialog && d.isShowing()) {
				return (PayWebDialog) d;
			}
		}
		return null;
	}

	private WebView web(Dialog d) {
		return d.findViewById(Util.getIdByName("pay_webview", "id", game));
	}

	/** Opens the loaded pay page on the stand-in and follows its "返回游戏" link as the WebView would. */
	private void backToGame(WebView web, String doid) throws Exception {
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains(doid));
		Matcher m = Pattern.compile("href=\"([^\"]+)\">返回游戏").matcher(page);
		assertTrue(m.find());
		// The server writes the link HTML-escaped, so &amp; is turned back as a browser would. The
		// client must take the link over rather than let the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&")));
	}

	@Test
	public void payTwoOrdersOpensEachPageAndHearsUnpaid() throws Exception {
		String[][] orders = { { "order-a", "s1", "6.0" }, { "order-b", "s2", "30.0" } };
		for (int i = 0; i < orders.length; i++) {
			PayWebDialog dialog = pay(orders[i][0], orders[i][1], Float.parseFloat(orders[i][2]));
			WebView web = web(dialog);
			String url = shadowOf(web).getLastLoadedUrl();
			// dmoney is checked as Float text: 6f gives "6.0".
			assertTrue(url, url.startsWith(Util.getNewPayUrl(game) + "?") && url.contains("doid=" + orders[i][0])
					&& url.contains("dsid=" + orders[i][1]) && url.contains("dmoney=" + orders[i][2])
					&& url.contains("token=" + Util.getToken(game)) && url.contains("appkey=pay-key"));
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait instanceof PayWaitDialog && wait.isShowing());
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
			ImageView bar = wait.findViewById(Util.getIdByName("pay_wait_progress", "id", game));
			// Progress 0..100 maps onto drawable levels 0..10000, so 40 gives 4000.
			assertEquals(4000, bar.getDrawable().getLevel());
			assertTrue(wait.isShowing());
			// The wait dialog stays through progress and closes only when the page has finished.
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			assertFalse(wait.isShowing());
			backToGame(web, orders[i][0]);
			final int n = i + 1;
			// The result comes back asynchronously; the answer for order i is the (i+1)th.
			await(() -> answers.size() == n);
			assertEquals("206 订单未支付", answers.get(i));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void paidOrderAnswersSuccessOnceForTwoReturns() throws Exception {
		server.markPaid("order-paid");
		WebView web = web(pay("order-paid", "s1", 6f));
		backToGame(web, "order-paid");
		// Returning twice must still give a single answer; settle() lets any late second answer
		// arrive before the list is checked.
		backToGame(web, "order-paid");
		await(() -> answers.size() == 1);
		settle();
		assertEquals("[paid]", answers.toString());
	}

	@Test
	public void closingAnswersCancelOnceEvenWithAResultOnItsWay() throws Exception {
		PayWebDialog dialog = pay("order-c", "s1", 6f);
		backToGame(web(dialog), "order-c");
		// Closing while a result is on its way must answer only 205. The pending result must add
		// nothing afterwards.
		dialog.findViewById(Util.getIdByName("pay_close", "id", game)).performClick();
		dialog.dismiss();
		settle();
		assertEquals("[205 取消支付]", answers.toString());
	}

	@Test
	public void emptyServerIdAnswers204WithoutPage() {
		assertEquals(null, pay("order-d", "", 6f));
		assertEquals("[204 区服ID不能为空]", answers.toString());
	}

	@Test
	public void loggedOutAnswers201WithoutPage() {
		Util.setToken(game, "");
		assertEquals(null, pay("order-e", "s1", 6f));
		assertEquals("[201 尚未登录，请登录]", answers.toString());
	}
}
