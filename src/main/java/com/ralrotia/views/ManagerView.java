/*
 * Builds an account-management panel from one inflated layout that holds a menu and four
 * sub-screens: gift list, wallet, profile edit and password change. Moving between screens only
 * toggles visibility between managerLayout and one sub-layout. The menu row for each screen first
 * checks the stored token, and the screen's back button restores the menu. Requests go through a
 * RequestManager, and each success callback parses JSON in which "state" equal to 1 means success;
 * otherwise the server's "msg" is shown. The gift list loads 10 items per page, with page,
 * hasMore, loading and hasalert shared between the scroll listener and getMyGiftData.
 */
package com.ralrotia.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrotia.bean.MyGiftBean;
import com.ralrotia.bean.MyGiftList;
import com.ralrotia.bean.UserInfo;
import com.ralrotia.core.IConfig;
import com.ralrotia.core.INewUrl;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.AppUtils;
import com.ralrotia.utils.AsyncImageLoader;
import com.ralrotia.utils.AsyncImageLoader.ImageCallback;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ViewController;
import com.ralrotia.utils.ViewMaker;
import com.ralrotia.utils.ZipString;
import com.ralrotia.widget.AbstractView;
import com.ralrotia.widget.ViewpageListView;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds references to the views of every sub-screen plus the gift paging state; views are looked
 * up in onFinishInflate, not in the constructor, so none of these fields is usable before
 * inflation finishes.
 */
public class ManagerView extends AbstractView {
	private Button backToGame;
	private Button modifyBack;
	private View managerLayout;
	private TextView userName;
	private ImageView avatar;
	private View giftLine;
	private View walletLine;
	private View modifyPersonLine;
	private View pwLine;
	
	private View listViewLayout ;
	private TextView listViewTitle ;
	private Button listViewBack ;
	private ViewpageListView listView;
	private View modifyPWLayout ;
	private Button modifyPWback ;
	private EditText oldPW ;
	private EditText newPW ;
	private EditText newPWConfirm ;
	private Button modifySub ;
	private ViewGroup loadingView;
	private ViewGroup reload;
	
	private View walletView ;
	private Button walletBack ;
	private TextView money;
	private TextView walletTips;
	private TextView point ;
	private Button walletSub ;
	private Button walletGift ;
	
	private View modifyLayout ;
	private EditText newNick ;
	private CheckedTextView isMan ;
	private CheckedTextView isWoman;
	private CheckedTextView isSecret;
	private EditText newBirthday ;
	private EditText newMobile ;
	
	private Button modifyPersonSub ;
	
	private Context context;
	private AsyncImageLoader imageLoader;
	
	private RequestManager requestManager;
	
	/**
	 * Guards against overlapping next-page requests: the scroll listener sets it before
	 * requesting, and both request callbacks clear it.
	 */
	private boolean loading;
	/**
	 * Set once an empty gift response has been handled, so a later empty response takes the normal
	 * branch instead of toasting again; opening the gift row resets it.
	 */
	private boolean hasalert;
	/**
	 * Item clicks open the gift detail only while this is 0; the gift row sets it to 0, and
	 * nothing in this class assigns another value.
	 */
	private int loadType=0;//0,表示礼包
	/**
	 * One-based page number sent with each gift request; a first load resets it to 1 and the
	 * scroll listener increments it.
	 */
	private int page = 1;
	/**
	 * Starts false so scroll events before the first gift load cannot request a page; a first load
	 * sets it true, and the response handling clears it once everything is loaded.
	 */
	private boolean hasMore = false;
	
	/**
	 * Holds only the most recently parsed response and is replaced on every successful gift
	 * request; the rows shown live in myGiftlist.
	 */
	private MyGiftList giftList=new MyGiftList();
	/**
	 * The list the adapter displays: taken from the first page's response and then grown in place
	 * with addAll, so item positions index straight into it.
	 */
	private List<MyGiftBean> myGiftlist;
	private MyGiftAdapter myAdapter;
	private BelvaZoManager manager = null;
	/**
	 * Container for the loading indicator and the reload button, shown in place of the list while
	 * a first load runs or after it fails.
	 */
	public ViewGroup netload;

	/**
	 * Keeps the hosting dialog so the back-to-game button can dismiss it, and the manager so the
	 * wallet top-up button can start a payment.
	 */
	public ManagerView(Activity activity , LoginDialog dialog , BelvaZoManager manager) {
		super(activity);
		context = activity;
		imageLoader = new AsyncImageLoader(activity);
		this.dialog = dialog;
		this.manager = manager;
	}

	public void onViewIn() {
		super.onViewIn();
	}

	/**
	 * Resolves the layout's resource id by name at runtime through Util.getIdByName instead of a
	 * generated constant, then inflates it.
	 */
	@Override
	protected View getParent() {
		return inflate(Util.getIdByName("sy37_kefu_account_manager_view",
				"layout", getActivity().getPackageName(), getActivity()));
	}

	private LoginDialog dialog;

	/**
	 * requestManager is created before initView so it exists before any listener wired there can
	 * send a request.
	 */
	@Override
	protected void onFinishInflate() {
		requestManager = new RequestManager(getActivity());
		initView();
	}

	/**
	 * Finds each view by resource name and wires its listener; every view must be found before a
	 * listener that touches it can fire, which holds because all lookups happen before the user
	 * can interact.
	 */
	private void initView() {
		managerLayout = findViewById(Util.getIdByName("managerLayout", "id",
				getActivity().getPackageName(), getActivity()));
		avatar = (ImageView) findViewById(Util.getIdByName("avatar", "id",
				getActivity().getPackageName(), getActivity()));
		userName = (TextView) findViewById(Util.getIdByName("userName", "id",
				getActivity().getPackageName(), getActivity()));
		
		giftLine = findViewById(Util.getIdByName("giftLine", "id", getActivity().getPackageName(), getActivity()));
		walletLine = findViewById(Util.getIdByName("walletLine", "id", getActivity().getPackageName(), getActivity()));
		modifyPersonLine = findViewById(Util.getIdByName("modifyPersonLine", "id", getActivity().getPackageName(), getActivity()));
		pwLine = findViewById(Util.getIdByName("pwLine", "id", getActivity().getPackageName(), getActivity()));
		
		listViewLayout = findViewById(Util.getIdByName("listViewLayout", "id",
				getActivity().getPackageName(), getActivity()));
		listViewTitle = (TextView) findViewById(Util.getIdByName("listViewTitle", "id",
				getActivity().getPackageName(), getActivity()));
		netload = (ViewGroup) findViewById(Util.getIdByName("netload", "id",
				getActivity().getPackageName(), getActivity()));
		loadingView = (ViewGroup) findViewById(Util.getIdByName("loading", "id",
				getActivity().getPackageName(), getActivity()));
		reload = (ViewGroup) findViewById(Util.getIdByName("reload", "id",
				getActivity().getPackageName(), getActivity()));
		// Reload retries from the start: passing true resets page to 1 and shows the loader again.
		reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyGiftData(true);
				
			}
		});
		listViewBack = (Button) findViewById(Util.getIdByName("listViewBack", "id",
				getActivity().getPackageName(), getActivity()));
		listView = (ViewpageListView) findViewById(Util.getIdByName("listView", "id",
				getActivity().getPackageName(), getActivity()));
		
		// Only onScroll is used; it checks no position values, so the next page is requested
		// whenever hasMore is true and no load is running, including during layout passes that
		// report a scroll.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (hasMore && !loading) {
					// loading is set before page is incremented so that repeated onScroll calls in
					// the same gesture cannot skip a page; for example, with page at 1, only one
					// call moves it to 2 until a callback clears loading.
					loading = true;
					page++;
					getMyGiftData(false);
				}
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				if (loadType == 0) {
					if (myGiftlist != null) {
						// position is used as a direct index into myGiftlist, the same list object
						// the adapter was built on.
						final MyGiftBean myGiftBean = myGiftlist.get(position);
						View view=getActivity().getLayoutInflater().inflate(Util.getIdByName("sy37_kefu_gift_detail", "layout", getActivity().getPackageName(), getActivity()), null);
						TextView title=(TextView) view.findViewById(Util.getIdByName("title", "id", getActivity().getPackageName(), getActivity()));
						final ImageView icon=(ImageView) view.findViewById(Util.getIdByName("icon", "id", getActivity().getPackageName(), getActivity()));
						ImageView close=(ImageView) view.findViewById(Util.getIdByName("close", "id", getActivity().getPackageName(), getActivity()));
						TextView content=(TextView) view.findViewById(Util.getIdByName("content", "id", getActivity().getPackageName(), getActivity()));
						Button button=(Button) view.findViewById(Util.getIdByName("button", "id", getActivity().getPackageName(), getActivity()));
						title.setText(myGiftBean.getName());
						content.setText(myGiftBean.getDesc());
						// The detail layout's action button is hidden in this dialog; it shows
						// only the name, description and icon.
						button.setVisibility(View.GONE);
						// A bitmap returned right away is set as the image; otherwise the callback
						// later sets the loaded image as the view's background.
						final Bitmap bitmap = imageLoader.loadDrawable(myGiftBean.getIcon(), icon, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									ImageView imageView, String imageUrl) {
								BitmapDrawable bd = new BitmapDrawable(imageDrawable);
								imageView.setBackgroundDrawable(bd);
							}
						});
						if (bitmap != null) {
							icon.setImageBitmap(bitmap);
						}
						
						// The dialog style, like the layouts, is looked up by name in the host
						// package's resources.
						final Dialog alertDialog=new Dialog(getActivity(), Util.getIdByName("kefu_dialog", "style", getActivity().getPackageName(), getActivity()));
						alertDialog.setContentView(view);
						alertDialog.show();
						close.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Only the bitmap returned at once is recycled, and isRecycled
								// stops a second recycle if close is tapped again.
								if(bitmap != null && !bitmap.isRecycled()){
									bitmap.recycle();
								}
								alertDialog.dismiss();
								
							}
						});
					}
				}
			}
		});
		
		modifyPWLayout = findViewById(Util.getIdByName("modifyPWLayout", "id",
				getActivity().getPackageName(), getActivity()));
		modifyPWback = (Button) findViewById(Util.getIdByName("modifyPWback", "id",
				getActivity().getPackageName(), getActivity()));
		oldPW = (EditText) findViewById(Util.getIdByName("oldPW", "id",
				getActivity().getPackageName(), getActivity()));
		newPW = (EditText) findViewById(Util.getIdByName("newsPW", "id",
				getActivity().getPackageName(), getActivity()));
		newPWConfirm = (EditText) findViewById(Util.getIdByName("newsPWConform", "id",
				getActivity().getPackageName(), getActivity()));
		modifySub = (Button) findViewById(Util.getIdByName("modifySub", "id",
				getActivity().getPackageName(), getActivity()));

		giftLine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty token is treated as not logged in, and a toast is shown instead of
				// opening the screen.
				if (Util.getToken(getActivity()).equals("")) {
					ViewController.showToast(getActivity(), "请先登录");
				} else {
					// Switches to the list screen in its loading state and clears hasalert, so an
					// empty result is toasted again on every visit.
					loadType = 0;
					listViewTitle.setText("我的礼包");
					managerLayout.setVisibility(View.GONE);
					listViewLayout.setVisibility(View.VISIBLE);
					netload.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.VISIBLE);
					reload.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					hasalert=false;
					getMyGiftData(true);
				}
			}
		});
		
		walletView = findViewById(Util.getIdByName("walletView", "id",
				getActivity().getPackageName(), getActivity()));
		walletBack = (Button) findViewById(Util.getIdByName("walletBack", "id",
				getActivity().getPackageName(), getActivity()));
		
		money = (TextView) findViewById(Util.getIdByName("money", "id",
				getActivity().getPackageName(), getActivity()));
		walletTips = (TextView) findViewById(Util.getIdByName("walletTips", "id",
				getActivity().getPackageName(), getActivity()));
		point = (TextView) findViewById(Util.getIdByName("point", "id",
				getActivity().getPackageName(), getActivity()));
		walletSub = (Button) findViewById(Util.getIdByName("walletSub", "id",
				getActivity().getPackageName(), getActivity()));
		walletGift = (Button) findViewById(Util.getIdByName("walletGift", "id",
				getActivity().getPackageName(), getActivity()));
		// The wallet hint comes from a configuration constant rather than from the server.
		walletTips.setText(IConfig.tips_wallet);
		walletLine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.getToken(getActivity()).equals("")) {
					ViewController.showToast(getActivity(), "请先登录");
				} else {
					// The wallet screen opens only after its data has been fetched; see
					// getUserWallet.
					getUserWallet();
					}				
			}
		});
	
		walletBack.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Amounts are cleared on leaving, and the next visit fills them only if that fetch
				// succeeds.
				money.setText("");
				point.setText("");
				managerLayout.setVisibility(View.VISIBLE);
				walletView.setVisibility(View.GONE);
			}
		});
		
		walletSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the menu-row checks, this also treats a null token as expired before
				// starting a payment.
				if(Util.getToken(context) == null || "".equals(Util.getToken(context))){
					ViewController.showToast(context, "您的身份认证token已过期，请重新登录");
					return;
				}
				// Starts a payment through the manager with blank order fields.
				manager.outPay(context, "", "", "", "", "", "", "", 0, 0, 10,
						"", 0, 0, null);
				
			}
		});
		
		walletGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the SDK's shop page.
				AppUtils.toSdkUrl(context, INewUrl.SHOP);
				
			}
		});
		
		listViewBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				managerLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);
			}
		});
		
		modifyLayout = findViewById(Util.getIdByName("modifyLayout", "id",
				getActivity().getPackageName(), getActivity()));
		modifyBack = (Button) findViewById(Util.getIdByName("modifyBack", "id",
				getActivity().getPackageName(), getActivity()));
		newNick = (EditText) findViewById(Util.getIdByName("newNick", "id",
				getActivity().getPackageName(), getActivity()));
		isMan = (CheckedTextView) findViewById(Util.getIdByName("isMan", "id",
				getActivity().getPackageName(), getActivity()));
		isWoman = (CheckedTextView) findViewById(Util.getIdByName("isWoman", "id",
				getActivity().getPackageName(), getActivity()));
		isSecret = (CheckedTextView) findViewById(Util.getIdByName("isSecret", "id",
				getActivity().getPackageName(), getActivity()));
		// The third option is hidden, so the user can choose only between the first two, but
		// getUserData can still check it when the loaded sex is "2".
		isSecret.setVisibility(View.GONE);
		newBirthday = (EditText) findViewById(Util.getIdByName("newBirthday", "id",
				getActivity().getPackageName(), getActivity()));
		newMobile = (EditText) findViewById(Util.getIdByName("newMobile", "id",
				getActivity().getPackageName(), getActivity()));
		modifyPersonSub = (Button) findViewById(Util.getIdByName("modifyPersonSub", "id",
				getActivity().getPackageName(), getActivity()));
		
		// The three click handlers make these checked views act as a radio group: each click
		// checks its own view and clears the other two.
		isMan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMan.setChecked(true);
				isWoman.setChecked(false);
				isSecret.setChecked(false);
			}
		});
		isWoman.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isWoman.setChecked(true);
				isMan.setChecked(false);
				isSecret.setChecked(false);
			}
		});
		isSecret.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isSecret.setChecked(true);
				isMan.setChecked(false);
				isWoman.setChecked(false);
			}
		});
		
		modifyPersonLine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Util.getToken(getActivity()).equals("")) {
					ViewController.showToast(getActivity(), "请先登录");
				} else {
				 managerLayout.setVisibility(View.GONE);
				 modifyLayout.setVisibility(View.VISIBLE);
				 }				
			}
		});
		
		modifyBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				managerLayout.setVisibility(View.VISIBLE);
				modifyLayout.setVisibility(View.GONE);
			}
		});
		// The birthday row opens a date dialog that writes the chosen date into newBirthday.
		findViewById(Util.getIdByName("birdayLayout", "id",
				getActivity().getPackageName(), getActivity())).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewMaker.showDateSetDialog(getActivity(), newBirthday);
					}
				});
		modifyPersonSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick = newNick.getText().toString();
				// Sex is mapped from the check boxes: the first box gives "0", the second gives
				// "1", and neither checked also gives "0".
				String sex = "0";
				if (isMan.isChecked()) {
					sex = "0";
				}
				if (isWoman.isChecked()) {
					sex = "1";
				}
				final String birthday = newBirthday.getText().toString().trim();
				String mobile = newMobile.getText().toString();
				// A mobile number is optional; an empty field passes, and anything else must pass
				// Util.isMobileNO or the request is not sent.
				if (TextUtils.isEmpty(mobile)||Util.isMobileNO(mobile)) {
					requestManager.modifyUserinfoRequest(sex, nick, birthday, mobile, new RequestCallBack() {
						@Override
						public void onRequestSuccess(String content) {
							try {
								JSONObject obj = new JSONObject(content);
								if (obj.getInt("state") == 1) {
									// The birthday is saved locally only after the server accepts
									// the change, and only when the field is not empty.
									if(!birthday.equals("")){
										ViewMaker.inputBrithday(context , birthday);
									}
									ViewController.showToast(getActivity(),
											"修改成功");
									managerLayout.setVisibility(View.VISIBLE);
									modifyLayout.setVisibility(View.GONE);
								} else {
									// A state other than 1 leaves the form open and shows the
									// server's message; a parse failure shows a generic network
									// toast.
									ViewController.showToast(getActivity(),
											obj.getString("msg"));
								}
							} catch (Exception e) {
								ViewController.showToast(getActivity(),
										"网络异常，请稍候再试。");
							}
						}

						@Override
						public void onRequestError(String errorMsg) {
							ViewController.showToast(getActivity(), errorMsg);
						}
					}, true);
				} else {
					ViewController.showToast(getActivity(),
							"请输入正确的手机号码");
				}
			}
		});

		pwLine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Util.getToken(getActivity()).equals("")) {
					ViewController.showToast(getActivity(), "请先登录");
				} else {
					managerLayout.setVisibility(View.GONE);
					modifyPWLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		modifyPWback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				managerLayout.setVisibility(View.VISIBLE);
				modifyPWLayout.setVisibility(View.GONE);
			}
		});
		modifySub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldPwd = oldPW.getText().toString();
				final String newPwd = newPW.getText().toString();
				String npwConfirm = newPWConfirm.getText().toString();
				// Both old and new passwords must be non-empty, and the confirmation must equal
				// the new password, before anything is sent.
				if(oldPwd.equals("")||newPwd.equals("")){
					ViewController.showToast(getActivity(), "请输入正确的密码");
				}else{
					if (newPwd.equals(npwConfirm)) {
						requestManager.updatePassWordRequest(oldPwd, newPwd,
								new RequestCallBack() {
									@Override
									public void onRequestSuccess(String content) {
										try {
											JSONObject jsonObj = new JSONObject(content);
											if (jsonObj.getInt("state") == 1) {
												// The new password is stored through
												// ZipString.json2ZipString, then read back into a
												// UserInfo that AccountTools saves, so the saved
												// account holds the converted form.
												Util.setPassword(getActivity(), ZipString.json2ZipString(newPwd));
												UserInfo user = new UserInfo();
												user.setUname(Util.getUsername(getActivity()));
												user.setUpwd(Util.getPassword(getActivity()));
												AccountTools.setAccountToFile(getActivity(), user);
												modifyPWLayout.setVisibility(View.GONE);
												managerLayout.setVisibility(View.VISIBLE);
												// The login screen's static fields are refilled with
												// the username and the password converted back by
												// zipString2Json, so they show the new credentials.
												LoginView.loginName.setText(Util.getUsername(getActivity()));
												LoginView.loginPW.setText(ZipString.zipString2Json(Util.getPassword(getActivity())));
												// The three password inputs are cleared only on
												// success; on failure they keep what the user typed.
												oldPW.setText("");
												newPW.setText("");
												newPWConfirm.setText("");
												LoginView.loginName.setGravity(Gravity.CENTER_VERTICAL);
												LoginView.loginPW.setGravity(Gravity.CENTER_VERTICAL);
												ViewController.showToast(getActivity(), "密码修改成功");
											} else {
												ViewController.showToast(getActivity(),jsonObj.getString("msg"));
											}
										} catch (Exception e) {
											e.printStackTrace();
											ViewController.showToast(getActivity(),"修改密码失败，请重试。");
										}
									}

									@Override
									public void onRequestError(String errorMsg) {
										ViewController.showToast(getActivity(), errorMsg);
									}
								},true);
					} else {
						ViewController.showToast(getActivity(), "新密码输入不一致");
					}
				}
				
			}
		});
		
		// The static flag is read once, at inflate time; when set, user data loads at once and the
		// back-to-game bar is shown, and otherwise the bar stays hidden.
		if(BelvaZoManager.isFromFloat){
			getUserData();
			findViewById(Util.getIdByName("backGameLayout", "id", getActivity().getPackageName(), getActivity())).setVisibility(View.VISIBLE);
			backToGame = (Button) findViewById(Util.getIdByName("backToGame", "id",
					getActivity().getPackageName(), getActivity()));
			backToGame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the hosting login dialog.
					dialog.dismiss();
				}
			});
		}else{
			findViewById(Util.getIdByName("backGameLayout", "id", getActivity().getPackageName(), getActivity())).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Fetches the balances; with state 1 it fills point from "up" and money from "ub" with unit
	 * suffixes, then swaps the menu for walletView. Any other state, a parse failure or a request
	 * error leaves the menu showing and shows a toast.
	 */
	private void getUserWallet() {
		listViewTitle.setText("我的钱包");
		requestManager.getMyWalletInfoRequest(new RequestCallBack() {			
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					if(obj.getInt("state") == 1){
						JSONObject data = obj.getJSONObject("data");
						point.setText(data.getString("up") + "点");
						money.setText(data.getString("ub") + "元");
						managerLayout.setVisibility(View.GONE);
						walletView.setVisibility(View.VISIBLE);
					}else{
						ViewController.showToast(getActivity(), obj.getString("msg"));
					}
				} catch (Exception e) {
					ViewController.showToast(getActivity(), "网络异常，请稍候再试。");
				}
			}			
			@Override
			public void onRequestError(String errorMsg) {
				ViewController.showToast(getActivity(), errorMsg);	
			}
		}, true);		
	}

	/**
	 * AccountView.getUserInfo reports through this Handler: what -1 means a network failure, what
	 * 1 carries a UserInfo in obj, and other codes are ignored. new Handler() binds to the calling
	 * thread's looper, so this must be called on a thread that has one, such as the UI thread.
	 */
	public void getUserData() {
		AccountView.getUserInfo(getActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					ViewController.showToast(getActivity(), "网络异常，请稍候再试。");
					break;
				case 1:
					try {
						UserInfo user = (UserInfo) msg.obj;
						userName.setText(Util.getUsername(getActivity()));
						Util.setUsernick(getActivity(), user.getNick());
						newNick.setText(user.getNick());
						// Sex "0", "1" and "2" each check exactly one of the three boxes; any
						// other value leaves the boxes as they were.
						if(user.getSex().equals("0")){
							isMan.setChecked(true);
							isWoman.setChecked(false);
							isSecret.setChecked(false);
						}
						if(user.getSex().equals("1")){
							isWoman.setChecked(true);
							isMan.setChecked(false);
							isSecret.setChecked(false);
						}
						if(user.getSex().equals("2")){
							isSecret.setChecked(true);
							isMan.setChecked(false);
							isWoman.setChecked(false);
						}
						newBirthday.setText(user.getBirth());
						newMobile.setText(user.getPhone());
					} catch (Exception e) {
						e.printStackTrace();
						ViewController.showToast(getActivity(), "网络异常，请稍候再试。");
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Rows are read from myGiftlist rather than through getItem; this adapter is always built on
	 * that same list, so both give the same item.
	 */
	class MyGiftAdapter extends ArrayAdapter<MyGiftBean> {

		Activity activity;
		public MyGiftAdapter(Activity activity,
				List<MyGiftBean> list) {
			// The resource id passed here is 0 because getView inflates its own row layout.
			super(activity, 0, list);
			this.activity = activity;
		}
		
		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are looked up only when a new row is inflated; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(Util.getIdByName("sy37_adapter_mygift", "layout", activity.getPackageName(), activity), null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) rowView.findViewById(Util.getIdByName("title", "id", activity.getPackageName(), activity));
				viewHolder.content = (TextView) rowView.findViewById(Util.getIdByName("content", "id", activity.getPackageName(), activity));
				viewHolder.time = (TextView) rowView.findViewById(Util.getIdByName("time", "id", activity.getPackageName(), activity));
				viewHolder.icon = (ImageView) rowView.findViewById(Util.getIdByName("icon", "id", activity.getPackageName(), activity));
				viewHolder.copy = (Button) rowView.findViewById(Util.getIdByName("btn_copy", "id", activity.getPackageName(), activity));
				rowView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) rowView.getTag();
			}
			final MyGiftBean bean = myGiftlist.get(position);
			viewHolder.title.setText(bean.getName());
			// The content line shows the card code, which the copy button places on the clipboard.
			viewHolder.content.setText(bean.getCard());
			viewHolder.time.setText(bean.getTime());
			Bitmap bitmap = imageLoader.loadDrawable(bean.getIcon(), viewHolder.icon,new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable,
						ImageView imageView, String imageUrl) {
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
			// The listener is replaced on every bind so that a recycled row copies the card of the
			// item it now shows.
			viewHolder.copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.copyString2System(context, bean.getCard() , "卡号已成功复制到剪切板");
				}
			});
			return rowView;
		}
		
		class ViewHolder{
			public TextView title;
			public TextView content;
			public TextView time;
			public ImageView icon;
			public Button copy;
		}
		
	}
	
	/**
	 * With first true, resets paging and shows the loader before requesting page 1; with false, it
	 * appends the current page. Pages hold 10 items. For example, with lcnt 25: page 1 shows 10
	 * and hasMore stays true, page 2 brings the total to 20, and page 3 adds 5, reaching 25, which
	 * clears hasMore.
	 */
	private void getMyGiftData(final boolean first){
		if (first) {
			hasMore = true;
			page = 1;
			netload.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			reload.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		requestManager.getMyGiftsRequest(page, 10, new RequestCallBack() {

			@Override
			public void onRequestSuccess(String content) {
				loading = false;
				try {
					JSONObject obj_gift = new JSONObject(content);
					int state = obj_gift.getInt("state");
					Gson gson = new Gson();
					giftList = gson.fromJson(obj_gift.getString("data"),MyGiftList.class);
					// This check runs before state is read: an empty or null list, or a total lcnt
					// of at most 10, ends paging. With lcnt 8, the first page alone clears
					// hasMore.
					if(giftList.getList()==null||giftList.getList().size()==0||giftList.getLcnt() <= 10){
						hasMore = false;
					}
					if (state == 1) {
						// Only the first empty response after opening the screen takes this
						// branch. On a first load it toasts and keeps the list hidden; on a later
						// page it keeps the loaded rows visible.
						if(!hasalert&&(giftList.getList()==null||giftList.getList().size()==0)){
							hasalert=true;
							if (first) {
								ViewController.showToast(getActivity(), "您还没领取有礼包");
								listView.setVisibility(View.GONE);
							}else{
								listView.setVisibility(View.VISIBLE);
							}
							netload.setVisibility(View.GONE);
						}else{
							if (first) {
								myGiftlist = giftList.getList();
								myAdapter = new MyGiftAdapter(getActivity(), myGiftlist);
								listView.setAdapter(myAdapter);
								netload.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}else{
								// A page whose items are all already present, as judged by
								// MyGiftBean's equals, is not appended; this stops the same page
								// from being added twice.
								if(!myGiftlist.containsAll(giftList.getList())){
									myGiftlist.addAll(giftList.getList());
									myAdapter.notifyDataSetChanged();
								}
							}
							// Paging stops once the list holds at least the server's total count.
							if(myGiftlist.size() >= giftList.getLcnt()){
								hasMore = false;
							}
						}
					} else {
						// A non-success state shows the server message and reveals the list area
						// with whatever it already holds.
						ViewController.showToast(getActivity(), obj_gift.getString("msg"));
						netload.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure shows the reload button only on a first load; after a failed
					// later page the list stays as it is and hasMore keeps its value.
					if (first) {
						netload.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						reload.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onRequestError(String errorMsg) {
				// A request error always switches to the reload state and hides the list, even
				// when earlier pages are loaded; reload then starts again from page 1.
				loading = false;
				netload.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		},false);
	}
	
}
