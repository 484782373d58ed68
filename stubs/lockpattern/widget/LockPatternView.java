/*
 * Stand-in for the lockpattern library's LockPatternView (haibison android-lockpattern), which is
 * not served from Maven Central. Written from the app's callers: a 3x3 grid the user draws a
 * pattern on with touch events, reporting to an OnPatternListener.
 */
package lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockPatternView extends View {

	public static final int SIZE = 3;

	/** One dot of the grid. */
	public static class Cell {
		private final int mRow;
		private final int mColumn;

		private Cell(int row, int column) {
			mRow = row;
			mColumn = column;
		}

		public int getRow() {
			return mRow;
		}

		public int getColumn() {
			return mColumn;
		}

		/** Position in the grid, 0..8 row by row. */
		public int getId() {
			return mRow * SIZE + mColumn;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		private static final Cell[][] CELLS = new Cell[SIZE][SIZE];
		static {
			for (int r = 0; r < SIZE; r++) {
				for (int c = 0; c < SIZE; c++) {
					CELLS[r][c] = new Cell(r, c);
				}
			}
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	private final boolean[][] mUsed = new boolean[SIZE][SIZE];
	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInStealthMode = false;
	private boolean mDrawing = false;
	private float mTouchX, mTouchY;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** In stealth mode the drawn path and the chosen dots are not shown. */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public DisplayMode getDisplayMode() {
		return mDisplayMode;
	}

	public List<Cell> getPattern() {
		return Collections.unmodifiableList(new ArrayList<Cell>(mPattern));
	}

	public void clearPattern() {
		mPattern.clear();
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				mUsed[r][c] = false;
			}
		}
		mDisplayMode = DisplayMode.Correct;
		mDrawing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// square: the smaller of the offered sides
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int side = Math.min(w, h);
		setMeasuredDimension(side > 0 ? side : w, side > 0 ? side : h);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** The cell whose dot lies under (x, y), within a third of the cell size of its centre. */
	private Cell hitCell(float x, float y) {
		float cw = cellWidth(), ch = cellHeight();
		if (cw <= 0 || ch <= 0) {
			return null;
		}
		int column = (int) ((x - getPaddingLeft()) / cw);
		int row = (int) ((y - getPaddingTop()) / ch);
		if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
			return null;
		}
		float dx = x - centerX(column), dy = y - centerY(row);
		float radius = Math.min(cw, ch) / 3f;
		if (dx * dx + dy * dy > radius * radius) {
			return null;
		}
		return Cell.of(row, column);
	}

	private void addCell(Cell cell) {
		if (!mPattern.isEmpty()) {
			// a dot passed over on a straight line between two chosen dots joins the pattern too
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.getRow() - last.getRow(), dc = cell.getColumn() - last.getColumn();
			if ((dr % 2 == 0) && (dc % 2 == 0)) {
				int mr = last.getRow() + dr / 2, mc = last.getColumn() + dc / 2;
				if (!mUsed[mr][mc]) {
					mUsed[mr][mc] = true;
					mPattern.add(Cell.of(mr, mc));
				}
			}
		}
		mUsed[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mListener != null) {
			mListener.onPatternCellAdded(getPattern());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			mDrawing = true;
			if (mListener != null) {
				mListener.onPatternStart();
			}
			trackTo(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDrawing) {
				for (int i = 0; i < event.getHistorySize(); i++) {
					trackTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				trackTo(x, y);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDrawing) {
				trackTo(x, y);
				mDrawing = false;
				invalidate();
				if (mListener != null) {
					if (mPattern.isEmpty()) {
						mListener.onPatternCleared();
					} else {
						mListener.onPatternDetected(getPattern());
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDrawing) {
				clearPattern();
				if (mListener != null) {
					mListener.onPatternCleared();
				}
			}
			return true;
		default:
			return false;
		}
	}

	private void trackTo(float x, float y) {
		mTouchX = x;
		mTouchY = y;
		Cell cell = hitCell(x, y);
		if (cell != null && !mUsed[cell.getRow()][cell.getColumn()]) {
			addCell(cell);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) / 8f;
		int accent = mDisplayMode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x42, 0xA5, 0xF5);
		boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
		if (showPath && !mPattern.isEmpty()) {
			mPathPaint.setColor(accent);
			mPathPaint.setStrokeWidth(radius / 2f);
			Cell prev = null;
			for (Cell c : mPattern) {
				if (prev != null) {
					canvas.drawLine(centerX(prev.getColumn()), centerY(prev.getRow()), centerX(c.getColumn()), centerY(c.getRow()), mPathPaint);
				}
				prev = c;
			}
			if (mDrawing && prev != null) {
				canvas.drawLine(centerX(prev.getColumn()), centerY(prev.getRow()), mTouchX, mTouchY, mPathPaint);
			}
		}
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				boolean chosen = showPath && mUsed[r][c];
				mDotPaint.setColor(chosen ? accent : Color.GRAY);
				canvas.drawCircle(centerX(c), centerY(r), chosen ? radius * 1.5f : radius, mDotPaint);
			}
		}
	}
}
