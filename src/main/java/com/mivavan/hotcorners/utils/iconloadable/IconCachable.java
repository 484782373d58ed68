/*
 * LRU cache from icon source to loaded drawable, holding at most maxSize entries.
 */
package com.mivavan.hotcorners.utils.iconloadable;

import android.graphics.drawable.Drawable;

public class IconCachable  extends LruCacheable<IconLoadable, Drawable> {

	public IconCachable(int maxSize) {
		super(maxSize);
	}

}
