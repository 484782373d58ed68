/*
 * Settings screen for the lock screen. onCreate wires one shared click listener to each setting
 * row, caches the checkboxes and description views, and fills them from Config. onClick dispatches
 * on the clicked view's id. Toggle rows flip a stored Config flag and mirror it in their checkbox;
 * dialog rows save a choice and update the row's text. Several changes send broadcast actions so
 * other components can reload. Purchase status gates the security screen and the ad view, and
 * onActivityResult handles replies from the security screen and the ringtone picker.
 */
package com.tallerex.lockscreen.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.util.ColorPickerDialog;
import com.tallerex.lockscreen.util.ColorPickerListener;
import com.tallerex.lockscreen.utils.IconPackManager;
import com.tallerex.lockscreen.utils.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LockscreenSettingActivity extends BaseHomeBackActivity implements View.OnClickListener {
    private CheckBox mCbEnable;
    private CheckBox mCbDimissNotifcation;
    private CheckBox mCbPreventHomeBtn;
    private CheckBox mCbEnableNotification;
    TextView mTextUnlockSound;
    TextView mTxtCustomIconPackText;
    TextView mTxtTextColor;

    private TextView mTxtSecurityDesc;
    private TextView mTxtTextSizeDesc;
    TextView mTxtTimeFormatDesc;

    /**
     * Request code for the ringtone picker; it differs from SECURITY_ACTIVITY (1) so that
     * onActivityResult can tell the two replies apart.
     */
    static final int ACTIVITY_PICK_RINGTONE = 10;

    @Override
    public int getResource() {
        return R.layout.activity_lockscreen_settings;
    }

    @Override
    public int getTitleResource() {
        return R.string.lockscreen;
    }

    /**
     * The text is read fresh from Config, so this is also called after the timeout dialog reports
     * a choice.
     */
    final void initLockScreenTimeoutText() {
        final TextView txtLockScreenTimeout = (TextView) findViewById(R.id.lockscreentimeout_desc);

        String text = Config.getLockScreenTimeoutText(this);
        txtLockScreenTimeout.setText(text);
    }

    private void initCheckBoxHideStatusBar() {
        mCbEnable.setChecked(Config.isHideStatusBar(this));
    }

    void initCheckboxDismissNotifcation() {
        mCbDimissNotifcation.setChecked(Config.isDismissNotifcationFlag(this));
    }

    void initAppNotificationState() {
        mCbEnableNotification.setChecked(Config.isEnableAppNotification(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets the content view from getResource, so it must run before any
        // findViewById call below.
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_change_text_color).setOnClickListener(this);
        findViewById(R.id.btn_change_lockscreen_bg).setOnClickListener(this);
        findViewById(R.id.btn_disable_default_lc).setOnClickListener(this);
        findViewById(R.id.btn_swipe_direction).setOnClickListener(this);
        findViewById(R.id.btn_security).setOnClickListener(this);
        findViewById(R.id.btn_toggle_status_bar).setOnClickListener(this);
        findViewById(R.id.btn_lockscreen_timeout).setOnClickListener(this);
        findViewById(R.id.btn_time_format).setOnClickListener(this);
        findViewById(R.id.btn_prevent_home_btn).setOnClickListener(this);
        findViewById(R.id.btn_dismiss_notifications).setOnClickListener(this);
        findViewById(R.id.btn_configure_text_clock).setOnClickListener(this);
        findViewById(R.id.btn_unlock_sound).setOnClickListener(this);
        findViewById(R.id.btn_custom_icon_pack).setOnClickListener(this);

        // These fields must be assigned before the init methods below, each of which dereferences
        // them.
        mCbEnable = (CheckBox) findViewById(R.id.cb_enable);
        mCbDimissNotifcation = (CheckBox) findViewById(R.id.cb_dismiss_notifications);
        mCbPreventHomeBtn = (CheckBox) findViewById(R.id.cb_prevent_home_btn);
        mCbEnableNotification = (CheckBox) findViewById(R.id.cb_app_notification);

        mTxtSecurityDesc = (TextView) findViewById(R.id.text_desc);
        mTxtTimeFormatDesc = (TextView) findViewById(R.id.time_format_desc);
        mTxtTextSizeDesc = (TextView) findViewById(R.id.txt_textsize_desc);
        mTextUnlockSound = (TextView) findViewById(R.id.text_unlock_sound);
        mTxtCustomIconPackText = (TextView) findViewById(R.id.custom_icon_pack_text);
        mTxtTextColor = (TextView) findViewById(R.id.text_color);

        initTextSecurityDesc();
        initCheckBoxHideStatusBar();

        initLockScreenTimeoutText();
        initFieldNeedPurcharsed();

        initTimeFormat();
        initTextUnlockSound();

        initCheckboxDismissNotifcation();
        initTextSizeDesc();
        initAppNotificationState();
        initTextIconPack();

        mCbPreventHomeBtn.setChecked(Config.isPreventHomeButton(this));
        // This row is registered after the others but is still handled in onClick by its id.
        findViewById(R.id.btn_enable_app_notification).setOnClickListener(this);

        initTextColor();

        initAds();
    }

    /**
     * Assigned only in initAds; the lifecycle methods touch it only for users who have not
     * purchased, matching the case where an ad was loaded.
     */
    AdView mAdView;

    private void initAds() {
        mAdView = (AdView) this.findViewById(R.id.adView);
        // Purchased users get the view hidden and no request. Everyone else gets a default request
        // loaded.
        if (BillingHelper.isPurcharsed(this)) {
            // upgraded users see no ads
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            mAdView.loadAd(adRequest);
        }
    }

    void initTextSizeDesc() {
        mTxtTextSizeDesc.setText(Config.getSizeText(getApplicationContext()));
    }

    private void initTextSecurityDesc() {
        // The first matching lock type wins, checked in the order pattern, PIN, password; if none
        // matches, the row shows "none".
        if (Config.isLockWithPattern(this)) {
            mTxtSecurityDesc.setText(getString(R.string.pattern));
        } else if (Config.isLockWithPin(this)) {
            mTxtSecurityDesc.setText(getString(R.string.pin));
        } else if (Config.isLockWithPassword(this)) {
            mTxtSecurityDesc.setText(getString(R.string.password));
        } else {
            mTxtSecurityDesc.setText(getString(R.string.none));
        }
    }

    private void initTimeFormat() {
        int timeFormat = Config.getTimeFormat(this);
        // Only HOUR_FORMAT_12 shows the 12-hour label; any other stored value is displayed as
        // 24-hour.
        if (timeFormat == Config.HOUR_FORMAT_12) {
            mTxtTimeFormatDesc.setText(getString(R.string.hour_format_12));
        } else {
            mTxtTimeFormatDesc.setText(getString(R.string.hour_format_24));
        }
    }

    private void initFieldNeedPurcharsed() {
        // Unpurchased users see the security row dimmed to half opacity. It still receives clicks,
        // and onClick answers them with an upgrade toast.
        if (!BillingHelper.isPurcharsed(this)) {
            View v = findViewById(R.id.btn_security);
            v.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_change_lockscreen_bg) {
            Intent intent = new Intent(this, ChangeBackgroundActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_disable_default_lc) {
            Intent i = new Intent();
            // An implicit intent with the platform's set-new-password action opens the device's
            // own screen lock setup.
            i.setAction("android.app.action.SET_NEW_PASSWORD");
            startActivity(i);
        } else if (view.getId() == R.id.btn_swipe_direction) {
            Intent intent = new Intent(this, SwipeDirectionSettings.class);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_security) {
            if (BillingHelper.isPurcharsed(this)) {
                Intent intent = new Intent(this, SecurityActivity.class);
                // The reply arrives in onActivityResult under SECURITY_ACTIVITY, where the
                // security description is refreshed.
                startActivityForResult(intent, SECURITY_ACTIVITY);
            } else {
                Toast.makeText(this, R.string.please_upgrade_to_use_this_feature, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.btn_toggle_status_bar) {
            // Each toggle row reads the stored flag, writes its negation and sets the checkbox to
            // match, so the box mirrors storage rather than its own state: a stored true becomes
            // false and the box is unchecked.
            boolean isHideStatusBar = Config.isHideStatusBar(this);
            Config.toggleHideStatusBar(this, !isHideStatusBar);

            mCbEnable.setChecked(!isHideStatusBar);
        } else if (view.getId() == R.id.btn_lockscreen_timeout) {
            MyDialog.showDialogChooseLockscreenTimeout(LockscreenSettingActivity.this, new MyDialog.IResponseResult() {

                @Override
                public void onResult(Object object) {
                    initLockScreenTimeoutText();
                    // Other components listen for this action to reload the timeout. The same
                    // action is reused below after a text colour change.
                    sendBroadcast(new Intent("action_update_screen_timeout_change"));
                }
            });
        } else if (view.getId() == R.id.btn_dismiss_notifications) {
            boolean isEnabled = Config.isDismissNotifcationFlag(this);
            Config.setDismissNotificationFlag(this, !isEnabled);

            mCbDimissNotifcation.setChecked(!isEnabled);
        } else if (view.getId() == R.id.btn_time_format) {
            MyDialog.showDialogChooseTimeFormat(LockscreenSettingActivity.this, new MyDialog.IResponseResult() {

                @Override
                public void onResult(Object object) {
                    // The dialog hands back the label to show, and it is displayed as given.
                    mTxtTimeFormatDesc.setText((String) object);
                }
            });
        } else if (view.getId() == R.id.btn_prevent_home_btn) {
            boolean isEnabled = Config.isPreventHomeButton(this);
            Config.toggleHomeButton(this, !isEnabled);

            mCbPreventHomeBtn.setChecked(!isEnabled);

            // The broadcast is sent after the new value is written, so receivers read the updated
            // setting.
            sendBroadcast(new Intent("action_home_button_change"));
        } else if (view.getId() == R.id.btn_configure_text_clock) {
            showDialogChooseTextSize(this);
        } else if (view.getId() == R.id.btn_enable_app_notification) {
            boolean isEnabled = Config.isEnableAppNotification(this);
            Config.toggleAppNotification(this, !isEnabled);

            mCbEnableNotification.setChecked(!isEnabled);

            // The service is started again only while the lock screen itself is enabled.
            if (Config.isEnable(this)) MainService.startService(this);
        } else if (view.getId() == R.id.btn_unlock_sound) {
            MyDialog.showRingToneDialog(LockscreenSettingActivity.this, new MyDialog.IResponseResult() {

                @Override
                public void onResult(Object object) {
                    // A null result means the user wants to pick a custom ringtone
                    if (object == null) {
                        startActivityPickRingTone();
                    } else {
                        // A named sound stores only its name here; only the custom picker path
                        // also stores a URI.
                        mTextUnlockSound.setText((String) object);
                        Config.setRingToneName(LockscreenSettingActivity.this, (String) object);
                    }
                }
            });
        } else if (view.getId() == R.id.btn_custom_icon_pack) {
            showDialogChooseCustomIconPack(this, new MyDialog.IResponseResult() {
                @Override
                public void onResult(Object object) {
                    mTxtCustomIconPackText.setText((String) object);
                }
            });
        } else if (view.getId() == R.id.btn_change_text_color) {
            // The picker always opens on the white resource colour, not on the colour currently
            // stored.
            int defaultColor = getResources().getColor(R.color.white);
            ColorPickerDialog colorPickerDialog
                    = new ColorPickerDialog(LockscreenSettingActivity.this, defaultColor, new ColorPickerListener() {
                @Override
                public void OnCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void OnOk(Dialog dialog, int color) {
                    // The chosen colour is shown as the swatch's background, the same way
                    // initTextColor shows the stored colour.
                    mTxtTextColor.setBackgroundColor(color);
                    Config.setDateTimeTextColor(getApplicationContext(), color);

                    sendBroadcast(new Intent("action_update_screen_timeout_change"));

                    dialog.dismiss();
                }
            });

            colorPickerDialog.show();
        }
    }

    void initTextIconPack() {
        String s = Config.getThemeName(this);
        mTxtCustomIconPackText.setText(s);
    }

    void initTextColor() {
        int color = Config.getDateTimeTextColor(this);
        mTxtTextColor.setBackgroundColor(color);
    }

    /**
     * Builds a single-choice list whose first row is "none". Two parallel lists keep the display
     * name and the package name at the same index, so a clicked position picks both. With two
     * installed packs there are three rows, and position 2 is the second pack in the map's
     * iteration order. The choice is saved, passed to the callback as its display name, and the
     * dialog closes.
     */
    public void showDialogChooseCustomIconPack(final Context context, final MyDialog.IResponseResult callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choose_custom_icon_pack);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_choose_action, null);
        builder.setView(layout);

        ListView listView = (ListView) layout.findViewById(R.id.lv);

        final List<String> textNames = new ArrayList<String>();
        textNames.add(context.getString(R.string.none));
        final List<String> packageNames = new ArrayList<String>();
        // Picking the "none" row stores the localized none string as both the theme name and the
        // icon pack name.
        packageNames.add(context.getString(R.string.none));

        Map<String, IconPackManager.IconPack> iconPacks = IconPackManager.getInstance(this).getAvailableIconPacks(true);
        // Rows appear in the map's iteration order, and each entry adds exactly one item to both
        // lists, so their indexes stay aligned.
        for (Map.Entry<String, IconPackManager.IconPack> e : iconPacks.entrySet()) {
            String packageName = e.getKey();
            IconPackManager.IconPack ic = e.getValue();
            textNames.add(ic.name);
            packageNames.add(packageName);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, textNames);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Cancel just closes the dialog without saving anything.
        builder.setNegativeButton(android.R.string.cancel, null);

        // The dialog is created before the listener is set so that the click handler can dismiss
        // it.
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Config.setThemeName(getApplicationContext(), textNames.get(position));
                Config.setIconPackName(getApplicationContext(), packageNames.get(position));
                callback.onResult(textNames.get(position));

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shows the text size entries from a string array as a single-choice list. A click saves the
     * mapped size, updates the row's description, broadcasts the change and closes the dialog.
     */
    void showDialogChooseTextSize(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_your_text_size);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_choose_action, null);
        builder.setView(layout);

        ListView listView = (ListView) layout.findViewById(R.id.lv);

        String[] textNames = context.getResources().getStringArray(R.array.entriesListTextSize);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, textNames);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Map the list position to the stored text size value
                int textSize = Config.SIZE_MEDIUM;
                // Positions 0, 1 and 2 map to small, medium and large; any other position keeps
                // the medium default.
                if (position == 0) {
                    textSize = Config.SIZE_SMALL;
                } else if (position == 1) {
                    textSize = Config.SIZE_MEDIUM;
                } else if (position == 2) {
                    textSize = Config.SIZE_LARGE;
                }
                Config.setClockTextSize(getApplicationContext(), textSize);
                // This uses the overload that takes the chosen value, so the description matches
                // the click without re-reading storage.
                initTextSizeDesc(textSize);

                sendBroadcast(new Intent("action_update_text_size"));

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    void initTextSizeDesc(int sizeForValue) {
        mTxtTextSizeDesc.setText(Config.getSizeText(getApplicationContext(), sizeForValue));

    }

    void startActivityPickRingTone() {
        // The picker is titled for the unlock sound, hides the silent option, offers the default
        // entry and lists notification sounds.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_ringtone_for_unlock_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        this.startActivityForResult(intent, ACTIVITY_PICK_RINGTONE);
    }

    public static final int SECURITY_ACTIVITY = 1;

    void initTextUnlockSound() {
        String text = Config.getRingToneName(this);
        mTextUnlockSound.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The security description is refreshed whatever the result code, so a cancelled visit
        // just shows the unchanged setting.
        if (requestCode == SECURITY_ACTIVITY) {
            initTextSecurityDesc();
        } else if (requestCode == ACTIVITY_PICK_RINGTONE) {
            // Only an OK reply carrying a picked URI changes anything; a cancel or a null URI
            // keeps the previous sound.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    // The URI is stored as a string and the fixed "custom sound" label is saved as
                    // the name, which initTextUnlockSound shows next time.
                    Config.setRingTone(this, uri.toString());
                    mTextUnlockSound.setText(R.string.custom_sound);
                    Config.setRingToneName(this, getString(R.string.custom_sound));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed, paused or resumed only for unpurchased users, the same condition
        // under which initAds loaded it.
        if (!BillingHelper.isPurcharsed(this)) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (!BillingHelper.isPurcharsed(this)) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!BillingHelper.isPurcharsed(this)) {
            mAdView.resume();
        }
        super.onResume();
    }
}
