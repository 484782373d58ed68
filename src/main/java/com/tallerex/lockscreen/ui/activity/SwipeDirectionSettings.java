/*
 * Settings screen that assigns an action to the left, right and top swipes and picks an app for
 * the camera button, all stored through Config. Choosing a swipe opens an action dialog, and the
 * custom-app action opens a second app list before the swipe's package is saved. Each change
 * refreshes the three descriptions from Config and broadcasts so the lock screen can update its
 * icons. A long press on the camera button clears the chosen camera app.
 */
package com.tallerex.lockscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.utils.AppChooserHelper;
import com.tallerex.lockscreen.utils.MyDialog;

public class SwipeDirectionSettings extends BaseActionBarBack implements
		View.OnClickListener, View.OnLongClickListener {
	AppChooserHelper mAppHelper;
	TextView mDesc1;
	TextView mDesc2;
	TextView mDesc3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_swipe_left).setOnClickListener(this);
		findViewById(R.id.btn_swipe_right).setOnClickListener(this);
		findViewById(R.id.btn_swipe_top).setOnClickListener(this);
		findViewById(R.id.btn_pick_camera).setOnClickListener(this);
		findViewById(R.id.btn_pick_camera).setOnLongClickListener(this);
		mDesc1 = (TextView) findViewById(R.id.txt_desc1);
		mDesc2 = (TextView) findViewById(R.id.txt_desc2);
		mDesc3 = (TextView) findViewById(R.id.txt_desc3);
		mAppHelper = new AppChooserHelper(this);
		mAppHelper.load(null);
		initDesc();
	}

	@Override
	public int getXmlResource() {
		return R.layout.activity_swipe_direction_new;
	}

	private void initDesc() {
		// Each description is built from the stored action for that swipe together with its swipe
		// constant.
		String str1 = Config.getActionName(this, Config.getSwipeTopAction(this),
				Config.SWIPE_TOP);
		String str2 = Config.getActionName(this,
				Config.getSwipeLeftAction(this), Config.SWIPE_LEFT);
		String str3 = Config.getActionName(this,
				Config.getSwipeRightAction(this), Config.SWIPE_RIGHT);
		mDesc1.setText(str1);
		mDesc2.setText(str2);
		mDesc3.setText(str3);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_swipe_left) {
			showDialogChooseAction(this, Config.SWIPE_LEFT);
		} else if (v.getId() == R.id.btn_swipe_right) {
			showDialogChooseAction(this, Config.SWIPE_RIGHT);
		} else if (v.getId() == R.id.btn_swipe_top) {
			showDialogChooseAction(this, Config.SWIPE_TOP);
		} else if (v.getId() == R.id.btn_pick_camera) {
			mAppHelper.showListAction(new MyDialog.IResponseResult() {

				@Override
				public void onResult(Object _result) {
					AppInfo appInfo = (AppInfo) _result;
					// Only a package name containing the substring "camera" is accepted; anything
					// else shows an error and leaves the stored camera app unchanged.
					if (appInfo.getPackageName().indexOf("camera") == -1) {
						Toast.makeText(SwipeDirectionSettings.this,
								R.string.you_pick_incorrect_camera_app,
								Toast.LENGTH_SHORT).show();
					} else {
						Config.setCameraAppPkgName(getApplicationContext(),
								appInfo.getPackageName());
						Toast.makeText(
								SwipeDirectionSettings.this,
								R.string.camera_s_action_has_been_set_long_click_to_clear_,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	public void showDialogChooseAction(final Context context,
			final int swipeType) {
		MyDialog.showDialogChooseAction(this, new MyDialog.IResponseResult() {

			@Override
			public void onResult(Object _result) {
				final int actionType = (Integer) _result;
				// action 6 opens an app, which has to be picked first
				if (actionType == Config.ACTION_CUSTOM_APP) {
					// For this action the swipe's action is written only inside the inner
					// callback, after its package name is stored.
					mAppHelper.showListAction(new MyDialog.IResponseResult() {

						@Override
						public void onResult(Object _result) {
							AppInfo appInfo = (AppInfo) _result;
							if (swipeType == Config.SWIPE_LEFT) {
								Config.setSwipeLeftPkgName(context,
										appInfo.getPackageName());
							} else if (swipeType == Config.SWIPE_TOP) {
								Config.setSwipeTopPkgName(context,
										appInfo.getPackageName());
							} else if (swipeType == Config.SWIPE_RIGHT) {
								Config.setSwipeRightPkgName(context,
										appInfo.getPackageName());
							}
							initSwipeType(swipeType, actionType);
							initDesc();
							// Sent again once the app is stored, so the lock screen's icon follows it.
							sendBroadCastUpdateIcon(context);
						}
					});
				} else {
					initSwipeType(swipeType, actionType);
					initDesc();
				}
				// Runs right after the dialog choice in both branches, so for the custom-app
				// action this broadcast goes out before the app is chosen.
				sendBroadCastUpdateIcon(context);
			}
		});
	}

	private void sendBroadCastUpdateIcon(Context context) {
		context.sendBroadcast(new Intent("action_update_left_right_icon"));
	}

	/**
	 * A swipe type other than the three constants writes nothing.
	 */
	private void initSwipeType(int swipeType, int actionType) {
		if (swipeType == Config.SWIPE_LEFT) {
			Config.setSwipeLeftAction(this, actionType);
		} else if (swipeType == Config.SWIPE_RIGHT) {
			Config.setSwipeRightAction(this, actionType);
		} else if (swipeType == Config.SWIPE_TOP) {
			Config.setSwipeTopAction(this, actionType);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the camera button's click does not also fire.
		boolean ret = true;
		if (v.getId() == R.id.btn_pick_camera) {

			Toast.makeText(this, R.string.cleared_camera_s_action,
					Toast.LENGTH_LONG).show();
			Config.clearCameraAppPkgName(this);
		} else {
			ret = false;
		}
		return ret;
	}
}
