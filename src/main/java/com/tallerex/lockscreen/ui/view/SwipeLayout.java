/*
 * LinearLayout subclass with only the inflation constructor, adding no behaviour of its own.
 */
package com.tallerex.lockscreen.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SwipeLayout extends LinearLayout {

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
