/*
 * A source that can produce its own icon from a Context; DataPair bundles such a source with a
 * drawable.
 */
package com.mivavan.hotcorners.utils.iconloadable;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IconLoadable {
	public Drawable getIcon(Context c);
	public static class DataPair {
		public IconLoadable loadable;
		public Drawable icon;

		public DataPair(IconLoadable l, Drawable i) {
			this.loadable = l;
			this.icon = i;
		}
	}
}
