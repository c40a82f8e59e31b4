package com.ralrotia.widget;

import android.app.Activity;
import android.view.View;

import com.belvazo.msdk.utils.ViewUtils;

/**
 * A page of the login dialog. Its view is inflated when first shown (getView), and only then is
 * onFinishInflate called, after the subclass's fields are initialised.
 */
public abstract class AbstractView {

	private final Activity activity;
	private View parent;

	public AbstractView(Activity activity) {
		this.activity = activity;
	}

	/** Inflates this page's view. */
	protected abstract View getParent();

	/** Looks up and binds the views, once the parent is inflated. */
	protected abstract void onFinishInflate();

	public View getView() {
		// Inflated once; later calls return the same view.
		if (parent == null) {
			// parent is set before onFinishInflate runs, so findViewById inside it does not
			// inflate again.
			parent = getParent();
			onFinishInflate();
		}
		return parent;
	}

	protected View inflate(int layoutId) {
		return ViewUtils.inflate(activity, layoutId);
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	public Activity getActivity() {
		return activity;
	}

	/** Called each time the page is shown. */
	public void onViewIn() {
	}
}
