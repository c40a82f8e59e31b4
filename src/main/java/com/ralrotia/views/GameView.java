/*
 * Fetches a list of games from the server and shows it, with a detail dialog on tap and a download
 * button on each row. onFinishInflate creates the RequestManager, finds views by resource name,
 * snapshots installed package names through initData, then calls getData. The request callback
 * moves the screen between loading, error-with-reload and list states. The fetched games go into
 * the public list field, which both the item click and each row's download button read by
 * position. A download is offered only when the game's package name is absent from the installed
 * snapshot, and confirming hands the game's download address to DownloaderUtil.
 */
package com.ralrotia.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrotia.bean.GameBean;
import com.ralrotia.bean.GameList;
import com.ralrotia.core.RequestCallBack;
import com.ralrotia.core.RequestManager;
import com.ralrotia.utils.AsyncImageLoader;
import com.ralrotia.utils.DownloaderUtil;
import com.ralrotia.utils.Util;
import com.ralrotia.utils.ViewController;
import com.ralrotia.widget.AbstractView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameView extends AbstractView {

	private ListView listView;
	private ViewGroup netload;
	private ViewGroup loading;
	private ViewGroup reload;
	/**
	 * Loads the detail dialog's icon; the adapter keeps a loader of its own.
	 */
	private AsyncImageLoader imageLoader;

	/**
	 * Package names of installed apps, used as a set; the values are always empty strings.
	 */
	private Map<String, String> installedMap;
	public List<GameBean> list;

	private RequestManager requestManager;

	public GameView(Activity activity) {
		super(activity);
		imageLoader = new AsyncImageLoader(activity);
	}

	@Override
	protected View getParent() {
		return inflate(Util.getIdByName("sy37_view_game", "layout", this
				.getActivity().getPackageName(), this.getActivity()));

	}

	@Override
	protected void onFinishInflate() {
		// Created before getData, which sends its request through it.
		requestManager = new RequestManager(this.getActivity());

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
		// The installed snapshot is taken once here, so apps installed while this view lives are
		// not seen until initData runs again.
		initData();
		getData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds and shows a detail dialog for the tapped game from the outer list, with
				// its name, description and icon.
				final GameBean game = list.get(position);
				View layout = getActivity().getLayoutInflater().inflate(
						Util.getIdByName("sy37_kefu_gift_detail", "layout",
								getActivity().getPackageName(), getActivity()),
						null);

				TextView title = (TextView) layout.findViewById(Util
						.getIdByName("title", "id", getActivity()
								.getPackageName(), getActivity()));
				final ImageView icon = (ImageView) layout.findViewById(Util
						.getIdByName("icon", "id", getActivity()
								.getPackageName(), getActivity()));
				ImageView close = (ImageView) layout.findViewById(Util
						.getIdByName("close", "id", getActivity()
								.getPackageName(), getActivity()));
				TextView content = (TextView) layout.findViewById(Util
						.getIdByName("content", "id", getActivity()
								.getPackageName(), getActivity()));

				title.setText(game.getName());
				content.setText(game.getDesc());

				// A non-null return is shown at once; otherwise the callback later sets the
				// fetched image as the icon's background.
				final Bitmap bitmap = imageLoader.loadDrawable(game.getIcon(),
						icon, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									ImageView imageView, String imageUrl) {
								BitmapDrawable bd = new BitmapDrawable(
										imageDrawable);
								imageView.setBackgroundDrawable(bd);
							}
						});
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}

				final Dialog alertDialog = new Dialog(getActivity(), Util
						.getIdByName("kefu_dialog", "style", getActivity()
								.getPackageName(), getActivity()));
				alertDialog.setContentView(layout);
				alertDialog.show();

				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing recycles the bitmap the loader returned, if there was one and it
						// is not yet recycled, then dismisses the dialog.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						alertDialog.dismiss();
					}
				});
			}
		});

	}

	public void initData() {
		installedMap = new HashMap<String, String>();
		getInstalledApps();
	}

	// Collects the package names of installed apps to detect already installed games
	private void getInstalledApps() {
		installedMap = new HashMap<String, String>();
		// Flags of 0 ask for no extra metadata; only each package name is kept, as a key.
		List<ApplicationInfo> packages = getActivity().getPackageManager()
				.getInstalledApplications(0);
		for (ApplicationInfo apinfo : packages) {
			installedMap.put(apinfo.packageName, "");
		}
	}

	private void getData() {
		// Shows the loading state before the request; the callback then switches to the list on
		// success or to the reload panel on failure, and the reload panel calls this again.
		netload.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		reload.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		requestManager.getOpenServersRequest(1, 10, new RequestCallBack() {

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					int code = json.getInt("state");
					Gson gson = new Gson();
					// data is parsed before state is checked, so a failure response without a data
					// field throws here and lands in the catch, which shows the same reload state
					// as onRequestError.
					GameList gameList = gson.fromJson(json.getString("data"),
							GameList.class);

					// Only state 1 counts as success; any other value passes the server's msg, or
					// an empty string if it is absent, to onRequestError.
					if (code == 1) {
						list = gameList.getList();
						ListItemAdapter adapter = new ListItemAdapter(
								getActivity(), list);
						listView.setAdapter(adapter);
						netload.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						onRequestError(json.optString("msg"));
					}
				} catch (Exception e) {
					// Malformed JSON or a Gson failure leaves the view in the reload state instead
					// of on the loading panel.
					e.printStackTrace();
					netload.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onRequestError(String msg) {
				netload.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}, false);
	}

	class ListItemAdapter extends ArrayAdapter<GameBean> {
		private AsyncImageLoader imageLoader = new AsyncImageLoader(
				getContext());
		Activity activity;

		public ListItemAdapter(Activity activity, List<GameBean> list) {
			super(activity, 0, list);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated and looked up only when there is nothing to reuse; the ViewHolder
			// tag carries the views on recycled rows.
			if (convertView == null) {
				convertView = activity
						.getLayoutInflater()
						.inflate(
								Util.getIdByName("sy37_adapter_game", "layout",
										activity.getPackageName(), activity),
								null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(Util
						.getIdByName("icon", "id", activity.getPackageName(),
								activity));
				viewHolder.info = (TextView) convertView.findViewById(Util
						.getIdByName("info", "id", activity.getPackageName(),
								activity));
				viewHolder.name = (TextView) convertView.findViewById(Util
						.getIdByName("name", "id", activity.getPackageName(),
								activity));
				viewHolder.sort = (TextView) convertView.findViewById(Util
						.getIdByName("sort", "id", activity.getPackageName(),
								activity));
				viewHolder.size = (TextView) convertView.findViewById(Util
						.getIdByName("size", "id", activity.getPackageName(),
								activity));
				viewHolder.downicon = (TextView) convertView
						.findViewById(Util.getIdByName("downicon", "id",
								activity.getPackageName(), activity));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Row text comes from the adapter's items, while the download click below reads the
			// outer list; the two must be the same list for a row to download the game it shows.
			GameBean game = getItem(position);
			viewHolder.info.setText(game.getSlogan());
			viewHolder.name.setText(game.getName());
			final Bitmap bitmap = imageLoader.loadDrawable(game.getIcon(),
					viewHolder.icon, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							BitmapDrawable bd = new BitmapDrawable(imageDrawable);
							imageView.setBackgroundDrawable(bd);
						}
					});
			// With a null return the image is left to the callback, which sets it as the
			// background once loaded.
			if (bitmap != null) {
				viewHolder.icon.setImageBitmap(bitmap);
			} else {
				// A recycled row drops its last item's icon, which would cover the one loaded.
				viewHolder.icon.setImageDrawable(null);
			}
			viewHolder.sort.setText(game.getType());
			viewHolder.size.setText(game.getSize());
			// A new listener is set on every bind, replacing the one from the row's earlier
			// position, so a recycled row always acts on its current item.
			viewHolder.downicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameBean games = list.get(position);
					// A game whose pgn is among the installed package names gets only a toast and
					// no dialog.
					if (installedMap.containsKey(games.getPgn())) {
						ViewController.showToast(getActivity(), "您已经安装了这个游戏，无需重新下载！");
					} else {
						View view = getActivity().getLayoutInflater().inflate(
								Util.getIdByName("sy37_down_dialog", "layout",
										getActivity().getPackageName(),
										getActivity()), null);

						TextView content = (TextView) view.findViewById(Util
								.getIdByName("content", "id", getActivity()
										.getPackageName(), getActivity()));
						Button cancel = (Button) view.findViewById(Util
								.getIdByName("fg_cancel", "id", getActivity()
										.getPackageName(), getActivity()));
						Button confirm = (Button) view.findViewById(Util
								.getIdByName("fg_confirm", "id", getActivity()
										.getPackageName(), getActivity()));

						content.setText("是否下载 " + games.getName());

						final Dialog alertDialog = new Dialog(getActivity(),
								Util.getIdByName("kefu_dialog", "style",
										getActivity().getPackageName(),
										getActivity()));
						alertDialog.setContentView(view);
						alertDialog.show();

						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});

						confirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A new DownloaderUtil is made for each confirm and fetches the
								// game's dl address with the "apk" type; the dialog then closes.
								DownloaderUtil download = new DownloaderUtil(getActivity());
								download.download(games.getDl(), "apk");
								alertDialog.dismiss();
							}
						});
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView info;
			public TextView sort;
			public TextView size;
			public TextView downicon;
		}
	}
}
