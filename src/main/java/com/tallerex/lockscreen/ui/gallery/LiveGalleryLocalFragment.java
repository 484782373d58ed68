/*
 * Shows the GIF files in the animated-background folder as a grid and lets the user pick one as
 * the default lock screen GIF. onActivityCreated builds the list through initial(), which marks
 * the saved default path as selected or saves the first file when no default is saved, and then
 * requests storage permissions. The permission callback runs updateChanges, which appends files
 * not yet listed. A click saves the tapped path, moves the selection flag from the entry at
 * mSelectedPos, refreshes the grid and sends a broadcast.
 */
package com.tallerex.lockscreen.ui.gallery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.GifInfo;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveGalleryLocalFragment extends Fragment implements AdapterView.OnItemClickListener {
    
    private List<GifInfo> mAnimatedBgs;
    protected LiveBackgroundAdapter mAdapter;
    private GridView mGrid;
    /**
     * Index in mAnimatedBgs of the selected entry; -1 means none, so onItemClick has no old flag
     * to clear. It stays valid because entries are only ever appended, never removed or reordered.
     */
    private int mSelectedPos = -1;

    private PermissionUtils mPermissionUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_animated_gallery, container, false);
        // Must be set before onActivityCreated, because initial() attaches the adapter to this
        // grid.
        mGrid = (GridView) v.findViewById(R.id.list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the permission requests, so on a first launch the folder may list as empty
        // and be filled in later by the permission callback.
        initial();

        mPermissionUtils = new PermissionUtils(getActivity());
        // Both requests share request code 2. A grant reloads the folder, which may not have been
        // readable before.
        mPermissionUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
        mPermissionUtils.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionUtils.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtils.handleResult(requestCode, permissions, grantResults, new Runnable() {
            @Override
            public void run() {
                updateChanges();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds mAnimatedBgs from scratch. Example: files [a, b] with saved path b gives b selected
     * and mSelectedPos 1; with no saved path, a is saved, selected, and mSelectedPos is 0. An
     * empty folder saves nothing.
     */
    public void initial() {
        mAnimatedBgs = new ArrayList<>();
        String[] files = listFile(LiveBackgroundGalleryActivity.PATH_ANIMATED_BACKGROUND);
        int size = files.length;
        String gifPath = Config.getDefaultGifPath(getActivity().getApplicationContext());
        boolean isNeedInitGifPath = TextUtils.isEmpty(gifPath);
        for (int i = 0; i < size; i++) {
            String path = files[i];
            // The second argument selects the entry when its full path equals the saved default.
            GifInfo info = new GifInfo(path, path.equals(gifPath));
            if (isNeedInitGifPath && i == 0) {
                // init gif path save to preference
                Config.setDefaultGifPath(getActivity().getApplicationContext(), path);
                info.toggleSelected(true);
            }
            // If the saved path matches no listed file, mSelectedPos stays -1.
            if (info.isSelected()) {
                mSelectedPos = i;
            }
            mAnimatedBgs.add(info);
        }
        mAdapter = new LiveBackgroundAdapter(getActivity(), 0, mAnimatedBgs);
        mGrid.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mGrid.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds only files whose GifInfo is not already equal to a listed one, using the one-argument
     * constructor. Existing entries and their flags are kept, so mSelectedPos stays correct; files
     * deleted from disk stay listed, and no default path is saved here.
     */
    public void updateChanges() {
        String[] files = listFile(LiveBackgroundGalleryActivity.PATH_ANIMATED_BACKGROUND);
        int size = files.length;

        for (int i = 0; i < size; i++) {
            String path = files[i];
            GifInfo info = new GifInfo(path);
            if (!mAnimatedBgs.contains(info)) {
                mAnimatedBgs.add(info);
            }
        }
        MiscUtils.logResult("on resume");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns full paths, e.g. dir "/x" with entry "a.gif" gives "/x/a.gif". Every entry File.list
     * returns is kept, with no filtering, in the order it returns them.
     */
    private String[] listFile(String dir) {
        File f = new File(dir);
        String t[] = f.list();
        // list() returns null when the directory does not exist yet
        if (t == null) {
            return new String[0];
        }
        String result[] = new String[t.length];
        for (int i = 0; i < t.length; i++) {
            result[i] = dir + "/" + t[i];
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // pos is used directly as an index into mAnimatedBgs, the list the adapter was built on.
        GifInfo info = mAnimatedBgs.get(pos);
        Config.setDefaultGifPath(getActivity().getApplicationContext(), info.getImgPath());
        // The old flag is cleared first; if pos equals mSelectedPos, the same entry is cleared and
        // then set again.
        if (mSelectedPos >= 0) {
            mAnimatedBgs.get(mSelectedPos).toggleSelected(false);
        }
        info.toggleSelected(true);
        mAdapter.notifyDataSetChanged();
        mSelectedPos = pos;
        // Sent after the new path is saved, so receivers of this action read the updated default.
        sendBroadCastUpdateLockscreenBackground(getActivity());
    }

    private void sendBroadCastUpdateLockscreenBackground(Context c) {
        c.sendBroadcast(new Intent("action_update_lockscreen_background"));
    }
}
