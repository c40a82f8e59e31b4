package com.ralrotia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.ralrotia.bean.GiftBean;
import com.ralrotia.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServiceTabTest extends ContentTestCase {

	private View page;

	private ListView service() throws Exception {
		page = open("service");
		waitShown(page, "listView");
		return (ListView) v(page, "listView");
	}

	private String loadedUrl() {
		return shadowOf((WebView) v(page, "webView")).getLastLoadedUrl();
	}

	/** Clicks a header entry (newIcon, strategyIcon, giftLayout) and waits for its list. */
	private ListView source(String entry, int count) throws Exception {
		// The entries sit in the list's header row, child 0.
		click(((ListView) v(page, "listView")).getChildAt(0), entry);
		ListView list = (ListView) v(page, "sourcelistView");
		// The list shows before its rows arrive, so the wait is on the count too.
		await(() -> list.isShown() && list.getCount() == count);
		return list;
	}

	@Test
	public void listAndHeaderComeFromTheServerAndARowOpensItsPage() throws Exception {
		ListView list = service();
		View head = list.getChildAt(0);
		assertEquals("游戏新闻第12篇：新版本活动预告", text(head, "newsTitle"));
		assertEquals("新手攻略第12篇：快速升级指南", text(head, "strategyTitle"));
		assertEquals("新手礼包", text(head, "giftTitle"));
		// One header row plus three help topics.
		assertEquals(1 + 3, list.getCount());
		// Position 0 is the header, so position 2 is the second topic.
		assertEquals("账号问题", text(row(list, 2), "title"));

		list.performItemClick(null, 2, 2);
		assertTrue(v(page, "webviewLayout").isShown());
		assertEquals("账号问题", text(page, "webviewTitle"));
		assertEquals(server.getHost() + "/help?topic=account", loadedUrl());
		click(page, "back");
		assertFalse(v(page, "webviewLayout").isShown());
		assertTrue(list.isShown());
	}

	@Test
	public void articleListsPageOnScrollingAndOpenAnArticle() throws Exception {
		service();
		// Pages hold 10 articles. The list has 12 in all.
		ListView list = source("strategyIcon", 10);
		assertEquals("攻略", text(page, "titleText"));
		assertEquals("新手攻略第12篇：快速升级指南", text(row(list, 0), "title"));
		// Selecting the last row of page 1 asks for page 2: 10 + 2 = 12.
		list.setSelection(9);
		await(() -> list.getCount() == 12);
		// Leaves the list scrolled to its end before going back.
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		click(page, "sourceBack");

		// Opened with the end of the last list in view: no page 2 is asked for before page 1 came.
		source("newIcon", 10);
		assertEquals("新闻", text(page, "titleText"));
		// Gives any early page-2 request time to come back. The count must still be 10.
		settle();
		assertEquals(10, list.getCount());
		list.setSelection(9);
		await(() -> list.getCount() == 12);
		// The newest article comes first, so row 11 is article 1.
		list.performItemClick(null, 11, 11);
		assertEquals("游戏新闻第1篇：新版本活动预告", text(page, "webviewTitle"));
		assertEquals(server.getHost() + "/article?key=xw&id=1", loadedUrl());
		click(page, "back");
		assertTrue(list.isShown());
	}

	@Test
	public void giftListShowsStockAndAClaimedCodeIsCopied() throws Exception {
		register();
		service();
		ListView list = source("giftLayout", 3);
		View row = row(list, 0);
		assertEquals("新手礼包", text(row, "title"));
		GiftBean vip = (GiftBean) list.getItemAtPosition(1);
		// Whole percent left. Stock 30 of 200 gives 30 * 100 / 200 = 15.
		assertEquals(vip.getStock() * 100 / vip.getCnt(), ((ProgressBar) v(row(list, 1), "progress")).getProgress());

		// Before a claim, the detail shows the contents and no copy button.
		list.performItemClick(row, 0, 0);
		assertEquals("金币x1000、经验药水x5", topText("content"));
		assertFalse(top("button").isShown());

		click(row, "getGift");
		await(() -> shown("button"));
		String content = topText("content");
		// (?s) lets . cross line breaks. The code is the first non-space run after "礼包码:".
		String card = content.replaceAll("(?s).*礼包码:\\s*(\\S+).*", "$1");
		assertTrue(card.startsWith("g1001-"));
		top("button").performClick();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(card, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("卡号已成功复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingAGiftsDetailLeavesTheCachedIconIntact() throws Exception {
		service();
		ListView list = source("giftLayout", 3);
		// Opened until the loader hands its icon back at once, which the detail recycles on close.
		await(() -> {
			list.performItemClick(null, 0, 0);
			if (((ImageView) top("icon")).getDrawable() != null) {
				return true;
			}
			top("close").performClick();
			return false;
		});
		top("close").performClick();
		list.performItemClick(null, 0, 0);
		// Closing the detail recycles its bitmap. The icon handed out again must not be that
		// recycled one.
		assertFalse(((BitmapDrawable) ((ImageView) top("icon")).getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void aRecycledGiftRowDropsTheLastItemsIcon() throws Exception {
		service();
		ListView list = source("giftLayout", 3);
		// Bound until the loader hands the first gift's icon back at once, as the row's image.
		await(() -> ((ImageView) v(row(list, 0), "icon")).getDrawable() != null);
		View recycled = row(list, 0);
		// A fourth gift whose icon the loader has not fetched yet.
		GiftBean next = new Gson().fromJson("{\"name\":\"回归礼包\",\"icon\":\"" + server.getHost() + "/icons/game1.png\"}",
				GiftBean.class);
		((ArrayAdapter<GiftBean>) list.getAdapter()).add(next);
		// Rebinds the old row to the new gift. Gift 1's icon must not stay on it.
		list.getAdapter().getView(3, recycled, list);
		assertNull(((ImageView) v(recycled, "icon")).getDrawable());
		View icon = v(recycled, "icon");
		await(() -> iconLoaded(icon));
	}

	@Test
	public void claimingLoggedOutAsksToLogIn() throws Exception {
		// An empty token counts as logged out.
		Util.setToken(activity, "");
		service();
		ListView list = source("giftLayout", 3);
		click(row(list, 0), "getGift");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptiedGiftGivesTheServerMessageAndNoLongerOffersItself() throws Exception {
		register();
		service();
		ListView list = source("giftLayout", 3);
		View row = row(list, 2);
		// At most three claims, stopping at the first toast. A successful claim opens a detail,
		// which is closed before the next try.
		for (int i = 0; i < 3 && ShadowToast.getTextOfLatestToast() == null; i++) {
			click(row, "getGift");
			await(() -> ShadowToast.getTextOfLatestToast() != null || shown("button"));
			if (shown("button")) {
				top("close").performClick();
			}
		}
		assertEquals("您来迟了，礼包已被一抢而空", ShadowToast.getTextOfLatestToast());

		click(page, "sourceBack");
		// Reopening fetches the stock again: an empty gift shows 0 and cannot be claimed.
		View emptied = row(source("giftLayout", 3), 2);
		assertEquals(0, ((ProgressBar) v(emptied, "progress")).getProgress());
		assertFalse(v(emptied, "getGift").isEnabled());
	}
}
