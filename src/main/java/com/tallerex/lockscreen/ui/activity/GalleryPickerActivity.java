/*
 * Lists the saved wallpapers from Dbhelper in a grid, with one marked as the lockscreen wallpaper
 * and its index held in mSelectedPosition. A plain tap moves that mark, stores it in the database,
 * optionally blurs the image and broadcasts action_update_lockscreen_background. The remove menu
 * item starts an action mode in which taps tick items instead. The first action callback deletes
 * the ticked files and rows; the second restores single choice and re-marks mSelectedPosition. The
 * floating button saves a picked image as a PNG, registers it in the database and adds it to the
 * grid.
 */
package com.tallerex.lockscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.adapter.GalleryAdapter;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.utils.ActionModeHelper;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.Blur;
import com.tallerex.lockscreen.utils.HandlePickImageIntent;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.TaskCallBack;
import com.melnykov.fab.FloatingActionButton;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gallery picker to choose the lockscreen wallpaper from the saved wallpapers.
 * Adding own images from the device requires the purchased version.
 */
public class GalleryPickerActivity extends BaseActionBarBack implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    public static final int IMAGE_PICKER_SELECT = 1;

    GridView mGrid;
    FloatingActionButton mFab;
    List<ImageInfo> mList;
    GalleryAdapter mAdapter;
    /**
     * Index in mList of the current wallpaper; deletions and taps keep it in step with the list.
     */
    int mSelectedPosition = 0;

    ActionModeHelper mActionMode;
    HashMap<String, String> mMap = new HashMap<>();

    Dbhelper mDbhelper;

    /**
     * Read once in onCreate, so a changed blur setting applies only to a newly created screen.
     */
    boolean mIsBlurEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGrid = (GridView) findViewById(R.id.list);
        mList = new ArrayList<ImageInfo>();
        mDbhelper = Dbhelper.getInstance(this);
        mList = mDbhelper.getAllWallpaper();
        mAdapter = new GalleryAdapter(this, 0, mList);
        mGrid.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mGrid.setOnItemClickListener(this);
        mFab =  (FloatingActionButton) findViewById(R.id.fabbutton);
        mFab.attachToListView(mGrid);
        mFab.setOnClickListener(this);

        initActionMode();

        // Must run after mList is loaded; if no item is flagged, mSelectedPosition stays 0.
        initializeSelectedPos();
        mIsBlurEnable = Config.isEnableBlurEffect(this);
    }

    public void initializeSelectedPos(){

        // If several items are flagged, the last one wins, because each match overwrites the
        // index.
        for (int i = 0, l = mList.size(); i < l; i++) {
            ImageInfo info = mList.get(i);
            if(info.isSelected())
                mSelectedPosition = i;
        }
    }

    public void initActionMode(){
        // The first Runnable deletes ticked wallpapers. The second switches the grid back to
        // single choice, clears the ticks, re-marks the current wallpaper and leaves delete mode
        // in the adapter.
        mActionMode = new ActionModeHelper(this, R.menu.menu_action_mode_gallery, new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                // orginalSize stays fixed while size shrinks. With three items all ticked, the
                // first two are deleted (countRemove goes to 1, then 2), and the third finds
                // countRemove equal to 2, shows the toast and stops the loop.
                int orginalSize = mList.size();
                int size = mList.size(), countRemove = 0;
                for (int i = 0; i < size; i++) {
                    ImageInfo ii = mList.get(i);
                    if (ii.isSelected()) {
                        // at least one wallpaper has to remain
                        if(countRemove == orginalSize-1)
                        {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.you_must_have_at_least_wallpaper), Toast.LENGTH_LONG).show();
                            break;
                        }else{
                            countRemove++;
                        }

                        String path = ii.getImagePath();

                        // Stored paths may carry a "file:" prefix, which is stripped to get a
                        // filesystem path. The file is deleted when it exists; the database row always.
                        File f = new File(path.replace("file:",""));
                        MiscUtils.logResult("file exist  " + f.exists() +  " path 1 "  +path.replace("file:","") );
                        if(f.exists()){

                            boolean result = f.delete();
                            MiscUtils.logResult("result " +result + " path " + path);
                        }
                        mDbhelper.deleteWallpaper(ii);
                        // After index i is removed the next item slides into i, so i and size are
                        // decremented to examine it without skipping.
                        mList.remove(i);
                        // Moves the current index down when an item at or before it goes, clamped
                        // at 0. For example, 3 becomes 2 after removing index 1, and 0 stays 0
                        // after removing index 0.
                        mSelectedPosition =  mSelectedPosition >= i ? Math.max(mSelectedPosition -1, 0) : mSelectedPosition;

                        isSuccess = true;
                        i--;
                        size--;
                    }
                }
                // Action mode closes only when something was deleted, so with nothing ticked it
                // stays open.
                if(isSuccess){
                    mActionMode.stopActionMode();
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new Runnable() {
            @Override
            public void run() {
                mGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                removeAllSelectedTickInGridView();
                toggleDefaultItemWallpaperInGridView(true);
                mAdapter.setMode(false);
            }
        });
    }

    /**
     * Clears every flag, including the current wallpaper's mark, which
     * toggleDefaultItemWallpaperInGridView restores where needed.
     */
    void removeAllSelectedTickInGridView(){
        for (int i = 0, l =mList.size();  i < l; i++) {
            mList.get(i).toggleSelected(false);
        }
    }

    /**
     * Sets or clears the flag on the item at mSelectedPosition. Setting it also stores the item as
     * the selected wallpaper and passes it to Blur; clearing touches only the in-memory flag. An
     * empty list is skipped.
     */
    private void toggleDefaultItemWallpaperInGridView(boolean state){
        int size = mList.size();
        MiscUtils.logResult("size " + size + " pos " + mSelectedPosition);
        if(mSelectedPosition <= size && size !=0) {
            ImageInfo i = mList.get(mSelectedPosition);
            i.toggleSelected(state);
            mAdapter.notifyDataSetChanged();
            if (state) {
                mDbhelper.updateSelectedWallpaper(i);
                Blur.blurCurrentImageAndSaveToSdcard(this, i);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Entering delete mode switches the grid to multiple choice and clears the current mark
        // and every tick, so nothing starts ticked. The adapter then shows selection as frames.
        if(item.getItemId() == R.id.remove_selected){
            toolbar.startActionMode(mActionMode);
            mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            toggleDefaultItemWallpaperInGridView(false);
            removeAllSelectedTickInGridView();
            mAdapter.setMode(true);
        }else{
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.onDestroy();
    }


    @Override
    public int getXmlResource() {
        return R.layout.activity_gallery;
    }


    @Override
    @DebugLog
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // In action mode a tap only flips that item's tick and leaves the current wallpaper alone.
        if (mActionMode.isEnable()) {
            ImageInfo i = mList.get(position);
            i.toggleSelected(!i.isSelected());
            mAdapter.notifyDataSetChanged();
        } else {
			// Tapping the current wallpaper does nothing. Otherwise the old index is unflagged
			// before the new one is flagged and stored, and only then is mSelectedPosition moved.
			if (mSelectedPosition != position) {

                mList.get(mSelectedPosition).toggleSelected(false);
                mList.get(position).toggleSelected(true);
                mDbhelper.updateSelectedWallpaper(mList.get(position));

                if(mIsBlurEnable){
                    Blur.blurCurrentImageAndSaveToSdcard(this, mList.get(position),
                            new TaskCallBack.SimplestTaskCallback<Void>(){@Override
                            public void onSuccess(Void aVoid) {}});
                }

                mSelectedPosition = position;
                mAdapter.notifyDataSetChanged();
                sendBroadCastUpdateLockscreenBackground(getApplicationContext());
			}
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fabbutton){
            if(!BillingHelper.isPurcharsed(this)){
                Toast.makeText(this, R.string.please_upgrade_to_use_this_feature, Toast.LENGTH_LONG).show();
            }else{
                pickImage();
            }
        }

    }


    private void pickImage() {
        // KitKat and later use ACTION_GET_CONTENT through a chooser; older versions pick straight
        // from the external MediaStore images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"),
                    IMAGE_PICKER_SELECT);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, IMAGE_PICKER_SELECT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer catch only logs, so any other exception here leaves the grid unchanged and
        // shows no toast.
        try {
            if (requestCode == IMAGE_PICKER_SELECT && resultCode == RESULT_OK) {
                try {
                    InitDataHelper helper = new InitDataHelper(this);
                    Bitmap bm = getBitmapFromCameraData(data, this);
                    // The millisecond timestamp gives each saved file a distinct name across
                    // picks.
                    String imgPath = Config.getDefaultFilePath(this) + "/wallpaper"+System.currentTimeMillis()+".png";
                    // A null result becomes an IOException, so it reaches the same toast as the
                    // other failures.
                    if (MiscUtils.saveBitmapToFile(imgPath, bm) == null) {
                        throw new IOException("Cannot save " + imgPath);
                    }
                    File f = new File(imgPath);
                    // File.toURI yields a file: URI string, which is the form stored in the
                    // database and why deletion strips that prefix.
                    ImageInfo i = helper.insertImageInfoIntoDb(f.toURI().toString());
                    // ArrayAdapter.add appends to the list the adapter was built with, mList, and
                    // refreshes the grid.
                    mAdapter.add(i);
                    sendBroadCastUpdateLockscreenBackground(this);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same broadcast follows each tap that changes the current wallpaper and each added image.
     */
    private void sendBroadCastUpdateLockscreenBackground(Context c){
        c.sendBroadcast(new Intent("action_update_lockscreen_background"));
    }

    /**
     * Decodes the picked image; returns null when no local path can be resolved
     * or the image comes from Google Photos.
     */
    public Bitmap getBitmapFromCameraData(Intent data, Context context) throws OutOfMemoryError, IOException,
            URISyntaxException {
        Uri selectedImage = data.getData();
        String picturePath = HandlePickImageIntent.getPath(context, selectedImage);
        Bitmap bitmap;
        // Only a non-empty resolved path is decoded, and that path is also saved through
        // Config.setCustomBackgroundPath.
        if (!TextUtils.isEmpty(picturePath) && !HandlePickImageIntent.isGooglePhotosUri(selectedImage)) {
            bitmap = BitmapUtils.createFromPath(context, picturePath);
            Config.setCustomBackgroundPath(context, picturePath);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

}
