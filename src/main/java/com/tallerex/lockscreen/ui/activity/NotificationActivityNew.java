/*
 * Notification settings screen combined with an app blacklist kept in Dbhelper. Three rows toggle
 * Config flags in the same read-negate-write pattern. A grid shows the blacklisted apps: tapping
 * an item toggles its selection, and the floating button switches between adding apps through
 * AppChooserHelper and deleting the selected ones. mApps, mMap and the database are updated
 * together, so the grid, the duplicate check and storage agree. Leaving the screen broadcasts that
 * the blacklist changed.
 */
package com.tallerex.lockscreen.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.utils.AppChooserHelper;
import com.tallerex.lockscreen.utils.MyDialog;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationActivityNew extends BaseActionBarBack implements AdapterView.OnItemClickListener, View.OnClickListener {
    CheckBox mCbScreenState;
    CheckBox mCbClearNoti;
    CheckBox mCbTurnAppNoti;
    /**
     * Used as a set of the package names in mApps (values are always empty strings), so adding
     * skips apps already listed.
     */
    private HashMap<String, String> mMap;
    /**
     * Backing list of the adapter; later edits must go to this same object for
     * notifyDataSetChanged to show them.
     */
    private List<AppInfo> mApps;
    /**
     * Items currently marked selected in the grid; the floating button deletes exactly these.
     */
    private List<AppInfo> mSelected;
    private Dbhelper mDbhelper;
    private AppChooserHelper.AppAdapter adapter;
    private FloatingActionButton mFab;
    /**
     * True while the floating button is in discard mode; it is changed only through
     * toggleStateFabButton, apart from the delete branch.
     */
    private boolean mIsRemove = false;
    private AppChooserHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_turn_screen_on).setOnClickListener(this);
        findViewById(R.id.btn_clear_notification).setOnClickListener(this);
        findViewById(R.id.btn_turn_on_app_notification).setOnClickListener(this);
        mCbScreenState = (CheckBox) findViewById(R.id.btn_toggle_screen_on_notification);
        mCbClearNoti = (CheckBox) findViewById(R.id.cb_enable_clear_noti);
        mCbTurnAppNoti = (CheckBox) findViewById(R.id.cb_enable_turn_on_app_notification);
        mFab = (FloatingActionButton) findViewById(R.id.fabbutton);
        mFab.setOnClickListener(this);

        mHelper = new AppChooserHelper(this);
        mHelper.load(null);

        GridView view = (GridView) findViewById(R.id.list);
        view.setOnItemClickListener(this);
        mFab.attachToListView(view);
        // This empty list is replaced inside init() by the database list; the adapter is built
        // after init, so it receives that list.
        mApps = new ArrayList<>();
        mSelected = new ArrayList<>();
        init();
        adapter = new AppChooserHelper.AppAdapter(this, 0, mApps);
        view.setAdapter(adapter);

        initCheckboxScreenOn();
    }

    void initCheckboxScreenOn() {
        mCbScreenState.setChecked(Config.isScreenOnWhenHavingNewNoti(this));
        mCbClearNoti.setChecked(Config.isDismissNotifcationFlag(this));
        mCbTurnAppNoti.setChecked(Config.isEnableAppNotification(this));
    }

    private void init() {
        mMap = new HashMap<>();
        mDbhelper = Dbhelper.getInstance(this);

        List<AppInfo> apps = mDbhelper.getAllBlacklistApp();
        mApps = apps;
        for (AppInfo info : apps)
            mMap.put(info.getPackageName(), "");
    }

    @Override
    public void onClick(View v) {
        // Fab button
        if (v.getId() == R.id.fabbutton) {
            // Each selected app is removed from the grid list, the package set and the database;
            // the selection is then cleared and the button returns to add mode.
            if (mIsRemove) {
                for (AppInfo info : mSelected) {
                    mApps.remove(info);
                    mMap.remove(info.getPackageName());
                    mDbhelper.deleteBlacklistApp(info.getPackageName());
                }
                mSelected.clear();
                adapter.notifyDataSetChanged();
                mIsRemove = false;
                toggleStateFabButton(mIsRemove);
            } else {
                // Apps whose package is already in mMap are skipped. Because mMap is updated
                // inside the loop, duplicates within one chooser result are skipped too. Selection
                // is cleared so new items do not appear marked.
                mHelper.showListApp(new MyDialog.IResponseTResult<List<AppInfo>>() {
                            @Override
                            public void onResult(List<AppInfo> apps) {
                                for (AppInfo info : apps) {
                                    if (!mMap.containsKey(info.getPackageName())) {
                                        mMap.put(info.getPackageName(), "");
                                        info.setSelected(false);
                                        mApps.add(info);
                                        mDbhelper.insertBlacklist(info);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                );
            }
        } else if (v.getId() == R.id.btn_turn_screen_on) {
            // Same read-negate-write pattern as the other toggles, with the checkbox set from the
            // written value.
            boolean enable = !Config.isScreenOnWhenHavingNewNoti(this);
            Config.setTurnScreenOnFlag(this, enable);
            mCbScreenState.setChecked(enable);
        } else if (v.getId() == R.id.btn_clear_notification) {
            boolean enable = !Config.isDismissNotifcationFlag(this);
            Config.setDismissNotificationFlag(this, enable);
            mCbClearNoti.setChecked(enable);
        } else if (v.getId() == R.id.btn_turn_on_app_notification) {
            boolean enable = !Config.isEnableAppNotification(this);
            Config.toggleAppNotification(this, enable);
            mCbTurnAppNoti.setChecked(enable);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The position indexes mApps, the same list the adapter displays.
        AppInfo info = mApps.get(pos);
        info.setSelected(!info.isSelected());
        if (info.isSelected())
            mSelected.add(info);
        else
            mSelected.remove(info);
        adapter.notifyDataSetChanged();
        // Discard mode whenever at least one item is selected, and add mode when none are.
        toggleStateFabButton(mSelected.size() != 0);
    }

    void toggleStateFabButton(boolean isEnable) {
        if (isEnable) {
            Drawable d = getResources().getDrawable(R.drawable.ic_content_discard);
            mFab.setImageDrawable(d);
            mIsRemove = true;
        } else {
            Drawable d = getResources().getDrawable(R.drawable.ic_content_new);
            mFab.setImageDrawable(d);
            mIsRemove = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, so listeners reload the blacklist after any adds or removals made on
        // this screen.
        sendBroadcast(new Intent("action_update_blacklist"));
    }

    @Override
    public int getXmlResource() {
        return R.layout.activity_notification_new;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the activity; the item is still passed to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
