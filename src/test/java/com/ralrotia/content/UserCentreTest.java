package com.ralrotia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.INewUrl;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserCentreTest extends ContentTestCase {

	private View page;

	/** The dialog as the float's user-centre entry opens it. */
	private View centre() throws Exception {
		// Must be set before open(), so the dialog starts on the manager page. openGame resets it.
		BelvaZoManager.isFromFloat = true;
		page = open(null);
		assertTrue(v(page, "managerLayout").isShown());
		// The account name arrives after the page shows.
		await(() -> !text(page, "userName").isEmpty());
		return page;
	}

	private void type(String field, String text) {
		((EditText) v(page, field)).setText(text);
	}

	private boolean checked(String name) {
		return ((CheckedTextView) v(page, name)).isChecked();
	}

	@Test
	public void showsTheAccountAndItsSavedDetails() throws Exception {
		String[] account = register();
		centre();
		assertEquals(account[0], text(page, "userName"));
		assertEquals(account[0], text(page, "newNick"));
		assertTrue(checked("isMan"));
		assertTrue(v(page, "backGameLayout").isShown());
	}

	@Test
	public void backToGameClosesTheDialog() throws Exception {
		register();
		centre();
		click(page, "backToGame");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void myGiftsListTheReceivedCodesTenAPageAndCopyOne() throws Exception {
		register();
		String card = null;
		// Eleven claims fill two pages of 10. card keeps the last code, which the list shows
		// first.
		for (int i = 0; i < 11; i++) {
			card = claim("g1001");
		}
		centre();
		click(page, "giftLine");
		assertEquals("我的礼包", text(page, "listViewTitle"));
		ListView list = (ListView) v(page, "listView");
		// pages of 10: the second page follows as the list lays out
		await(() -> list.isShown() && list.getCount() == 11);

		View newest = row(list, 0);
		assertEquals(card, text(newest, "content"));
		click(newest, "btn_copy");
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(card, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("卡号已成功复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noGiftReceivedSaysSo() throws Exception {
		register();
		click(centre(), "giftLine");
		waitToast("您还没领取有礼包");
	}

	@Test
	public void walletShowsPointsAndBalanceAndOpensPayAndShop() throws Exception {
		register();
		click(centre(), "walletLine");
		waitShown(page, "walletView");
		assertEquals("100点", text(page, "point"));
		assertEquals("0.00元", text(page, "money"));

		click(page, "walletSub");
		// The pay dialog gets the pay address with a query string added.
		assertTrue(webUrl("pay_webview").startsWith(INewUrl.PAY + "?"));
		click(page, "walletGift");
		assertEquals(INewUrl.SHOP, webUrl("sdkWebView"));
	}

	@Test
	public void personalDetailsAreKeptAndAMalformedMobileRefused() throws Exception {
		register();
		click(centre(), "modifyPersonLine");
		type("newNick", "新昵称");
		click(page, "isWoman");
		click(page, "birdayLayout");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 4 is May and the field reads 1990-05-20.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "1990-05-20".equals(text(page, "newBirthday")));
		// Ten digits are refused at once; eleven are accepted.
		type("newMobile", "1380013800");
		click(page, "modifyPersonSub");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type("newMobile", "13800138000");
		click(page, "modifyPersonSub");
		waitToast("修改成功");

		click(page, "backToGame");
		// Reopening reads the saved details back from the server.
		centre();
		await(() -> "新昵称".equals(text(page, "newNick")));
		assertTrue(checked("isWoman") && !checked("isMan"));
		assertEquals("1990-05-20", text(page, "newBirthday"));
		assertEquals("13800138000", text(page, "newMobile"));
		// an emptied field: the date dialog starts at the saved birthday
		type("newBirthday", "");
		click(page, "birdayLayout");
		assertEquals(1990, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
	}

	@Test
	public void passwordChangeRefusesBadInputAndTheNextAutoLoginUsesTheNewOne() throws Exception {
		String[] account = register();
		click(centre(), "pwLine");
		// All fields are empty, so the check fails before any request is sent.
		click(page, "modifySub");
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		type("oldPW", account[1]);
		type("newsPW", "newpass1");
		type("newsPWConform", "newpass2");
		click(page, "modifySub");
		// The mismatch toast is checked at once. A wrong old password is answered by the server,
		// so it needs waitToast.
		assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());
		type("oldPW", "wrong");
		type("newsPWConform", "newpass1");
		click(page, "modifySub");
		waitToast("原密码错误");
		type("oldPW", account[1]);
		click(page, "modifySub");
		waitToast("密码修改成功");

		click(page, "backToGame");
		// backToGame clears the flag, so the next login runs as a plain login.
		await(() -> !BelvaZoManager.isFromFloat);
		// Kept to tell the new session from the old one.
		String token = Util.getToken(activity);
		manager.login(new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
			}

			@Override
			public void onFailture(int code, String msg) {
			}
		});
		// the stand-in issues a new session only for the new password
		await(() -> !token.equals(Util.getToken(activity)));
	}

	@Test
	public void loggedOutEachLineAsksToLogIn() throws Exception {
		register();
		centre();
		Util.setToken(activity, "");
		for (String line : new String[] { "giftLine", "walletLine", "modifyPersonLine", "pwLine" }) {
			// Cleared, so the toast checked is the one this line raised.
			ShadowToast.reset();
			click(page, line);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		// No line opened its page.
		assertTrue(v(page, "managerLayout").isShown());
	}

	@Test
	public void aFailedListShowsReloadAndReloadAsksAgain() throws Exception {
		register();
		centre();
		Util.setToken(activity, "expired-token"); // a session the stand-in no longer knows
		click(page, "giftLine");
		waitShown(page, "reload");
		// A fresh account gives reload a valid session and exactly one gift.
		register();
		claim("g1001");
		click(page, "reload");
		assertTrue(v(page, "loading").isShown());
		ListView list = (ListView) v(page, "listView");
		await(() -> list.isShown() && list.getCount() == 1);
	}
}
