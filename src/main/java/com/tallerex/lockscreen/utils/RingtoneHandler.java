/*
 * Plays the alert sound chosen in Config, which may be a ringtone URI string or a raw resource id.
 * play() reads the choice afresh on each call. A String is played through RingtoneManager, and an
 * Integer through a MediaPlayer that is recreated on each play. stop() releases only that
 * MediaPlayer.
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.tallerex.lockscreen.Config;

public class RingtoneHandler extends ContextWrapper {
    Ringtone mRingT;
    Object mRingTone;
    MediaPlayer mMedia;

    public RingtoneHandler(Context base) {
        super(base);
    }

    public void play() {
        // A null value, or any type other than String or Integer, plays nothing.
        mRingTone = Config.getRingTone(this);
        if (mRingTone != null) {
            // Exceptions are printed and swallowed, so a bad URI or resource leaves the device
            // silent without the caller finding out.
            try {
                if (mRingTone instanceof String) {
                    String tone = (String) mRingTone;
                    mRingT = RingtoneManager.getRingtone(this, Uri.parse(tone));
                    mRingT.play();
                } else if (mRingTone instanceof Integer) {
                    Integer resource = (Integer)mRingTone;
                    MiscUtils.logResult("RingtonHandler","resource " + resource);
                    // Any earlier player is released before a new one is created, freeing its
                    // native resources.
                    if (mMedia == null) {
                        mMedia = MediaPlayer.create(this, resource);
                    } else if (mMedia != null) {
                        mMedia.release();
                        mMedia = MediaPlayer.create(this, resource);
                    }
                    mMedia.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
    }

    public void stop() {
        if (mMedia != null) {
            mMedia.release();
        }
    }
}
