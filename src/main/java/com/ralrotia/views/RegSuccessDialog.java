/*
 * Shows the credentials of a newly auto-registered account in a modal dialog and turns the user's
 * choice into a login result. Callers construct it, call builder() to inflate and wire the views,
 * call LoginControl to supply the listener and the server response, then call show(). Pressing the
 * go-to-game view parses that response, stores the session, and reports success. Any other
 * dismissal stores only the name and password and reports failure code 205. The isGoInGame flag,
 * shared by the click handler and the dismiss listener, decides which of these two outcomes the
 * dismissal produces.
 */
package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrotia.bean.UserInfo;
import com.ralrotia.core.AntiManager;
import com.ralrotia.core.IConfig;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.AppUtils;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.LoginInfoUtil;
import com.ralrotia.utils.PersonalUtil;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ZipString;

import org.json.JSONObject;

/**
 * 自动注册成功对话框
 */
public class RegSuccessDialog {
	private Dialog dialog;
	private Context context;
	private View view;
	private String uname, pwd;
	private TextView auto_regs_title, auto_regs_account, auto_regs_pwd, auto_regs_msg, auto_regs_ssuccess,
			auto_regs_gogame;
	private ImageView auto_regs_sqlogo;
	private String content;
	private SQResultListener listener;
	/**
	 * Set only by the go-to-game click and reset if parsing fails, so the dismiss listener can
	 * tell a successful login from a cancellation.
	 */
	private boolean isGoInGame = false;

	public RegSuccessDialog(Context context, String uname, String pwd) {
		this.context = context;
		this.uname = uname;
		this.pwd = pwd;
	}

	public RegSuccessDialog builder() {
		view = LayoutInflater.from(context).inflate(
				Util.getIdByName("sy37_reg_success", "layout",
						context.getPackageName(), context), null);
		auto_regs_title = (TextView) view
				.findViewById(Util.getIdByName("auto_regs_title", "id",
						context.getPackageName(), context));
		auto_regs_account = (TextView) view
				.findViewById(Util.getIdByName("auto_regs_account", "id",
						context.getPackageName(), context));
		auto_regs_pwd = (TextView) view.findViewById(Util.getIdByName(
				"auto_regs_pwd", "id", context.getPackageName(), context));
		auto_regs_msg = (TextView) view.findViewById(Util.getIdByName(
				"auto_regs_msg", "id", context.getPackageName(), context));
		auto_regs_ssuccess = (TextView) view.findViewById(Util.getIdByName(
				"auto_regs_ssuccess", "id", context.getPackageName(), context));
		auto_regs_gogame = (TextView) view.findViewById(Util.getIdByName(
				"auto_regs_gogame", "id", context.getPackageName(), context));
		auto_regs_sqlogo = (ImageView) view.findViewById(Util.getIdByName(
				"auto_regs_sqlogo", "id", context.getPackageName(), context));

		// In the special SDK mode the logo is hidden but keeps its layout space, since INVISIBLE
		// rather than GONE is used.
		if (Util.getIsSpecialSDK(context)) {
			auto_regs_sqlogo.setVisibility(View.INVISIBLE);
		}

		auto_regs_title.setText(IConfig.autoTitle);
		auto_regs_msg.setText(IConfig.autoMsg);
		auto_regs_ssuccess.setText(IConfig.autoSuccess);
		auto_regs_account.setText("账号：" + uname);
		auto_regs_pwd.setText("密码：" + pwd);

		dialog = new Dialog(context, Util.getIdByName("Mdialog", "style",
				context.getPackageName(), context));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		// When auto-save is set to "1", a screenshot of the credentials view is taken 500 ms later
		// through popupHandler, so the capture happens after show() has had time to draw the view.
		if ("1".equals(Util.getAutoIssave(context))) {
			popupHandler.sendEmptyMessageDelayed(0, 500);
		}

		auto_regs_gogame.setOnClickListener(onClickListener);
		// Any dismissal not preceded by a successful go-to-game path is treated as a cancelled
		// login, so LoginControl must have supplied the listener before the dialog can be closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isGoInGame) {
					Util.setUsername(context, uname);
					Util.setPassword(context, ZipString.json2ZipString(pwd));
					listener.onFailture(205, "取消登录");
				}
			}
		});
		return this;
	}

	/**
	 * Must be called before show(); content is the JSON login response that handleLoginSuccess
	 * parses when the user enters the game.
	 */
	public void LoginControl(SQResultListener listener, String content) {
		this.listener = listener;
		this.content = content;
	}

	public void show() {
		dialog.show();
	}

	public void setCanceledOnTouchOutside(boolean b) {
		dialog.setCanceledOnTouchOutside(b);
	}

	/** 进入游戏按钮点击事件 **/
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == auto_regs_gogame) {/* 进入游戏 */
				isGoInGame = true;
				handleLoginSuccess(content, pwd);
			}
		}
	};

	/**
	 * Required keys are data.uid, uname, token, bp, bm and nurl; a missing one throws and ends in
	 * the catch below. beta, red, window and auth are optional.
	 */
	private void handleLoginSuccess(String result, String pwd) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject data = json.getJSONObject("data");
			Util.setUserid(context, data.getString("uid"));
			Util.setUsername(context, data.getString("uname"));
			Util.setToken(context, data.getString("token"));
			Util.setPassword(context, ZipString.json2ZipString(pwd));
			Util.setUserBindPhone(context, data.getString("bp"));
			Util.setUserBindEmail(context, data.getString("bm"));
			String nurl = data.getString("nurl");
			String beta = null;
			// isNull is true both for an absent key and for JSON null, so beta stays null in
			// either case and is passed as null in the result bundle.
			if (!data.isNull("beta")) {
				beta = data.getJSONObject("beta").toString();
			}
			if (data.has("red")) {
				String red = data.getString("red");
				LoginInfoUtil.checkTimeToPopwindow(red,
						context.getApplicationContext());
			}
			if (data.has("window")) {
				String window = data.getString("window");
				LoginInfoUtil.checkUrlToPopwindow(window,
						context.getApplicationContext());
			}
			if (data.has("auth")) {
				String personal = data.getString("auth");
				LoginInfoUtil.checkPersonalName(personal,
						context.getApplicationContext());
			} else {
				PersonalUtil.setPersonalCode(context.getApplicationContext(),
						"");
				PersonalUtil.setPersonalUrl(context.getApplicationContext(), "");
				PersonalUtil
						.setPersonalDurl(context.getApplicationContext(), "");
				PersonalUtil.setPersonalPayCode(
						context.getApplicationContext(), "");
			}
			// The account record is built from the stored values, so the password saved here is
			// the zipped form, not the plain one.
			UserInfo user = new UserInfo();
			user.setUname(Util.getUsername(context));
			user.setUpwd(Util.getPassword(context));
			AccountTools.setAccountToFile(context, user);

			LogUtil.e("账号注册成功");
			LogUtil.d("请求防沉迷配置");
			RequestManager requestManager = new RequestManager(context);
			requestManager.userConfigRequest(Util.getToken(context),
					new RequestCallBack() {
						@Override
						public void onRequestSuccess(String result) {
							try {
								JSONObject object = new JSONObject(result);
								// A missing state counts as 0, so the anti-addiction module starts
								// only when state is 1 and data is non-empty; request errors are
								// ignored.
								int state = 0;
								if (object.has("state")) {
									state = object.getInt("state");
								}
								if (state == 1) {
									String data = "";
									if (object.has("data")) {
										data = object.getString("data");
									}
									if (!TextUtils.isEmpty(data)) {
										AntiManager.getInstance().startAnti(
												context, data);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onRequestError(String msg) {
						}
					});

			if (listener != null) {
				/** 登录返回结果集包含：用户id，用户账号，用户token，nurl，beta **/
				Bundle bundle = new Bundle();
				bundle.putString("userid", Util.getUserid(context));
				bundle.putString("username", Util.getUsername(context));
				bundle.putString("token", Util.getToken(context));
				bundle.putString("nurl", nurl);
				bundle.putString("beta", beta);
				listener.onSuccess(bundle);

				// isGoInGame is already true, so this dismissal does not trigger the cancellation
				// callback.
				dialog.dismiss();
			} else {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the flag before dismissing makes the dismiss listener save the credentials
			// and report failure 205, for example when data lacks "token".
			isGoInGame = false;
			dialog.dismiss();
		}
	}

	/**
	 * 延时保存账号信息截图
	 */
	private Handler popupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The file name is "37_" followed by the user name, e.g. "37_abc.png" for the user
				// abc.
				AppUtils.saveView(context, view, "37_" + uname + ".png");
				break;
			}
		}
	};
}
