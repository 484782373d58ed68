/*
 * Settings screen in which the blacklist button opens BlacklistActivity and the screen-on row
 * flips a flag stored in Config. The checkbox mirrors that flag and starts from the stored value.
 */
package com.tallerex.lockscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.bak.BaseHomeBackActivity;

/**
 * Notification settings: opens the app blacklist and toggles turning the
 * screen on when a new notification arrives.
 */
public class NotificationSettingActivity extends BaseHomeBackActivity implements View.OnClickListener {
    CheckBox mCbScreenState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_blacklist).setOnClickListener(this);
        findViewById(R.id.btn_turn_screen_on).setOnClickListener(this);

        mCbScreenState = (CheckBox)findViewById(R.id.cb_turn_screenon);
        initCheckboxScreenOn();
    }

    /**
     * Shows the stored flag when the screen is created, so the box matches the setting before any
     * tap.
     */
    void initCheckboxScreenOn(){
        mCbScreenState.setChecked(Config.isScreenOnWhenHavingNewNoti(this));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_blacklist){
            startActivity(new Intent(this, BlacklistActivity.class));
        }else if(v.getId() == R.id.btn_turn_screen_on){
            // The stored value is read once before its inverse is written, and the checkbox is set
            // from that same read. For example, a stored true becomes false and the box is
            // cleared.
            boolean flag = Config.isScreenOnWhenHavingNewNoti(this);
            Config.setTurnScreenOnFlag(this, !flag);
            mCbScreenState.setChecked(flag ? false : true);
        }
	}

    @Override
    public int getResource() {
        return R.layout.activity_notification_settings;
    }

    @Override
    public int getTitleResource() {
        return R.string.notifications;
    }

}
