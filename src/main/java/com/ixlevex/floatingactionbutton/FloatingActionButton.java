/*
 * Draws a round button as a filled, shadowed circle with an optional bitmap centred on it, all
 * configured from XML attributes in the constructor. The circle and icon are painted in onDraw.
 * onTouchEvent swaps the circle colour to a darker shade while a press is in progress and back to
 * the base colour on release or cancel, then redraws. The constructor also records the display
 * height, and the first layout records the view's Y position.
 */
package com.ixlevex.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FloatingActionButton extends View {
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap icon;
    private int color;
    private boolean expanded = false;
    private float originalY = -1;
    private float screenHeight = -1;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes fall back to defaults when absent: a white fill, a shadow radius of 10,
        // offsets of 0 and 3.5, and black at alpha 100 for the shadow.
        TypedArray styleable = getContext().obtainStyledAttributes(attrs, FabStyleable.ATTRS);
        color = styleable.getColor(FabStyleable.COLOR, Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(color);
        circlePaint.setShadowLayer(styleable.getFloat(FabStyleable.SHADOW_RADIUS, 10),
                styleable.getFloat(FabStyleable.SHADOW_DX, 0),
                styleable.getFloat(FabStyleable.SHADOW_DY, 3.5f),
                styleable.getInteger(FabStyleable.SHADOW_COLOR, Color.argb(100, 0, 0, 0)));
        Drawable icon = styleable.getDrawable(FabStyleable.DRAWABLE);
        if (icon != null) {
            // The cast requires the attribute drawable to be a BitmapDrawable; any other drawable
            // type throws ClassCastException here.
            this.icon = ((BitmapDrawable) icon).getBitmap();
        }
        // Recycling is done only after every attribute has been read, because a recycled
        // TypedArray must not be accessed again.
        styleable.recycle();
        setWillNotDraw(false);
        // A paint's shadow layer on shapes is not drawn by hardware acceleration on many API
        // levels, so a software layer is used to make the circle's shadow appear.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The display size is in pixels, so screenHeight holds the full default display height,
        // not the view's height.
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenHeight = point.y;
    }

    public final void setIcon(Drawable drawable) {
        icon = ((BitmapDrawable) drawable).getBitmap();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is width / 2.6, which leaves a margin for the shadow inside the bounds: a 130
        // px wide view gets a radius of 50 px around its centre.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.6), circlePaint);
        if (icon != null) {
            // Centring uses integer maths: for a 130 px view and a 48 px icon, the left edge is
            // (130 - 48) / 2 = 41.
            canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // -1 is the "not yet recorded" marker, so only the Y of the first layout pass is kept and
        // later relayouts do not overwrite it.
        if (originalY == -1) {
            originalY = getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int paintColor;
        // Any action other than up or cancel (down, move and so on) uses the darkened colour. Only
        // the base colour in the color field is ever restored.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            paintColor = color;
        } else {
            // Darken the button color while it is pressed
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Scaling HSV value by 0.8 darkens the colour without changing its hue: V 1.0 becomes
            // 0.8, so the default white (S = 0) turns light grey.
            hsv[2] *= 0.8f;
            paintColor = Color.HSVToColor(hsv);
        }
        circlePaint.setColor(paintColor);
        invalidate();
        // The return value comes from View's own handling, so whether later events of the gesture
        // arrive depends on the view being clickable.
        return super.onTouchEvent(event);
    }
}
