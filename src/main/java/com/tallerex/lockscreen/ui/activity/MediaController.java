/*
 * Binds to this app's NewNotificationService and relays its remote-controller callbacks into a
 * music panel of title, artist, artwork, seek bar and play button. setMusicView must run first,
 * because start() triggers onServiceConnected, which registers mClientUpdateListener, and both
 * that method and the listener use those views. While a track plays and its client supports
 * position updates, the mUpdateSeekBar runnable polls the service's estimated position once a
 * second on mHandler. The seek bar's own listener turns user drags into seekTo calls. The playback
 * flag set by the callbacks decides what togglePlayPause sends. stop() disables the controller,
 * ends polling and unbinds.
 */
package com.tallerex.lockscreen.ui.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.service.NewNotificationService;
import com.tallerex.lockscreen.utils.MiscUtils;

/**
 * Extends ContextWrapper so that getString, bindService and unbindService run against the context
 * given to the constructor.
 */
public class MediaController extends ContextWrapper {
    private TextView mTitle, mArtist;
    private ImageView mArtWork;
    private SeekBar mScrubBar;
    private ViewGroup mScaleV;
    /**
     * Set only in onServiceConnected once an RCBinder arrives, and cleared by stop() or
     * onServiceDisconnected; the poller and the seek-bar listener check it before touching
     * mRCService.
     */
    private boolean mBound = false;
    /**
     * Written only by the playback-state callbacks; it picks the key togglePlayPause sends and
     * whether a metadata update moves the music view to the front.
     */
    private boolean mIsPlaying = false;
    private ImageButton mBtnPlay;
    private View mMusicView;
    /**
     * Optional; receives each non-null artwork bitmap after it has been shown in mArtWork.
     */
    private OnUpdateBitmapListener mCallback;

    public void setOnUpdateBmListener(OnUpdateBitmapListener callback) {
        mCallback = callback;
    }

    public interface OnUpdateBitmapListener {
        void onUpdate(Bitmap bitmap);
    }

    @SuppressLint("NewApi")
    long mSongDuration = 1;

    /**
     * Null until the service connects with an RCBinder.
     */
    NewNotificationService mRCService;
    private RemoteController.OnClientUpdateListener mClientUpdateListener =
            new RemoteController.OnClientUpdateListener() {
                // Cached from the last transport-control update, so a later PLAYING state knows
                // whether to start the poller.
                boolean isScrubbingSupported = false;

                @SuppressLint("InlinedApi")
                private boolean isScrubbingSupported(int flags) {
                    // The position-update flag means the client accepts seeking, so it is the only
                    // flag that decides whether the scrub bar is shown.
                    return (flags & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE) != 0;
                }

                @Override
                @SuppressLint({"InlinedApi", "NewApi"})
                public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
                    // Artist falls back to album artist, then to the localized unknown string.
                    mArtist.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                            metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, getString(R.string.unknown))));
                    mTitle.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, getString(R.string.unknown)));
                    mSongDuration = metadataEditor.getLong(
                            MediaMetadataRetriever.METADATA_KEY_DURATION, 1);
                    Bitmap bm = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);
                    if (bm != null) {
                        mArtWork.setImageBitmap(bm);
                        if (mCallback != null) {
                            mCallback.onUpdate(bm);
                        }
                    }
                    // The view is removed before it is re-added at index 0, because addView fails
                    // for a view that already has a parent; this keeps the panel first in mScaleV
                    // while music plays.
                    if (mIsPlaying) {
                        mScaleV.removeView(mMusicView);
                        mScaleV.addView(mMusicView, 0);
                    }
                    MiscUtils.logResult("RemoteControl", "onClientMetaUpdate " + mIsPlaying);
                }

                @Override
                public void onClientChange(boolean b) {

                }

                @Override
                public void onClientTransportControlUpdate(int transportControlFlags) {
                    // Recomputed on each transport update: when supported, the bar is shown and
                    // polling starts; otherwise the bar stays in the layout but invisible and
                    // polling stops.
                    isScrubbingSupported = isScrubbingSupported(transportControlFlags);
                    if (isScrubbingSupported) {
                        mScrubBar.setEnabled(true);
                        mScrubBar.setVisibility(View.VISIBLE);
                        mHandler.post(mUpdateSeekBar);
                    } else {
                        mScrubBar.setEnabled(false);
                        mHandler.removeCallbacks(mUpdateSeekBar);
                        mScrubBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                @SuppressLint({"InlinedApi", "NewApi"})
                public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
                    // Any state other than PLAYING (paused, stopped, buffering and so on) counts
                    // as not playing: polling stops, the play icon returns and the music panel is
                    // taken out of mScaleV.
                    switch (state) {
                        case RemoteControlClient.PLAYSTATE_PLAYING:
                            if (isScrubbingSupported)
                                mHandler.post(mUpdateSeekBar);
                            mIsPlaying = true;
                            mBtnPlay.setImageResource(R.drawable.ic_pause);
                            break;

                        default:
                            mHandler.removeCallbacks(mUpdateSeekBar);
                            mIsPlaying = false;
                            mBtnPlay.setImageResource(R.drawable.ic_play);
                            mScaleV.removeView(mMusicView);
                    }
                    // Long arithmetic runs before the int cast. With a position of 30000 ms, a
                    // duration of 120000 ms and a max of 100, progress is 25.
                    mSongDuration = Math.max(1, mSongDuration);
                    mScrubBar.setProgress((int) (currentPosMs * mScrubBar.getMax() / mSongDuration));
                }

                @Override
                public void onClientPlaybackStateUpdate(int state) {
                    switch (state) {
                        case RemoteControlClient.PLAYSTATE_PLAYING:
                            mIsPlaying = true;
                            if (isScrubbingSupported)
                                mHandler.post(mUpdateSeekBar);
                            mBtnPlay.setImageResource(R.drawable.ic_pause);
                            break;

                        default:
                            mIsPlaying = false;
                            mHandler.removeCallbacks(mUpdateSeekBar);
                            mBtnPlay.setImageResource(R.drawable.ic_play);
                            break;
                    }
                }

            };
    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Any other binder type leaves mRCService null and mBound false, so the poller and the
            // seek bar stay inert.
            if (service instanceof NewNotificationService.RCBinder) {
                NewNotificationService.RCBinder binder = (NewNotificationService.RCBinder) service;
                mRCService = binder.getService();
                mRCService.setRemoteControllerEnabled();
                mRCService.setClientUpdateListener(mClientUpdateListener);
                mBound = true;
                // Polling that stop() ended resumes while a track with scrubbing plays.
                if (mIsPlaying && mScrubBar.isEnabled()) mHandler.post(mUpdateSeekBar);
                MiscUtils.logResult("RemoteControl", "onClientMetaUpdate onservice connected");
            }
            MiscUtils.logResult("on service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the pending poll sees it on its next run and does not
            // reschedule, and manual seeks stop reaching the service.
            mBound = false;
            MiscUtils.logResult("RemoteControl", "onClientMetaUpdate onservice disconnected");
        }
    };

    /**
     * Action used for the bind intent; the explicit component in start() makes the bind target
     * this package's NewNotificationService.
     */
    public static final String ACTION_BIND_NOTIFICATION_SERVICE = "android.service.notification.ACTION_BIND_SERVICE";

    @SuppressLint("NewApi")
    private Runnable mUpdateSeekBar = new Runnable() {

        @Override
        public void run() {
            MiscUtils.logResult("MediaController", "update seekbar");
            if (mBound) {
                mSongDuration = Math.max(mSongDuration, 1);
                mScrubBar
                        .setProgress((int) (mRCService.getEstimatedPosition() * mScrubBar.getMax() / mSongDuration));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Created during construction with the no-argument Handler, so the constructing thread needs a
     * Looper; the poller then runs, and touches views, on that thread.
     */
    private Handler mHandler = new Handler();

    public MediaController(Context context) {
        super(context);
    }

    /**
     * Binding completes asynchronously through mConnection; any exception thrown here is printed
     * and start() returns without binding.
     */
    public void start() {
        try {
            String pkgName = getPackageName();
            String className = NewNotificationService.class.getName();
            ComponentName cn = new ComponentName(pkgName, className);
            Intent bintent = new Intent(ACTION_BIND_NOTIFICATION_SERVICE);
            bintent.setComponent(cn);
            bindService(bintent, mConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remote controller is disabled only if the service connected. Polling stops and mBound
     * is cleared here, as unbinding does not call onServiceDisconnected. If no binding was
     * registered, unbindService throws, and the catch absorbs it.
     */
    public void stop() {
        try {
            if (mBound) {
                mRCService.setRemoteControllerDisabled();
            }
            mBound = false;
            mHandler.removeCallbacks(mUpdateSeekBar);
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the service connects, because onServiceConnected and every listener
     * callback dereference these views.
     */
    public void setMusicView(View view, ViewGroup scaleV) {
        mMusicView = view;
        mScaleV = scaleV;
        mTitle = (TextView) view.findViewById(R.id.title);
        mArtist = (TextView) view.findViewById(R.id.artist);
        mArtWork = (ImageView) view.findViewById(R.id.img);
        mScrubBar = (SeekBar) view.findViewById(R.id.track_scrubber);
        mBtnPlay = (ImageButton) view.findViewById(R.id.btn_pause);

        mScrubBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling is paused while the user drags, so the poller does not move the thumb,
                // and is resumed on release.
                mHandler.post(mUpdateSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateSeekBar);
            }

            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isManual) {
                // Only user drags seek; the poller's setProgress reports isManual false, so it
                // does not feed back into seekTo. Progress 50 of 100 on a 240000 ms track seeks to
                // 120000 ms.
                if (mBound && isManual)
                    mRCService.seekTo(mSongDuration * progress / seekBar.getMax());
            }
        });
    }

    @SuppressLint("NewApi")
    public void next() {
        // Requires a connected service: mRCService is dereferenced without the mBound check.
        mRCService.sendNextKey();
    }

    @SuppressLint("NewApi")
    public void previous() {
        mRCService.sendPreviousKey();
    }

    @SuppressLint("NewApi")
    public boolean togglePlayPause() {
        // Returns the expected new state, the inverse of mIsPlaying at call time; mIsPlaying
        // itself changes only when the playback-state callback arrives.
        if (mIsPlaying)
            mRCService.sendPauseKey();
        else
            mRCService.sendPlayKey();
        return !mIsPlaying;
    }
}
