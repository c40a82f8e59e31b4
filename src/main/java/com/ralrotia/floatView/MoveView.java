package com.ralrotia.floatView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrotia.core.BelvaZo;
import com.ralrotia.core.BelvaZoManager;
import com.ralrotia.core.INewUrl;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.AppUtils;
import com.ralrotia.utils.Util;

/**
 * 悬浮球下拉框的内容：每个开关一个入口（用户中心、礼包、论坛、攻略、客服、切换账号、截图），
 * 以及内置客服模式的客服入口
 */
public class MoveView {

	private Context mContext;
	private OnFloatItemClickListener floatItemClickListener;

	private View popContentView;
	private View customerServiceView;
	private LinearLayout popContentLayout;

	private View userItem, cardItem, bbsItem, glItem, helpItem, changeItem, screenshotItem;
	private ImageView userRed, cardRed, bbsRed, glRed, helpRed, changeRed;

	public MoveView(Context context) {
		this.mContext = context;
	}

	/**
	 * 悬浮球（类型 1）的下拉框
	 */
	public View getPopContentView() {
		// Inflated once and reused; the listeners below are attached only on that first call.
		if (popContentView == null) {
			popContentView = LayoutInflater.from(mContext).inflate(
					Util.getIdByName("sy37_float_pop_content", "layout", mContext.getPackageName(), mContext), null);
			// getCoutomerServiceView sets this field too, so whichever view was built last decides
			// what getPopContentLayout returns.
			popContentLayout = (LinearLayout) findView(popContentView, "float_pop_layout");
			userItem = findView(popContentView, "float_user");
			cardItem = findView(popContentView, "float_card");
			bbsItem = findView(popContentView, "float_bbs");
			glItem = findView(popContentView, "float_gl");
			helpItem = findView(popContentView, "float_help");
			changeItem = findView(popContentView, "float_change");
			screenshotItem = findView(popContentView, "float_screenshot");
			userRed = (ImageView) findView(popContentView, "float_user_red");
			cardRed = (ImageView) findView(popContentView, "float_card_red");
			bbsRed = (ImageView) findView(popContentView, "float_bbs_red");
			glRed = (ImageView) findView(popContentView, "float_gl_red");
			helpRed = (ImageView) findView(popContentView, "float_help_red");
			changeRed = (ImageView) findView(popContentView, "float_change_red");

			userItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FloatWindowUtil.setIsPopUserRed(mContext, false);
					itemClicked();
					BelvaZoManager.isFromFloat = true;
					// From here only successes reach the game's switch-account listener.
					getManager().showSQLoginView(toSwitchListener(false));
				}
			});
			cardItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FloatWindowUtil.setIsPopCardRed(mContext, false);
					itemClicked();
					AppUtils.toSQWebUrl(BelvaZoManager.sqContext, INewUrl.CARD, "礼包");
				}
			});
			bbsItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FloatWindowUtil.setIsPopBbsRed(mContext, false);
					itemClicked();
					AppUtils.toSQWebUrl(BelvaZoManager.sqContext, INewUrl.BBS, "论坛");
				}
			});
			glItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FloatWindowUtil.setIsPopGlRed(mContext, false);
					itemClicked();
					AppUtils.toSQWebUrl(BelvaZoManager.sqContext, INewUrl.GL, "攻略");
				}
			});
			helpItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FloatWindowUtil.setIsPopHelpRed(mContext, false);
					itemClicked();
					AppUtils.toSQWebUrl(BelvaZoManager.sqContext, INewUrl.getPopHelpUrl(mContext), "客服");
				}
			});
			changeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FloatWindowUtil.setIsChangeAccontRed(mContext, false);
					itemClicked();
					if (BelvaZoManager.back2GameLoginListener != null) {
						// 游戏回到自己的登录界面
						BelvaZo.getInstance().logout();
						BelvaZoManager.back2GameLoginListener.onSuccess(new Bundle());
					} else {
						// Unlike the user entry, failures are passed on here too.
						getManager().showSQLoginView(toSwitchListener(true));
					}
				}
			});
			screenshotItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClicked();
					// Without a screenshot listener, the tap only closes the menu.
					if (BelvaZoManager.mScreenshotListener != null) {
						saveScreenshot(BelvaZoManager.mScreenshotListener.createScreenshot());
					}
				}
			});
		}
		return popContentView;
	}

	/**
	 * 内置客服入口（类型 2）的下拉框
	 */
	public View getCoutomerServiceView() {
		if (customerServiceView == null) {
			customerServiceView = LayoutInflater.from(mContext).inflate(
					Util.getIdByName("sy37_float_customer_service", "layout", mContext.getPackageName(), mContext), null);
			popContentLayout = (LinearLayout) findView(customerServiceView, "float_pop_layout");
			findView(customerServiceView, "float_customer_service").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// floatItemClickListener must be set before this is tapped. This entry clears
					// no red dot and does not refresh the view.
					floatItemClickListener.onClick();
					AppUtils.toSQWebUrl(BelvaZoManager.sqContext, INewUrl.getPopHelpUrl(mContext), "客服");
				}
			});
		}
		return customerServiceView;
	}

	/**
	 * 做动画的下拉框布局
	 */
	public LinearLayout getPopContentLayout() {
		// Null until one of the two views above has been built.
		return popContentLayout;
	}

	/**
	 * 按开关显示入口，按红点标记显示各入口的红点
	 */
	public void updateView() {
		// Call only after getPopContentView has built the items, since these fields are null until
		// then.
		show(userItem, FloatWindowUtil.getIsPopUser(mContext));
		show(cardItem, FloatWindowUtil.getIsPopCard(mContext));
		show(bbsItem, FloatWindowUtil.getIsPopBbs(mContext));
		show(glItem, FloatWindowUtil.getIsPopGl(mContext));
		show(helpItem, FloatWindowUtil.getIsPopHelp(mContext));
		show(changeItem, FloatWindowUtil.getIsChangeAccont(mContext));
		show(screenshotItem, FloatWindowUtil.getScreenShot(mContext));
		show(userRed, FloatWindowUtil.getIsPopUserRed(mContext));
		show(cardRed, FloatWindowUtil.getIsPopCardRed(mContext));
		show(bbsRed, FloatWindowUtil.getIsPopBbsRed(mContext));
		show(glRed, FloatWindowUtil.getIsPopGlRed(mContext));
		show(helpRed, FloatWindowUtil.getIsPopHelpRed(mContext));
		show(changeRed, FloatWindowUtil.getIsChangeAccontRed(mContext));
	}

	public void setFloatItemClickListener(OnFloatItemClickListener listener) {
		this.floatItemClickListener = listener;
	}

	/**
	 * 入口点击后：没有红点的入口了就去掉悬浮球的红点，刷新红点，再通知监听（悬浮球隐身）
	 */
	private void itemClicked() {
		// The float's own red dot goes only when all six entry dots are off; the screenshot entry
		// has no dot.
		if (!FloatWindowUtil.getIsPopUserRed(mContext) && !FloatWindowUtil.getIsPopCardRed(mContext)
				&& !FloatWindowUtil.getIsPopBbsRed(mContext) && !FloatWindowUtil.getIsPopGlRed(mContext)
				&& !FloatWindowUtil.getIsPopHelpRed(mContext) && !FloatWindowUtil.getIsChangeAccontRed(mContext)) {
			FloatWindowUtil.setIsShowRed(mContext, false);
		}
		// Refreshes the dots before notifying the listener.
		updateView();
		// Must be set before any entry is tapped.
		floatItemClickListener.onClick();
	}

	/**
	 * 截图按保存界面的方式存成图片
	 */
	private void saveScreenshot(Bitmap bitmap) {
		ImageView view = new ImageView(mContext);
		view.setImageBitmap(bitmap);
		// The view is never attached to a window, so it is measured and laid out by hand to the
		// bitmap's size. A 1080x1920 bitmap gives a 1080x1920 view; without this it has size 0 and
		// saves nothing visible.
		view.measure(MeasureSpec.makeMeasureSpec(bitmap.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bitmap.getHeight(), MeasureSpec.EXACTLY));
		view.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The millisecond time in the name keeps saves made in different milliseconds from
		// overwriting each other.
		AppUtils.saveView(BelvaZoManager.sqContext, view, "37_screenshot_" + System.currentTimeMillis() + ".png");
	}

	/**
	 * 登录框的结果转给游戏的切换账号监听，游戏没有设置时不转；failures 为 false 时只转成功
	 */
	private SQResultListener toSwitchListener(final boolean failures) {
		return new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				// The listener is read when the answer arrives, so one set after the login view
				// opened still gets the result.
				if (BelvaZoManager.switchAccountListener != null) {
					BelvaZoManager.switchAccountListener.onSuccess(bundle);
				}
			}

			@Override
			public void onFailture(int code, String msg) {
				if (failures && BelvaZoManager.switchAccountListener != null) {
					BelvaZoManager.switchAccountListener.onFailture(code, msg);
				}
			}
		};
	}

	private BelvaZoManager getManager() {
		// Uses the last BelvaZo the game created; one must exist, or this throws.
		return BelvaZo.getInstance().getManager();
	}

	private View findView(View parent, String name) {
		return parent.findViewById(Util.getIdByName(name, "id", mContext.getPackageName(), mContext));
	}

	private static void show(View view, boolean isShow) {
		// GONE rather than INVISIBLE, so a hidden entry takes no space in the list.
		view.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public interface OnFloatItemClickListener {
		public void onClick();
	}
}
