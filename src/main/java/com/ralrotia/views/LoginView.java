package com.ralrotia.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrotia.bean.UserInfo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.LoginInfoUtil;
import com.ralrotia.utils.PersonalUtil;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ViewController;
import com.ralrotia.utils.ZipString;
import com.ralrotia.widget.AbstractView;

import org.json.JSONObject;

/**
 * 账号页的登录界面：账号密码登录和一键注册。
 */
public class LoginView extends AbstractView {
	/**
	 * Static, so other views can refill the fields. Each new LoginView replaces them, so they
	 * point at the latest form.
	 */
	public static EditText loginName;
	public static EditText loginPW;

	private LoginDialog dialog;
	private SQResultListener listener;
	private BelvaZoManager manager;

	public LoginView(Activity activity, LoginDialog dialog, SQResultListener listener, BelvaZoManager manager) {
		super(activity);
		this.dialog = dialog;
		this.listener = listener;
		this.manager = manager;
	}

	@Override
	protected View getParent() {
		return inflate(Util.getIdByName("sy37_view_login", "layout", getActivity().getPackageName(), getActivity()));
	}

	@Override
	protected void onFinishInflate() {
		Activity activity = getActivity();
		loginName = (EditText) findViewById(Util.getIdByName("loginName", "id", activity.getPackageName(), activity));
		loginPW = (EditText) findViewById(Util.getIdByName("loginPW", "id", activity.getPackageName(), activity));
		Button loginBtn = (Button) findViewById(Util.getIdByName("loginBtn", "id", activity.getPackageName(), activity));
		Button registerBtn = (Button) findViewById(Util.getIdByName("registerBtn", "id", activity.getPackageName(), activity));

		String name = Util.getUsername(activity);
		// The password is saved encoded. One that cannot be decoded reads as "".
		String pw = ZipString.zipString2Json(Util.getPassword(activity));
		// The fields are prefilled only when both the name and the password are saved.
		if (!"".equals(name) && !"".equals(pw)) {
			loginName.setText(name);
			loginPW.setText(pw);
		}

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(loginName.getText().toString(), loginPW.getText().toString());
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * 账号密码登录，成功后保存登录信息（同自动登录），回调游戏并关闭登录框
	 */
	private void login(String logName, final String logPw) {
		final Activity activity = getActivity();
		if ("".equals(logName) || "".equals(logPw)) {
			ViewController.showToast(activity, "请输入正确的帐号和密码。");
			return;
		}
		new RequestManager(activity).loginRequest(logName, logPw, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					if (jsonObj.getInt("state") == 1) {/*登录成功*/
						JSONObject data = jsonObj.getJSONObject("data");
						// These keys are required. A missing one throws into the catch below, and
						// values already set before it stay saved.
						Util.setUserid(activity, data.getString("uid"));
						Util.setUsername(activity, data.getString("uname"));
						Util.setToken(activity, data.getString("token"));
						// The password as typed, not one from the response, is encoded and saved.
						Util.setPassword(activity, ZipString.json2ZipString(logPw));
						Util.setUserBindPhone(activity, data.getString("bp"));
						Util.setUserBindEmail(activity, data.getString("bm"));
						if (data.has("red")) {
							LoginInfoUtil.checkTimeToPopwindow(data.getString("red"), activity);
						}
						if (data.has("window")) {
							LoginInfoUtil.checkUrlToPopwindow(data.getString("window"), activity);
						}
						// Without auth, the earlier personal values are cleared so they do not
						// carry over to this account.
						if (data.has("auth")) {
							LoginInfoUtil.checkPersonalName(data.getString("auth"), activity);
						} else {
							PersonalUtil.setPersonalCode(activity, "");
							PersonalUtil.setPersonalUrl(activity, "");
							PersonalUtil.setPersonalDurl(activity, "");
							PersonalUtil.setPersonalPayCode(activity, "");
						}
						String nurl = data.getString("nurl");
						String beta = null;
						// isNull is true for both a missing key and a JSON null, and then beta
						// stays null.
						if (!data.isNull("beta")) {
							beta = data.getJSONObject("beta").toString();
						}
						UserInfo user = new UserInfo();
						// Read back from prefs, so the account file gets the server's uname and
						// the encoded password.
						user.setUname(Util.getUsername(activity));
						user.setUpwd(Util.getPassword(activity));
						// Must follow the setters above, because it reads the values they saved.
						AccountTools.setAccountToFile(activity, user);
						Util.setLoginType(activity, "sq");

						Bundle bundle = new Bundle();
						bundle.putString("nurl", nurl);
						bundle.putString("beta", beta);
						// The game is answered before the dialog closes.
						manager.loginSuccess(listener, bundle);
						dialog.dismiss();
					} else {
						ViewController.showToast(activity, jsonObj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewController.showToast(activity, "登录异常，请重新登录");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				ViewController.showToast(activity, errorMsg);
			}
		}, true);
	}

	/**
	 * 一键注册，成功后关闭登录框，显示注册成功对话框（新账号和密码）
	 */
	private void register() {
		final Activity activity = getActivity();
		new RequestManager(activity).autoRegRequest(new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					if (jsonObj.getInt("state") == 1) {
						JSONObject data = jsonObj.getJSONObject("data");
						// The login dialog closes first. The success dialog then carries the login
						// on.
						dialog.dismiss();
						RegSuccessDialog regDialog = new RegSuccessDialog(activity, data.getString("uname"),
								data.getString("pwd")).builder();
						// 进入游戏后和密码登录一样经 loginSuccess 回答，再显示悬浮框
						regDialog.LoginControl(new SQResultListener() {
							@Override
							public void onSuccess(Bundle bundle) {
								manager.loginSuccess(listener, bundle);
							}

							@Override
							public void onFailture(int code, String msg) {
								listener.onFailture(code, msg);
							}
						}, content);
						regDialog.show();
					} else {
						ViewController.showToast(activity, jsonObj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ViewController.showToast(activity, "注册失败，请重试");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				ViewController.showToast(activity, errorMsg);
			}
		}, true);
	}
}
