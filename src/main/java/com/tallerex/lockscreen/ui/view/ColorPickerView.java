/*
 * Renders an HSV colour picker: a square saturation–value field, a vertical hue strip, an alpha
 * strip, and two swatches for the colour passed to setColor and the colour now chosen. onMeasure
 * picks a size from the drawable's dimension resources and the spec's aspect ratio. onSizeChanged
 * chooses one of four layouts from that aspect and builds every rectangle. onTouchEvent turns
 * touches into hsv/alpha changes and cursor points, and onDraw paints from those rectangles and
 * points. The rectangles, cursor points, hsv array and alpha are shared state; setColor and the
 * touch handler update them and call invalidate so onDraw repaints.
 */
package com.tallerex.lockscreen.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallerex.lockscreen.R;

public class ColorPickerView extends View {
	private RectF hueRect = new RectF();// 色相H
	private RectF svRect = new RectF();// 饱和度S 亮度V
	private RectF alphaRect = new RectF();// 透明度A
	
	private RectF originalColorRect = new RectF();
	private RectF currentColorRect = new RectF();

	private float hsvSize;
	private float colorPanelWidth;
	private float colorPanelHeight;

	private float transHeight;
	private float hueWidth;

	private float margin;

	/**
	 * Hue in [0,360), saturation and value in [0,1]; combined with alpha by getColor.
	 */
	private final float hsv[] = new float[] { 1f, 1f, 1f };// 当前选中色的HSV值
	/**
	 * Only index 0 is ever written, so saturation and value stay 1 and Color.HSVToColor(hueHsv) is
	 * always the fully saturated, fully bright hue used for the SV field's right edge.
	 */
	private final float hueHsv[] = new float[] { 1f, 1f, 1f }; // 只取色相，用于SV面板的渐变
	
	/**
	 * Alpha in 0..255, independent of hsv; reset to 255 whenever the SV field or hue strip is
	 * touched.
	 */
	private int alpha = 255;
	/**
	 * Shown unchanged in the left or upper swatch so the new pick can be compared with it.
	 */
	private int originalColor = 0xFF000000; //传入的色值
	/**
	 * Slot numbers into the two-element drawable arrays; the constructor fills the arrays using
	 * the values these hold at construction time.
	 */
	public int horizontalIndex = 0;//透明度是靠水平位置还是垂直位置
	public int verticalIndex = 1;
	
	/**
	 * Cursor centres in view coordinates; onSizeChanged and setColor derive them from hsv and
	 * alpha, the touch handler from the finger.
	 */
	private PointF huePoint = new PointF();//position
	private PointF svPoint = new PointF();
	private PointF alphaPoint = new PointF();
	
	/**
	 * Each pair holds a horizontal and a vertical variant; onDraw picks one from the shape of
	 * alphaRect or the panel arrangement.
	 */
	private final Drawable cursorDrawables[] = new Drawable[2]; //透明度游标
	private final Drawable transparentBgDrawables[] = new Drawable[2];
	private final Drawable arrowDrawables[] = new Drawable[2];
	private Drawable hueDrawable, targetDrawable, svBgDrawable, cursorDrawable, colorBgDrawable;

	private Paint paint = new Paint();

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Antialias it...（抗锯齿）
		paint.setAntiAlias(true);
		paint.setDither(true);

		Resources res = this.getResources();
		hueDrawable = res.getDrawable(R.drawable.color_picker_hue);
		targetDrawable = res.getDrawable(R.drawable.color_picker_target);
		cursorDrawable = res.getDrawable(R.drawable.color_picker_cursor);

		cursorDrawables[horizontalIndex] = res.getDrawable(R.drawable.color_picker_cursor_trans);
		cursorDrawables[verticalIndex] = res.getDrawable(R.drawable.color_picker_cursor);
		
		arrowDrawables[horizontalIndex] = res.getDrawable(R.drawable.color_picker_arrow_right);
		arrowDrawables[verticalIndex] = res.getDrawable(R.drawable.color_picker_arrow_down);
		
		transparentBgDrawables[horizontalIndex] = res.getDrawable(R.drawable.bg_trans_horizon);
		transparentBgDrawables[verticalIndex] = res.getDrawable(R.drawable.bg_trans_vertical);

		colorBgDrawable = res.getDrawable(R.drawable.color_bg);

		svBgDrawable = res.getDrawable(R.drawable.sv_bg);

		// Base sizes for the layout; onSizeChanged multiplies all of them by one scale factor so
		// their proportions hold at any view size.
		margin = res.getDimension(R.dimen.color_picker_margin);
		hueWidth = res.getDimension(R.dimen.color_picker_hue_width);
		transHeight = res.getDimension(R.dimen.color_picker_trans_height);
		colorPanelHeight = res.getDimension(R.dimen.color_picker_color_panel_height);
		colorPanelWidth = res.getDimension(R.dimen.color_picker_color_panel_width);
		hsvSize = res.getDimension(R.dimen.color_picker_hsv_size);
	}
	
	/**
	 * Wraps 360 to 0 so the stored hue stays in the [0,360) range that Color expects, and keeps
	 * hsv and hueHsv on the same hue.
	 */
	private void setHue(float hue) {
		if (hue == 360f) {
			hue = 0;
		}
		
		hsv[0] = hue;
		hueHsv[0] = hue;
	}

	/**
	 * Hue 0 maps to the strip's bottom and rises linearly; with a 300 px strip, hue 120 gives 300
	 * - 100 = 200 px below the top.
	 */
	private float getHueY() {
		float y = hueRect.height() - (hsv[0] * hueRect.height() / 360f);
		return y + hueRect.top;
	}
	/**
	 * Inverse of getHueY, taking y relative to the strip top; y = 0 gives 360, which wraps to 0,
	 * so the top and bottom both read as hue 0.
	 */
	private float getHueFromY(float y) {
		float hue = 360f - (360f / hueRect.height()) * y;
		if (hue == 360f) {
			hue = 0;
		}
		return hue;
	}
	
	/**
	 * Saturation grows left to right: 0.25 on a 200 px field lies 50 px right of svRect.left.
	 */
	private float getSaturationX() {
		return (hsv[1] * svRect.width()) + svRect.left;
	}
	
	/**
	 * Expects x already relative to svRect.left; x = 50 on a 200 px field gives 0.25.
	 */
	private float getSaturationFromX(float x) {
		float saturation = (1f / svRect.width()) * x;
		return saturation;
	}
	
	/**
	 * Value 1 sits at the top edge and 0 at the bottom.
	 */
	private float getValueY() {
		return ((1f - hsv[2]) * svRect.height()) + svRect.top;
	}
	
	/**
	 * Expects y relative to svRect.top; y = 0 gives value 1, y = height gives 0.
	 */
	private float getValueFromY(float y) {
		float value = 1f - (1f / svRect.height()) * y;
		return value;
	}
	
	/**
	 * Builds the ARGB colour from the stored alpha and the current hsv.
	 */
	public final int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}
	
	/**
	 * Sets both the original swatch and the working colour, then places the three cursors against
	 * the current rectangles.
	 */
	public final void setColor(int color) {
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		originalColor = color;
		
		hueHsv[0] = hsv[0];
		
		float y = hueRect.height() - (hsv[0] * hueRect.height() / 360f);
		// Hue 0 would put the cursor at the strip's bottom; this moves it to the top instead,
		// which shows the same red.
		y = y == hueRect.height() ? 0 : y;
		huePoint = new PointF(hueRect.left, y + hueRect.top);
		
		float x = hsv[1] * svRect.width();
		y = (1f - hsv[2]) * svRect.height();
		svPoint = new PointF(x + svRect.left, y + svRect.top);
		
		// A wider-than-tall alphaRect means a horizontal strip; alpha 255 lands on its right or
		// bottom end.
		if (alphaRect.width() > alphaRect.height()) {//horizontal
			alphaPoint = new PointF(alphaRect.left + alpha/255f * alphaRect.width(), alphaRect.top);
		} else {
			alphaPoint = new PointF(alphaRect.left, alphaRect.top + alpha/255f * alphaRect.height());
		}
		
		invalidate();
	}

	/**
	 * Cursor points still at the origin are rebuilt from hsv and alpha; this happens when setColor
	 * runs before onSizeChanged has given the rectangles a size.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//onSizeChanged没执行前，先作些计算
		if (huePoint.x == 0 && huePoint.y == 0) {
			huePoint = new PointF(hueRect.left, getHueY());
		}
		if (svPoint.x == 0 || svPoint.y == 0) {
			svPoint = new PointF(getSaturationX(), getValueY());
		}
		if (alphaPoint.x == 0 || alphaPoint.y == 0) {
			if (alphaRect.width() > alphaRect.height()) {//horizontal
				alphaPoint = new PointF(alphaRect.left + (alpha * alphaRect.width() / 255f), alphaRect.top);
			} else {
				alphaPoint = new PointF(alphaRect.left, alphaRect.top + (alpha * alphaRect.height() / 255f));
			}
		}

		int w;
        int h;
		
        /**
		 * Draw the SV background.
		 */
		svBgDrawable.setBounds(Math.round(svRect.left), Math.round(svRect.top),
				(int) (svRect.right), (int) (svRect.bottom));
		// The background is painted under the gradient field.
		svBgDrawable.draw(canvas);
		
		/** Draw the SV rect */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// the ComposeShader is drawn on a software layer
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Horizontal gradient from white to the pure hue, vertical gradient from white to black.
		LinearGradient l1 = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top, 0xFFFFFFFF, Color.HSVToColor(hueHsv), Shader.TileMode.CLAMP); //水平方向是饱和度渐变(白到色相)
		LinearGradient l2 = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP); //垂直方向是亮度渐变(白到黑)
		// MULTIPLY combines them: top-left white, top-right the pure hue, whole bottom edge black,
		// matching getSaturationX and getValueY.
		ComposeShader shader = new ComposeShader(l2, l1, PorterDuff.Mode.MULTIPLY);
		
		paint.setShader(shader);
		paint.setColor(Color.HSVToColor(hueHsv));
		canvas.drawRect(svRect, paint);
		
		paint.setShader(null);

		// The hue image is stretched to fill hueRect; getHueY assumes its colours run from hue 0
		// at the bottom upward.
		hueDrawable.setBounds(Math.round(hueRect.left), Math.round(hueRect.top), Math.round(hueRect.right), Math.round(hueRect.bottom));
		hueDrawable.draw(canvas);
		
		// Only huePoint.y is used; the cursor sits just left of the strip, vertically centred on
		// that point.
		w = cursorDrawable.getIntrinsicWidth();
		h = cursorDrawable.getIntrinsicHeight();
		int left = Math.round(hueRect.left);
		int top = Math.round(huePoint.y - h / 2);
		cursorDrawable.setBounds(left - w, top, left, top + h);
		cursorDrawable.draw(canvas);
		
		//透明度用水平方式显示
		if (alphaRect.width() > alphaRect.height()) {
			//trans
			w = transparentBgDrawables[horizontalIndex].getIntrinsicWidth();
			h = transparentBgDrawables[horizontalIndex].getIntrinsicHeight();

			// The checkerboard keeps its aspect ratio: a 100×20 image on a 300 px strip scales by
			// 3 to 60 px high, centred vertically in alphaRect.
			float ratio = alphaRect.width() / w;
			float scaledHeight = ratio * h;
			
			left = Math.round(alphaRect.left);
			int right = (int) alphaRect.right;
			top = Math.round(alphaRect.top + (alphaRect.height() - scaledHeight)/2);			
			int bottom = (int) (scaledHeight + top);
			
			transparentBgDrawables[horizontalIndex].setBounds(left, top , right, bottom);
			transparentBgDrawables[horizontalIndex].draw(canvas);
			
			//透明度(透明->当前色)
			LinearGradient l3 = new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top, Color.HSVToColor(0, hsv), Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
			// The same hsv runs from alpha 0 at the left to fully opaque at the right, drawn over
			// the checkerboard bounds.
			paint.setShader(l3);
			canvas.drawRect(left, top, right, bottom, paint);
			
			// The cursor stands above the strip's top edge, centred horizontally on alphaPoint.x.
			w = cursorDrawables[horizontalIndex].getIntrinsicWidth();
			h = cursorDrawables[horizontalIndex].getIntrinsicHeight();
			left = Math.round(alphaPoint.x - w / 2);
			cursorDrawables[horizontalIndex].setBounds(left, top - h, left + w, top);
			cursorDrawables[horizontalIndex].draw(canvas);
		} else {//垂直方式显示
			//trans
			w = transparentBgDrawables[verticalIndex].getIntrinsicWidth();
			h = transparentBgDrawables[verticalIndex].getIntrinsicHeight();

			// Here the image is scaled to the strip height and centred horizontally; the gradient
			// runs transparent at the top to opaque at the bottom.
			float ratio = alphaRect.height() / h;
			float scaledWidth = w * ratio;
			
			left = Math.round(alphaRect.left + (alphaRect.width() - scaledWidth)/2);
			int right = (int) (scaledWidth + left);
			int top2 = Math.round(alphaRect.top);			
			int bottom = (int) alphaRect.bottom;
			
			transparentBgDrawables[verticalIndex].setBounds(left, top2 , right, bottom);
			transparentBgDrawables[verticalIndex].draw(canvas);
			
			//透明度(透明->当前色)
			LinearGradient l3 = new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.left, alphaRect.bottom, Color.HSVToColor(0, hsv), Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
			paint.setShader(l3);
			canvas.drawRect(left, top2, right, bottom, paint);
			
			w = cursorDrawables[verticalIndex].getIntrinsicWidth();
			h = cursorDrawables[verticalIndex].getIntrinsicHeight();
			
			// The cursor sits left of the scaled strip, centred on alphaPoint.y.
			int top3 = Math.round(alphaPoint.y - h / 2);
			cursorDrawables[verticalIndex].setBounds(left - w, top3, left, top3 + h);
			cursorDrawables[verticalIndex].draw(canvas);
		}

		paint.setShader(null);
		
		/** Draw the color panel */
		int left2 = Math.round(originalColorRect.left);
		int right2 = (int) originalColorRect.right;
		int top2 = Math.round(originalColorRect.top);
		int bottom2 = (int) originalColorRect.bottom;
		// Each swatch backdrop is drawn first, so a translucent colour shows it through.
		colorBgDrawable.setBounds(left2, top2, right2, bottom2);
		colorBgDrawable.draw(canvas);
		
		paint.setColor(originalColor);
		canvas.drawRect(originalColorRect, paint);//原始色
		
		top2 = Math.round(currentColorRect.top);
		bottom2 = (int) currentColorRect.bottom;
		left2 = Math.round(currentColorRect.left);
		right2 = (int) currentColorRect.right;
		colorBgDrawable.setBounds(left2, top2, right2, bottom2);
		colorBgDrawable.draw(canvas);
				
		// The working swatch uses getColor, so it follows alpha as well as hsv.
		paint.setColor(this.getColor());
		canvas.drawRect(currentColorRect, paint);//最新获取色
		
		/**
		 * Draw the arrow between the two color panels.
		 */
		if (originalColorRect.left == currentColorRect.left) {//X坐标相同 Y坐标不同
			// Equal left edges mean the swatches are stacked; the down arrow is centred
			// horizontally on them and vertically in the gap between them.
			w = arrowDrawables[verticalIndex].getIntrinsicWidth();
			h = arrowDrawables[verticalIndex].getIntrinsicHeight();
			left2 = Math.round((originalColorRect.left + originalColorRect.right)/2 - w/2);
			top2 = Math.round((originalColorRect.bottom + currentColorRect.top)/2 - h/2);
			arrowDrawables[verticalIndex].setBounds(left2, top2, left2 + w, top2 + h);
			arrowDrawables[verticalIndex].draw(canvas);
		} else {//X坐标不同 Y坐标相同
			// Side-by-side swatches get the right arrow centred in the horizontal gap between
			// them.
			w = arrowDrawables[horizontalIndex].getIntrinsicWidth();
			h = arrowDrawables[horizontalIndex].getIntrinsicHeight();
			left2 = Math.round((originalColorRect.right + currentColorRect.left)/2  - w/2);
			top2 = Math.round((originalColorRect.top + currentColorRect.bottom)/2 - h/2);
			arrowDrawables[horizontalIndex].setBounds(left2, top2, left2 + w, top2 + h);
			arrowDrawables[horizontalIndex].draw(canvas);
		}
		
		/**
		 * Draw the target cursor.
		 */
		int intrinsicWidth = targetDrawable.getIntrinsicWidth();
		int intrinsicHeight = targetDrawable.getIntrinsicHeight();

		// The SV target is centred on svPoint; the halves use integer division before rounding.
		int targetLeft = Math.round(svPoint.x - intrinsicWidth / 2);
		int targetTop = Math.round(svPoint.y - intrinsicHeight / 2);

		targetDrawable.setBounds(targetLeft, targetTop, targetLeft + intrinsicWidth, targetTop + intrinsicHeight);
		targetDrawable.draw(canvas);
		
	}

	/**
	 * Padding under 5 px is replaced by the margin dimension. One exact dimension sets the other
	 * through the tall (8:7 height to width), medium (7:8) or wide (60:97) proportion, chosen from
	 * the spec sizes' width/height ratio.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		float paddingTop = getPaddingTop();
		float paddingBottom = getPaddingBottom();
		float paddingLeft = getPaddingLeft();
		float paddingRight = getPaddingRight();
		if (paddingTop < 5) {
			paddingTop = margin;
		}
		if (paddingBottom < 5) {
			paddingBottom = margin;
		}
		if (paddingLeft < 5) {
			paddingLeft = margin;
		}
		if (paddingRight < 5) {
			paddingRight = margin;
		}
		
		// Ratio of the two spec sizes; e.g. 800 by 600 gives 1.33, between 8/7 and 1.6166667, so
		// the medium proportion is used.
		float standardWScale = 1.0f * widthSize / heightSize;//Wide:Height
		if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			// both sizes are fixed, keep them
		} else if (widthMode == MeasureSpec.EXACTLY) {
			if (standardWScale < 8 / 7f) {
				// Example: exact width 800 with 10 px padding each side in the medium branch gives
				// round(780 × 7/8 + 20) = 703.
				heightSize = Math.round((widthSize - paddingLeft - paddingRight) * 8f / 7f + paddingTop + paddingBottom);
			} else if (standardWScale >= 1.6166667f) {
				heightSize = Math.round((widthSize - paddingLeft - paddingRight) * 60f / 97f +  paddingTop + paddingBottom);
			} else {
				heightSize = Math.round((widthSize - paddingLeft - paddingRight) * 7f / 8f + paddingTop + paddingBottom);
			}
		} else if (heightMode == MeasureSpec.EXACTLY) {
			if (standardWScale < 8 / 7f) {
				widthSize = Math.round((heightSize - paddingTop - paddingBottom) * 7f / 8f + paddingLeft + paddingRight);
			} else if (standardWScale >= 1.6166667f) {
				widthSize = Math.round((heightSize - paddingTop - paddingBottom) * 97f / 60f + paddingLeft + paddingRight);
			} else {
				widthSize = Math.round((heightSize - paddingTop - paddingBottom) * 8f / 7f + paddingLeft + paddingRight);
			}
		} else {
			// Natural size from the base dimensions; used when it fits within both spec sizes,
			// otherwise one side is derived from the other by the matching proportion.
			float standardW = hsvSize + hueWidth + margin + paddingLeft + paddingRight;
			float standardH = hsvSize + transHeight + colorPanelHeight + margin * 2 + paddingTop + paddingBottom;
			if (standardW > widthSize || standardH > heightSize) {
				if (standardWScale <= 7 / 8f) {
					heightSize = Math.round((widthSize - paddingLeft - paddingRight) * 8f / 7f + paddingTop + paddingBottom);
				} else if (standardWScale >= 1.6166667f) {
					widthSize = Math.round((heightSize - paddingTop - paddingBottom) * 97f / 60f + paddingLeft + paddingRight);
				} else if (standardWScale >= 8 / 7f) {
					widthSize = Math.round((heightSize - paddingTop - paddingBottom) * 8f / 7f + paddingLeft + paddingRight);
				} else {
					widthSize = Math.round((heightSize - paddingTop - paddingBottom) * 7f / 8f + paddingLeft + paddingRight);
				}
			} else {
				widthSize = Math.round(standardW);
				heightSize = Math.round(standardH);
			}
		}
		
		setMeasuredDimension(widthSize, heightSize);
	}
	
	/**
	 * Chooses a layout from the content aspect ratio and rebuilds every rectangle, then places the
	 * cursors for the current hsv and alpha. Alpha orientation follows the rectangle shape: the
	 * two narrowest-aspect layouts make alphaRect wide, the others make it tall.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		float paddingTop = getPaddingTop();
		float paddingBottom = getPaddingBottom();
		float paddingLeft = getPaddingLeft();
		float paddingRight = getPaddingRight();
		if (paddingTop < 5) {
			paddingTop = margin;
		}
		if (paddingBottom < 5) {
			paddingBottom = margin;
		}
		if (paddingLeft < 5) {
			paddingLeft = margin;
		}
		if (paddingRight < 5) {
			paddingRight = margin;
		}
		
		// Content size after padding, used only to pick a layout and a scale; the rectangles are
		// then placed across the full w and h.
		float width = w - paddingLeft - paddingRight;
		float height = h - paddingTop - paddingBottom;
		float wScale = width / height;
		
		// Tall layout: SV field and hue strip on one row, a horizontal alpha strip below, swatches
		// side by side at the bottom.
		if (wScale <= 0.905f) {
			// Scales so the SV field, one margin and the hue strip fill the content width.
			float scale = width/(hsvSize + margin + hueWidth);
			float hueWidth = this.hueWidth * scale;
			float transHeight = this.transHeight * scale;
			float colorPanelWidth = this.colorPanelWidth * scale;
			float colorPanelHeight = this.colorPanelHeight * scale;
			float hsvSize = this.hsvSize * scale;
			
			// Splits the spare width into three equal gaps; e.g. w 400, field 300, strip 40 give
			// 20 px before, between and after.
			float padding = (w - hsvSize - hueWidth)/3;
			// Four equal vertical gaps surround the three rows.
			float marginVertical = (h - hsvSize - transHeight - colorPanelHeight)/4;
			
			float top, bottom, left, right;
			top = marginVertical;
			bottom = top + hsvSize;
			left = padding;
			right = left + hsvSize;
			svRect = new RectF(left, top, right, bottom);
			
			//hue Rect
			left = right + padding;
			right = left + hueWidth;
			hueRect = new RectF(left, top, right, bottom);
			
			//trans Rect
			top = bottom + marginVertical;
			bottom = top + transHeight;
			// right still holds the hue strip's right edge, so the alpha strip spans from the SV
			// field's left to the hue strip's right.
			left = padding;
			
			alphaRect = new RectF(left, top, right, bottom);
			
			//original color
			top = bottom + marginVertical;
			bottom = top + colorPanelHeight;
			Drawable tempDrawable = arrowDrawables[0];
			int tempLength = tempDrawable.getIntrinsicWidth();
			// Centres the pair: two swatches, a gap of padding on each side of the arrow, and the
			// width of arrowDrawables[0], which with the default indexes is the right arrow.
			left = (w - colorPanelWidth * 2 - 2 * padding - tempLength)/2;
			right = left + colorPanelWidth;
			originalColorRect = new RectF(left, top, right, bottom);
			
			//current Color
			tempDrawable = arrowDrawables[0];
			tempLength = tempDrawable.getIntrinsicWidth();
			left = right + padding * 2 + tempLength;
			right = left + colorPanelWidth;
			currentColorRect = new RectF(left, top, right, bottom);
			
			
		} else if (wScale >= 1.5866667f) {
			Math.round(97 * height / 60f);
			
			// Wide layout: SV field, hue strip, vertical alpha strip and a column of stacked
			// swatches in one row, scaled so the field fills the content height.
			float scale = height/hsvSize;
			float hueWidth = this.hueWidth * scale;
			float transHeight = this.transHeight * scale;
			float colorPanelWidth = this.colorPanelWidth * scale;
			float colorPanelHeight = this.colorPanelHeight * scale;
			float hsvSize = this.hsvSize * scale;
			
			// Five equal horizontal gaps share the width left after the field, two hue widths and
			// a swatch width; the alpha strip itself is transHeight wide.
			float padding = (w - hsvSize - 2 * hueWidth - colorPanelWidth)/5;
			// Centres the row vertically.
			float marginVertical = (h - hsvSize)/2;
			
			float left, right, top, bottom;
			top = marginVertical;
			bottom = top + hsvSize;
			left = padding;
			right = left + hsvSize;
			svRect = new RectF(left, top, right, bottom);//方形
			
			//hue Rect
			left = right + padding;
			right = left + hueWidth;
			hueRect = new RectF(left, top, right, bottom);//H条
			
			//trans Rect
			left = right + padding;
			right = left + transHeight;
			alphaRect = new RectF(left, top, right, bottom);//透明度条
			
			//original color
			left = right + padding;
			right = left + colorPanelWidth;
			Drawable tempDrawable = arrowDrawables[0];
			int tempLength = tempDrawable.getIntrinsicHeight();
			// The stacked swatches, arrow and two vertical gaps form one block centred in the
			// height.
			top = (h - colorPanelHeight  * 2 - tempLength - marginVertical * 2)/2;
			bottom = top + colorPanelHeight;
			originalColorRect = new RectF(left, top, right, bottom);
			
			//current Color
			tempDrawable = arrowDrawables[0];
			tempLength = tempDrawable.getIntrinsicHeight();
			// The lower swatch starts below the upper one plus the arrow height and two gaps,
			// leaving room for the down arrow.
			top = tempLength + bottom + marginVertical * 2;
			bottom = top + colorPanelHeight;
			currentColorRect = new RectF(left, top, right, bottom);
			
		} else if (wScale >= 1.1128572f) {
			Math.round(8 * height / 7f);
			
			// Medium layout: SV field, hue strip and vertical alpha strip in a row, swatches side
			// by side below; scaled so field, margin and strip thickness fill the height.
			float scale = height/(hsvSize + margin + transHeight);
			float hueWidth = this.hueWidth * scale;
			float transHeight = this.transHeight * scale;
			float colorPanelWidth = this.colorPanelWidth * scale;
			float colorPanelHeight = this.colorPanelHeight * scale;
			float hsvSize = this.hsvSize * scale;
			
			// Four equal gaps around the three columns.
			float padding = (w - hsvSize - hueWidth - transHeight)/4;
			// Three equal vertical gaps around the two rows.
			float marginVertical = (h - hsvSize - colorPanelHeight)/3;
			
			float top, bottom, left, right;
			top = marginVertical;
			bottom = top + hsvSize;
			left = padding;
			right = left + hsvSize;
			svRect = new RectF(left, top, right, bottom);
			
			//hue Rect
			left = right + padding;
			right = left + hueWidth;
			hueRect = new RectF(left, top, right, bottom);
			
			//trans Rect
			left = right + padding;
			right = left + transHeight;
			alphaRect = new RectF(left, top, right, bottom);
			
			//original color
			top = bottom + marginVertical;
			bottom = top + colorPanelHeight;
			Drawable tempDrawable = arrowDrawables[0];
			int tempLength = tempDrawable.getIntrinsicWidth();
			left = (w - colorPanelWidth * 2 - 2 * padding - tempLength)/2;
			right = left + colorPanelWidth;
			originalColorRect = new RectF(left, top, right, bottom);
			
			//current Color
			tempDrawable = arrowDrawables[0];
			tempLength = tempDrawable.getIntrinsicWidth();
			left = right + padding * 2 + tempLength;
			right = left + colorPanelWidth;
			currentColorRect = new RectF(left, top, right, bottom);
			
		} else {
			Math.round(7 * height / 8f);
			// Same arrangement as the tall layout, but scaled so all three rows and two margins
			// fill the content height.
			float scale = height/(hsvSize + margin + transHeight + margin + colorPanelHeight);
			float hueWidth = this.hueWidth * scale;
			float transHeight = this.transHeight * scale;
			float colorPanelWidth = this.colorPanelWidth * scale;
			float colorPanelHeight = this.colorPanelHeight * scale;
			float hsvSize = this.hsvSize * scale;
			
			float padding = (w - hsvSize - hueWidth)/3;
			float marginVertical = (h - hsvSize - transHeight - colorPanelHeight)/4;
			
			float left, right, top, bottom;
			top = marginVertical;
			bottom = top + hsvSize;
			left = padding;
			right = left + hsvSize;
			svRect = new RectF(left, top, right, bottom);
			
			//hue Rect
			left = right + padding;
			right = left + hueWidth;
			hueRect = new RectF(left, top, right, bottom);
			
			//trans Rect
			top = bottom + marginVertical;
			bottom = top + transHeight;
			left = padding;
			
			alphaRect = new RectF(left, top, right, bottom);
			
			//original color
			top = bottom + marginVertical;
			bottom = top + colorPanelHeight;
			Drawable tempDrawable = arrowDrawables[0];
			int tempLength = tempDrawable.getIntrinsicWidth();
			left = (w - colorPanelWidth * 2 - 2 * padding - tempLength)/2;
			right = left + colorPanelWidth;
			originalColorRect = new RectF(left, top, right, bottom);
			
			//current Color
			tempDrawable = arrowDrawables[0];
			tempLength = tempDrawable.getIntrinsicWidth();
			left = right + padding * 2 + tempLength;
			right = left + colorPanelWidth;
			currentColorRect = new RectF(left, top, right, bottom);
		}
		
		// Cursor points are placed from hsv and alpha, so the chosen colour survives a resize.
		huePoint = new PointF(hueRect.left, getHueY());
		svPoint = new PointF(getSaturationX(), getValueY());
		if (alphaRect.width() > alphaRect.height()) {//horizontal
			alphaPoint = new PointF(alphaRect.left + (alpha * alphaRect.width() / 255f), alphaRect.top);
		} else {
			alphaPoint = new PointF(alphaRect.left, alphaRect.top + (alpha * alphaRect.height() / 255f));
		}
	}

	/**
	 * Handles presses and drags. Each target has a clamping zone a margin or half-margin wide
	 * around it, and branches are tried in order, so the SV field wins where zones overlap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
			// Only press and move change the colour; release and other actions go to the
			// superclass.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// A zero-size rectangle passed to intersects only matches points strictly inside,
				// so touches on an edge fall to the clamping branch below.
				if (svRect.intersects(x, y, x, y)) {
					handled = true;
					svPoint = new PointF(x, y);
					//得到Saturation Value
					hsv[1] = getSaturationFromX(x - svRect.left);
					hsv[2] = getValueFromY(y - svRect.top);
					
					// Picking in the SV field makes the colour fully opaque and moves the alpha
					// cursor to the opaque end.
					alpha = 255;

					if (alphaRect.width() > alphaRect.height()) {//horizontal
						alphaPoint = new PointF(alphaRect.right, alphaRect.top);
					} else {
						alphaPoint = new PointF(alphaRect.left, alphaRect.bottom);
					}
					
					this.invalidate();
				} else if (x >= svRect.left - margin && x <= svRect.right + margin/2
						&& y >= svRect.top - margin && y <= svRect.bottom + margin/2) {
					//先判断y，再判断x
					handled = true;
					// A touch just outside the field is clamped onto its nearest edge, so
					// saturation and value stay within [0,1].
					if (y < svRect.top) {
						y = svRect.top;
					}
					if (y > svRect.bottom) {
						y = svRect.bottom;
					}
					
					if (x < svRect.left) {
						x = svRect.left;
					}
					if (x > svRect.right) {
						x = svRect.right;
					}
					
					svPoint = new PointF(x, y);
					//得到Saturation Value
					hsv[1] = getSaturationFromX(x - svRect.left);
					hsv[2] = getValueFromY(y - svRect.top);
					
					alpha = 255;

					if (alphaRect.width() > alphaRect.height()) {//horizontal
						alphaPoint = new PointF(alphaRect.right, alphaRect.top);
					} else {
						alphaPoint = new PointF(alphaRect.left, alphaRect.bottom);
					}
					
					this.invalidate();
				} else if (hueRect.intersects(x, y, x, y)) {
					// Dragging the hue resets saturation and value to 1 and alpha to 255, moving
					// the SV target to the top-right corner, the pure hue.
					handled = true;
					//用户在拖动H值条
					huePoint = new PointF(hueRect.left - cursorDrawable.getIntrinsicWidth()/2, y);
					
					//有可能越过了边界，需要修正
					if (y == hueRect.bottom) {
						y = y - 0.001f;
					}
					
					//得到H值
					setHue(getHueFromY(y - hueRect.top));
					
					//用户在拖动H值条时需重置S-V值
					hsv[1] = 1f;
					hsv[2] = 1f;
					svPoint = new PointF(svRect.right, svRect.top);//重合svPoint和右上角点
					
					//重置透明度
					alpha = 255;
					if (alphaRect.width() > alphaRect.height()) {//horizontal
						alphaPoint = new PointF(alphaRect.right, alphaRect.top);
					} else {
						alphaPoint = new PointF(alphaRect.left, alphaRect.bottom);
					}
					
					this.invalidate();
				} else if (x >= hueRect.left - margin/2 && x <= hueRect.right + margin/2 
						&& y >= hueRect.top - margin && y <= hueRect.bottom + margin/2) {
					//先判断y，再判断x
					handled = true;
					if (y < hueRect.top) {
						y = hueRect.top;
					}
					// Clamps y to just above the strip's bottom edge before it is turned into a
					// hue.
					if (y >= hueRect.bottom) {
						y = hueRect.bottom - 0.001f;
					}
					
					if (x < hueRect.left) {
						x = hueRect.left;
					}
					if (x > hueRect.right) {
						x = hueRect.right;
					}
					huePoint = new PointF(hueRect.left - cursorDrawable.getIntrinsicWidth()/2, y);
					
					//得到H值
					setHue(getHueFromY(y - hueRect.top));
					
					//用户在拖动H值条时需重置S-V值
					hsv[1] = 1f;
					hsv[2] = 1f;
					svPoint = new PointF(svRect.right, svRect.top);//重合svPoint和右上角点
					
					//重置透明度
					alpha = 255;
					if (alphaRect.width() > alphaRect.height()) {//horizontal
						alphaPoint = new PointF(alphaRect.right, alphaRect.top);
					} else {
						alphaPoint = new PointF(alphaRect.left, alphaRect.bottom);
					}
					
					this.invalidate();
				} else if (alphaRect.intersects(x, y, x, y)) {
					// Alpha follows position along the strip's long axis; x 100 px into a 200 px
					// strip gives round(127.5) = 128.
					handled = true;
					alphaPoint = new PointF(x, y);
					//得到alpha值
					if (alphaRect.width() > alphaRect.height()) {//horizontal
						alpha = Math.round((x - alphaRect.left) / alphaRect.width() * 255f);
					} else {
						alpha = Math.round((y - alphaRect.top) / alphaRect.height() * 255f);
					}
					
					this.invalidate();
				} else if (x >= alphaRect.left - margin && x <= alphaRect.right + margin 
						&& y >= alphaRect.top - margin/2 && y <= alphaRect.bottom + margin) {
					handled = true;
					// Clamps into the strip so alpha stays within 0..255.
					if (x < alphaRect.left) {
						x = alphaRect.left;
					}
					if (x > alphaRect.right) {
						x = alphaRect.right;
					}
					
					if (y < alphaRect.top) {
						y = alphaRect.top;
					}
					if (y > alphaRect.bottom) {
						y = alphaRect.bottom;
					}
					
					alphaPoint = new PointF(x, y);
					//得到alpha值
					if (alphaRect.width() > alphaRect.height()) {//horizontal
						alpha = Math.round((x - alphaRect.left) / alphaRect.width() * 255f);
					} else {
						alpha = Math.round((y - alphaRect.top) / alphaRect.height() * 255f);
					}
					
					this.invalidate();
				}
				break;
		}
		// Returning true for ACTION_DOWN makes Android deliver the following move events of that
		// gesture to this view.
		if (handled) {
			// If handled, we consume this event.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
