package com.ralrotia.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrotia.bean.UserInfo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.Util;
import com.ralrotia.widget.AbstractView;

import org.json.JSONObject;

/**
 * The login dialog's account tab: the login form, or the user centre (ManagerView) when the
 * dialog was opened from the float's user-centre entry while logged in. The login form is built
 * either way, since a password change refills its fields.
 */
public class AccountView extends AbstractView {

	private final LoginView loginView;
	private final ManagerView managerView;

	public AccountView(Activity activity, LoginDialog dialog, SQResultListener listener, BelvaZoManager manager) {
		super(activity);
		loginView = new LoginView(activity, dialog, listener, manager);
		// Both views are built up front, whichever one is shown.
		managerView = new ManagerView(activity, dialog, manager);
	}

	@Override
	protected View getParent() {
		return new FrameLayout(getActivity());
	}

	@Override
	protected void onFinishInflate() {
		FrameLayout parent = (FrameLayout) getView();
		// Built even when it is not added, so the static login fields always exist for refilling.
		View loginForm = loginView.getView();
		// The user centre needs a saved token. An empty token means no login, so the form is
		// shown.
		if (BelvaZoManager.isFromFloat && !"".equals(Util.getToken(getActivity()))) {
			parent.addView(managerView.getView());
		} else {
			parent.addView(loginForm);
		}
	}

	/** Posts what=1 with the account's UserInfo (nick, sex, birth, phone), what=-1 on failure. */
	public static void getUserInfo(Activity activity, final Handler handler) {
		new RequestManager(activity).userInfoRequest(new RequestCallBack() {
			@Override
			public void onRequestSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Any state but 1, bad JSON or a missing "data" posts -1 with no message text.
					if (json.getInt("state") != 1) {
						handler.sendEmptyMessage(-1);
						return;
					}
					JSONObject data = json.getJSONObject("data");
					UserInfo user = new UserInfo();
					// Missing fields become "".
					user.setNick(data.optString("nick"));
					user.setSex(data.optString("sex"));
					user.setBirth(data.optString("birth"));
					user.setPhone(data.optString("phone"));
					// what=1, with the UserInfo as the message's obj.
					Message msg = handler.obtainMessage(1, user);
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}

			@Override
			public void onRequestError(String error) {
				handler.sendEmptyMessage(-1);
			}
		});
	}
}
