/*
 * Shows a draggable overlay button in its own window and opens or closes a popup panel beside it
 * when tapped. A caller first calls initFloatPopView (type 1 ball or type 2 customer-service
 * entry), which sets floatViewType and builds floatPopContentView and floatPop. It then calls
 * showFloatView, which builds the root layout once and adds it through the static WindowManager.
 * TouchListener writes press and move coordinates into shared fields, and updateViewPosition turns
 * them into floatViewParams, snapping to a screen edge on release. hideViewByState swaps the image
 * and red-dot layout per state, and removeFloatView tears the window down so the next show
 * rebuilds it.
 */
package com.ralrotia.floatView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralrotia.bean.PopWindowImageBean;
import com.ralrotia.core.RequestManager;
import com.ralrotia.utils.DensityUtil;
import com.ralrotia.utils.Util;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class FloatWindowManager {

	/**
	 * Static, so every instance shares the first WindowManager fetched by getWindowManager;
	 * addFloatRootLayout and updateSize use it directly and rely on a show call having fetched it.
	 */
	private static WindowManager mWindowManager;// window服务

	private String TAG = getClass().getSimpleName();

	private LayoutParams floatViewParams;// 悬浮球参数
	private ImageView floatImg;// 悬浮按钮
	private FrameLayout floatRootLayout;

	private PopupWindow floatPop;// 下拉的框
	private LinearLayout popLayout;// 下拉的框的container
	private Context mContext;
	public int screenWidth = 0;
	public int screenHeight = 0;

	/**
	 * 1 for the ball with a red dot, 2 for the customer-service entry; set by the init methods and
	 * read by show and state handling.
	 */
	private int floatViewType;

	private MoveView floatPopContentView = null;
	/**
	 * Static and public; the show methods and the hide state set it true, while a drag, the show
	 * state, the half-hidden state and removal set it false.
	 */
	public static boolean isTrancHide = true;

	private long clickTime;

	private float xDownInScreen;// 点击按下时x点的坐标
	public float yInView;// 按下时在控件内的y坐标
	private float xInScreen;// 点击移动时x点的坐标
	private float yInScreen;// 点击移动时y点的坐标
	private float xInView;// 按下时在控件内的x坐标
	private float yDownInScreen;// 点击按下时y点的坐标

	/**
	 * Popup offsets in dp, converted with DensityUtil.dip2px each time the panel opens.
	 */
	private float popX = 50;
	private float popY = 2;
	// 控制红点是不是显示
	private ImageView imageViewRed;
	private FrameLayout.LayoutParams redParams;
	private boolean isShowRed = false;

	private static final int FLOAT_STATE_SHOW = 1;
	private static final int FLOAT_STATE_HIDE = 2;
	// 隐身
	private static final int FLOAT_STATE_TRANCE_HIDE = 3;
	private PopWindowImageBean pImageView;

	public FloatWindowManager(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Dispatches on floatViewType; any other value, including 0 before an init call, shows
	 * nothing.
	 */
	public void showFloatView() {
		if (floatViewType == 1) {
			showFloatView(mContext);
		} else if (floatViewType == 2) {
			showCustomerServiceView(mContext);
		}
	}

	/**
	 * 显示悬浮球
	 */
	public void showFloatView(final Context context) {
		try {
			// Screen size is re-read on every show and later used by isRightFloat and edge
			// snapping.
			screenWidth = getWindowManager(context).getDefaultDisplay()
					.getWidth();
			screenHeight = getWindowManager(context).getDefaultDisplay()
					.getHeight();
			// The view tree is built and added to the window until an add succeeds. Later calls
			// just refresh the popup content.
			if (floatRootLayout == null) {
				// An init call must come first, because floatPopContentView is used just below; if
				// it is null, the catch is reached and nothing is shown.
				initFloatParams();// 初始化悬浮窗的参数
				if (popLayout == null) {
					popLayout = floatPopContentView.getPopContentLayout();// 初始化悬浮窗的内容
				}
				floatRootLayout = new FrameLayout(context);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				floatRootLayout.setLayoutParams(params);

				// The dot starts at the top-right of the frame, 5 dp from the top and 4 dp from
				// the right; layoutRedDot below recomputes this for the current side.
				redParams = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				redParams.gravity = Gravity.RIGHT | Gravity.TOP; // 这里就是让红点一直在正方形右上角
				int redXRight = DensityUtil.dip2px(mContext, 4);
				int redYLeft = DensityUtil.dip2px(mContext, 5);
				redParams.setMargins(0, redYLeft, redXRight, 0); // 这里什么意么呢，因为上面设置了红点重心右上角，这个方法相当于调它们位置的作用

				// 新建一个的图片，红点
				imageViewRed = new ImageView(context);
				imageViewRed.setImageResource(Util.getIdByName(
						"sy37_icon_pop_red", "drawable", mContext)); // 红点的图
				// 新建一个的图片，移动
				floatImg = new ImageView(context);
				floatImg.setImageResource(Util.getIdByName("sy37_wm_img_move",
						"drawable", mContext)); // 正方形的圆圈

				floatImg.setLayoutParams(params);
				// 根据情况判断当悬浮球在左右两边的时候，小红点的处理
				imageViewRed.setLayoutParams(redParams);
				floatRootLayout.addView(floatImg);
				floatRootLayout.addView(imageViewRed);
				// 如果显示小红点的判断
				if (FloatWindowUtil.getIsShowRed(mContext)) {
					isShowRed = true;
				} else {
					isShowRed = false;
				}
				// Before any touch, xInScreen is 0, so the first layout always treats the button
				// as on the left.
				layoutRedDot(0, 0, isShowRed);
				floatRootLayout.setOnTouchListener(new TouchListener());// 设置触摸事件
				// TouchListener consumes every event, so this handler only runs through
				// performClick in the ACTION_UP branch.
				floatRootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						controlPop(v);
					}
				});
				isTrancHide = true;
				FloatWindowService.lastShowFloatTime = System
						.currentTimeMillis();
				addFloatRootLayout();
			}
			// Runs on every call, even when the window already exists, so a repeated show
			// refreshes the panel content without rebuilding the button.
			floatPopContentView.updateView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示内置客服入口
	 */
	public void showCustomerServiceView(final Context context) {
		// Nothing here catches exceptions, so a failed add reaches the caller.
		screenWidth = getWindowManager(context).getDefaultDisplay().getWidth();
		screenHeight = getWindowManager(context).getDefaultDisplay()
				.getHeight();
		if (floatRootLayout == null) {
			initFloatParams();// 初始化悬浮窗的参数
			if (popLayout == null) {
				popLayout = floatPopContentView.getPopContentLayout();// 初始化悬浮窗的内容
			}
			floatRootLayout = new FrameLayout(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			floatRootLayout.setLayoutParams(params);

			floatImg = new ImageView(context);
			floatImg.setImageResource(Util.getIdByName(
					"sy37_icon_customer_service_pop", "drawable", mContext));

			floatImg.setLayoutParams(params);

			floatRootLayout.addView(floatImg);

			floatRootLayout.setOnTouchListener(new TouchListener());// 设置触摸事件
			floatRootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controlPop(v);
				}
			});
			isTrancHide = true;
			FloatWindowService.lastShowFloatTime = System.currentTimeMillis();
			addFloatRootLayout();
		}
	}

	private void addFloatRootLayout() {
		try {
			mWindowManager.addView(floatRootLayout, floatViewParams);
		} catch (RuntimeException e) {
			// Not added (no overlay permission yet, say): the next show builds and adds it.
			floatRootLayout = null;
			throw e;
		}
	}

	/**
	 * 移除悬浮球
	 */
	public void removeFloatView(Context context) {
		// Order matters: the popup is dismissed first, then the window is removed, then the root
		// layout is emptied and dropped. After that, isWindowShowing is false and the next show
		// rebuilds everything. floatViewParams is kept, so the button returns at its last
		// position.
		try {
			if (floatPop != null) {
				floatPop.dismiss(); // 销毁掉
			}
			if (floatRootLayout != null) {
				isTrancHide = false;
				popLayout = null;
				pImageView = null;
				getWindowManager(context).removeView(floatRootLayout);
				floatRootLayout.removeAllViews(); // 在销毁掉按钮
				floatRootLayout = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐身
	 */
	public void trancHide(Context context) {
		// The context argument is unused; the half-hidden state applies to the current view.
		hideViewByState(FLOAT_STATE_TRANCE_HIDE);
	}

	/**
	 * 切换下拉框的显示与隐藏
	 * 
	 * @param anchor
	 *            下拉框的锚点控件
	 */
	protected void controlPop(View anchor) {
		// Does nothing until an init method has created floatPop.
		if (floatPop != null) {
			// 不是快速点击事件
			if (!isQuickClick()) {
				// A tracking action is sent only for taps more than 500 ms after the previous one;
				// isQuickClick also records this tap's time.
				new RequestManager(mContext).sdkTrackAction("9", true);
			}
			if (!floatPop.isShowing()) {
				// While the panel is open the button cannot be dragged; closing it here, or
				// through the half-hidden state, installs a fresh TouchListener.
				floatRootLayout.setOnTouchListener(null);
				hideViewByState(FLOAT_STATE_SHOW);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					floatPop.setAttachedInDecor(false);
				}
				// The panel opens on the same side as the button, offset by popX and popY dp, with
				// the matching slide-in animation on popLayout.
				if (isRightFloat()) {
					floatPop.showAtLocation(anchor, Gravity.RIGHT
							| Gravity.CENTER, DensityUtil.dip2px(mContext,
							popX), DensityUtil.dip2px(mContext, popY));
					startPopAnimation("sy37_pop_right_in", popLayout);
				} else {
					floatPop.showAtLocation(anchor,
							Gravity.LEFT | Gravity.CENTER, DensityUtil
									.dip2px(mContext, popX), DensityUtil
									.dip2px(mContext, popY));
					startPopAnimation("sy37_pop_left_in", popLayout);
				}
			} else {
				floatRootLayout.setOnTouchListener(new TouchListener());
				hideViewByState(FLOAT_STATE_HIDE);
				floatPop.dismiss();
			}
		}
	}

	private void startPopAnimation(String name, LinearLayout layout) {
		Animation onAnimation = AnimationUtils.loadAnimation(mContext
				.getApplicationContext(), Util.getIdByName(name, "anim",
				mContext.getPackageName(), mContext));
		layout.startAnimation(onAnimation);
	}

	/**
	 * Does nothing when no window exists. Type 2 goes to handleCustomerViewByState; otherwise each
	 * state re-reads the red-dot flag from FloatWindowUtil and re-lays the dot for the current
	 * side.
	 */
	private void hideViewByState(int state) {
		if (floatRootLayout != null) {
			if (floatViewType == 2) {
				handleCustomerViewByState(state);
			} else {
				switch (state) {
				case FLOAT_STATE_SHOW:
					isTrancHide = false;
					// 显示小红点
					if (FloatWindowUtil.getIsShowRed(mContext)) {
						isShowRed = true;
					} else {
						isShowRed = false;
					}
					floatImg
							.setImageResource(Util.getIdByName(
									"sy37_wm_img_move", "drawable", mContext));
					layoutRedDot(0, 0, isShowRed);
					break;
				case FLOAT_STATE_HIDE:
					isTrancHide = true;
					// 显示小红点
					if (FloatWindowUtil.getIsShowRed(mContext)) {
						isShowRed = true;
					} else {
						isShowRed = false;
					}
					floatImg
							.setImageResource(Util.getIdByName(
									"sy37_wm_img_move", "drawable", mContext));
					layoutRedDot(0, 0, isShowRed);
					break;
				// Half-hidden state: closes the panel, restores dragging and switches to an edge
				// image. On the right it also sets x to screenWidth and pushes the layout; on the
				// left, x stays as it was.
				case FLOAT_STATE_TRANCE_HIDE:
					if (floatPop != null && floatPop.isShowing()) {
						floatPop.dismiss();
					}
					floatRootLayout.setOnTouchListener(new TouchListener());
					if (isRightFloat()) {
						// 显示小红点
						if (FloatWindowUtil.getIsShowRed(mContext)) {
							isShowRed = true;
						} else {
							isShowRed = false;
						}
						floatImg
								.setImageResource(Util
										.getIdByName(
												"sy37_wm_move_hide_trance_right",
												"drawable", mContext));
						// On the right, 6 is the dot's left margin in dp; the left branch passes 6
						// as the right margin instead.
						layoutRedDot(6, 0, isShowRed);
						floatViewParams.x = screenWidth;
						updateSize();
					} else {
						// 显示小红点
						if (FloatWindowUtil.getIsShowRed(mContext)) {
							isShowRed = true;
						} else {
							isShowRed = false;
						}
						floatImg.setImageResource(Util.getIdByName(
								"sy37_wm_move_hide_trance_left", "drawable",
								mContext));
						layoutRedDot(0, 6, isShowRed);
					}
					isTrancHide = false;
					break;
				default:
					break;
				}
				FloatWindowService.lastShowFloatTime = System
						.currentTimeMillis();
			}
		}
	}

	/**
	 * Same state handling as the ball but with no red dot, and this path does not stamp
	 * FloatWindowService.lastShowFloatTime.
	 */
	private void handleCustomerViewByState(int state) {
		switch (state) {
		case FLOAT_STATE_SHOW:
			isTrancHide = false;
			floatImg.setImageResource(Util.getIdByName(
					"sy37_icon_customer_service_pop", "drawable", mContext));
			break;
		case FLOAT_STATE_HIDE:
			isTrancHide = true;
			floatImg.setImageResource(Util.getIdByName(
					"sy37_icon_customer_service_pop", "drawable", mContext));
			break;
		case FLOAT_STATE_TRANCE_HIDE:
			if (floatPop != null && floatPop.isShowing()) {
				floatPop.dismiss();
			}
			floatRootLayout.setOnTouchListener(new TouchListener());
			if (isRightFloat()) {
				floatImg.setImageResource(Util.getIdByName(
						"sy37_icon_customer_float_right", "drawable",
						mContext));
				floatViewParams.x = screenWidth;
				updateSize();
			} else {
				floatImg.setImageResource(Util.getIdByName(
						"sy37_icon_customer_float_left", "drawable", mContext));
			}
			isTrancHide = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Pushes the current floatViewParams to the window; callers change x or y first.
	 */
	public void updateSize() {
		mWindowManager.updateViewLayout(floatRootLayout, floatViewParams);
	}

	/**
	 * True from a successful add until removeFloatView; a failed add resets it to false.
	 */
	public boolean isWindowShowing() {
		return floatRootLayout != null;
	}

	/**
	 * Built only once per instance, so shows after a removal reuse the last position. TYPE_PHONE
	 * makes an overlay window; not focusable keeps key input with the app, and not touch modal
	 * lets touches outside the button reach the windows behind.
	 */
	private void initFloatParams() {
		if (floatViewParams == null) {
			floatViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_FOCUSABLE
							| LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.RGBA_8888);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager(mContext).getDefaultDisplay().getMetrics(metrics);
			int y;
			// The start position is the left edge at 30% of screen height for type 2 and 70%
			// otherwise; on a 1920-pixel-high screen that gives y 576 or 1344.
			if (floatViewType == 2) {
				y = (int) (metrics.heightPixels * 0.3);// 显示内置客服位置Y轴
			} else {
				y = (int) (metrics.heightPixels * 0.7);
			}
			floatViewParams.gravity = Gravity.LEFT | Gravity.TOP;
			floatViewParams.x = 0;
			floatViewParams.y = y;
		}
	}

	/**
	 * Types other than 1 and 2 are stored but build no popup.
	 */
	public void initFloatPopView(int type) {
		floatViewType = type;
		if (type == 2) {
			initCustomerServicePopView();
		} else if (type == 1) {
			initPopView();
		}
	}

	public void initPopView() {
		floatViewType = 1;
		Log.i("sqsdk", "FloatWindowManager initPopView");
		// The content view and popup are created once, so a later init of the other type keeps the
		// existing popup content and changes only floatViewType.
		if (floatPopContentView == null) {
			floatPopContentView = new MoveView(mContext);
			floatPopContentView
					.setFloatItemClickListener(new MoveView.OnFloatItemClickListener() {
						@Override
						public void onClick() {
							Log
									.d(TAG, "OnFloatItemClickListener.onClick()");
							// Tapping an item in the panel half-hides the button, which also
							// closes the panel.
							trancHide(mContext);
						}
					});
		}
		if (floatPop == null) {
			floatPop = new PopupWindow(floatPopContentView.getPopContentView(),
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			// Not focusable and not outside-touchable, so touching elsewhere leaves it open; it
			// closes on another tap of the button or in the half-hidden state.
			floatPop.setFocusable(false);
			floatPop.setOutsideTouchable(false);
		}
		popLayout = floatPopContentView.getPopContentLayout();
	}

	public void initCustomerServicePopView() {
		floatViewType = 2;
		Log.i("sqsdk", "FloatWindowManager initCustomerServicePopView");
		if (floatPopContentView == null) {
			floatPopContentView = new MoveView(mContext);
			floatPopContentView
					.setFloatItemClickListener(new MoveView.OnFloatItemClickListener() {
						@Override
						public void onClick() {
							Log
									.d(TAG, "OnFloatItemClickListener.onClick()");
						}
					});
		}
		if (floatPop == null) {
			floatPop = new PopupWindow(floatPopContentView
					.getCoutomerServiceView(), LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			floatPop.setFocusable(false);
			floatPop.setOutsideTouchable(false);
		}
		popLayout = floatPopContentView.getPopContentLayout();
	}

	/**
	 * Applies the caller's params rather than floatViewParams; a failure is only printed.
	 */
	public void updateWindow(LayoutParams mParams) {
		try {
			mWindowManager.updateViewLayout(floatRootLayout, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 *            上下文
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * Uses the last raw touch x, not the window position; with screenWidth 1080, the button counts
	 * as right once the finger was past x 540.
	 */
	private boolean isRightFloat() {
		return xInScreen > screenWidth / 2;
	}

	// 悬浮球的触摸事件处理
	class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for every action consumes the gesture, so the view never produces its
			// own click.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The press offset inside the view is kept so a drag moves the window without the
				// button jumping under the finger.
				xInView = event.getX();
				yInView = event.getY();
				xDownInScreen = event.getRawX();
				yDownInScreen = event.getRawY();
				xInScreen = event.getRawX();
				yInScreen = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				xInScreen = event.getRawX();
				yInScreen = event.getRawY();
				isTrancHide = false;
				updateViewPosition(false);
				break;
			case MotionEvent.ACTION_UP:
				// A release within 12 pixels of the press on both axes counts as a tap and toggles
				// the panel; otherwise the drag ends with an edge snap.
				if (isTouchClick(v)) {
					floatRootLayout.performClick(); // 这里相当于点击的时候
				} else {
					updateViewPosition(true);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * 是否点击事件，用于区分点击与移动
	 */
	private boolean isTouchClick(View v) {
		// Example: a press at 100,200 and release at 108,205 moves 8 and 5 pixels, so it is a tap;
		// moving from 100 to 115 on x makes it a drag.
		return Math.abs((Math.abs(xDownInScreen) - Math.abs(xInScreen))) < 12f
				&& Math
						.abs((Math.abs(yDownInScreen) - Math.abs(yInScreen))) < 12f;
	}

	/**
	 * 根据传入的参数动态更新窗离当前位置
	 * 
	 * @param isUp
	 *            ,up事件
	 */
	public void updateViewPosition(boolean isUp) {
		// 更新浮动窗口位置参数
		floatViewParams.x = (int) (xInScreen - xInView);
		// Both coordinates are the raw finger position minus the press offset in the view: a
		// finger at x 600 pressed 30 pixels in gives x 570.
		floatViewParams.y = (int) (yInScreen - yInView);
		// On release, x becomes screenWidth on the right half and 0 on the left, while y keeps the
		// dragged value.
		if (isUp) {
			if (isRightFloat()) {
				floatViewParams.x = screenWidth;
			} else {
				floatViewParams.x = 0;
			}
		}
		// Every move re-applies the hide state, which resets the image and sets isTrancHide true.
		hideViewByState(FLOAT_STATE_HIDE);
		FloatWindowService.lastShowFloatTime = System.currentTimeMillis();
		updateSize();
	}

	/**
	 * 悬浮小球里面小红点的布局
	 * 
	 * @param leftX
	 *            左边位置
	 * @param rightX
	 *            右边位置
	 * @param y
	 *            图片高度位置
	 * @param gravity
	 *            布局里面方向
	 * @param isShowRed
	 *            是否显示红点
	 */
	public void setRedDotLayout(int leftX, int rightX, int y, int gravity,
			boolean isShowRed) {
		// Margins here are pixels, converted from dp by the caller. Needs redParams and
		// imageViewRed, which only the type-1 show creates.
		redParams.gravity = gravity;
		redParams.setMargins(leftX, y, rightX, 0);
		if (isShowRed) {// 显示小红点
			imageViewRed.setVisibility(View.VISIBLE);
		} else {
			imageViewRed.setVisibility(View.GONE);
		}
		imageViewRed.setLayoutParams(redParams);
	}

	/**
	 * 设置悬浮小球的位置and小红点的位置
	 * 
	 * @param floatHideLeftX
	 *            小球隐藏时的左边位置
	 * @param floatHideRightX
	 *            小球隐藏时的右边位置
	 * @param isShowRed
	 *            是否显示小红点 判断如果在右面，图片和红点都显示在右部分，根据传过来的x做偏移处理
	 *            判断如果在左面，图片和红点都显示在左部分，根据传过来的x做偏移处理
	 */
	private void layoutRedDot(int floatHideLeftX, int floatHideRightX,
			boolean isShowRed) {
		int redX = 0;// 小红点左边的X点
		int redXRight = 0;// 小红点右边的X点
		int redY = DensityUtil.dip2px(mContext, 5);
		// On the right, the dot goes top-left with a left margin; on the left, top-right with a
		// right margin. A margin of 0 or less falls back to 4 dp, and the top margin is always 5
		// dp.
		if (isRightFloat()) {
			redParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (floatHideLeftX > 0) { // 默认的容错处理
				redX = DensityUtil.dip2px(mContext, floatHideLeftX);
			} else {
				redX = DensityUtil.dip2px(mContext, 4);
			}
		} else {
			redParams.gravity = Gravity.RIGHT | Gravity.TOP;
			if (floatHideRightX > 0) {
				redXRight = DensityUtil.dip2px(mContext, floatHideRightX);
			} else {
				redXRight = DensityUtil.dip2px(mContext, 4);
			}
		}
		setRedDotLayout(redX, redXRight, redY, redParams.gravity, isShowRed);
	}

	/**
	 * 是否为快速点击事件
	 * 
	 * @return 如果是快速点击则返回true
	 */
	public boolean isQuickClick() {
		long currentTime = System.currentTimeMillis();
		// Each tap is measured from the one before it, not from the first: taps at 1000, 1400 and
		// 1800 ms return false, true, true, since clickTime starts at 0.
		if (currentTime - clickTime > 500L) {
			clickTime = currentTime;
			return false;
		}
		clickTime = currentTime;
		return true;
	}
}
