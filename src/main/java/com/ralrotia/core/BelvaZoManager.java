/*
 * Runs the SDK's login, payment and floating-window flows around one Context kept in static
 * fields. login either replays saved credentials or a saved third-party token behind a full-screen
 * status popup, or falls back to the login dialog. Both background logins store the returned user
 * data and keep the popup up for at least popDismissThreshold ms. They then report through
 * loginSuccess, which adds userid, username and token and may start the floating-window service.
 * Payment encodes order fields and stored user data into a URL opened in a web dialog, while
 * static flags track which dialogs are showing.
 */
package com.ralrotia.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotia.bean.SQConfig;
import com.ralrotia.bean.UserInfo;
import com.ralrotia.floatView.FloatWindowManager;
import com.ralrotia.floatView.FloatWindowService;
import com.ralrotia.floatView.FloatWindowUtil;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.LoginInfoUtil;
import com.ralrotia.utils.PersonalUtil;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ViewController;
import com.ralrotia.utils.ZipString;
import com.ralrotia.views.LoginDialog;
import com.ralrotia.views.PayWebDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class BelvaZoManager implements IError {
	
	public static boolean isInitSuccess = false;
	private SQConfig config = null;
	
	/**
	 * Shared by every method here and replaced by the constructor and setCurrentContext; login
	 * casts it to Activity to anchor the popup, so it must be an Activity when login shows the
	 * popup.
	 */
	public static Context sqContext;
	public static SQResultListener payListener;/*支付接口监听对象*/
	public static boolean isShowLogin = false;/*是否显示登录接口中*/
	public static boolean isShowPay = false;/*是否显示支付接口中*/
	/**
	 * When true, login skips auto-login even with saved credentials; the login dialog's dismiss
	 * listener resets it.
	 */
	public static boolean isFromFloat = false;/*是否从悬浮窗登录*/
	/**
	 * Set on every outPay call from the saved pay code, true only when that code is "1".
	 */
	public static boolean isFromCutPay = false;/*是否从通用页面跳转支付页面*/
	public static boolean sqFloatStatus = true;/*是否显示37悬浮窗，true显示，false不显示（用户设置控制）*/
	public static boolean sqDialogStatus = true;/*用户中心是否显示，true显示，false不显示（用户设置控制）*/
	public static boolean isShowCustomerServicePopWindow = false;
	public static boolean isShowCustomerPhoneView = false;
	public static SQResultListener switchAccountListener;//切换帐号接口监听对象
	public static SQResultListener back2GameLoginListener;//返回游戏登陆接口监听对象
	public static SQScreenshotListener mScreenshotListener;
	
	private LoginDialog dialog;
	private long popShowTime;
	/**
	 * Minimum time in milliseconds the auto-login popup stays visible before success is reported.
	 */
	private long popDismissThreshold = 3000;
	/**
	 * Set when the user taps the change-account button, so a pending delayed success from the
	 * running background login skips its callback.
	 */
	private boolean isChangeAccount = false;
	private PopupWindow changeAccountPop;
	private TextView accountTextView;
	private TextView loginStateTextView;
	private SQResultListener popLoginCallback;/*自动登录框切换帐号后的登录监听，每次登录时更新*/
	
	/**
	 * Stores the context and app key before building SQConfig with initCallback; config is always
	 * null at this point, so every instance builds its own SQConfig.
	 */
	public BelvaZoManager(Context context, String appkey, SQResultListener initCallback) {
		sqContext = context;
		Util.setAppKey(sqContext, appkey);
		
		if (config==null) {
			config = new SQConfig(sqContext, initCallback);
		}
	}
	
	/**
	 * These setters write static fields, so the last value set on any instance applies to all.
	 */
	public void setSwitchAccountListener(SQResultListener switchAccountListener) {
		this.switchAccountListener = switchAccountListener;
	}

	public void setBackToGameLoginListener(SQResultListener listener) {
		back2GameLoginListener = listener;
	}
	
	public void setScreenshotListener(SQScreenshotListener listener) {
		mScreenshotListener = listener;
	}

	/**
	 * 当调用初始化代码和调用登陆代码时候的Context不一致时，调用该方法重设当前Context
	 * @param context
	 */
	public void setCurrentContext(Context context) {
		sqContext = context;
	}

	/**
	 * 切换帐号
	 */
	public void changeAccount(final SQResultListener listener) {

		//是否跳过切换帐号时的登录
		if (Util.isSkipSQChangeAccountLogin(sqContext)) {
			// Skipping reports success with an empty bundle; no userid, username or token is
			// added.
			listener.onSuccess(new Bundle());
		} else {
			// Forces the account/password login type, so later login calls show the login dialog
			// rather than a third-party popup.
			Util.setLoginType(sqContext, "sq");
			showSQLoginView(listener);
		}
	}
	
	/**
	 * Builds a new LoginDialog on each call and shows it; the dismiss listener clears isShowLogin
	 * and isFromFloat so the next login may auto-login again.
	 */
	public void showSQLoginView(final SQResultListener listener) {
		dialog = new LoginDialog(sqContext, listener, this);
		if (!dialog.isShowing()) {
			dialog.show();
			isShowLogin = true;
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isFromFloat = false;
				isShowLogin = false;
			}
		});
	}
	
	/**
	 * 登录接口
	 */
	@SuppressWarnings("deprecation")
	public void login(final SQResultListener loginCallback) {
		
		// A missing callback or app key ends the call; failure 204 is sent only when there is a
		// callback to receive it.
		if (loginCallback == null || Util.getAppKey(sqContext) == null) {
			if (loginCallback != null) {
				loginCallback.onFailture(204, "必要参数不能为空");
			}
			return;
		}
		
		// 检查是否有网络访问权限
		int hasPermission = sqContext.checkCallingOrSelfPermission(
				Manifest.permission.INTERNET);
		// Without INTERNET permission only a toast is shown and loginCallback is never called.
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			ViewController.showToast(sqContext, "请添加网络访问权限");
			return;
		}
		
		// The change-account button's listener is created once and reads this field, so it must be
		// refreshed on each call to use the latest callback.
		popLoginCallback = loginCallback;
		// The popup and its views are inflated once and reused; later calls only update its texts.
		if (changeAccountPop == null) {
			LayoutInflater inflater = (LayoutInflater) sqContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen by the special-SDK flag, and all ids are resolved by name at
			// runtime.
			int layoutId = Util.getIsSpecialSDK(sqContext) ? Util.getIdByName("sy37_account_change_simple", "layout", sqContext)
					: Util.getIdByName("sy37_account_change", "layout", sqContext);
			View changeAccountPopView = inflater.inflate(layoutId, null);
			changeAccountPop = new PopupWindow(changeAccountPopView,
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

			Button changeAccountBtn = (Button) changeAccountPopView.findViewById(Util.getIdByName("btn_changeAccount", "id", sqContext));
			accountTextView = (TextView) changeAccountPopView.findViewById(Util.getIdByName("text_account", "id", sqContext));
			loginStateTextView = (TextView) changeAccountPopView.findViewById(Util.getIdByName("textView2", "id", sqContext));

			changeAccountBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the flag before dismissing makes the pending delayed success skip
					// its callback, so only the dialog reports this login.
					isChangeAccount = true;
					changeAccountPop.dismiss();
					showSQLoginView(popLoginCallback);
				}
			});
			changeAccountPop.setContentView(changeAccountPopView);
			changeAccountPop.setOutsideTouchable(false);
		}
		
		// The display name prefers the saved alias and falls back to the saved username.
		String name = TextUtils.isEmpty(Util.getAccountAlias(sqContext)) ? Util.getUsername(sqContext) : Util.getAccountAlias(sqContext);
		// The stored password is converted back from its zipped form before being sent; autoLogin
		// stores it zipped again on success.
		String pw = ZipString.zipString2Json(Util.getPassword(sqContext));

		// Auto-login needs a saved name and password, must not come from the floating window, and
		// is off for the special SDK; otherwise the saved login type decides the path.
		if (!"".equals(name) && !"".equals(pw) && !isFromFloat && !Util.getIsSpecialSDK(sqContext)) {// 自动登陆过程
			// While the popup is already showing, a second login starts no new request.
			if (changeAccountPop != null && !changeAccountPop.isShowing()) {
				accountTextView.setText(name);
				loginStateTextView.setText("正在登录中...");
				autoLogin(name, pw, loginCallback);
				isChangeAccount = false;
				changeAccountPop.showAtLocation(getRootView((Activity)sqContext), Gravity.CENTER, 0, 0);
				popShowTime = System.currentTimeMillis();
			}
		} else {
			if ("sq".equals(Util.getLoginType(sqContext))) {
				showSQLoginView(loginCallback);
			} else {// 三方登录
				if (changeAccountPop != null && !changeAccountPop.isShowing()) {
					accountTextView.setText(Util.getOauthNickName(sqContext));
					// Any other login type keeps whatever status text an earlier call set.
					if ("qq".equals(Util.getLoginType(sqContext))) {
						loginStateTextView.setText("QQ帐号登录中...");
					} else if ("weixin".equals(Util.getLoginType(sqContext))) {
						loginStateTextView.setText("微信帐号登录中...");
					} else if ("weibo".equals(Util.getLoginType(sqContext))) {
						loginStateTextView.setText("微博帐号登录中...");
					}
					oauthLogin(loginCallback);
					isChangeAccount = false;
					changeAccountPop.showAtLocation(getRootView((Activity) sqContext), Gravity.CENTER, 0, 0);
					popShowTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * 自动登录相应的方法
	 */
	private void autoLogin(String logName, final String logPw, final SQResultListener listener) {
		if ("".equals(logName) || "".equals(logPw)) {/*数据为空*/
			ViewController.showToast(sqContext, "请输入正确的帐号和密码。");
		} else {
			RequestManager requestManager = new RequestManager(sqContext);
			requestManager.loginRequest(logName, logPw, new RequestCallBack() {

				// Kept on the callback object so the delayed runnable can read it; it stays null
				// when the reply's beta is null or absent.
				private String beta = null;

				@Override
				public void onRequestSuccess(String content) {
					try {
						JSONObject jsonObj = new JSONObject(content);
						// State 1 means success; any other state passes msg to autoLoginError,
						// which falls back to the login dialog.
						if (jsonObj.getInt("state") == 1) {/*登录成功*/
							// getString throws if uid, uname, token, bp, bm or nurl is missing,
							// and the catch turns that into the generic auto-login error; red,
							// window, auth and beta are optional.
							JSONObject data = jsonObj.getJSONObject("data");
							Util.setUserid(sqContext, data.getString("uid"));
							Util.setUsername(sqContext, data.getString("uname"));
							Util.setToken(sqContext, data.getString("token"));
							Util.setPassword(sqContext, ZipString.json2ZipString(logPw));
							Util.setUserBindPhone(sqContext, data.getString("bp"));
							Util.setUserBindEmail(sqContext, data.getString("bm"));
                            LogUtil.e("自动登录");
							if (data.has("red")) {
								String red = data.getString("red");
								LoginInfoUtil.checkTimeToPopwindow(red, sqContext);
							}

							if (data.has("window")) {
								String window = data.getString("window");
								LoginInfoUtil.checkUrlToPopwindow(window, sqContext);
							}

							if (data.has("auth")) {
								String personal = data.getString("auth");
								LoginInfoUtil.checkPersonalName(personal, sqContext);
							} else {
								// Without auth, all four personal values are cleared so data from
								// an earlier login is not kept.
								PersonalUtil.setPersonalCode(sqContext, "");
								PersonalUtil.setPersonalUrl(sqContext, "");
								PersonalUtil.setPersonalDurl(sqContext, "");
								PersonalUtil.setPersonalPayCode(sqContext, "");
							}

							final String nurl = data.getString("nurl");
							if (!data.isNull("beta")) {
								beta = data.getJSONObject("beta").toString();
							}

							// The saved account entry uses the values just written, so the
							// password is stored in its zipped form.
							UserInfo user = new UserInfo();
							user.setUname(Util.getUsername(sqContext));
							user.setUpwd(Util.getPassword(sqContext));
							AccountTools.setAccountToFile(sqContext, user);

							// Success is reported only while the popup is still up; if it was
							// already dismissed, this reply reports nothing.
							if (changeAccountPop != null && changeAccountPop.isShowing()) {
								// Delay is the threshold minus the time already shown, floored at
								// 0: shown 1200 ms ago gives 1800 ms, shown 4000 ms ago gives 0.
								long specTime = System.currentTimeMillis() - popShowTime;
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										changeAccountPop.dismiss();
										// Checked after the delay because the change-account
										// button may be tapped while waiting.
										if (!isChangeAccount) {
											Bundle bundle = new Bundle();
											bundle.putString("nurl", nurl);
											bundle.putString("beta", beta);
											loginSuccess(listener, bundle);
										}
									}
								}, Math.max(0, popDismissThreshold - specTime));
							}
						} else {
							String errorMsg = jsonObj.getString("msg");
							autoLoginError(errorMsg, listener);
						}

					} catch (Exception e) {
						e.printStackTrace();
						autoLoginError("自动登录异常，请重新登录", listener);
					}
				}

				@Override
				public void onRequestError(String errorMsg) {
					autoLoginError(errorMsg, listener);
				}

			}, false);
		}
	}

	/**
	 * 三方登录接口
	 */
	private void oauthLogin(final SQResultListener listener) {
		// Handles the reply like autoLogin, except that username and password are neither written
		// nor saved to the account file, and oauthinfo updates the nickname.
		RequestManager requestManager = new RequestManager(sqContext);
		HashMap<String, String> loginMap = new HashMap<>();
		loginMap.put("openid", Util.getOauthOpenID(sqContext));
		loginMap.put("access_token", Util.getOauthAccessToken(sqContext));
		// appid and code are always sent empty; the saved openid, access token and refresh token
		// identify the user.
		loginMap.put("appid", "");
		loginMap.put("code", "");
		loginMap.put("refresh_token", Util.getOauthRefreshToken(sqContext));

		// The saved login type selects the third-party endpoint.
		requestManager.otherLoginRequest(Util.getLoginType(sqContext), loginMap, new RequestCallBack() {
			private String beta = null;

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					if (jsonObj.getInt("state") == 1) {/*登录成功*/
						JSONObject data = jsonObj.getJSONObject("data");
						Util.setUserid(sqContext, data.getString("uid"));
						Util.setToken(sqContext, data.getString("token"));
						Util.setUserBindPhone(sqContext, data.getString("bp"));
						Util.setUserBindEmail(sqContext, data.getString("bm"));
						LogUtil.e("自动登录");
						if (data.has("red")) {
							String red = data.getString("red");
							LoginInfoUtil.checkTimeToPopwindow(red, sqContext);
						}

						if (data.has("window")) {
							String window = data.getString("window");
							LoginInfoUtil.checkUrlToPopwindow(window, sqContext);
						}

						if (data.has("auth")) {
							String personal = data.getString("auth");
							LoginInfoUtil.checkPersonalName(personal, sqContext);
						} else {
							PersonalUtil.setPersonalCode(sqContext, "");
							PersonalUtil.setPersonalUrl(sqContext, "");
							PersonalUtil.setPersonalDurl(sqContext, "");
							PersonalUtil.setPersonalPayCode(sqContext, "");
						}

						if (data.has("oauthinfo")) {
							String oauthinfo = data.getString("oauthinfo");
							LoginInfoUtil.setOauthNickName(oauthinfo, sqContext);
						}

						final String nurl = data.getString("nurl");
						if (!data.isNull("beta")) {
							beta = data.getJSONObject("beta").toString();
						}

						if (changeAccountPop != null && changeAccountPop.isShowing()) {
							long specTime = System.currentTimeMillis() - popShowTime;
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									changeAccountPop.dismiss();
									if (!isChangeAccount) {
										Bundle bundle = new Bundle();
										bundle.putString("nurl", nurl);
										bundle.putString("beta", beta);
										loginSuccess(listener, bundle);
									}
								}
							}, Math.max(0, popDismissThreshold - specTime));
						}
					} else {
						String errorMsg = jsonObj.getString("msg");
						autoLoginError(errorMsg, listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
					autoLoginError("自动登录异常，请重新登录", listener);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				autoLoginError(errorMsg, listener);
			}
		}, false);
	}

	/**
	 * Shared by every failed background login: hides the popup, shows the message and reopens the
	 * login dialog with the same listener.
	 */
	private void autoLoginError(String errorMsg, SQResultListener listener) {
		if (changeAccountPop != null && changeAccountPop.isShowing()) {
			changeAccountPop.dismiss();
		}
		ViewController.showToast(sqContext, errorMsg);
		showSQLoginView(listener);
	}

	/**
	 * Returns the first child of the activity's content frame as the popup anchor, so the activity
	 * must already have its content view set.
	 */
	private static View getRootView(Activity context)
	{
		return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * 登录成功
	 */
	public void loginSuccess(SQResultListener listener, Bundle bundle) {
		// An empty stored token yields failure 201; otherwise userid, username and token are added
		// to whatever the caller put in the bundle. A null listener or bundle reports nothing and
		// starts no floating window.
		String userid = Util.getUserid(sqContext);
		String username = Util.getUsername(sqContext);
		String token = Util.getToken(sqContext);
		if (token.equals("")) {
			if (listener != null) {
				listener.onFailture(201, "No User Logined");
			}
		} else {
			if (listener != null && bundle != null) {
				bundle.putString("userid", userid);
				bundle.putString("username", username);
				bundle.putString("token", token);
				listener.onSuccess(bundle);
				loginSuccessFloat(sqContext);
			}
		}
	}

	/**
	 * 游戏注销方法
	 */
	public void logout() {
		// Removes the floating view, then stops its service; exceptions are printed and not
		// rethrown.
		try {
			FloatWindowManager mFloatWindowManager = new FloatWindowManager(sqContext);
			mFloatWindowManager.removeFloatView(sqContext);
			hideFloat(sqContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调起支付接口、打开支付页面
	 */
	public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dext, String drid,
					String drname, int drlevel, float dmoney, int dradio, String moid, SQResultListener payListener) {
		// Passing type 0 makes outPay use the saved pay URL, and ig is always 1 on this path.
		this.payListener = payListener;
		outPay(context, doid, dpt, dcn, dsid, dext, drid, drname, drlevel, dmoney, dradio, moid, 1, 0, payListener);
	}

	public void outPay(Context context, String doid, String dpt, String dcn, String dsid, String dext, String drid,
			String drname, int drlevel, float dmoney, int dradio, String moid, int ig, final int type, final SQResultListener payListener) {

		// Checks run in order, empty server id (204) then empty token (201); each returns early
		// only when a listener is given.
		if (payListener != null && "".equals(dsid)) {
			payListener.onFailture(204, "区服ID不能为空");
			return;
		}

		Util.setChangeId(context, "");
		String payUrl = Util.getNewPayUrl(context);
		// Type 1 uses the fixed INewUrl.PAY address instead of the saved one.
		if (type == 1) {
			payUrl = INewUrl.PAY;
		}
		LogUtil.d("payUrl: " + payUrl);
		String token = Util.getToken(context);
		if ("".equals(token) && payListener != null) {
			payListener.onFailture(201, "尚未登录，请登录");
			return;
		}

		// 是否从通用页面跳转支付页面
		String code = Util.getCodeOfPay(context);
		isFromCutPay = "1".equals(code);

		Bundle params = new Bundle();
		// Common pay params go in first; the puts below add or overwrite keys.
		params = RequestManager.addCommonParamsOfPay(context, params, Util.getUserid(context), moid);
		params.putString("doid", doid);
		params.putString("token", token);
		params.putString("dpt", dpt);
		params.putString("dcn", dcn);
		params.putString("dsid", dsid + "");
		params.putString("dext", dext);
		params.putString("drname", drname);
		params.putString("drid", drid);
		params.putString("drlevel", drlevel + "");
		params.putString("dmoney", dmoney + "");
		params.putString("dradio", dradio+"");
		params.putString("uid", Util.getUserid(context));
		params.putString("uname", Util.getUsername(context));
		params.putString("moid", moid);
		params.putString("ig", ig + "");
		params.putString("os", "" + 1);

		// code 是从通用支付页面过来的支付
		params.putString("code", "" + code);
		params.putString("sversion", "3.5.2");
		params.putString("version", Util.getVersionName(context));
		// haswx is 1 when that package is installed, else 0.
		int haswx = Util.checkAppInstalled(context, "com.tencent.mm") ? 1 : 0;
		params.putString("haswx", haswx + "");
		params.putString("pway", Util.getPayWay(context));
		// Joins with & when the base URL already has a query, else with ?; "base?x=1" becomes
		// "base?x=1&doid=…".
		String paymentUrl = payUrl + (payUrl.contains("?") ? "&" : "?") + Util.encodeUrl(params);
		// 不记录带令牌的完整参数
		LogUtil.e("code:"+code+"\n"+"paymentUrl:" + payUrl);
		// 检查是否有网络访问权限
		int hasPermission = context.checkCallingOrSelfPermission(
				Manifest.permission.INTERNET);
		// Permission is checked only after the URL is built; without it a toast is shown and
		// payListener is not called.
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			ViewController.showToast(context, "请添加网络访问权限");
			return;
		}
		int resourceID = Util.getIdByName(
				"ContentOverlay", "style", context.getPackageName(), context);
		PayWebDialog dialog = new PayWebDialog(context, resourceID, paymentUrl, payListener);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the flag on dismiss keeps isShowPay true only while a pay dialog is
				// open.
				isShowPay = false;
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
			isShowPay = true;
			dialog.waitShow();
		}
	}


	/**
	 * 登录成功后悬浮框操作
	 * @param context
	 */
	public void loginSuccessFloat(Context context) {
		// The floating window starts after login only when BelvaZo's auto-show flag is set.
		if (BelvaZo.isAutoShowFloatAfterLogin) {
			showFloat(context);
		}
	}
	/**
	 * 显示悬浮框
	 * @param context
	 */
	public void showFloat(Context context) {
		// The special SDK starts the service with view type 2 only when
		// isShowCustomerServicePopWindow is set; otherwise type 1 starts only if isShowFloat finds
		// an enabled item. When neither applies, nothing is started or stopped.
		if (Util.getIsSpecialSDK(context)) {
			// 显示专用37客服sdk的功能
			if (isShowCustomerServicePopWindow) {
				Intent intent = new Intent(context,
						FloatWindowService.class);
				intent.putExtra("float_view_type", 2);
				context.startService(intent);
			}
		} else {
			if (isShowFloat(context)) {
				Intent intent = new Intent(context,
				FloatWindowService.class);
				intent.putExtra("float_view_type", 1);
				context.startService(intent);
			}
		}
	}

	/**
	 * 根据各个开关控制是否显示悬浮框
	 */
	private boolean isShowFloat(Context context) {

		// True when any of the seven saved switches is on; with all of them off, no floating
		// window is shown.
		boolean isShowUser = FloatWindowUtil.getIsPopUser(context);
		boolean isShowCard = FloatWindowUtil.getIsPopCard(context);
		boolean isShowBbs = FloatWindowUtil.getIsPopBbs(context);
		boolean isShowGl = FloatWindowUtil.getIsPopGl(context);
		boolean isShowHelp = FloatWindowUtil.getIsPopHelp(context); // 是否显示客服
		boolean isShowChange = FloatWindowUtil
				.getIsChangeAccont(context); // 是否显示切换帐号
		boolean screenShot = FloatWindowUtil
				.getScreenShot(context); // 是否显示截图
		LogUtil.i(" isShowUser: " + isShowUser + " isShowCard: "
				+ isShowCard + " isShowBbs: " + isShowBbs
				+ " isShowGl: " + isShowGl + " isShowHelp: " + isShowHelp + " isShowChange: " + isShowChange + " screenShot: " + screenShot);
		if (isShowUser || isShowCard || isShowBbs || isShowGl || isShowHelp
				||isShowChange  || screenShot) {
			return true;
		}
		return false;
	}
	/**
	 * 隐藏悬浮框
	 * @param context
	 */
	public void hideFloat(Context context) {
		Intent intent = new Intent(context, FloatWindowService.class);
		context.stopService(intent);
	}
}
