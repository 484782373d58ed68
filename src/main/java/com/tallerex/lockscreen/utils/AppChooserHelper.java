/*
 * Lists the device's launchable apps, one entry per package. They are loaded in a background task,
 * sorted by CompareUtils and shown through MyDialog for choosing one app or several. mAppMap is
 * shared across loads to skip packages already listed, which is why both show methods clear it
 * before loading. The loaded list and its AppAdapter are kept, so showListAction reuses them once
 * a load has finished, while showListApp always reloads.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.hotcorners.utils.iconloadable.IconLoaderArrayAdapter;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppChooserHelper extends ContextWrapper {

	public static final String LIST_APP_CHOOSER = "list_app_chooser";
	List<AppInfo> mAppList;
	private CompareUtils mCompareUtils;
	private AppAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Used as a set of package names already added by getListApp; the values are always empty
	 * strings.
	 */
	private HashMap<String, String> mAppMap = new HashMap<String, String>();

	public AppChooserHelper(Context base) {
		super(base);
		mCompareUtils = new CompareUtils(base);
	}

	/**
	 * Runs getListApp off the main thread. onSuccess then sorts the list, stores it, builds the
	 * adapter and runs callback, which may be null. mAppMap is not cleared here, so a repeated
	 * call without clearing it lists no package seen before.
	 */
	public void load(final Runnable callback) {
		(new BaseTask.SimpleTask<Void, List<AppInfo>>(getApplicationContext()) {

			@Override
			protected List<AppInfo> doInBackground(Void... arg0) {
				return getListApp(getContext());
			}

		}).setCallback(new TaskCallBack.SimplestTaskCallback<List<AppInfo>>() {

			@Override
			public void onSuccess(List<AppInfo> result) {
				mCompareUtils.sort(result);
				mAppList = result;
				mAdapter = new AppAdapter(getApplicationContext(), 0, mAppList);
				if (callback != null) {
					callback.run();
				}
			}
		}).execute();

	}

	/**
	 * Keeps the original order and matches by package name only. For example, original [a, b, c]
	 * with filter [b] gives [a, c].
	 */
	public List<AppInfo> filter(List<AppInfo> listOrginal, List<AppInfo> listFilter) {

		List<AppInfo> result = new ArrayList<AppInfo>();
		HashMap<String, String> map = getMapFilter(listFilter);
		for (AppInfo info : listOrginal) {
			if (!map.containsKey(info.getPackageName())) {
				result.add(info);
			}
		}
		return result;
	}

	public HashMap<String, String> getMapFilter(List<AppInfo> listFilter) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (AppInfo info : listFilter) {
			result.put(info.getPackageName(), "");
		}
		return result;
	}

	public void showListAction(final MyDialog.IResponseResult ob) {

		// A non-null mAdapter means a load has finished, so the cached list is shown without
		// querying again.
		if (mAdapter != null) {
			showDialog(ob);
		} else {
			mAppMap.clear();
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
			load(new Runnable() {

				@Override
				public void run() {
					mProgressDialog.dismiss();
					showDialog(ob);
				}
			});

		}
	}
	
	public void showListApp(final MyDialog.IResponseTResult<List<AppInfo>> ob) {
		// Always clears and reloads, so newly installed apps appear, and the multi-select dialog
		// opens once loading ends.
		mAppMap.clear();
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
		load(new Runnable() {

			@Override
			public void run() {
				mProgressDialog.dismiss();
				MyDialog.showListAppWithMultiAction(getBaseContext(), mAppList, ob);
			}
		});
	}

	public void showDialog(MyDialog.IResponseResult ob) {
		MyDialog.showListApp(this, mAppList, ob);
	}

	/**
	 * Queries activities for MAIN plus LAUNCHER. A package with several launcher activities yields
	 * one AppInfo, labelled by the first activity returned for it.
	 */
	public List<AppInfo> getListApp(Context context) {
		List<AppInfo> listApp = new ArrayList<AppInfo>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = null;

		try {
			list = packageManager.queryIntentActivities(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			list = packageManager.queryIntentActivities(intent, 0);
		}

		AppInfo info = null;
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (!mAppMap.containsKey(activityInfo.packageName)) {
				info = new AppInfo(activityInfo.packageName, activityInfo.loadLabel(packageManager).toString());
				listApp.add(info);
				mAppMap.put(activityInfo.packageName, "");
			}
		}

		return listApp;
	}

	/**
	 * Rows are recycled: a new row is inflated only when convertView is null, and its views are
	 * kept in a ViewHolder stored as the tag.
	 */
	public static class AppAdapter extends IconLoaderArrayAdapter<AppInfo> {

		LayoutInflater mInflater;
		PackageManager pm;

		public AppAdapter(Context context, int textViewResourceId,
				List<AppInfo> objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			pm = context.getPackageManager();
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_app, null);
				viewHolder.main = (TextView) convertView.findViewById(R.id.text);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.container = (ViewGroup) convertView.findViewById(R.id.container);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AppInfo info = getItem(position);
			viewHolder.main.setText(info.getLabel());
			loadIcon(viewHolder.img, info);
			// The container's selected state marks apps the user has chosen.
			viewHolder.container.setSelected(info.isSelected());
			return convertView;
		}

		class ViewHolder {
			TextView main;
			TextView secondary;
			ImageView img;
			CheckBox cb;
			ViewGroup container;
		}
	}
}
