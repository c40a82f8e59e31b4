package com.ralrotia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HotGamesTest extends ContentTestCase {

	private ListView games() throws Exception {
		View page = open("hotGame");
		waitShown(page, "listView");
		ListView list = (ListView) v(page, "listView");
		// The server lists four games.
		assertEquals(4, list.getCount());
		return list;
	}

	@Test
	public void listShowsGamesWithIconsAndARowOpensItsDetail() throws Exception {
		ListView list = games();
		// getChildAt reads the laid-out row on screen. row() builds one from the adapter.
		View row = list.getChildAt(0);
		assertEquals("仙剑奇缘", text(row, "name"));
		assertEquals("角色扮演", text(row, "sort"));
		await(() -> iconLoaded(v(row, "icon")));

		// Position 2 is the third game. Its detail offers no button.
		list.performItemClick(null, 2, 2);
		assertEquals("萌宠消消乐", topText("title"));
		assertEquals("明日10:00 开服：甜心3区", topText("content"));
		assertFalse(shown("button"));
		await(() -> iconLoaded(top("icon")));
	}

	@Test
	public void downloadAsksFirstThenHandsTheFileToDownloadManager() throws Exception {
		ListView list = games();
		click(row(list, 0), "downicon");
		assertEquals("是否下载 仙剑奇缘", topText("content"));
		// Confirms the "download?" question dialog.
		top("fg_confirm").performClick();

		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query());
		assertTrue(c.moveToFirst());
		assertEquals(server.getHost() + "/download/game1.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
		// The file lands in the public Download directory, under the name from its URL.
		assertTrue(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/Download/game1.apk"));
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadOfAnInstalledGameSaysSo() throws Exception {
		ListView list = games();
		// The second game's package counts as installed, so no question dialog is shown.
		click(row(list, 1), "downicon");
		assertEquals("您已经安装了这个游戏，无需重新下载！", ShadowToast.getTextOfLatestToast());
	}
}
