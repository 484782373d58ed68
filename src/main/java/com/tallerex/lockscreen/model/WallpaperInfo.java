/*
 * A mutable pair of a wallpaper Bitmap and an int resource value, with a getter and setter for
 * each; neither field is checked.
 */
package com.tallerex.lockscreen.model;

import android.graphics.Bitmap;

public class WallpaperInfo {
  private Bitmap mBm;
  private int mResouce;

  public WallpaperInfo(Bitmap bm, int resouce) {
    mBm = bm;
    mResouce = resouce;
  }

  public int getResouce() {
    return mResouce;
  }

  public void setResouce(int mResouce) {
    this.mResouce = mResouce;
  }

  public Bitmap getBm() {
    return mBm;
  }

  public void setBm(Bitmap mBm) {
    this.mBm = mBm;
  }
}
