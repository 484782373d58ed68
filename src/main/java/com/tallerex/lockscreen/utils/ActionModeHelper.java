/*
 * Runs a contextual action mode for an activity. startActionMode starts at most one mode,
 * onCreateActionMode inflates the given menu resource, and a tap on remove_selected runs the
 * execute Runnable. When the mode ends, whether the user closes it or stopActionMode finishes it,
 * onDestroyActionMode clears the mode and runs the onDestroy Runnable.
 */
package com.tallerex.lockscreen.utils;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.tallerex.lockscreen.R;

public class ActionModeHelper implements ActionMode.Callback {

	private Activity mActivity;
	private int mResource;
	private Runnable mExecute;
	private Runnable mOnDestroy;
	private boolean mIsEnable = false;
	private ActionMode mMode;

	public ActionModeHelper(Activity activity, int resource) {
		mActivity = activity;
		this.mResource = resource;
	}

	public ActionModeHelper(Activity activity, int resource, Runnable execute, Runnable onDestroy) {
		this(activity, resource);
		mExecute = execute;
		mOnDestroy = onDestroy;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.remove_selected:
			mExecute.run();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mActivity.getMenuInflater().inflate(mResource, menu);
		mIsEnable = true;
		mMode = mode;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mMode = null;
		mOnDestroy.run();
		mIsEnable = false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		mode.setTitle(mActivity.getString(R.string.select_item_to_remove));
		return true;
	}

	/**
	 * Reads mMode rather than mIsEnable, so it turns true as soon as startActionMode stores the
	 * mode.
	 */
	public boolean isEnable() {
		return mMode != null;
	}
	
	public void startActionMode() {
		// The null check keeps a second mode from starting while one is showing.
		if (mMode == null) {
			mMode = mActivity.startActionMode(this);	
		}
	}

	public void stopActionMode() {
		if (mMode != null) {
			// finish makes the framework call onDestroyActionMode, which also clears mMode and
			// runs onDestroy.
			mMode.finish();
			mMode = null;
		}
		mIsEnable = false;
	}
}
