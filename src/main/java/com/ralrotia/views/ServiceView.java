/*
 * Shows a customer-service screen. On inflation it requests service info and lists it under a
 * header with news, strategy and gift entries; from there the user opens a full section list or an
 * article in an embedded WebView. Three areas share one layout: the service list (listView), the
 * section list (sourceLayout with sourcelistView and sourceLine) and the article area
 * (webviewLayout). Every handler moves between them only by changing visibility, and
 * loadFromSource records which list the back button restores. News and strategy lists fetch
 * further pages as the user scrolls, through the shared page counter and loading flag, while the
 * gift list loads once and opens a detail dialog or asks for a gift card. Responses reach
 * RequestManager callbacks, and a response counts as a success only when its state field is 1.
 */
package com.ralrotia.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrotia.bean.GiftBean;
import com.ralrotia.bean.GiftList;
import com.ralrotia.bean.NewsBean;
import com.ralrotia.bean.NewsList;
import com.ralrotia.bean.ServiceBean;
import com.ralrotia.bean.ServiceData;
import com.ralrotia.bean.ServiceList;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.utils.AsyncImageLoader;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ViewController;
import com.ralrotia.widget.AbstractView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * Most view fields stay null until onFinishInflate assigns them, and every click handler and
 * getData assume they are all set.
 */
public class ServiceView extends AbstractView {
	/**
	 * These values are only used as switch keys in getData; the gap at 2 has no meaning.
	 */
	private static final int NEWS = 0;
	private static final int STRATEGY = 1;
	private static final int GIFT = 3;
	/**
	 * Dialog mode for showGiftInfoDialog that shows the gift description and hides the copy
	 * button; it shares the value 0 with NEWS only by chance, since the two are compared in
	 * different places.
	 */
	private static final int GIFT_GET_INFO = 0;

	private int type = NEWS;

	/**
	 * One-based page number shared by whichever section list is open: header clicks reset it to 1,
	 * each load-more adds 1, and a failed load-more takes 1 back.
	 */
	private int page = 1;

	private TextView titleText;
	private Button back;

	/**
	 * Dialog mode that shows the received card code and the copy button.
	 */
	private static final int GIFT_GET_CODE_SUCCESS = 1;

	/**
	 * Works together with loadingView and reload: a load shows netload and loadingView, and a
	 * failure keeps netload while reload takes loadingView's place.
	 */
	public ViewGroup netload;

	private ViewGroup loadingView;

	/**
	 * Tapping it reruns only the service request, even when the failed load was a section list.
	 */
	private ViewGroup reload;

	public WebView webView;

	/**
	 * Rows of listView from the last successful service load; the item click handler indexes it
	 * after subtracting the header.
	 */
	public List<ServiceBean> list;
	/**
	 * Rows of sourcelistView for news or strategy, whichever was loaded last; a first page
	 * replaces it and load-more appends to it.
	 */
	public List<NewsBean> newsList;
	/**
	 * Set only by a successful gift load; the gift click handler checks it for null because a row
	 * tap can come before any response.
	 */
	public List<GiftBean> giftList;

	public TextView webviewTitle;

	public TextView webviewTime;

	public ListView listView;

	// 资讯、攻略、礼包列表页外层
	private View sourceLayout;
	// 资讯、攻略、礼包内容分隔线
	private View sourceLine;
	// 资讯、攻略、礼包列表
	private ListView sourcelistView;
	private Button sourceBack;

	public View webviewLayout;

	private RequestManager requestManager = new RequestManager(getActivity());

	private AsyncImageLoader imageLoader;

	private GiftAdapter adapter;

	private ListItemAdapter listAdapter;

	/**
	 * Set before each load-more request so that repeated onScroll callbacks near the end do not
	 * send duplicate page requests. Also set while a list's first page is on its way, so that no
	 * further page is asked for before it. Cleared when a page brings rows or a request fails.
	 */
	private boolean loading;

	/**
	 * True when the open article came from sourcelistView, false when it came from listView or a
	 * header title; the back button reads it to pick which list to show again.
	 */
	private boolean loadFromSource = false;

	private static final String TEL = "tel:";
	private static final String QQ = "qq:";
	private static final String MAILTO = "mailto:";

	/**
	 * Set by the first empty news or strategy response and never cleared in this class, so only
	 * that first empty response takes the early branch in getNewsOrStrategyData.
	 */
	private boolean hasalert;
	private static final int MAIL_TYPE = 1;
	private static final int MOBILEQQ_TYPE = 2;
	private static final int WEIXIN_TYPE = 3;
	@SuppressWarnings("unused")
	private static final int QQWEIBO_TYPE = 4;
	@SuppressWarnings("unused")
	private static final int SINAWEIBO_TYPE = 5;
	@SuppressWarnings("unused")
	private static final int RENREN_TYPE = 6;
	@SuppressWarnings("unused")
	private static final int QQZONE_TYPE = 7;

	private static final String WEICHAT = "weichat:";
	private static final int SMS_TYPE = 0;

	/**
	 * Makes sure the header is added to listView only once, even when getServiceData runs again
	 * after a reload.
	 */
	private boolean isAddHead = false;
	DateFormat format;

	public ServiceView(Activity activity) {
		super(activity);
		imageLoader = new AsyncImageLoader(activity);
		format = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	protected View getParent() {
		// The layout is addressed by its resource name and package, not through a generated
		// constant.
		return this.inflate(Util.getIdByName("sy37_view_service", "layout", getActivity().getPackageName(),
				getActivity()));
	}

	@Override
	public void onViewIn() {
		super.onViewIn();
	}

	/**
	 * Looks up the views, wires the navigation and starts the service request: listView rows and
	 * header titles open the WebView, header icons open sourceLayout, and back and sourceBack
	 * return to a list.
	 */
	@Override
	protected void onFinishInflate() {
		// Recreated here because this runs after field initialisation. getServiceData still guards
		// against null in case it runs earlier.
		requestManager = new RequestManager(getActivity());
		titleText = (TextView) this.findViewById(Util.getIdByName("titleText", "id", getActivity().getPackageName(),
				getActivity()));

		back = (Button) this.findViewById(Util.getIdByName("back", "id", getActivity().getPackageName(), getActivity()));
		netload = (ViewGroup) this.findViewById(Util.getIdByName("netload", "id", getActivity().getPackageName(),
				getActivity()));

		loadingView = (ViewGroup) this.findViewById(Util.getIdByName("loading", "id", getActivity().getPackageName(),
				getActivity()));
		reload = (ViewGroup) this.findViewById(Util.getIdByName("reload", "id", getActivity().getPackageName(),
				getActivity()));

		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getServiceData();
			}

		});

		// Clears the title and replaces the page with empty content, so the previous article is
		// not left in the WebView, then shows the list that opened it again.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webviewTitle.setText(" ");
				webView.loadData("", "text/html", "gbk");
				webviewLayout.setVisibility(View.GONE);
				if (loadFromSource) {
					sourceLayout.setVisibility(View.VISIBLE);
					sourcelistView.setVisibility(View.VISIBLE);
					sourceLine.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
				}

			}
		});

		listView = (ListView) this.findViewById(Util.getIdByName("listView", "id", getActivity().getPackageName(),
				getActivity()));

		// This runs before the source and WebView views are looked up. That works only because
		// getServiceData touches just netload, loadingView, reload and listView, which are already
		// assigned.
		getServiceData();

		// 资讯、攻略、礼包列表页外层
		sourceLayout = findViewById(Util.getIdByName("sourceLayout", "id", getActivity().getPackageName(),
				getActivity()));
		// 资讯、攻略、礼包列表
		sourcelistView = (ListView) this.findViewById(Util.getIdByName("sourcelistView", "id", getActivity()
				.getPackageName(), getActivity()));
		// 资讯、攻略、礼包内容分隔线
		sourceLine = findViewById(Util.getIdByName("sourceLine", "id", getActivity().getPackageName(), getActivity()));
		sourceBack = (Button) findViewById(Util.getIdByName("sourceBack", "id", getActivity().getPackageName(),
				getActivity()));

		webviewLayout = findViewById(Util.getIdByName("webviewLayout", "id", getActivity().getPackageName(),
				getActivity()));

		webviewTitle = (TextView) findViewById(Util.getIdByName("webviewTitle", "id", getActivity().getPackageName(),
				getActivity()));
		webviewTime = (TextView) findViewById(Util.getIdByName("webviewTime", "id", getActivity().getPackageName(),
				getActivity()));
		webView = (WebView) findViewById(Util.getIdByName("webView", "id", getActivity().getPackageName(),
				getActivity()));

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setFocusable(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops and clears the failed page, then shows an error page held in a string
				// resource as HTML, under a network-error title.
				view.stopLoading();
				view.clearView();
				webviewTitle.setText("网络异常");
				webView.loadData(
						getActivity().getResources().getString(
								Util.getIdByName("kefu_webview_404", "string", getActivity().getPackageName(),
										getActivity())), "text/html; charset=UTF-8", null);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means the WebView never navigates on its own. Links
				// other than tel:, qq: and mailto: are loaded into the same view, so they stay
				// inside this screen. For "qq:12345" the substring after the three-character
				// prefix is "12345".
				if (url.startsWith(TEL)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					getActivity().startActivity(intent);
				} else if (url.startsWith(QQ)) {
					String qq = url.substring(QQ.length());
					shareTo(MOBILEQQ_TYPE, qq);
				} else if (url.startsWith(MAILTO)) {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getActivity().startActivity(it);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			// The first switch picks the toast text and the second copies the content and turns
			// the intent into ACTION_SENDTO with the imto URI. For any other type the intent stays
			// a bare ACTION_SEND. A start failure, such as no activity handling the intent, is
			// caught and shown as a toast.
			private void shareTo(int type, String content) {

				Intent intent = new Intent(Intent.ACTION_SEND);
				String toastContent = "";

				switch (type) {
				case MOBILEQQ_TYPE:
					toastContent = "已复制QQ号码到剪贴版";
					break;
				case WEIXIN_TYPE:
					toastContent = "已复制微信号码到剪贴版";
					break;
				default:
					break;
				}
				switch (type) {

				case MOBILEQQ_TYPE: {
					Util.copyString2System(getActivity(), content, toastContent);
					// 分享到手机QQ
					intent.setAction(Intent.ACTION_SENDTO);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("imto://qq"));
					break;
				}
				case WEIXIN_TYPE: {
					Util.copyString2System(getActivity(), content, toastContent);
					intent.setAction(Intent.ACTION_SENDTO);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("imto://qq"));
					break;
				}
				default:
					break;
				}
				try {
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "请安装移动QQ", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// LOAD_NO_CACHE makes every page load come from the network, and clearCache(false) clears
		// the in-memory cache but keeps disk files.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.clearCache(false);
		// Writes a private WebView field by reflection on each focus gain; where the field does
		// not exist or cannot be written, the exception is ignored and nothing changes.
		webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					try {
						// reset the WebView's internal default scale
						Field defaultScale = WebView.class.getDeclaredField("mDefaultScale");
						defaultScale.setAccessible(true);
						defaultScale.setFloat(webView, 1.0F);
					} catch (Exception ignored) {
					}

				}
			}

		});

		// The header is added as not selectable, so taps on it do not reach this listener. Row
		// positions still count it, so with one header a tap at position 3 reads list.get(2).
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServiceBean bean = list.get(position - listView.getHeaderViewsCount());
				loadFromSource = false;
				listView.setVisibility(View.GONE);
				webviewLayout.setVisibility(View.VISIBLE);
				webviewTime.setText(bean.getTime());
				webviewTitle.setText(bean.getName());
				webView.loadUrl(bean.getUrl());
			}
		});

		// Returns to the service list only by visibility; any section request still in flight
		// keeps running and updates sourcelistView when it finishes.
		sourceBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
				sourcelistView.setVisibility(View.GONE);
				sourceLine.setVisibility(View.GONE);
				sourceLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sets the title, starts the first-page request, then installs sourcelistView's click and
	 * scroll listeners for that section; each call replaces the listeners of the section shown
	 * before. GIFT installs its own listeners inside getGiftData.
	 */
	private void getData(int type) {
		switch (type) {
		case NEWS:
			titleText.setText("新闻");
			getNewsOrStrategyData(true, "xw");
			sourcelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// No header is ever added to sourcelistView, so the position indexes newsList
					// directly.
					NewsBean bean = newsList.get(position);
					loadFromSource = true;
					sourceLine.setVisibility(View.GONE);
					sourcelistView.setVisibility(View.GONE);
					sourceLayout.setVisibility(View.GONE);
					webviewLayout.setVisibility(View.VISIBLE);
					webviewTime.setText(bean.getTime());
					webviewTitle.setText(bean.getName());
					webView.loadUrl(bean.getUrl());
				}
			});
			sourcelistView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// onScroll also fires while the list has no data rows, so paging waits until
					// at least one real row exists.
					if (totalItemCount - sourcelistView.getHeaderViewsCount() - sourcelistView.getFooterViewsCount() > 0) {
						// Triggers within two rows of the end. With 10 items, first 2 and 7
						// visible, 2 + 7 + 2 = 11 > 10 requests the next page; with first 1 the
						// sum is 10, which is not greater, so nothing is requested.
						if (firstVisibleItem + visibleItemCount + 2 > totalItemCount) {
							if (loading) {
								return;
							}

							// The flag is set and the page advanced before the request, so scroll
							// callbacks that arrive while it is pending return early.
							loading = true;
							page++;
							getNewsOrStrategyData(false, "xw");
						}
					}
				}
			});
			break;
		case STRATEGY:
			titleText.setText("攻略");
			getNewsOrStrategyData(true, "gl");

			sourcelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					NewsBean bean = newsList.get(position);
					loadFromSource = true;
					sourceLine.setVisibility(View.GONE);
					sourcelistView.setVisibility(View.GONE);
					sourceLayout.setVisibility(View.GONE);
					webviewLayout.setVisibility(View.VISIBLE);
					webviewTime.setText(bean.getTime());
					webviewTitle.setText(bean.getName());
					webView.loadUrl(bean.getUrl());
				}
			});
			sourcelistView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (totalItemCount - sourcelistView.getHeaderViewsCount() - sourcelistView.getFooterViewsCount() > 0) {
						// Same two-row threshold as the news listener, but with the strategy key.
						if (firstVisibleItem + visibleItemCount + 2 > totalItemCount) {
							if (loading) {
								return;
							}

							loading = true;
							page++;
							getNewsOrStrategyData(false, "gl");
						}
					}
				}
			});
			break;
		case GIFT:
			titleText.setText("礼包");
			getGiftData();
			break;

		default:
			break;
		}
	}

	// 获取新闻、攻略数据
	private void getNewsOrStrategyData(final boolean first, String key) {
		// Setting loading here keeps the scroll listener from asking for page 2 before page 1 has
		// arrived.
		if (first) {
			loading = true;
			netload.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			reload.setVisibility(View.GONE);
			sourcelistView.setVisibility(View.GONE);
			sourceLine.setVisibility(View.GONE);
		}

		requestManager.getListOfArtsRequest(key, page, 10, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					// data is parsed before state is checked, so a response with no data field
					// throws and goes to the catch, even when its state is 1.
					JSONObject obj = new JSONObject(content);
					int state = obj.getInt("state");

					String data = obj.getString("data");
					Gson gson = new Gson();
					NewsList news = gson.fromJson(data, NewsList.class);
					// Only state 1 counts as success. Any other state is handled as a failed
					// request.
					if (state == 1) {
						// When this branch is taken, sourcelistView stays hidden and newsList
						// keeps its old content. On a load-more it leaves loading true, which
						// stops further paging.
						if (!hasalert && (news.getList() == null || news.getList().size() == 0)) {
							hasalert = true;
							// An empty section still takes its spinner away.
							if (first) {
								netload.setVisibility(View.GONE);
							}
						} else {
							// A first page replaces newsList and builds a new adapter on it,
							// dropping rows from an earlier section.
							if (first) {
								loading = false;
								newsList = news.getList();
								listAdapter = new ListItemAdapter(getActivity(), newsList);
								sourcelistView.setAdapter(listAdapter);
								netload.setVisibility(View.GONE);
								sourcelistView.setVisibility(View.VISIBLE);
								sourceLine.setVisibility(View.VISIBLE);
							} else {
								// The adapter was built on this same list object, so appending to
								// it and notifying is enough to show the new rows.
								newsList.addAll(news.getList());
								listAdapter.notifyDataSetChanged();
								// A page that brings no rows ends the paging.
								loading = news.getList().isEmpty();
							}

						}
					} else {
						// A state other than 1 goes through the error path: loading is reset, and
						// on a load-more page is taken back by one.
						onRequestError(obj.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error on a load-more changes nothing here: loading stays true and
					// page keeps its advanced value.
					if (first) {
						netload.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						reload.setVisibility(View.VISIBLE);
						sourcelistView.setVisibility(View.GONE);
						sourceLine.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onRequestError(String errorMsg) {
				loading = false;
				// A failed load-more keeps the list shown; the next scroll asks for the same page.
				if (first) {
					netload.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
					sourcelistView.setVisibility(View.GONE);
					sourceLine.setVisibility(View.GONE);
				} else {
					// Example: a failed request for page 3 sets page back to 2, so the next
					// threshold hit increments to 3 again.
					page--;
				}
			}
		}, false);
	}

	// 获取礼包数据
	private void getGiftData() {
		// Always treated as a first load: the spinner covers the list, and one request fetches the
		// current page, which is 1 after a header click.
		netload.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		reload.setVisibility(View.GONE);
		sourcelistView.setVisibility(View.GONE);
		sourceLine.setVisibility(View.GONE);
		// The gift list has no paging: no scroll listener of news or strategy stays installed.
		sourcelistView.setOnScrollListener(null);
		sourcelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (giftList != null) {
					GiftBean gift = giftList.get(position);
					showGiftInfoDialog("", gift, GIFT_GET_INFO);
				}
			}
		});

		// A successful response replaces giftList and the adapter even when the list is empty;
		// unlike news, there is no separate empty branch.
		requestManager.getListOfGiftsRequest(page, 10, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {

				try {
					JSONObject obj = new JSONObject(content);
					int state = obj.getInt("state");
					Gson gson = new Gson();
					GiftList gifts = gson.fromJson(obj.getString("data"), GiftList.class);
					if (state == 1) {
						giftList = gifts.getList();
						adapter = new GiftAdapter(getActivity(), giftList);
						sourcelistView.setAdapter(adapter);
						netload.setVisibility(View.GONE);
						sourcelistView.setVisibility(View.VISIBLE);
						sourceLine.setVisibility(View.VISIBLE);
					} else {
						onRequestError(obj.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					netload.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
					sourcelistView.setVisibility(View.GONE);
					sourceLine.setVisibility(View.GONE);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				netload.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				sourcelistView.setVisibility(View.GONE);
				sourceLine.setVisibility(View.GONE);
			}
		}, false);
	}

	// 获取客服信息
	private void getServiceData() {
		// The service list is hidden behind the spinner until the response arrives, including on a
		// retry from reload.
		netload.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		reload.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		if (requestManager == null) {
			requestManager = new RequestManager(getActivity());
		}
		requestManager.getServiceInfoRequest(new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {

				try {
					Gson gson = new Gson();
					// The whole response is mapped by Gson straight into ServiceList, not through
					// JSONObject as in the section loads.
					ServiceList serviceList = gson.fromJson(content, ServiceList.class);
					// Anything other than state 1, like a parse failure, shows the reload view.
					if (serviceList.getState() == 1) {
						View view = getActivity().getLayoutInflater().inflate(
								Util.getIdByName("sy37_adapter_service_down", "layout", getActivity().getPackageName(),
										getActivity()), null);
						// The header is set up before the rows; if any of its three entries is
						// missing, it hides itself but is still added below.
						initHeadView(view, serviceList.getData());
						list = serviceList.getData().getQt();
						ServiceAdapter adapter = new ServiceAdapter(getActivity(), list);
						listView.removeHeaderView(view);
						// On later loads the newly inflated header is set up but not added, so the
						// header already in the list stays in place.
						if (!isAddHead) {
							isAddHead = true;
							// The header is added before setAdapter, because on older Android
							// releases addHeaderView after setAdapter throws.
							listView.addHeaderView(view, null, false);
						}
						// Rows are drawn with no divider between them.
						listView.setDividerHeight(0);
						listView.setAdapter(adapter);
						netload.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						onRequestError(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					netload.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onRequestError(String errorMsg) {
				netload.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}, false);
	}

	/**
	 * All three header entries must be present; if data or any entry is null, the whole header
	 * view is hidden and no click handler is installed. Icons open the full section list with page
	 * reset to 1, titles open that entry's article directly, and the gift area opens the gift
	 * list.
	 */
	private void initHeadView(View view, final ServiceData data) {
		if (data == null || data.getXw() == null || data.getGl() == null || data.getLb() == null) {
			view.setVisibility(View.GONE);
			return;
		}

		final ServiceBean news = data.getXw();
		final ServiceBean strategy = data.getGl();
		final GiftBean gift = data.getLb();

		View newsIcon = view
				.findViewById(Util.getIdByName("newIcon", "id", getActivity().getPackageName(), getActivity()));
		newsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				listView.setVisibility(View.GONE);
				webviewLayout.setVisibility(View.GONE);
				sourceLayout.setVisibility(View.VISIBLE);
				getData(NEWS);
			}
		});

		TextView newsTitle = (TextView) view.findViewById(Util.getIdByName("newsTitle", "id",
				getActivity().getPackageName(), getActivity()));
		newsTitle.setText(news.getName());
		newsTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty name means there is no article to open, so a toast is shown and
				// the view does not change.
				if (news.getName() != null && !"".equals(news.getName())) {
					loadFromSource = false;
					listView.setVisibility(View.GONE);
					webviewLayout.setVisibility(View.VISIBLE);
					webviewTime.setText(news.getTime());
					webviewTitle.setText(news.getName());
					webView.loadUrl(news.getUrl());
				} else {
					ViewController.showToast(getActivity(), "暂无新闻");
				}
			}
		});

		View strategyIcon = view.findViewById(Util.getIdByName("strategyIcon", "id", getActivity().getPackageName(),
						getActivity()));
		strategyIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				listView.setVisibility(View.GONE);
				webviewLayout.setVisibility(View.GONE);
				sourceLayout.setVisibility(View.VISIBLE);
				getData(STRATEGY);
			}
		});

		TextView strategyTitle = (TextView) view.findViewById(Util.getIdByName("strategyTitle", "id", getActivity()
				.getPackageName(), getActivity()));
		strategyTitle.setText(strategy.getName());

		strategyTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (strategy.getName() != null && !"".equals(strategy.getName())) {
					loadFromSource = false;
					listView.setVisibility(View.GONE);
					webviewLayout.setVisibility(View.VISIBLE);
					webviewTime.setText(strategy.getTime());
					webviewTitle.setText(strategy.getName());
					webView.loadUrl(strategy.getUrl());
				} else {
					ViewController.showToast(getActivity(), "暂无攻略");
				}
			}
		});

		View giftLayout = view.findViewById(Util.getIdByName("giftLayout", "id", getActivity().getPackageName(),
				getActivity()));

		TextView giftTitle = (TextView) view
				.findViewById(Util.getIdByName("giftTitle", "id", getActivity().getPackageName(), getActivity()));
		giftTitle.setText(gift.getName());
		giftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gift entry is judged by its resid, not by its name, before the gift list is
				// opened.
				if (gift.getResid() != null && !"".equals(gift.getResid())) {
					page = 1;
					listView.setVisibility(View.GONE);
					webviewLayout.setVisibility(View.GONE);
					sourceLayout.setVisibility(View.VISIBLE);
					getData(GIFT);
				} else {
					ViewController.showToast(getActivity(), "暂无礼包");
				}
			}
		});
	}

	/**
	 * The type chooses the body text: GIFT_GET_CODE_SUCCESS shows the card and the copy button,
	 * and GIFT_GET_INFO shows the description. Any other value leaves both as inflated. A null
	 * bean shows nothing.
	 */
	private void showGiftInfoDialog(final String card, final GiftBean bean, int type) {
		if (bean == null) {
			return;
		}

		View view = getActivity().getLayoutInflater().inflate(
				Util.getIdByName("sy37_kefu_gift_detail", "layout", getActivity().getPackageName(), getActivity()),
				null);
		TextView title = (TextView) view.findViewById(Util.getIdByName("title", "id", getActivity().getPackageName(),
				getActivity()));
		ImageView icon = (ImageView) view
				.findViewById(Util.getIdByName("icon", "id", getActivity().getPackageName(), getActivity()));
		ImageView close = (ImageView) view
				.findViewById(Util.getIdByName("close", "id", getActivity().getPackageName(), getActivity()));
		TextView content = (TextView) view.findViewById(Util.getIdByName("content", "id", getActivity()
				.getPackageName(), getActivity()));
		Button button = (Button) view.findViewById(Util.getIdByName("button", "id", getActivity().getPackageName(),
				getActivity()));

		title.setText(bean.getName());

		if (type == GIFT_GET_CODE_SUCCESS) {
			content.setText("恭喜你领取成功，礼包码:\n   " + card + "   \n礼包记录可以在“账号管理”-->“我的礼包”中查看");
			button.setVisibility(View.VISIBLE);
		} else if (type == GIFT_GET_INFO) {
			content.setText(bean.getDesc());
			button.setVisibility(View.GONE);
		}

		// When loadDrawable returns a bitmap it is shown at once as the image; otherwise the
		// callback later sets the loaded bitmap as the view's background.
		final Bitmap bitmap = imageLoader.loadDrawable(bean.getIcon(), icon, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
				BitmapDrawable bd = new BitmapDrawable(imageDrawable);
				imageView.setBackgroundDrawable(bd);
			}
		});

		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		}

		final Dialog alertDialog = new Dialog(getActivity(), Util.getIdByName("kefu_dialog", "style", getActivity()
				.getPackageName(), getActivity()));
		alertDialog.setContentView(view);
		alertDialog.show();
		// Close recycles only a bitmap returned directly by loadDrawable, not one delivered later
		// through the callback.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				alertDialog.dismiss();
			}
		});

		// The button is visible only in code mode, so card is the received code when it is tapped.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.copyString2System(getActivity(), card, "卡号已成功复制到剪切板");

				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Gift rows show the name, a time, a stock bar and a button that asks for a gift card after a
	 * login check.
	 */
	class GiftAdapter extends ArrayAdapter<GiftBean> {
		Activity activity;

		class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView time;
			public ProgressBar progress;
			public Button getGift;
		}

		public GiftAdapter(Activity activity, List<GiftBean> gifts) {
			super(activity, 0, gifts);
			this.activity = activity;
		}

		@Override
		public GiftBean getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(
						Util.getIdByName("sy37_adapter_gift", "layout", activity.getPackageName(), activity), null);

				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) rowView.findViewById(Util.getIdByName("icon", "id",
						activity.getPackageName(), activity));
				viewHolder.title = (TextView) rowView.findViewById(Util.getIdByName("title", "id",
						activity.getPackageName(), activity));
				viewHolder.time = (TextView) rowView.findViewById(Util.getIdByName("time", "id",
						activity.getPackageName(), activity));
				viewHolder.progress = (ProgressBar) rowView.findViewById(Util.getIdByName("progress", "id",
						activity.getPackageName(), activity));
				viewHolder.getGift = (Button) rowView.findViewById(Util.getIdByName("getGift", "id",
						activity.getPackageName(), activity));
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			final GiftBean gift = getItem(position);
			viewHolder.title.setText(gift.getName());
			viewHolder.time.setText(gift.getGt());
			// Example: stock 37 of cnt 200 gives 3700 / 200 = 18 in integer division. A cnt of 0
			// keeps 100, a full bar, and a negative stock is clamped to 0.
			final int stock = gift.getStock();
			int total = gift.getCnt();
			long percent = 100;
			if (total != 0) {
				percent = (stock * 100) / total;
			}
			viewHolder.progress.setProgress((int) (percent < 0 ? 0 : percent));
			// An out-of-stock gift gets a disabled button; the click handler checks stock again as
			// well.
			if (stock <= 0) {
				viewHolder.getGift.setEnabled(false);
			} else {
				viewHolder.getGift.setEnabled(true);
			}
			// The listener is replaced on every bind, so a recycled row always acts on its current
			// position and gift.
			viewHolder.getGift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty token counts as not logged in, and the user is asked to log
					// in instead of a request being sent.
					if (Util.getToken(getActivity()) != null && !"".equals(Util.getToken(getActivity()))) {
						if (stock <= 0) {
							ViewController.showToast(getActivity(), "您来迟了，礼包已被一抢而空");
						}

						// true shows a waiting dialog while the card is fetched; the list loads
						// pass false.
						requestManager.getGiftCardRequest(getItem(position).getResid(), new RequestCallBack() {
							@Override
							public void onRequestSuccess(String content) {
								try {
									JSONObject json = new JSONObject(content);
									String data = json.getString("data");
									// state is compared as the string "1" here, while the list
									// loads read it with getInt.
									if (json.getString("state").equals("1")) {
										JSONObject dataobj = new JSONObject(data);
										String card = dataobj.getString("card");
										showGiftInfoDialog(card, gift, GIFT_GET_CODE_SUCCESS);
									} else {
										ViewController.showToast(getActivity(), json.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestError(String errorMsg) {
								ViewController.showToast(getActivity(), errorMsg);
							}
						}, true);
					} else {
						ViewController.showToast(getActivity(), "请先登录");
					}
				}
			});
			// Same image handling as in showGiftInfoDialog: a returned bitmap is set at once,
			// otherwise the callback sets a background later.
			final Bitmap bitmap = imageLoader.loadDrawable(gift.getIcon(), viewHolder.icon,
					new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
					BitmapDrawable bd = new BitmapDrawable(imageDrawable);
					imageView.setBackgroundDrawable(bd);
				}
			});
			if (bitmap != null) {
				viewHolder.icon.setImageBitmap(bitmap);
			} else {
				// A recycled row drops its last item's icon, which would cover the one loaded.
				viewHolder.icon.setImageDrawable(null);
			}

			return rowView;
		}
	}

	/**
	 * News and strategy rows show title, summary and time; getView reads newsList directly, which
	 * is the list this adapter was built on.
	 */
	class ListItemAdapter extends ArrayAdapter<NewsBean> {
		Activity activity;

		class ViewHolder {
			public TextView title;
			public TextView desc;
			public TextView time;
		}

		public ListItemAdapter(Activity activity, List<NewsBean> list) {
			super(activity, 0, list);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(
						Util.getIdByName("sy37_adapter_activities", "layout", activity.getPackageName(), activity),
						null);
				viewHolder = new ViewHolder();

				viewHolder.title = (TextView) rowView.findViewById(Util.getIdByName("title", "id",
						activity.getPackageName(), activity));
				viewHolder.desc = (TextView) rowView.findViewById(Util.getIdByName("desc", "id",
						activity.getPackageName(), activity));
				viewHolder.time = (TextView) rowView.findViewById(Util.getIdByName("time", "id",
						activity.getPackageName(), activity));

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			NewsBean bean = newsList.get(position);
			viewHolder.title.setText(bean.getName());
			viewHolder.desc.setText(bean.getSummary());
			viewHolder.time.setText(bean.getTime());

			return rowView;
		}
	}

	/**
	 * Service rows show one title each; the text size is set on every bind, so a recycled row
	 * always gets it.
	 */
	class ServiceAdapter extends ArrayAdapter<ServiceBean> {
		Activity activity;

		class ViewHolder {
			public TextView title;
		}

		public ServiceAdapter(Activity activity, List<ServiceBean> services) {
			super(activity, 0, services);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(
						Util.getIdByName("sy37_adapter_service", "layout", activity.getPackageName(), activity), null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) rowView.findViewById(Util.getIdByName("title", "id",
						activity.getPackageName(), activity));

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			ServiceBean bean = getItem(position);
			viewHolder.title.setTextSize(16);
			viewHolder.title.setText(bean.getName());
			return rowView;
		}
	}
}
