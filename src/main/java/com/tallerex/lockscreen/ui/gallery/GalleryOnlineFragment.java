/*
 * Lists wallpapers fetched from a server in a grid and downloads a tapped one into local storage.
 * onActivityCreated starts the listing through ServerApi. When a non-empty list arrives, it fills
 * the grid with a GalleryOnlineAdapter and keeps the list in mList for onItemClick. A tap either
 * shows an upgrade dialog or starts a download, which reports progress to a reused horizontal
 * ProgressDialog. The downloaded bitmap is saved as PNG, recorded in the database and handed to
 * the hosting GalleryActivity. The api field holds the ServerApi created last, so onDetach cancels
 * whatever task is current.
 */
package com.tallerex.lockscreen.ui.gallery;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.ui.activity.UpgradeActivity;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.InitDataHelper;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.TaskCallBack;

import java.io.File;
import java.util.List;

public class GalleryOnlineFragment extends Fragment implements AdapterView.OnItemClickListener {

    GridView mGrid;
    ProgressDialog mProgressDialog;
    ProgressBar mProgressBar;
    /**
     * Replaced by a new ServerApi for each download.
     */
    ServerApi api;
    /**
     * Set only when the listing succeeds, which is also when the grid first has items to tap.
     */
    List<ImageInfo> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_online, container, false);
        mGrid = (GridView) v.findViewById(R.id.list);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        api = new ServerApi();
        api.loadPhoto(getActivity(), new TaskCallBack.SimpleTaskCallback<List<ImageInfo>>() {
            @Override
            public void onSuccess(List<ImageInfo> imageInfos) {
                // A null or empty result shows a toast instead of a grid. The progress bar is
                // hidden on both success and failure.
                if (imageInfos != null && imageInfos.size() != 0) {
                    GalleryOnlineAdapter adapter = new GalleryOnlineAdapter(getActivity(), 0, imageInfos);
                    mList = imageInfos;
                    mGrid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_load_image), Toast.LENGTH_LONG)
                            .show();
                }
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Throwable exception) {
                mProgressBar.setVisibility(View.GONE);

            }
        });
        mGrid.setOnItemClickListener(this);
        // One dialog is built here and reused for every download; with a maximum of 100, the
        // values from onReport are shown against 100.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the api's current task, the listing or a download, when the fragment detaches;
        // a cancelled download never reaches onComplete, so its dialog is closed here.
        api.cancelCurrentTask();
        mProgressDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*
        * download the selected image, or ask non-upgraded users to upgrade
        * */
        if (!BillingHelper.isPurcharsed(getActivity()) && position>40){
            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getString(R.string.notice))
                    .content(getActivity().getString(R.string.upgrade_desc_dialog))
                    .positiveText(R.string.upgrade)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The positive button opens UpgradeActivity.
                            MiscUtils.startActivity(getActivity(), UpgradeActivity.class);
                        }
                    })
                    .show();
        }else {
            final ImageInfo img = mList.get(position);
            // The download's ServerApi is kept in the field, so onDetach cancels the download as
            // it does the listing.
            api = new ServerApi();
            mProgressDialog.show();
            // The destination path is fixed before the download starts, using the same time-based
            // PNG naming as the local import.
            final String imgPath = Config.getDefaultFilePath(getActivity()) + "/wallpaper" + System.currentTimeMillis()
                    + ".png";
            api.downloadImage(getActivity(), img, imgPath, new TaskCallBack<Integer, Bitmap>() {
                @Override
                public void onReport(Integer integer) {
                    mProgressDialog.setProgress(integer);

                }

                @Override
                public void onSuccess(Bitmap bm) {
                    // The image is recorded only if a bitmap arrived and was saved. The host
                    // activity is cast to GalleryActivity to receive the new item, and the bitmap
                    // is recycled because only the file is kept.
                    if (bm != null && MiscUtils.saveBitmapToFile(imgPath, bm) != null) {

                        InitDataHelper helper = new InitDataHelper(getActivity());
                        File f = new File(imgPath);
                        ImageInfo img = helper.insertImageInfoIntoDb(f.toURI().toString());
                        ((GalleryActivity) getActivity()).addNewImageInfo(img);
                        bm.recycle();
                    }
                }

                @Override
                public void onFail(Throwable exception) {

                }

                @Override
                public void onComplete(Bitmap bitmap) {
                    // Closes the shared progress dialog once the download has finished.
                    mProgressDialog.dismiss();
                }
            });
        }
    }
}
