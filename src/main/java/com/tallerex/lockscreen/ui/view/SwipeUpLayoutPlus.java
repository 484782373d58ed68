/*
 * Drags a header view up or sideways with a ViewDragHelper, and reports through OnSwipeComplete
 * which end it settled at. onInterceptTouchEvent claims upward drags only when ScaleLayout allows
 * it. onTouchEvent then sends each event either to ScaleLayout, the notification area, or to the
 * drag helper, whose callback clamps, settles and reports. On the first move past the touch slop,
 * onTouchEvent fixes mScrollType as vertical or horizontal, and on ACTION_UP it clears that along
 * with the other per-gesture flags. The camera, phone and lock icons are scaled as the drag goes,
 * and their view tags mark an animation that is running. onFinishInflate must have found the child
 * views before any measure or touch, because every path dereferences them.
 */
package com.tallerex.lockscreen.ui.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.AbsAnimationListener;
import com.tallerex.lockscreen.utils.MiscUtils;

public class SwipeUpLayoutPlus extends FrameLayout {
	/**
	 * SCROLL_HORIZONTAL, SCROLL_VERTICAL and NO_SCROLL are the values mScrollType takes during a
	 * gesture. SCROLL_LEFT, SCROLL_TOP and SCROLL_RIGHT are stored in mDirection and handed to the
	 * callback.
	 */
	public static final int SCROLL_HORIZONTAL = 1;
	public static final int SCROLL_VERTICAL = 2;
	public static final int NO_SCROLL = 3;
	public static final int SCROLL_LEFT = 4;
	public static final int SCROLL_TOP = 5;
	public static final int SCROLL_RIGHT = 6;
	public static final int REMOVE_ONLY = 7;
	/**
	 * Built in the constructor and fed by both touch methods, so the pointer state it holds is
	 * shared between interception and handling.
	 */
	private final ViewDragHelper mDragHelper;

	private View mHeaderView;
	private View mDragView;

	/**
	 * Both are copied from the header's measured size in initHeight. A full sideways settle
	 * therefore moves the header by its whole width.
	 */
	private int mDragRangeVertical;
	private int mDragRangeHorizontal;

	/**
	 * mTop is the last reported top, capped at the header height. mLeft is the last clamped left,
	 * and onViewReleased reads it to tell which side the drag is on. The idle state sets both back
	 * to 0.
	 */
	private int mTop = 0;
	private int mLeft = 0;
	private int mHeight = 0;
	private int mHeightHeader = 0;
	private int mHeightDrag = 0;

	/**
	 * While true, onTouchEvent returns false unless the touch began in ScaleLayout's child drag
	 * range.
	 */
	private boolean mIsCancelTouch = false;


	private ScaleLayout mScaleLayout;
	/**
	 * Each is a fraction of its drag range. The vertical one is an absolute value, while the
	 * horizontal one keeps its sign and is negative when the header is moved left.
	 */
	private float mDragVerticalOffset;
	private float mDraghorizontalOffset;
	private ImageView mIcCamera;
	private ImageView mIcPhone;
	private ImageView mIcLock;
	private boolean mIsLockWithPattern = false;
	private boolean mIsEnableScrollVertical = false;
	private boolean mIsEnableScrollHorizontal = false;
	private int mScrollType = NO_SCROLL;
	/**
	 * A value of zero means no gesture is in progress, and isScrolling and ACTION_MOVE both test
	 * for that. A touch that really starts at (0,0) therefore reads as no touch.
	 */
	private float mDownX, mDownY;
	/**
	 * Lets the icon animations in ACTION_MOVE fire only when the upward drag crosses half the
	 * vertical range, not on every move.
	 */
	private boolean mIsPastHalfVertical = false;
	private OnSwipeComplete mCallback;
	/**
	 * processTouchEvent runs before the switch in onTouchEvent. On ACTION_UP it reaches
	 * onViewReleased, which stores the velocity here in time for the ACTION_UP branch to read it.
	 */
	private float mYVelocity = 0;
	/**
	 * Set on down, or on the first recorded move, from ScaleLayout's hit test. It decides whether
	 * events go to ScaleLayout or to the drag helper.
	 */
	private boolean mIsInChildDragRange = false;
	BaseAdapter adapter;

    public SwipeUpLayoutPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
		mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
		// The fling threshold is in pixels per second. With a density of 2.0 it is 800 px/s.
		final float minVel = 400 * density;
		mDragHelper.setMinVelocity(minVel);
	}

	public static interface OnSwipeComplete {
		void onResult(int direction);
	}

	public void setCallback(OnSwipeComplete callback) {
		mCallback = callback;
	}

	@SuppressLint("NewApi")
    private class DragHelperCallback extends ViewDragHelper.Callback {

		/**
		 * The header can always be captured. Once mIsEnableScrollVertical is set, any child can be
		 * captured.
		 */
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			MiscUtils.logResult(new String[]{"SwipeLayoutPlus", "onTouchEvent 11 try " + (child == mHeaderView || mIsEnableScrollVertical)});
			return child == mHeaderView ||  mIsEnableScrollVertical;
		}

		@Override
		@SuppressLint("NewApi")
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mTop = Math.min(top, mHeightHeader);
			if (mScrollType == SCROLL_VERTICAL) {
				// For example, a top of -300 with a vertical range of 600 gives an offset of 0.5.
				mDragVerticalOffset = Math.abs(top / (float) mDragRangeVertical);
				if (mScaleLayout.isEmptyNotification()) {
					mScaleLayout.setAlphaTextViewAccordingDy(top);
				}
			} else if (mScrollType == SCROLL_HORIZONTAL && mIsEnableScrollHorizontal) {
				// A left of -540 with a range of 1080 gives -0.5, which scales the camera icon to
				// 1.5. Dragging left enlarges the camera icon and dragging right enlarges the
				// phone icon.
				mDraghorizontalOffset = left / (float) mDragRangeHorizontal;
				if (left < 0 ) {
					float camera_scale = 1+ Math.abs(mDraghorizontalOffset);
					mIcCamera.setScaleX(camera_scale);
					mIcCamera.setScaleY(camera_scale);
				} else if(left > 0){
					float camera_scale = 1+ Math.abs(mDraghorizontalOffset);
					mIcPhone.setScaleX(camera_scale);
					mIcPhone.setScaleY(camera_scale);
				}

				// On the first sideways movement this shrinks the icon on the other side and the
				// lock to zero. The lock's tag stays true until its end listener clears it, so the
				// shrink is not restarted on every frame.
				if (left < 0) {

					if (mIcLock.getTag() == null || !(Boolean)mIcLock.getTag()) {
						mIcPhone.animate().scaleX(0).scaleY(0).setDuration(200).start();
						mIcLock.animate().scaleX(0).scaleY(0).setDuration(200).start();
						mIcLock.setTag(true);
					}

				} else if (left > 0) {
					if (mIcLock.getTag() == null || !(Boolean)mIcLock.getTag()) {
						mIcCamera.animate().scaleX(0).scaleY(0).setDuration(200).start();
						mIcLock.animate().scaleX(0).scaleY(0).setDuration(200).start();
						mIcLock.setTag(true);
					}
				}
			}

		}

		/**
		 * Picks the end position to settle at. Vertically, an upward fling (yvel < 0), or a still
		 * release past half the range, goes to -mHeightDrag and records SCROLL_TOP; other releases
		 * go back to 0. Horizontally, an mLeft in [-range, 0) uses the left-side rules and
		 * anything else, including 0, uses the right-side rules. For example, xvel -1000 against a
		 * minimum of 800 settles at -range and records SCROLL_LEFT.
		 */
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			if (mScrollType == SCROLL_VERTICAL) {
				int top = 0;
				if (yvel < 0 || (yvel == 0 && mDragVerticalOffset > 0.5f)) {
					top = -mHeightDrag;
					mDirection = SCROLL_TOP;
				} else if (yvel > 0 || (yvel == 0 && mDragVerticalOffset < 0.5f)) {
					top = 0;
				}
				mYVelocity = yvel;
				MiscUtils.logResult(new String[]{"SwipeUpLayout", "scroll vertical " + yvel});
				mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
			} else if (mScrollType == SCROLL_HORIZONTAL) {
				int left = 0;
				if (mLeft >= -mDragRangeHorizontal && mLeft < 0) {
					if (xvel < -mDragHelper.getMinVelocity()
							|| (xvel == 0 && mDraghorizontalOffset < -0.5f)) {
						left = -mDragRangeHorizontal;
						mDirection = SCROLL_LEFT;
					} else if (xvel > mDragHelper.getMinVelocity()
							|| (xvel == 0 && mDraghorizontalOffset > -0.5f)) {
						left = 0;
					}
				} else {
					if (xvel > mDragHelper.getMinVelocity()
							|| (xvel == 0 && mDraghorizontalOffset > 0.5f)) {
						left = mDragRangeHorizontal;
						mDirection = SCROLL_RIGHT;
					} else if (xvel < -mDragHelper.getMinVelocity()
							|| (xvel == 0 && mDraghorizontalOffset < 0.5f)) {
						left = 0;
					}
				}
				mDragHelper.settleCapturedViewAt(left, releasedChild.getTop());
			}
			MiscUtils.logResult(new String[]{"SwipeUp","new left yvel " + xvel + " horizontal offset " + mDraghorizontalOffset
					+ " lefft " + mLeft + " drag range horizontal " + mDragRangeHorizontal});
			// Triggers computeScroll, which drives the settle started above frame by frame.
			invalidate();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mDragRangeVertical;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return mDragRangeHorizontal;
		}

		/**
		 * Keeps the top within [-mHeightDrag, 0], so a top of -900 with mHeightDrag 800 becomes
		 * -800. Outside an enabled vertical scroll the child keeps its current top.
		 */
		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			final int topBound = -mHeightDrag;
			final int bottomBound = 0;
			int newTop = Math.min(Math.max(top, topBound), bottomBound);
			MiscUtils.logResult(new String[]{"SwipeUpLayout", "onTouchEvent 1111 new top "+ newTop + " top " + top + " height " + mHeight + " height drag " + mIsEnableScrollVertical + " top bound " + topBound + " bottom bound " + bottomBound});

			if (mScrollType != SCROLL_VERTICAL || !mIsEnableScrollVertical) {
				newTop = child.getTop();
			}
			return newTop;
		}

		/**
		 * Keeps the left within plus or minus the horizontal range. mLeft records the clamped
		 * value even when the move is refused and the child keeps its current left.
		 */
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			final int leftBound = -mDragRangeHorizontal;
			final int rightBound = mDragRangeHorizontal;
			int newLeft = Math.min(Math.max(left, leftBound), rightBound);
			mLeft = newLeft;
			if (mScrollType != SCROLL_HORIZONTAL || !mIsEnableScrollHorizontal) {
				newLeft = child.getLeft();
			}
			return newLeft;
		}


		/**
		 * Runs when a drag or settle ends. It reports mDirection, resets it to NO_SCROLL and
		 * scales all three icons back to 1. The callback fires on every idle, including after the
		 * header settles back to its start.
		 */
		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE) {
				mTop = 0;
				mLeft = 0;
				if (mCallback != null) {
					mCallback.onResult(mDirection);
				}
				mDirection = NO_SCROLL;
				MiscUtils.logResult(new String[]{"aaaa", "setSizeDrag state idle"});
				mIcLock.animate().scaleX(1).scaleY(1).setDuration(200).start();
				mIcCamera.animate().scaleX(1).scaleY(1).setDuration(200).start();
				mIcPhone.animate().scaleX(1).scaleY(1).setDuration(200).start();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after the measure so that the header's measured size is available.
		initHeight();
	}

	@SuppressLint("NewApi")
    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Recomputes only when no height is known yet or mTop is 0. While the header is pulled up mTop
	 * is nonzero, so the ranges do not change in the middle of a drag.
	 */
	private void initHeight() {
		if (mHeight == 0 || mTop == 0) {
			mDragRangeVertical = mHeaderView.getMeasuredHeight();
			mDragRangeHorizontal = mHeaderView.getMeasuredWidth();
			mTop = 0;
			mHeight = getMeasuredHeight();
			mHeightHeader = mHeaderView.getMeasuredHeight();
			mHeightDrag = mHeaderView.getMeasuredHeight();
		}
	}

	public void initIconLeftRight(Drawable drawableLeft, Drawable drawableRight) {
		// The left drawable goes to the phone icon and the right drawable to the camera icon.
		mIcPhone.setImageDrawable(drawableLeft);
		mIcCamera.setImageDrawable(drawableRight);
	}

	@SuppressLint("NewApi")
    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeaderView = findViewById(R.id.header_view);
		// The header is the view the drag helper captures and moves.
		mDragView = mHeaderView;
		mScaleLayout = (ScaleLayout) findViewById(R.id.notification_wrapper);
		mIcCamera = (ImageView) findViewById(R.id.camera);
		mIcPhone = (ImageView) findViewById(R.id.phone);
		mIcLock = (ImageView) findViewById(R.id.lock);
		// View.animate() returns the same animator for a view each time, so this listener also
		// covers later animations of that view. It clears the tag that marks a running animation.
		mIcLock.animate().setListener(new AbsAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mIcLock.setTag(false);
			}
		});

		mIcCamera.animate().setListener(new AbsAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mIcCamera.setTag(false);
			}
		});
	}

	/**
	 * True from a recorded down until ACTION_UP or ACTION_CANCEL clears the coordinates.
	 */
	public boolean isScrolling() {
		return mDownX != 0 || mDownY != 0;
	}

	@SuppressLint("NewApi")
	boolean analyseView(MotionEvent e) {
		int[] location = new int[2];
		mDragView.getLocationOnScreen(location);
		Rect rect = new Rect();
		mHeaderView.getHitRect(rect);
		return rect.contains((int)e.getX(), (int)e.getY()) && (e.getY() < rect.top + mHeightDrag);
	}


	/**
	 * Clears the enable flags, the child-range flag and the scroll type. It leaves the down
	 * coordinates and mDirection unchanged.
	 */
	public void reInit() {
		mIsEnableScrollVertical = false;
		mIsEnableScrollHorizontal = false;
		mIsInChildDragRange = false;
		mScrollType = NO_SCROLL;
	}

	@Override
	public void computeScroll() {
		// Advances the settle by one step and asks for another frame until the helper reports that
		// it is done.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Claims the gesture only on a move that goes mainly upward past the touch slop while
	 * ScaleLayout allows interception. For example, with a slop of 16, dx 5 and dy -20 is claimed.
	 * Down records the start point, and up or cancel clears it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float x = 0, y = 0;
		try {
			// The helper is fed here too so its pointer state exists before interception. x and y
			// are read first, so they hold even if the helper throws.
			x = ev.getX();
			y = ev.getY();
			mDragHelper.processTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mDownX = x;
				mDownY = y;
				mIsInChildDragRange = mScaleLayout.isInChildDragRange((int) ev.getX(), (int) ev.getY());
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float dx = x - mDownX;
				float dy = y - mDownY;
				final int dragSlop = mDragHelper.getTouchSlop();
				if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > dragSlop && mScaleLayout.isCanInterceptTouch() && dy < 0) {
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				mDownX = 0;
				mDownY = 0;
				break;
			}
		}
		return false;
	}

	@SuppressLint({"NewApi", "ClickableViewAccessibility"})
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float x = 0, y = 0;
		try {
			x = ev.getX();
			y = ev.getY();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MiscUtils.logResult(new String[]{"SwipeLayoutPlus", "onTouchEvent SwipeUppp " + mScrollType + " drag range " + mDragRangeHorizontal + " is in child drag range " + mIsInChildDragRange});
		// Events go to ScaleLayout when the touch began in its child range, unless a vertical
		// scroll is underway and ScaleLayout's capture view is not expanded.
		if (mIsInChildDragRange && (mScrollType != SCROLL_VERTICAL || mScaleLayout.isCaptureViewExpand())) {
			mScaleLayout.onTouchEvent(ev);
			MiscUtils.logResult(new String[]{"SwipeLayoutPlus", "onTouchEvent 1111 scalelayout"});
		} else {
			try {
				MiscUtils.logResult(new String[]{"SwipeLayoutPlus", "onTouchEvent 1111 view draghelper"});
				mDragHelper.processTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		if (action == MotionEvent.ACTION_UP) {
			// Runs on every ACTION_UP, before the branches below use ScaleLayout's state.
			mScaleLayout.reset();
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mDownX = x;
				mDownY = y;
				mScrollType = NO_SCROLL;
				mIsInChildDragRange = mScaleLayout.isInChildDragRange((int) x, (int) y);
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (mScrollType == SCROLL_VERTICAL) {
					float offsetY = (y - mDownY) / mDragRangeVertical;
					float dy = y - mDownY;
					MiscUtils.logResult(new String[]{"SwipeLayoutPlus", "onTouchEvent action up"});
					// && binds tighter than || here. For example, dy -400 with a range of 600
					// gives an offset of -0.667, and with no downward velocity ScaleLayout slides
					// to -range. ScaleLayout can also force the slide when it reports the item
					// removable, or when it is not dragging and holds notifications.
					if (Math.abs(offsetY) > 0.5f && mYVelocity <= 0 || mScaleLayout.isCanRemove(dy) || (!mScaleLayout.isDrag() &&
							!mScaleLayout.isEmptyNotification()))  {
						mDragHelper.smoothSlideViewTo(mScaleLayout, mScaleLayout.getLeft(), -mDragRangeVertical);
						mDirection = SCROLL_TOP;
					}

					if (!mScaleLayout.isEmptyNotification()) {
						mScaleLayout.setSizeDrag(false, mScaleLayout.getMeasuredHeight());
					}
				}

				if (mScrollType == SCROLL_HORIZONTAL) {
					// With no notifications this re-enables vertical dragging and resets the text
					// alpha. Otherwise, if the touch starts or ends in the child range, the event
					// is passed on with that range flagged.
					if (mScaleLayout.isEmptyNotification()) {
						mIsEnableScrollVertical = true;
						mScaleLayout.setAlphaTextViewAccordingDy(0);
					} else {
						final boolean isInChildDragRange = mScaleLayout.isInChildDragRange((int) x, (int) y);
						// is in child drag range
						if (isInChildDragRange || mIsInChildDragRange) {
							mIsEnableScrollHorizontal = false;
							mScaleLayout.setIsInChildRange(true);
							mScaleLayout.onTouchEvent(ev);
						}
					}
				}

				// A release with no scroll is treated as a tap at the down point.
				if (mScrollType == NO_SCROLL) {
					checkAndRestoreIfNeed((int) mDownX, (int) mDownY);
				}
				// These are per-gesture values, and clearing them lets the next down start fresh.
				mIsEnableScrollHorizontal = false;
				mIsEnableScrollVertical = false;
				mIsInChildDragRange = false;
				mDownX = 0;
				mDownY = 0;
				mYVelocity = 0;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// A move that arrives with no recorded down becomes the starting point of the
				// gesture.
				if (mDownX == 0 && mDownY == 0) {
					mDownX = x;
					mDownY = y;
					mIsInChildDragRange = mScaleLayout.isInChildDragRange((int) x, (int) y);
					break;
				}
				float dx = x - mDownX;
				float dy = y - mDownY;
				// The type is fixed once per gesture, and the upward test runs first. With a slop
				// of 16, dx 30 and dy -20 makes the gesture vertical.
				if (mScrollType == NO_SCROLL) {
					if (dy < 0 && Math.abs(dy) > mDragHelper.getTouchSlop()) {
						mScrollType = SCROLL_VERTICAL;
					} else if (Math.abs(dx) > mDragHelper.getTouchSlop()) {
						mScrollType = SCROLL_HORIZONTAL;
						mIsEnableScrollHorizontal = true;
					}

				}

				// A touch that starts in the child range never moves the header sideways.
				if (mIsInChildDragRange) {
					mIsEnableScrollHorizontal = false;
				}


				if (mScrollType == SCROLL_VERTICAL) {
					// With no notifications the header drags directly. Otherwise ScaleLayout
					// shrinks by dy, down to its minimum height. For example, a wrap height of 500
					// and dy -200 give 300, which is raised to a minimum of 350. Reaching the
					// minimum enables vertical dragging of the header.
					if (mScaleLayout.isEmptyNotification()) {
						mIsEnableScrollVertical = true;
					} else {
						int height = (int) (mScaleLayout.getWrapHeight() + dy);

						final int minHeight = mScaleLayout.getMinHeight();
						height = Math.max(height, minHeight);

						// Once the minimum is reached and vertical dragging is on, repeated
						// resizes are skipped.
						if (height != minHeight || !mIsEnableScrollVertical) {
							mScaleLayout.setSizeDrag(true, height);
							mIsEnableScrollVertical = (height == minHeight);
						}
					}

					float offsetY = Math.abs(dy) / (float) mDragRangeVertical;

					// The icons react only when the drag crosses the halfway mark, in either
					// direction. The camera tag keeps the side icons from shrinking again while
					// their animation runs. Past half, or when ScaleLayout reports the item
					// removable, the lock grows to 1.5, and below half it returns to 1.
					if (offsetY > 0.5f && !mIsPastHalfVertical || offsetY < 0.5f && mIsPastHalfVertical) {
						if (offsetY > 0.5f) {
							mIsPastHalfVertical = true;
						} else {
							mIsPastHalfVertical = false;
						}

						if (mIcCamera.getTag() == null ||
								!(Boolean)mIcCamera.getTag()
								) {
							mIcCamera.animate().scaleX(0).scaleY(0).setDuration(200).start();
							mIcPhone.animate().scaleX(0).scaleY(0).setDuration(200).start();
							mIcCamera.setTag(true);
						}
						final boolean isEnableAnimationToLock = mIcLock.getTag() == null || !(Boolean) mIcLock.getTag();
						if (offsetY > 0.5f && mIcLock.getScaleX() < 1.5f && isEnableAnimationToLock || mScaleLayout.isCanRemove(dy) && isEnableAnimationToLock) {
							mIcLock.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).start();
							mIcLock.setTag(true);
						} else if (offsetY < 0.5f && mIcLock.getScaleX() > 1.0f  && isEnableAnimationToLock) {
							mIcLock.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
							mIcLock.setTag(true);
						}
					}

				}
				break;
			}
		}
		// When this returns false for ACTION_DOWN, the rest of that gesture is not delivered here.
		if (mIsCancelTouch && !mIsInChildDragRange) {
			return false;
		}
		return true;
	}

	private void checkAndRestoreIfNeed(int x, int y) {
		// Only when the notification is expanded to full screen: a tap on the lock icon enlarges
		// the lock and restores the normal notification size.
		if (mScaleLayout.isExpandFullScreenNotification()) {
			Rect rect = new Rect();
			mIcLock.getHitRect(rect);
			if (rect.contains(x, y)) {
				mIcLock.setScaleX(1.5f);
				mIcLock.setScaleY(1.5f);
				MiscUtils.logResult(new String[]{"SwipeUp", "set scaleeeee"});
				mScaleLayout.restoreNormalScreenNotification();
			}
		}
	}

	/**
	 * Holds 0 until the first idle state sets it to NO_SCROLL.
	 */
	private int mDirection;

	public void onRemove() {
		// Reports SCROLL_TOP directly, without a drag, and expects setCallback to have been called
		// first.
		mCallback.onResult(SCROLL_TOP);
	}

	public void cancelTouch() {
		// Read at the end of onTouchEvent. enableTouch clears it again.
		mIsCancelTouch = true;
	}

	public void enableTouch() {
		mIsCancelTouch = false;
	}

}
