/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable needs a native library
 * that cannot load on the JVM under Robolectric). A plain ImageView that turns a GIF drawable
 * resource (android:src or setImageResource) into a GifDrawable; other resources load as usual.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
		if (src != 0) {
			setImageResource(src);
		}
	}

	@Override
	public void setImageResource(int resId) {
		try {
			setImageDrawable(new GifDrawable(getResources(), resId));
		} catch (IOException | RuntimeException e) {
			super.setImageResource(resId);
		}
	}
}
