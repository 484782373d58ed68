/*
 * Loads a list of online GIF images through ServerApi into a grid and downloads a tapped image
 * into the animated-background folder. onActivityCreated starts the list load and hides the
 * progress bar whether it succeeds or fails; mList is set only by a non-empty result. A tap
 * downloads with progress shown in a horizontal dialog for purchased users and, for other users,
 * for positions 0 to 3, and offers an upgrade dialog otherwise. api always holds the latest task
 * so onDetach can cancel it.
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
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.ui.activity.UpgradeActivity;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.TaskCallBack;

import java.util.List;

public class LiveGalleryOnlineFragment extends Fragment implements AdapterView.OnItemClickListener {
    GridView mGrid;

    ProgressBar mProgressBar;
    ProgressDialog mProgressDialog;
    /**
     * Replaced by each download, so it refers to the most recent task.
     */
    ServerApi api;

    /**
     * Null until the load returns a non-empty list; onItemClick reads it by grid position.
     */
    List<ImageInfo> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gallery_online, container, false);
        mGrid = (GridView) v.findViewById(R.id.list);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        api = new ServerApi();
        api.loadGif(getActivity(), new TaskCallBack.SimpleTaskCallback<List<ImageInfo>>() {
            @Override
            public void onSuccess(List<ImageInfo> imageInfos) {
                // On a null or empty result the grid gets no adapter and mList keeps its old
                // value.
                if (imageInfos != null && imageInfos.size() != 0) {
                    GalleryOnlineAdapter adapter = new GalleryOnlineAdapter(getActivity(), 0, imageInfos);
                    mList = imageInfos;
                    mGrid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_load_image), Toast.LENGTH_LONG).show();
                }
                // Reached after both branches, so the bar is hidden whether or not images were
                // shown.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Throwable exception) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Attached at once, but there are no items to tap until onSuccess sets the adapter and
        // mList together.
        mGrid.setOnItemClickListener(this);

        // One dialog is built and reused for every download; setMax(100) gives a 0 to 100 bar that
        // onReport values are set on.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the api's current task, the list load or a download; a cancelled download never
        // reaches onComplete, so its dialog is closed here.
        api.cancelCurrentTask();
        mProgressDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Purchased users may download any position.
        if (BillingHelper.isPurcharsed(getActivity())) {
            ImageInfo img = mList.get(pos);
            api = new ServerApi();
            mProgressDialog.show();
            // The name includes the current time in milliseconds, giving
            // ".../wallpaper<millis>.gif", so downloads made at different moments get different
            // names.
            String imgPath = LiveBackgroundGalleryActivity.PATH_ANIMATED_BACKGROUND + "/wallpaper" + System.currentTimeMillis() + ".gif";
            // The dialog is shown before the download starts.
            api.downloadGif(getActivity(), img, imgPath, new TaskCallBack<Integer, Bitmap>() {


                @Override
                public void onSuccess(Bitmap bitmap) {

                }

                @Override
                public void onFail(Throwable exception) {
                    Toast.makeText(getActivity(), R.string.cannot_load_image, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onReport(Integer integer) {
                    // Each reported value moves the bar directly.
                    mProgressDialog.setProgress(integer);
                }

                @Override
                public void onComplete(Bitmap bitmap) {
                    // The dialog is dismissed only here. onSuccess does nothing; onFail tells the user.
                    mProgressDialog.dismiss();

                }
            });
        } else {
            // Unpurchased users get positions 0 to 3; for example pos 4 opens the upgrade dialog
            // and pos 3 downloads.
            if (pos > 3) {
                new MaterialDialog.Builder(getActivity())
                        .title(getActivity().getString(R.string.notice))
                        .content(getActivity().getString(R.string.upgrade_desc_dialog))
                        .positiveText(R.string.upgrade).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The positive button opens UpgradeActivity.
                        MiscUtils.startActivity(getActivity(), UpgradeActivity.class);
                    }
                }).show();
            } else {
                // Same download path as the purchased branch, with the same file naming.
                ImageInfo img = mList.get(pos);
                api = new ServerApi();
                mProgressDialog.show();
                String imgPath = LiveBackgroundGalleryActivity.PATH_ANIMATED_BACKGROUND + "/wallpaper" + System.currentTimeMillis() + ".gif";
                // Callbacks match the purchased branch: onFail shows a toast and onComplete closes
                // the dialog.
                api.downloadGif(getActivity(), img, imgPath, new TaskCallBack<Integer, Bitmap>() {


                    @Override
                    public void onSuccess(Bitmap bitmap) {

                    }

                    @Override
                    public void onFail(Throwable exception) {
                        Toast.makeText(getActivity(), R.string.cannot_load_image, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onReport(Integer integer) {
                        mProgressDialog.setProgress(integer);
                    }

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        // Closes the dialog shown before this download started.
                        mProgressDialog.dismiss();

                    }
                });
            }
        }
    }
}
