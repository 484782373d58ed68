// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), which is not on Maven Central.
// A plain, empty banner box usable in layouts; it remembers that an ad was asked for and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdRequest mRequest;
	private boolean mPaused;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
	}

	public boolean isLoading() {
		return false;
	}

	public AdRequest getLastRequest() {
		return mRequest;
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	public void destroy() {
		mRequest = null;
	}
}
