package com.ralrotia.widget;

import android.content.Context;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The login dialog's tabs: each tab keeps the pages it was given, and the last one shows in the
 * FrameLayout while the tab is current.
 */
public class ViewStrategy {

	private final FrameLayout container;
	private final SparseArray<List<AbstractView>> tabs = new SparseArray<List<AbstractView>>();
	/**
	 * Stays -1 until some tab has a page to show.
	 */
	private int currentTab = -1;

	public ViewStrategy(Context context, FrameLayout container) {
		this.container = container;
	}

	public void addTab(int tab) {
		if (tabs.get(tab) == null) {
			tabs.put(tab, new ArrayList<AbstractView>());
		}
	}

	public int getTabViewCount(int tab) {
		List<AbstractView> views = tabs.get(tab);
		return views == null ? 0 : views.size();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Shows the tab. A view that is not null becomes the tab's page: pushed over its pages when
	 * push is true, in their place when false. A null view shows the page the tab holds.
	 */
	public void switchToTab(int tab, AbstractView view, boolean push) {
		addTab(tab);
		List<AbstractView> views = tabs.get(tab);
		if (view != null) {
			if (!push) {
				views.clear();
			}
			views.add(view);
		}
		// A null view on a tab with no pages changes nothing, including the current tab.
		if (views.isEmpty()) {
			return;
		}
		AbstractView shown = views.get(views.size() - 1);
		currentTab = tab;
		// The container holds only one page at a time.
		container.removeAllViews();
		container.addView(shown.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Runs on every switch, even when the same page is shown again.
		shown.onViewIn();
	}
}
