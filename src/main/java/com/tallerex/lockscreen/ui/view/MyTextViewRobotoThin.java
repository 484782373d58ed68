/*
 * A TextView that draws its text in the RobotoThin.ttf font from the app's assets, whichever of
 * the three standard constructors creates it, so it behaves the same when built in code or
 * inflated from XML.
 */
package com.tallerex.lockscreen.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewRobotoThin extends TextView {

    public MyTextViewRobotoThin(Context context) {
        super(context);
        // A new Typeface is built from the asset file each time a view is constructed.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "RobotoThin.ttf"));
    }

    public MyTextViewRobotoThin(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "RobotoThin.ttf"));
    }

    public MyTextViewRobotoThin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "RobotoThin.ttf"));
    }

}
