/*
 * Shows a list of activity entries and, on a tap, swaps the list for a WebView that loads the
 * entry's URL under its title and date. After the layout is inflated, onFinishInflate looks up
 * each view by resource name, shows the loading panel through getData, and wires the handlers. The
 * back button reverses the swap. The public list field feeds both the item clicks and the
 * ListItemAdapter rows, so it must hold, by position, the items the list view shows.
 */
package com.ralrotia.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotia.bean.ActivityBean;
import com.ralrotia.utils.Util;
import com.ralrotia.widget.AbstractView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ActivitiesView extends AbstractView {

	private Button back;
	private ViewGroup netload;
	private ViewGroup loading;
	private ViewGroup reload;

	/**
	 * One yyyy-MM-dd formatter, shared by the detail header and every adapter row.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	public TextView webviewTime;
	public TextView webviewTitle;
	public ListView listView;
	public WebView webView;
	/**
	 * Read by position in item clicks and adapter rows, so it must be filled before either runs or
	 * the read fails with a NullPointerException.
	 */
	public List<ActivityBean> list;

	public ActivitiesView(Activity activity) {
		super(activity);
	}

	@Override
	protected View getParent() {
		// Layouts, views and strings are resolved by name and type within the host activity's
		// package, here and in every lookup below.
		return inflate(Util.getIdByName("sy37_view_activities", "layout",
				this.getActivity().getPackageName(), this.getActivity()));

	}

	@Override
	protected void onFinishInflate() {
		back = (Button) findViewById(Util.getIdByName("back", "id", this
				.getActivity().getPackageName(), this.getActivity()));
		netload = (ViewGroup) findViewById(Util.getIdByName("netload", "id",
				this.getActivity().getPackageName(), this.getActivity()));
		loading = (ViewGroup) findViewById(Util.getIdByName("loading", "id",
				this.getActivity().getPackageName(), this.getActivity()));
		reload = (ViewGroup) findViewById(Util.getIdByName("reload", "id", this
				.getActivity().getPackageName(), this.getActivity()));
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		listView = (ListView) findViewById(Util.getIdByName("listView", "id",
				this.getActivity().getPackageName(), this.getActivity()));
		// Called only after listView is found, because getData hides it; moved above that lookup,
		// it would dereference null.
		getData();
		webviewTitle = (TextView) findViewById(Util.getIdByName("webviewTitle",
				"id", this.getActivity().getPackageName(), this.getActivity()));
		webviewTime = (TextView) findViewById(Util.getIdByName("webviewTime",
				"id", this.getActivity().getPackageName(), this.getActivity()));
		webView = (WebView) findViewById(Util.getIdByName("webView", "id",
				this.getActivity().getPackageName(), this.getActivity()));
		// On a load error the page is stopped and blanked, an error title is shown, and an HTML
		// string resource is loaded in its place.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				webviewTitle.setText("网络异常");
				webView.loadData(
						getActivity().getResources().getString(
								Util.getIdByName("kefu_webview_404", "string",
										getActivity().getPackageName(),
										getActivity())), "text/html; charset=UTF-8",
						null);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The title, date and URL all come from the same list position; an add_time that
				// isn't numeric makes parseLong throw NumberFormatException.
				listView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// add_time is given in seconds
				webviewTime.setText(format.format(Long
						.parseLong(list.get(position).getAdd_time()) * 1000L));
				webviewTitle.setText(list.get(position).getTitle());
				webView.loadUrl(list.get(position).getUrl());
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blanks the title and page before hiding the web view and restoring the list.
				webviewTitle.setText(" ");
				webView.loadData("", "text/html", "gbk");
				webView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		});

	}

	// Shows the loading state and hides the list
	private void getData() {
		// Loading state: the netload and loading panels show, while the reload panel and list
		// hide; tapping the reload panel calls this again.
		netload.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		reload.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Rows read the outer list field by position, not the list given to the constructor, so both
	 * must be the same list.
	 */
	class ListItemAdapter extends ArrayAdapter<ActivityBean> {
		Activity activity;

		public ListItemAdapter(Activity activity, List<ActivityBean> list) {
			super(activity, 0, list);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated only when there is no view to reuse, and its text views are kept
			// in a ViewHolder tag so that recycled rows skip the lookups.
			if (convertView == null) {
				convertView = activity
						.getLayoutInflater()
						.inflate(
								Util.getIdByName("sy37_adapter_activities",
										"layout", activity.getPackageName(),
										activity), null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(Util
						.getIdByName("title", "id", activity.getPackageName(),
								activity));
				viewHolder.desc = (TextView) convertView.findViewById(Util
						.getIdByName("desc", "id", activity.getPackageName(),
								activity));
				viewHolder.time = (TextView) convertView.findViewById(Util
						.getIdByName("time", "id", activity.getPackageName(),
								activity));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ActivityBean bean = list.get(position);
			viewHolder.title.setText(bean.getTitle());
			viewHolder.desc.setText(bean.getContent());
			// add_time is in seconds, so "1700000000" becomes 1700000000000 ms before formatting.
			long lt = Long.parseLong(bean.getAdd_time()) * 1000L;

			viewHolder.time.setText(format.format(lt));

			return convertView;
		}

		class ViewHolder {
			public TextView title;
			public TextView desc;
			public TextView time;
		}
	}
}
