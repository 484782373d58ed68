/*
 * Settings screen for several lock-screen options stored through Config. onCreate reads each
 * stored value into its checkbox. Each row click reads the current value, writes its negation and
 * mirrors it on the checkbox. Some changes broadcast an intent or start MainService so other
 * components pick them up. The clock text size is chosen in a MyDialog, and its label is refreshed
 * from the result.
 */
package com.tallerex.lockscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.MyDialog;

public class MoreSettingActivity extends BaseActionBarBack implements View.OnClickListener {
    CheckBox mCbHideStatus;
    CheckBox mCbEnableAppNotification;
    CheckBox mCbDisableHomeBtn;
    CheckBox mCbShowArtwork;
    TextView mTxtTextSizeDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners go on the row containers rather than the checkboxes, which only display the
        // state that onCreate and onClick give them.
        findViewById(R.id.btn_hide_status_bar).setOnClickListener(this);
        findViewById(R.id.btn_disable_home_btn).setOnClickListener(this);
        findViewById(R.id.btn_clock_text_size).setOnClickListener(this);
        findViewById(R.id.btn_disable_default).setOnClickListener(this);
        findViewById(R.id.btn_show_artwork).setOnClickListener(this);
        findViewById(R.id.btn_turn_on_app_notification).setOnClickListener(this);

        mCbHideStatus = (CheckBox) findViewById(R.id.cb_enable_hide_status);
        mCbEnableAppNotification = (CheckBox) findViewById(R.id.cb_enable_app_notification);
        mCbDisableHomeBtn = (CheckBox) findViewById(R.id.cb_enable_disable_home_btn);
        mCbShowArtwork = (CheckBox) findViewById(R.id.cb_enable_show_artwork);
        mTxtTextSizeDesc = (TextView) findViewById(R.id.title_sub_configure_text);

        // The no-argument form shows the label for the stored size.
        initTextSizeDesc();

        mCbHideStatus.setChecked(Config.isHideStatusBar(this));
        mCbDisableHomeBtn.setChecked(Config.isPreventHomeButton(this));
        mCbEnableAppNotification.setChecked(Config.isEnableAppNotification(this));
        mCbShowArtwork.setChecked(Config.isUpdateArtWorkWhenPlaying(this));
    }

    @Override
    public int getXmlResource() {
        return R.layout.activity_more_setting;
    }

    @Override
    public void onClick(View v) {
        // Each toggle negates the value read from Config and sets the checkbox from that same
        // value, so the checkbox follows storage even if it was out of step.
        if (v.getId() == R.id.btn_hide_status_bar) {
            boolean isHide = !Config.isHideStatusBar(this);
            Config.toggleHideStatusBar(this, isHide);
            mCbHideStatus.setChecked(isHide);
        } else if (v.getId() == R.id.btn_disable_home_btn) {
            boolean isPrevent = !Config.isPreventHomeButton(this);
            Config.toggleHomeButton(this, isPrevent);
            mCbDisableHomeBtn.setChecked(isPrevent);
            // Broadcast after saving, so receivers read the new value.
            sendBroadcast(new Intent("action_home_button_change"));
        } else if (v.getId() == R.id.btn_clock_text_size) {
            MyDialog dialog = new MyDialog(MoreSettingActivity.this);
            dialog.showDialogChooseTextSize(MoreSettingActivity.this, new MyDialog.IResponseResult() {
                        @Override
                        public void onResult(Object obj) {
                            // The dialog result is cast to int; a non-Integer result would throw
                            // ClassCastException here.
                            int textSize = (int) obj;
                            initTextSizeDesc(textSize);
                            sendBroadcast(new Intent("action_update_text_size"));
                        }
                    }
            );
        } else if (v.getId() == R.id.btn_disable_default) {
            MiscUtils.startLockscreenSetting(this);
        } else if (v.getId() == R.id.btn_turn_on_app_notification) {
            boolean isEnable = !Config.isEnableAppNotification(this);
            Config.toggleAppNotification(this, isEnable);
            mCbEnableAppNotification.setChecked(isEnable);
            // MainService is started only when Config.isEnable returns true.
            if (Config.isEnable(this)) MainService.startService(this);
        } else if (v.getId() == R.id.btn_show_artwork) {
            boolean isEnable = !Config.isUpdateArtWorkWhenPlaying(this);
            Config.toggleUpdateArtWorkWhenPlaying(this, isEnable);
            mCbShowArtwork.setChecked(isEnable);
        }
    }

    void initTextSizeDesc() {
        mTxtTextSizeDesc.setText(Config.getSizeText(getApplicationContext()));
    }

    /**
     * Formats the label for the size just picked, instead of reading it back from Config.
     */
    void initTextSizeDesc(int size) {
        mTxtTextSizeDesc.setText(Config.getSizeText(getApplicationContext(), size));
    }
}
