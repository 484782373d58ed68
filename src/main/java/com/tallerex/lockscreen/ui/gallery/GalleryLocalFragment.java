/*
 * Shows the locally stored wallpapers from Dbhelper in a grid. The user can pick the active one,
 * mark several for deletion while the action mode is on, or import an image from the device. mList
 * is the same list the GalleryAdapter wraps, so changing it and calling notifyDataSetChanged
 * redraws the grid. mSelectedPos tracks the index of the item flagged selected so that its flag
 * can be cleared on the next pick. Imported images return through onActivityResult and are decoded
 * and saved on a background task before being added to the adapter.
 */
package com.tallerex.lockscreen.ui.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.utils.ActionModeHelper;
import com.tallerex.lockscreen.utils.BaseTask;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.HandlePickImageIntent;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.PermissionUtils;
import com.tallerex.lockscreen.utils.TaskCallBack;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class GalleryLocalFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int IMAGE_PICKER_SELECT = 1;
    private GridView mGrid;
    public ActionModeHelper mActionMode;
    private List<ImageInfo> mList;
    protected GalleryAdapter mAdapter;
    private Dbhelper mDbhelper;
    /**
     * Index of the item flagged selected; it stays 0 when initial finds no such item.
     */
    private int mSelectedPos;
    private ProgressDialog mProgress;
    private PermissionUtils mPermissionUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_local, container, false);
        mGrid = (GridView) v.findViewById(R.id.list);
        //open pick image
        v.findViewById(R.id.fabbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Importing is allowed only when BillingHelper reports a purchase; otherwise a
                // toast asks the user to upgrade.
                if (BillingHelper.isPurcharsed(getActivity())) {
                    pickImage();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_upgrade_to_use_this_feature), Toast.LENGTH_LONG)
                            .show();
                }


            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs both the activity, for Dbhelper, and mGrid, which
        // onCreateView has already inflated.
        initial();

        mPermissionUtils = new PermissionUtils(getActivity());
        // Both storage permissions are requested each time the activity is created; the answers
        // arrive in onRequestPermissionsResult.
        mPermissionUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
        mPermissionUtils.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionUtils.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils decides whether the runnable runs; when it does, the grid is rebound so
        // that the cells reload their images.
        mPermissionUtils.handleResult(requestCode, permissions, grantResults, new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initial() {
        // This empty list is replaced straight away by the database list.
        mList = new ArrayList<>();
        mDbhelper = Dbhelper.getInstance(getActivity());
        mList = mDbhelper.getAllWallpaper();
        // Stops at the first item flagged selected. For example, if item 2 is flagged,
        // mSelectedPos becomes 2.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelected()) {
                mSelectedPos = i;
                break;
            }
        }
        MiscUtils.logResult("list file " + mList.size());
        // ArrayAdapter keeps a reference to mList, so adding through the adapter or removing from
        // mList changes the same list. The resource argument 0 is unused because getView inflates
        // getResource().
        mAdapter = new GalleryAdapter(getActivity(), 0, mList);
        mGrid.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mGrid.setOnItemClickListener(this);

        initActionMode();


    }

    /*
    * call startactivity to select image
    * */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    IMAGE_PICKER_SELECT);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, IMAGE_PICKER_SELECT);
        }
    }

    /**
     * ActionModeHelper gets the gallery action-mode menu and two runnables. The first removes the
     * marked items. The second puts the grid back into single choice and leaves delete mode, the
     * same reset as onDestroyActionMode.
     */
    public void initActionMode() {
        mActionMode = new ActionModeHelper(getActivity(), R.menu.menu_action_mode_gallery, new Runnable() {
            @Override
            public void run() {
                onRemoveItemGallery();

            }
        }, new Runnable() {
            @Override
            public void run() {
                mGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                mAdapter.setMode(false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same reset as the second action-mode runnable, followed by closing the action mode.
     */
    public void onDestroyActionMode() {
        mGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mAdapter.setMode(false);
        mAdapter.notifyDataSetChanged();
        mActionMode.stopActionMode();
    }

    public void onRemoveItemGallery() {
        // A local size that is decremented with each removal, so the loop bound and the size == 1
        // check follow the shrinking list.
        int size = mList.size();
        boolean isSuccess = false;
        for (int i = 0; i < size; i++) {
            ImageInfo ii = mList.get(i);
            // The size check runs on every pass, so once deletions shrink the list to one the loop
            // stops and keeps that item if it is flagged. E.g. three flagged items: two are
            // removed, the third triggers the toast.
            if (size == 1 && ii.isSelectedRemove()) {
                // the last remaining image cannot be deleted
                Toast.makeText(getActivity(), getString(R.string.you_must_have_at_least_wallpaper), Toast.LENGTH_LONG)
                        .show();
                mDbhelper.updateSelectedWallpaper(ii);

                break;
            } else {
                if (ii.isSelectedRemove()) {
                    String path = ii.getImagePath();
                    // Stored paths are file URI strings made with toURI, so the "file:" scheme is
                    // stripped to get a filesystem path for the delete.
                    File f = new File(path.replace("file:", ""));
                    if (f.exists()) {
                        f.delete();
                    }
                    // The database row is removed whether or not a file was found.
                    mDbhelper.deleteWallpaper(ii);
                    mList.remove(i);
                    isSuccess = true;
                    // A removal at or before mSelectedPos shifts the selected item down by one.
                    // For example, with the selected item at 3, removing index 1 moves it to 2.
                    // Removing index 3 itself also gives 2, and the block after the loop reselects
                    // index 0 if the database then has no selected wallpaper.
                    if (i <= mSelectedPos) {
                        if (i == mSelectedPos) {
                            MiscUtils.logResult("selected pos " + mSelectedPos + " ii " + i);
                        }
                        mSelectedPos--;
                    }
                    // Stepping i back makes the next pass read the item that moved into this
                    // index. For example, removing index 0 of [a, b, c] sets i to -1, and the loop
                    // then reads b at index 0.
                    i--;
                    size--;
                }

            }
        }
        MiscUtils.logResult("selected wallpaper " + (mDbhelper.getSelectedWallpaper() == null));
        // If the deletions left the database with no selected wallpaper, the first database row
        // and the first list item are both flagged selected, and mSelectedPos is reset to match.
        if (mDbhelper.getSelectedWallpaper() == null) {
            ImageInfo i =mDbhelper.getAllWallpaper().get(0);
            i.toggleSelected(true);
            mDbhelper.updateSelectedWallpaper(i);

            mList.get(0).toggleSelected(true);
            mSelectedPos = 0;
            MiscUtils.logResult("selected wallpaper 22 " + (mDbhelper.getAllWallpaper().get(0) == null));

        }
        MiscUtils.logResult("selected wallpaper 11 " + (mDbhelper.getSelectedWallpaper() == null));

        // The action mode closes only if something was deleted; when the only flagged item was the
        // one kept, it stays open.
        if (isSuccess) {
            mActionMode.stopActionMode();
        }
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the action mode is on, a tap toggles the item's remove mark and switches the
        // adapter into delete mode. Otherwise the tap moves the selected flag from mSelectedPos to
        // the tapped item and stores that item in the database.
        boolean isEnableModeAction = mActionMode.isEnable();
        ImageInfo i = mList.get(position);
        if (isEnableModeAction) {
            i.toggleSelectedRemove(!i.isSelectedRemove());
            mAdapter.setMode(true);
            mAdapter.notifyDataSetChanged();
        } else {
            //clean old selected wallpapers in list
            mList.get(mSelectedPos).toggleSelected(false);
            // Tapping the item that is already selected clears its flag on the line above, and
            // toggleSelected(!false) then sets it again, so it stays selected.
            i.toggleSelected(!i.isSelected());
            mDbhelper.updateSelectedWallpaper(i);
            mAdapter.notifyDataSetChanged();
            mSelectedPos = position;

        }
        // The broadcast goes out after every click, including taps that only toggle a remove mark.
        sendBroadCastUpdateLockscreenBackground(getActivity());


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the flag changes here; the grid shows delete mode once cells are rebound.
     */
    public void onRemoveMenuClicked() {
        mAdapter.setMode(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Check which request we're responding to
        if (requestCode == IMAGE_PICKER_SELECT) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Decoding and saving run off the main thread; the dialog is dismissed in
                // onSuccess even when no image was produced, which a toast then reports.
                mProgress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
                new BaseTask.SimpleTask<Void, ImageInfo>(getActivity()) {

                    @Override
                    protected ImageInfo doInBackground(Void... params) {
                        return processReceiveImg(data);
                    }
                }.setCallback(new TaskCallBack.SimplestTaskCallback<ImageInfo>() {
                    @Override
                    public void onSuccess(ImageInfo info) {
                        if (info != null) {
                            // add goes into mList through the adapter and, by ArrayAdapter's
                            // default, notifies the grid.
                            mAdapter.add(info);
                        } else {
                            Toast.makeText(getActivity(), R.string.cannot_load_image, Toast.LENGTH_LONG).show();
                        }
                        // Runs in both branches, so the dialog closes whether or not an image was
                        // imported.
                        mProgress.dismiss();

                    }
                }).execute();


            }
        }
    }

    /*
    * this function get image from intent data
    * and create background from image and insert to database
    * */
    public ImageInfo processReceiveImg(Intent data) {
        try {
            InitDataHelper helper = new InitDataHelper(getActivity());
            // Get the file instance
            Bitmap bm = getBitmapFromCameraData(data, getActivity());
            // The file name comes from the current time in milliseconds and the file is saved as
            // PNG under the default folder. A null result from saveBitmapToFile ends the import
            // with null.
            String imgPath = Config.getDefaultFilePath(getActivity()) + "/wallpaper" + System.currentTimeMillis()
                    + ".png";
            if (MiscUtils.saveBitmapToFile(imgPath, bm) == null) {
                return null;
            }
            File f = new File(imgPath);
            // The path is stored as a file URI string, which is why onRemoveItemGallery strips
            // "file:" before deleting.
            return helper.insertImageInfoIntoDb(f.toURI().toString());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a plain broadcast with this action string and no extras to any receiver registered for
     * it.
     */
    private void sendBroadCastUpdateLockscreenBackground(Context c) {
        c.sendBroadcast(new Intent("action_update_lockscreen_background"));
    }

    public Bitmap getBitmapFromCameraData(Intent data, Context context) throws OutOfMemoryError, IOException, URISyntaxException {
        Bitmap bitmap = null;
        Uri selectedImage = data.getData();
        // Google Photos URIs are loaded through their authority. Any other URI is resolved to a
        // file path and decoded, and an empty path leaves the bitmap null.
        if (HandlePickImageIntent.isGooglePhotosUri(selectedImage)) {
            bitmap = HandlePickImageIntent.getImageUrlWithAuthority(getActivity(), selectedImage);
        } else {
            String picturePath = HandlePickImageIntent.getPath(context, selectedImage);
            if (!TextUtils.isEmpty(picturePath))
                bitmap = BitmapUtils.createFromPath(context, picturePath);
        }


        return bitmap;
    }
}
