package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralrotia.core.INewUrl;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.data.SqRequestCallBack;
import com.ralrotia.data.SqSdkHttpUtil;
import com.ralrotia.utils.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付页面：WebView 打开支付地址，页面的"返回游戏"链接（INewUrl.PAY + "/result"）带回支付结果
 */
public class PayWebDialog extends Dialog {

	/**
	 * Set only by the constructor; used for resource lookups and for the result request.
	 */
	private Context context;
	private String url;
	private SQResultListener listener;
	private WebView webView;
	/**
	 * Null until waitShow() is called, so every use checks it first.
	 */
	private PayWaitDialog waitDialog;
	/** 监听只回答一次 */
	private boolean answered = false;

	public PayWebDialog(Context context, int theme, String url, SQResultListener listener) {
		super(context, theme);
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getIdByName("sy37_pay_web_dialog", "layout", context.getPackageName(), context));
		Button close = (Button) findViewById(Util.getIdByName("pay_close", "id", context.getPackageName(), context));
		webView = (WebView) findViewById(Util.getIdByName("pay_webview", "id", context.getPackageName(), context));

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (waitDialog != null && waitDialog.isShowing()) {
					// newProgress runs 0 to 100, so the level runs 0 to 10000; 45 gives 4500.
					waitDialog.setLevel(newProgress * 100);
					// Either this or onPageFinished may close the wait dialog first; the isShowing
					// checks keep the second call from doing anything.
					if (newProgress == 100) {
						waitDialog.dismiss();
					}
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The result link is never loaded in the WebView. Returning true stops the load,
				// and the order is queried instead.
				if (url.startsWith(INewUrl.PAY + "/result")) {
					queryResult(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
			}
		});
		// Loaded only after both clients are set, so the first redirect already reaches
		// shouldOverrideUrlLoading.
		webView.loadUrl(url);
	}

	/**
	 * 页面加载完成前显示等待框
	 */
	public void waitShow() {
		waitDialog = new PayWaitDialog(context);
		waitDialog.show();
	}

	/**
	 * 向支付结果地址询问订单状态，state 为 1 时支付成功
	 */
	private void queryResult(String resultUrl) {
		SqSdkHttpUtil.post(context, resultUrl, new HashMap<String, String>(), new SqRequestCallBack() {
			@Override
			public void onRequestSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String msg = json.optString("msg");
					// A missing or non-numeric state throws and is reported as 206, the same as
					// any state other than 1.
					if (json.getInt("state") == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("msg", msg);
						answerSuccess(bundle);
					} else {
						answerFailture(206, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					answerFailture(206, "支付结果异常");
				}
			}

			@Override
			public void onRequestError(String error) {
				answerFailture(206, error);
			}
		});
	}

	private void answerSuccess(Bundle bundle) {
		if (!answered && listener != null) {
			listener.onSuccess(bundle);
		}
		// This must be set before dismiss(), or dismiss() would add a 205 cancel after the real
		// answer.
		answered = true;
		dismiss();
	}

	private void answerFailture(int code, String msg) {
		if (!answered && listener != null) {
			listener.onFailture(code, msg);
		}
		answered = true;
		dismiss();
	}

	/**
	 * 玩家关闭页面（关闭按钮、返回键）时回答取消支付
	 */
	@Override
	public void dismiss() {
		// Every close passes through here. It reports a cancel only when nothing has answered yet.
		if (!answered) {
			answered = true;
			if (listener != null) {
				listener.onFailture(205, "取消支付");
			}
		}
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		super.dismiss();
	}
}
