package com.ralrotia.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotia.SdkTestCase;
import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ZipString;
import com.ralrotia.views.LoginDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game, its SDK, and the login dialog opened on one of its tabs. */
public abstract class ContentTestCase extends SdkTestCase {

	protected Activity activity;
	protected BelvaZoManager manager;
	protected LoginDialog dialog;

	@Before
	public void openGame() {
		// The flag is static and shared across tests. Resetting it keeps an earlier float-entry
		// test from opening the user centre.
		BelvaZoManager.isFromFloat = false;
		activity = startGame();
		manager = new BelvaZo(activity).init("content-test", null);
	}

	/** Opens the login dialog, clicks the tab (null: the account tab) and returns the tab's page. */
	protected View open(String tab) {
		manager.showSQLoginView(null);
		dialog = (LoginDialog) ShadowDialog.getLatestDialog();
		if (tab != null) {
			v(dialog, tab).performClick();
		}
		// The content frame holds only the page currently shown, so child 0 is the tab's page.
		return ((ViewGroup) v(dialog, "content")).getChildAt(0);
	}

	protected View v(Object in, String name) {
		// Dialogs are searched from their decor view; anything else must already be a View.
		View root = in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		return root.findViewById(Util.getIdByName(name, "id", activity));
	}

	/** A view of the dialog shown last (detail and question dialogs). */
	protected View top(String name) {
		return v(ShadowDialog.getLatestDialog(), name);
	}

	protected String topText(String name) {
		return text(ShadowDialog.getLatestDialog(), name);
	}

	protected boolean shown(String name) {
		View view = top(name);
		return view != null && view.isShown();
	}

	protected String text(Object in, String name) {
		return ((TextView) v(in, name)).getText().toString();
	}

	protected void click(Object in, String name) {
		v(in, name).performClick();
	}

	/** Row i of a list as its adapter makes it, whether or not it is on screen. */
	protected View row(ListView list, int i) {
		// A null convertView makes a fresh row, so scrolling and layout do not matter.
		return list.getAdapter().getView(i, null, list);
	}

	/** True once the loader has put a fetched icon in place of the layout's placeholder. */
	protected boolean iconLoaded(View icon) {
		// Compares the resource id the background was built from against the placeholder's id.
		return shadowOf(icon.getBackground()).getCreatedFromResId() != Util.getIdByName("sy37_icon_default", "drawable",
				activity);
	}

	protected void waitShown(View page, String name) throws Exception {
		await(() -> v(page, name).isShown());
	}

	protected void waitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The last page that a shown dialog's WebView with this id was asked to load. */
	protected String webUrl(String id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searched newest first, so the dialog opened last wins.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View web = v(dialogs.get(i), id);
			if (web != null) {
				return shadowOf((WebView) web).getLastLoadedUrl();
			}
		}
		return null;
	}

	/** Claims a gift at the stand-in for the account logged in; returns its code. */
	protected String claim(String resid) throws Exception {
		final String[] card = new String[1];
		new RequestManager(activity).getGiftCardRequest(resid, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String result) {
				// With no card field in the reply, the regex leaves the reply whole. card[0] is
				// still set and the wait ends.
				card[0] = result.replaceAll(".*\"card\":\"([^\"]+)\".*", "$1");
			}

			@Override
			public void onRequestError(String error) {
				throw new AssertionError(error);
			}
		}, false);
		await(() -> card[0] != null);
		return card[0];
	}

	/** A new account from the stand-in's registration, kept as a login keeps it: {uname, pwd}. */
	protected String[] register() throws Exception {
		JSONObject data = register(activity);
		// A non-empty token is what lets the SDK's pages treat the account as logged in.
		Util.setToken(activity, data.getString("token"));
		Util.setUsername(activity, data.getString("uname"));
		Util.setPassword(activity, ZipString.json2ZipString(data.getString("pwd")));
		return new String[] { data.getString("uname"), data.getString("pwd") };
	}
}
