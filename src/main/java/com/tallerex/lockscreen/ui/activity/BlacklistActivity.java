/*
 * Shows the blacklisted apps from Dbhelper in a grid and lets one floating button either add or
 * remove entries. Tapping an item flips its selected flag and tracks it in mSelected. While that
 * list is non-empty the button deletes those apps; otherwise it opens the app chooser and inserts
 * each picked app not yet listed. mMap mirrors the package names in mApps so duplicates are
 * skipped, and each change is written to the database at once. Every onStop broadcasts
 * action_update_blacklist.
 */
package com.tallerex.lockscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.bak.BaseHomeBackActivity;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.AppInfo;
import com.tallerex.lockscreen.utils.AppChooserHelper;
import com.tallerex.lockscreen.utils.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlacklistActivity extends BaseHomeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    List<AppInfo> mApps, mSelected;
    AppChooserHelper.AppAdapter adapter;
    AppChooserHelper mHelper;
    Dbhelper mDbhelper;
    /**
     * Package names of the listed apps, used as a set; every value is an empty string.
     */
    private HashMap<String, String> mMap;

    /**
     * True while at least one app is selected, which turns the button's action from add into
     * remove.
     */
    boolean mIsRemove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new AppChooserHelper(this);
        mHelper.load(null);
        GridView view = (GridView) findViewById(R.id.list);
        view.setOnItemClickListener(this);
        mApps = new ArrayList<>();
        mSelected = new ArrayList<>();
        // init replaces mApps with the database list, so the adapter has to be built after this
        // call or it would wrap the empty list.
        init();
        adapter = new AppChooserHelper.AppAdapter(this, 0, mApps);
        view.setAdapter(adapter);

    }


    private void init(){
        mMap = new HashMap<>();
        mDbhelper = Dbhelper.getInstance(this);
        mApps = mDbhelper.getAllBlacklistApp();
        for (AppInfo info : mApps) {
            mMap.put(info.getPackageName(), "");
        }
    }

    @Override
    public int getResource() {
        return R.layout.activity_blacklist;
    }

    @Override
    public int getTitleResource() {
        return R.string.blacklist;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fabbutton){
            if(mIsRemove){
                // Each selected app leaves the grid list, the package set and the database. The
                // selection is then cleared and the button goes back to add mode.
                for (AppInfo info : mSelected) {
                    mApps.remove(info);
                    mMap.remove(info.getPackageName());
                    mDbhelper.deleteBlacklistApp(info.getPackageName());
                }
                mSelected.clear();
                adapter.notifyDataSetChanged();
                mIsRemove = false;
                toggleStateFabButton(mIsRemove);
            }else{
                mHelper.showListApp(new MyDialog.IResponseTResult<List<AppInfo>>() {
                    @Override
                    public void onResult(List<AppInfo> obj) {
                        for (AppInfo info : obj) {
                            // skip apps already in the blacklist
                            if (!mMap.containsKey(info.getPackageName())) {
                                mMap.put(info.getPackageName(), "");
                                // Keeps the flag consistent with mSelected, which a newly added
                                // app is not in.
                                info.setSelected(false);
                                mApps.add(info);
                                mDbhelper.insertBlacklist(info);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Toggling keeps mSelected equal to the flagged apps. For example, selecting two apps and
        // then deselecting one leaves a size of 1, so the button stays in remove mode.
        AppInfo info = mApps.get(position);
        info.setSelected(!info.isSelected());
        if(info.isSelected()){
            mSelected.add(info);
        }else{
            mSelected.remove(info);
        }

        adapter.notifyDataSetChanged();
        toggleStateFabButton(mSelected.size() == 0 ? false: true);
    }

    void toggleStateFabButton(boolean isRemove){
        if(isRemove){
            getResources().getDrawable(R.drawable.ic_content_discard);
            mIsRemove = true;
        }else{
            getResources().getDrawable(R.drawable.ic_content_new);
            mIsRemove = false;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        sendBroadcast(new Intent("action_update_blacklist"));
    }
}
