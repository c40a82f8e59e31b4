/*
 * Shows the account and login dialog: a tab bar over a content frame whose pages ViewStrategy
 * swaps, plus QQ, WeChat and Weibo buttons for third-party login. onCreate inflates the layout by
 * resource name, wires the mask touch handling and the views, then builds the RequestManager that
 * the login buttons need, and trims the UI for special or reduced-function SDK builds. Each
 * third-party flow gets credentials from its SDK singleton and posts them through
 * otherLoginRequest. On success, handleLoginSuccess stores the returned session, reports it to the
 * SQResultListener and closes the dialog. The isOtherLogin flag, shared by all three flows,
 * refuses a second login while one is pending.
 */
package com.ralrotia.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrotia.core.IConfig;
import com.ralrotia.core.INewUrl;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.otherlogin.QQOtherLogin;
import com.ralrotia.otherlogin.WBOtherLogin;
import com.ralrotia.otherlogin.WXOtherLogin;
import com.ralrotia.otherlogin.otherLoginCallback;
import com.ralrotia.utils.AppUtils;
import com.ralrotia.utils.DensityUtil;
import com.ralrotia.utils.LoginInfoUtil;
import com.ralrotia.utils.PersonalUtil;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ViewController;
import com.ralrotia.widget.AbstractView;
import com.ralrotia.widget.ViewStrategy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {
	
	/**
	 * Tab ids passed to ViewStrategy and getAbstractView. Only GAME, SERVICE and ACCOUNT are
	 * registered as tabs; the Activities and Help buttons open web pages instead of switching
	 * tabs.
	 */
	public static final int TAB_GAME = 1;
	public static final int TAB_ACTIVITIES = 2;
	public static final int TAB_SERVICE = 3;
	public static final int TAB_ACCOUNT = 4;
	public static final int TAB_HELP = 5;
	
	/** 记录第三方登录方式 **/
	private String BySQ = "sq";
	/**
	 * Login type strings saved through Util.setLoginType. handleLoginSuccess compares the type
	 * with "weixin", so ByWX must keep that exact value.
	 */
	private String ByQQ = "qq";
	private String ByWX = "weixin";
	private String ByWB = "weibo";
	
	private Context context;
	private SQResultListener listener;
	private BelvaZoManager sqManager;

	private TextView sdkVersion;
	private RadioGroup topbar;
	private RadioButton hotGame;
	private RadioButton activities;
	private RadioButton service;
	private RadioButton account;
	private RadioButton help;
	private FrameLayout content;
	
	private ImageView qqLoginBt;
	private ImageView weiboLoginBt;
	private ImageView weixinLoginBt;
	private LinearLayout thirdLoginContainer;

	private RequestManager requestManager;

	private ViewStrategy mStrategy;
	
	/**
	 * True from the start of a third-party login until its callback path ends. The success, error
	 * and parse-failure branches each reset it, and the button listeners ignore clicks while it is
	 * set.
	 */
	private boolean isOtherLogin = false;
	private View parentLayout;
	private View contentLayout;


	public LoginDialog(Context context, SQResultListener listener, BelvaZoManager sqManager) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.sqManager = sqManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource ids are looked up by name at runtime, so the style, layout and view names used
		// here must exist in the app's package.
		getContext().setTheme(Util.getIdByName("Mdialog", "style", context.getPackageName(), context));
		setCanceledOnTouchOutside(false);
		setContentView(Util.getIdByName("sy37_kefu_account", "layout", context.getPackageName(), context));

		// Both methods call findViewById on the inflated layout, so they must run after
		// setContentView.
		initParent();
		init();
		// Created after init. The login flows only reach requestManager from button clicks, and
		// those arrive after onCreate returns.
		requestManager = new RequestManager(context);
		
		// In special or reduced-function builds the content area is fixed at 290dp high and
		// centred. The tab bar and third-party buttons are hidden, which leaves only the account
		// page that init already selected.
		if(Util.getIsSpecialSDK(context) || Util.getIsLessFunctionSDK(context)){
			//使用精简界面
			int height = DensityUtil.dip2px(context, 290);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentLayout.setLayoutParams(layoutParams);
			topbar.setVisibility(View.GONE);
			int simple_bg_id = Util.getIdByName("sy37_bg_kefu_dialog_simple", "drawable", context.getPackageName() , context);
			content.setBackgroundResource(simple_bg_id);
			//精简界面隐藏第三方登录
			thirdLoginContainer.setVisibility(View.GONE);
		}
	}
	
	/**初始化遮罩view**/
	private void initParent() {
		parentLayout = findViewById(Util.getIdByName("parentLayout", "id", context.getPackageName(), context));
		contentLayout = findViewById(Util.getIdByName("contentLayout", "id", context.getPackageName(), context));
		// A no-arg Handler binds to the current thread's looper, so the visibility change runs on
		// the thread that built the dialog.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(contentLayout.getVisibility() == View.GONE){
					contentLayout.setVisibility(View.VISIBLE);
					// Once the content is shown, the mask stops listening and later touches pass
					// straight through.
					parentLayout.setOnTouchListener(null);
				}
			}
			
		};
		// While the content is hidden, any touch on the mask queues a message that reveals it.
		// Returning false leaves the touch unconsumed.
		parentLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(contentLayout.getVisibility() == View.GONE){
					handler.sendEmptyMessage(0);
				}
				return false;
			}
		});
		// Queued at once, so if contentLayout starts out GONE it is revealed on a later loop pass
		// without waiting for a touch.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	private void init() {
		sdkVersion = (TextView) findViewById(Util.getIdByName("sdkVersion", "id", context.getPackageName(), context));
		sdkVersion.setText("v3.5.2");
		if(Util.getIsSpecialSDK(context)){
			sdkVersion.setVisibility(View.GONE);
		}

		topbar = (RadioGroup) findViewById(Util.getIdByName("bar", "id", context.getPackageName(), context));
		hotGame = (RadioButton) findViewById(Util.getIdByName("hotGame", "id", context.getPackageName(), context));
		activities = (RadioButton) findViewById(Util.getIdByName("activities", "id", context.getPackageName(), context));
		service = (RadioButton) findViewById(Util.getIdByName("service", "id", context.getPackageName(), context));
		account = (RadioButton) findViewById(Util.getIdByName("account", "id", context.getPackageName(), context));
		help = (RadioButton) findViewById(Util.getIdByName("help", "id", context.getPackageName(), context));
		content = (FrameLayout) findViewById(Util.getIdByName("content", "id", context.getPackageName(), context));

		qqLoginBt = (ImageView) findViewById(Util.getIdByName("sy37_qqloginbtn", "id", context.getPackageName(), context));
		weiboLoginBt = (ImageView) findViewById(Util.getIdByName("sy37_weibologinbtn", "id", context.getPackageName(), context));
		weixinLoginBt = (ImageView) findViewById(Util.getIdByName("sy37_weixinloginbtn", "id", context.getPackageName(), context));
		thirdLoginContainer = (LinearLayout) findViewById(Util.getIdByName("thirdLoginContainer", "id", context.getPackageName(), context));
		
		// Runs before the tab setup and only changes the visibility of the three buttons and their
		// container.
		showAutoOtherLoginView();

		// init viewStrategy and register its tabs
		mStrategy = new ViewStrategy(context, content);
		// Only these three ids are registered; the Activities and Help listeners never call
		// switchToTab.
		mStrategy.addTab(TAB_GAME);
		mStrategy.addTab(TAB_SERVICE);
		mStrategy.addTab(TAB_ACCOUNT);

		hotGame.setOnClickListener(new HotGameClickListener());
		activities.setOnClickListener(new ActivitiesClickListener());
		service.setOnClickListener(new ServiceClickListener());
		account.setOnClickListener(new AccountClickListener());
		help.setOnClickListener(new HelpClickListener());
		
		// The account page is the default. In reduced mode it is the only reachable page, because
		// the tab bar is hidden.
		switchToTab(TAB_ACCOUNT);

		qqLoginBt.setOnClickListener(new QqLoginClickListener());
		weixinLoginBt.setOnClickListener(new WeixinLoginClickListener());
		weiboLoginBt.setOnClickListener(new WeiboLoginClickListener());
	}

	/**
	 * Builds a page through getAbstractView and lets ViewStrategy show it. If the tab already has
	 * a view, null is passed instead of a new page.
	 */
	public void switchToTab(int tabno) {
		mStrategy.switchToTab(tabno, getAbstractView(tabno), false);
	}

	/**
	 * Returns null when ViewStrategy reports views already held for the tab, so a page is built
	 * only when the count is 0. The context must be an Activity, or the casts throw
	 * ClassCastException. Unknown ids fall back to a GameView.
	 */
	private AbstractView getAbstractView(int tabno) {
		int size = mStrategy.getTabViewCount(tabno);
		AbstractView view = null;
		if (size > 0) {
			return null;
		} else {
			switch (tabno) {
			case TAB_GAME:
				view = new GameView((Activity) context);
				break;
			case TAB_ACTIVITIES:
				view = new ActivitiesView((Activity) context);
				break;
			case TAB_SERVICE:
				view = new ServiceView((Activity) context);
				break;
			case TAB_ACCOUNT:
				// Only the account page receives the dialog, the listener and the manager.
				view = new AccountView((Activity) context, this, listener, sqManager);
				break;

			default:
				view = new GameView((Activity) context);
				break;
			}
		}
		return view;
	}

	/**
	 * Closes the dialog and reports code 205 to the listener. Overriding dispatchMessage makes
	 * this run for any message, whatever its what value.
	 */
	private Handler dismissHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			dismiss();
			if (listener != null) {
				listener.onFailture(205, "取消登录");
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is consumed, and the close is delayed 500ms through dismissHandler. Each press
			// queues its own message.
			dismissHandler.sendEmptyMessageDelayed(0, 500);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class HotGameClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switchToTab(TAB_GAME);
		}
		
	}
	class ActivitiesClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Clicking a RadioButton checks it, so this button is unchecked and the button of the
			// currently shown tab is checked again. That keeps the bar in step with the page while
			// the forum opens as a web page.
			activities.setChecked(false);
			int lastIndex = mStrategy.getCurrentTab();
			switch (lastIndex) {
			case TAB_GAME:
				hotGame.setChecked(true);
				break;
			case TAB_SERVICE:
				service.setChecked(true);
				break;
			case TAB_ACCOUNT:
				account.setChecked(true);
				break;
			}
			AppUtils.toSQWebUrl(getContext(), INewUrl.BBS, "论坛");
		}
	}
	
	class ServiceClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switchToTab(TAB_SERVICE);
		}
		
	}
	
	class AccountClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switchToTab(TAB_ACCOUNT);
		}
	}
	
	class HelpClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			activities.setChecked(false);
			int lastIndex = mStrategy.getCurrentTab();
			switch (lastIndex) {
			case TAB_GAME:
				hotGame.setChecked(true);
				break;
			case TAB_SERVICE:
				service.setChecked(true);
				break;
			case TAB_ACCOUNT:
				account.setChecked(true);
				break;
			}
			// A null or empty help URL skips the web page. The toast then appears only if no login
			// has succeeded; otherwise the click does nothing.
			if (!TextUtils.isEmpty(INewUrl.getPopHelpUrl(context))) {
				AppUtils.toSQWebUrl(getContext(), INewUrl.getPopHelpUrl(context), "帮助");
			} else if(!BelvaZo.isSQLoginSuccess){
				ViewController.showToast(context, "尚未登录，请在登录后享受更多私人订制服务");
			}
		}
		
	}
	// 根据配置显示或隐藏第三方登录按钮
		private void showAutoOtherLoginView() {
			// A flag of "0" hides its button, and all three at "0" hides the whole container. Any
			// other value, including null, leaves the button shown.
			if ("0".equals(IConfig.isShowWbBt)
					&& "0".equals(IConfig.isShowQqBt)
					&& "0".equals(IConfig.isShowWxBt)) {
				thirdLoginContainer.setVisibility(View.GONE);
			}else {
				if ("0".equals(IConfig.isShowWbBt)) {
					weiboLoginBt.setVisibility(View.GONE);
				}
				
				if ("0".equals(IConfig.isShowQqBt)) {
					qqLoginBt.setVisibility(View.GONE);
				}
			
				if ("0".equals(IConfig.isShowWxBt)) {
					weixinLoginBt.setVisibility(View.GONE);
				}
			}
		}

		class QqLoginClickListener implements View.OnClickListener {
			public void onClick(View v) {
				// Clicks made while a third-party login is pending are dropped.
				if (!isOtherLogin) {
					qqLogin();
				}
			}
		}

		class WeixinLoginClickListener implements View.OnClickListener {
			public void onClick(View v) {
				if (!isOtherLogin) {
					wxLogin();
				}
			}
		}

		class WeiboLoginClickListener implements View.OnClickListener {
			public void onClick(View v) {
				if (!isOtherLogin) {
					wbLogin();
				}
			}
		}

		private void qqLogin() {
			// Set before the SDK call, so a quick second click is refused.
			isOtherLogin = true;
			QQOtherLogin.getInstance().qqLogin(context, new otherLoginCallback() {

				public void onSuccess(Bundle bundle) {

					final HashMap<String, String> loginMap = new HashMap<String, String>();
					// The QQ result arrives as a JSON string under "code". A missing access_token
					// or openid raises JSONException, which ends the attempt without notifying the
					// listener.
					final String code = bundle.getString("code");
					try {
						JSONObject jsonObject = new JSONObject(code);
						final String qqAccessToken = jsonObject.getString("access_token");
						loginMap.put("openid", jsonObject.getString("openid"));
						loginMap.put("access_token", qqAccessToken);
						loginMap.put("appid", bundle.getString("appid"));
						// QQ supplies a ready token, so code and refresh_token go out empty. All
						// three flows send the same five keys.
						loginMap.put("code", "");
						loginMap.put("refresh_token", "");
						requestManager.otherLoginRequest("qq", loginMap, new RequestCallBack() {
							
							@Override
							public void onRequestSuccess(String content) {
								handleLoginSuccess(content, ByQQ);
								// Stored after handleLoginSuccess. QQ keeps only the access token
								// and writes an empty refresh token and open id.
								Util.setOauthAccessToken(context, qqAccessToken);
								Util.setOauthRefreshToken(context, "");
								Util.setOauthOpenID(context, "");
								isOtherLogin = false;
							}
							@Override
							public void onRequestError(String errorMsg) {
								// Request and SDK failures reach the listener as code 203, with
								// the message passed through.
								listener.onFailture(203, errorMsg);
								isOtherLogin = false;
							}
						}, true);
					} catch (JSONException e) {
						e.printStackTrace();
						isOtherLogin = false;
					}
				}

				public void onFailture(int code, String errMsg) {
					listener.onFailture(203, errMsg);
					isOtherLogin = false;
				}
			});
		}

		private void wxLogin() {
			isOtherLogin = true;
			WXOtherLogin.getInstance().WeChatLogin(new otherLoginCallback() {

				public void onSuccess(Bundle bundle) {

					final HashMap<String, String> loginMap = new HashMap<String, String>();
					// WeChat supplies only an authorization code, so openid, access_token and
					// refresh_token are sent empty and no OAuth values are stored here.
					loginMap.put("openid", "");
					loginMap.put("access_token", "");
					loginMap.put("appid", bundle.getString("appid"));
					loginMap.put("code", bundle.getString("code"));
					loginMap.put("refresh_token", "");
					requestManager.otherLoginRequest("weixin", loginMap, new RequestCallBack() {
						
						@Override
						public void onRequestSuccess(String content) {
							handleLoginSuccess(content, ByWX);
							isOtherLogin = false;
						}
						@Override
						public void onRequestError(String errorMsg) {
							listener.onFailture(203, errorMsg);
							isOtherLogin = false;
						}
					}, true);
				}

				public void onFailture(int code, String errMsg) {
					// Code 210 shows an install-prompt toast instead of notifying the listener.
					// Other failure codes become 203.
					if (code==210) {
						Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
					}else {
						listener.onFailture(203, errMsg);
					}
					isOtherLogin = false;
				}
			});
		}
		
		private void wbLogin() {
			isOtherLogin = true;
			WBOtherLogin.getInstance().weiBoLogin(new otherLoginCallback() {

				public void onSuccess(Bundle bundle) {
					// Weibo returns all three credentials directly. They are sent to the server
					// and, on success, stored after handleLoginSuccess.
					final String wbAccessToken = bundle.getString("access_token");
					final String wbRefreshToken = bundle.getString("refresh_token");
					final String wbUid = bundle.getString("openid");
					final HashMap<String, String> loginMap = new HashMap<String, String>();
					loginMap.put("openid", wbUid);
					loginMap.put("access_token", wbAccessToken);
					loginMap.put("appid", bundle.getString("appid"));
					loginMap.put("code", "");
					loginMap.put("refresh_token", wbRefreshToken);
					requestManager.otherLoginRequest("weibo", loginMap, new RequestCallBack() {
						@Override
						public void onRequestSuccess(String content) {
							handleLoginSuccess(content, ByWB);
							Util.setOauthAccessToken(context, wbAccessToken);
							Util.setOauthRefreshToken(context, wbRefreshToken);
							Util.setOauthOpenID(context, wbUid);
							isOtherLogin = false;
						}
						@Override
						public void onRequestError(String errorMsg) {
							listener.onFailture(203, errorMsg);
							isOtherLogin = false;
						}
					}, true);
				}

				public void onFailture(int code, String errMsg) {
					listener.onFailture(203, errMsg);
					isOtherLogin = false;
				}
			});
			
		}
		
		/**
		 * Parses the server reply. data.uid, token, bp, bm and nurl are required; a missing one
		 * throws JSONException, which is only printed, so the dialog stays open and the listener
		 * is not called. beta, red, window, auth and oauthinfo are optional. For example, a reply
		 * with no auth key clears the four personal fields to empty strings.
		 */
		private void handleLoginSuccess(String content, String logintype){
			try {
				JSONObject dataObj = new JSONObject(content);
				JSONObject obj = dataObj.getJSONObject("data");
				Util.setUserid(context, obj.getString("uid"));
				Util.setToken(context, obj.getString("token"));
				Util.setLoginType(context, logintype);
				Util.setUserBindPhone(context, obj.getString("bp"));
				Util.setUserBindEmail(context, obj.getString("bm"));
				String nurl = obj.getString("nurl");
				String beta = null;
				// isNull is true for a missing key as well as for JSON null. In both cases beta
				// stays null and the listener receives null.
				if (!obj.isNull("beta")) {
					beta = obj.getJSONObject("beta").toString();
				}
				if (obj.has("red")) {
					String red = obj.getString("red");
					LoginInfoUtil.checkTimeToPopwindow(red, context.getApplicationContext());
				}
				if (obj.has("window")) {
					String window = obj.getString("window");
					LoginInfoUtil.checkUrlToPopwindow(window, context.getApplicationContext());
				}
				if (obj.has("auth")) {
					String personal = obj.getString("auth");
					LoginInfoUtil.checkPersonalName(personal, context.getApplicationContext());
				}else {
					PersonalUtil.setPersonalCode(context.getApplicationContext(), "");
					PersonalUtil.setPersonalUrl(context.getApplicationContext(), "");
					PersonalUtil.setPersonalDurl(context.getApplicationContext(), "");
					PersonalUtil.setPersonalPayCode(context.getApplicationContext(), "");
				}
				if (obj.has("oauthinfo")) {
					String oauthinfo = obj.getString("oauthinfo");
					LoginInfoUtil.setOauthNickName(oauthinfo, context);
					// Compared with the logintype string, which matches ByWX for WeChat logins.
					if ("weixin".equals(logintype)) {
						LoginInfoUtil.setWeChatToken(oauthinfo, context);
					}
				}
				if (listener != null) {
					Bundle bundle = new Bundle();
					// userid and token are read back from Util, which returns the values stored
					// just above.
					bundle.putString("userid", Util.getUserid(context));
					bundle.putString("token", Util.getToken(context));
					bundle.putString("nurl", nurl);
					bundle.putString("beta", beta);
					listener.onSuccess(bundle);
					// The listener is told first, then the floating entry is shown and the dialog
					// closes. With no listener, the dialog just closes.
					sqManager.loginSuccessFloat(context);
					dismiss();
				}else {
					dismiss();
				}

			} catch (org.json.JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		};

}
