package com.ralrotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The ListView of the account manager's pages, inflated from XML. */
public class ViewpageListView extends ListView {

	public ViewpageListView(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one layout XML inflation uses.
	 */
	public ViewpageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
