/*
 * Stacks two text views above a column of notification rows, and lets the user resize a row
 * vertically or swipe it sideways to dismiss it. onLayout walks the children from the last index
 * to the first with a running top, so child 0 ends up lowest. onInterceptTouchEvent takes over
 * moves that are not short, small and slow. onTouchEvent then locks the gesture to one axis:
 * vertical moves set the captured row's height in mHeightCaptureV, and horizontal moves go to a
 * ViewDragHelper whose callback settles the row off-screen or back. Swiped rows are queued,
 * collapsed one after another by chained height animations, and reported through onRemoveCallback,
 * which must be set before rows are removed, expanded or collapsed. Animators write mDragHeight,
 * mHeightAnimate and mTempHeight, and onLayout reads them on each pass.
 */
package com.tallerex.lockscreen.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.AbsAnimationListener;
import com.tallerex.lockscreen.utils.DeviceUtils;
import com.tallerex.lockscreen.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ScaleLayout extends LinearLayout {
    /**
     * mIsDrag makes onLayout use mDragHeight as the bottom limit for rows. mIsEmptyNotification is
     * recomputed on every layout and is true when no non-GONE row exists.
     * mIsExpandFullScreenNotification marks full-screen mode, in which the text views are hidden.
     */
    private boolean mIsDrag = false, mIsEmptyNotification = false, mIsExpandFullScreenNotification = false;
    /**
     * Left edge of the dragged row divided by mDragRangeHorizontal, e.g. left -540 with width 1080
     * gives -0.5. It is set while dragging, read on release and zeroed when the helper goes idle.
     */
    private float mDraghorizontalOffset;

    private ViewDragHelper mDragHelper;
    private View mCaptureView, mText1, mText2;
    /**
     * mDragRangeHorizontal is the measured width and bounds horizontal drags. mDx is added to the
     * captured row's left in onLayout and is zeroed after each collapse animation.
     */
    private int mDragRangeHorizontal, mDx;
    /**
     * mLimitHeight is the summed height of the non-GONE text views from the last layout.
     * mWrapHeight is the stack bottom after child 0 is placed; it is computed once and then kept
     * until something sets it back to 0.
     */
    private int mDragHeight = 0, mLimitHeight = 0, mWrapHeight = 0;
    /**
     * Down point for onTouchEvent; (0,0) means no gesture is in progress, both for ACTION_MOVE and
     * for reset().
     */
    private float mDownX, mDownY;
    /**
     * Separate down point used only by onInterceptTouchEvent for its distance test.
     */
    private float mDownXX, mDownYY;
    /**
     * Recycled and nulled on up or cancel in onInterceptTouchEvent, then re-obtained on the next
     * ACTION_DOWN.
     */
    private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    // 1: horizontal, 2: vertical, 3: not decided yet
    private int mScrollType = SwipeUpLayoutPlus.NO_SCROLL, mTempHeight = 0, mHeightAnimate = 0, mOrginalHeightText1 = 0, mOrginalHeightText2 = 0;

    /**
     * Used only so removeAllCallback can drop every pending message on each ACTION_MOVE.
     */
    private Handler mHandler = new Handler();

    /**
     * Rows swiped away and waiting for removal: filled by addToQueue, drained by
     * removeCaptureView(), cleared by reInit.
     */
    private List<View> mViewQueue;

    /**
     * Animator collapsing the current queued row; mTempView is that row, which onLayout sizes with
     * mTempHeight.
     */
    private ValueAnimator mAnimator;
    private View mTempView;

    private onRemoveCallback mOnRemove;

    /**
     * mCurrentPos is the index in mViewQueue of the next row to collapse. mHeightCaptureV is the
     * row height set by a vertical drag and is 0 when no vertical drag is active.
     */
    private int mCurrentPos = 0, mHeightCaptureV = 0, mFlingVelocity;

    /**
     * Horizontal margin in px: rows are laid out at this left edge, and it is the settle target
     * for a row that is not dismissed.
     */
    private int mMgMedium;
    private long mTouchDownTime;
    private int mPointerId;
    /**
     * Time of the intercepted ACTION_DOWN, used for the 150 ms window in onInterceptTouchEvent;
     * cleared on up.
     */
    private long mTouchT;
    /**
     * Collapsed row height in px. Rows are measured at twice this, which is the most a vertical
     * drag can open them to.
     */
    public int mDefautItemHeight;

    public void setOnRemoveCallback(onRemoveCallback remove) {
        mOnRemove = remove;
    }

    /**
     * Instantiates a new layout.
     */
    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs); // Have to call the constructor of LinearLayout, otherwise the inflation of fails when used in xml
        mMgMedium = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        mDefautItemHeight = (int) getResources().getDimension(R.dimen.dp_70);
        MiscUtils.logResult("ScaleLayout", "diment " + mDefautItemHeight);

        ViewConfiguration conf = ViewConfiguration.get(context);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
        mViewQueue = new ArrayList<View>();
        // The extra 200 px/s raises the threshold above the platform minimum;
        // onInterceptTouchEvent intercepts any horizontal move faster than this, even within the
        // first 150 ms.
        mFlingVelocity = conf.getScaledMinimumFlingVelocity() + 200;// 能够产生飞滚动的最小速度
        final float density = context.getResources().getDisplayMetrics().density;
        // The helper's minimum velocity scales with density, e.g. density 3 gives 1200 px/s.
        // onViewReleased compares release velocities against it to decide a dismissal.
        mDragHelper.setMinVelocity(400.0f * density);// 设置最小速度
    }

    /**
     * mSavedDragHeight is the last height passed to setSizeDrag. mStartHeight is the captured
     * row's height at the first vertical move of a gesture.
     */
    private int mSavedDragHeight = 0, mStartHeight = 0;

    @SuppressLint("NewApi")
    public void setSizeDrag(final boolean isDrag, final int dragHeight) {
        if (isDrag && mSavedDragHeight != 0) {
            if (Math.abs(mSavedDragHeight - dragHeight) < 2) {
                return;
            }
        }
        mSavedDragHeight = dragHeight;

        if (isDrag) {
            setDrag(true);
            mDragHeight = dragHeight;
            requestLayout();
            realizeAlphaTextViewOnHeightDragChange();
        } else {
            MiscUtils.logResult("ScaleLayout", "setSizeDrag " + mDragHeight + " measure high " + getMeasuredHeight());
            ValueAnimator animator = ValueAnimator.ofInt(mDragHeight, getMeasuredHeight());
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer resultValue = (Integer) animation.getAnimatedValue();
                    mDragHeight = resultValue;
                    realizeAlphaTextViewOnHeightDragChange();
                    requestLayout();
                }
            });
            animator.addListener(new AbsAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mDragHeight = dragHeight;
                    setDrag(false);
                    mText1.setAlpha(1.f);
                    mText2.setAlpha(1.f);
                }
            });
            animator.start();
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @SuppressLint("NewApi")
    private void realizeAlphaTextViewOnHeightDragChange() {
        float alpha = (float) (mDragHeight - getMinHeight()) / (mHeight - getMinHeight());
        mText1.setAlpha(alpha);
        mText2.setAlpha(alpha);
    }

    /**
     * True when no row is captured, when no vertical drag height is set, or when that height lies
     * strictly between the collapsed and the full measured row height.
     */
    public boolean isExpandFullScreen() {
        return mCaptureView == null || (mHeightCaptureV > mDefautItemHeight && mHeightCaptureV < mCaptureView.getMeasuredHeight()) || mHeightCaptureV == 0;
    }

    /**
     * True only while a row is captured and its drag height equals exactly the collapsed height.
     */
    public boolean isCanInterceptTouch() {
        return mCaptureView != null && mHeightCaptureV == mDefautItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int w = getMeasuredWidth();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        LinearLayout.LayoutParams params;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            params = (LayoutParams) child.getLayoutParams();
            int childWidthMeasureSpec = 0;
            int childHeightMeasureSpec = 0;
            if (child instanceof TextView) {
                if (child.getVisibility() != GONE) {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, params.leftMargin + params.rightMargin + left + right, params.width);
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, params.topMargin + params.bottomMargin + top + bottom, params.height);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            } else {
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, params.leftMargin + params.rightMargin + left + right, w - (mMgMedium * 2));
                int h = (int) (mDefautItemHeight * 2.0f);
                childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, params.topMargin + params.bottomMargin + top + bottom, h);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        mDragRangeHorizontal = getMeasuredWidth();
    }

    private int mHeight = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getChildCount();
        int top = getPaddingTop();
        int left = 0;
        // Kept for realizeAlphaTextViewOnHeightDragChange as the upper end of its alpha range.
        mHeight = getMeasuredHeight();
        int w = getMeasuredWidth();
        int orginalHeight = 0;
        if (isDrag()) {
            orginalHeight = mDragHeight;
        } else {
            orginalHeight = getMeasuredHeight();
        }
        // Rebuilt on this pass from the heights of text views that are not GONE, including
        // INVISIBLE ones.
        mLimitHeight = 0;
        mIsEmptyNotification = true;
        int countTv = 0;
        // Children are stacked from the last one to the first one
        for (int i = size - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE) {
                int h = v.getMeasuredHeight();
                int bottom = v.getBottom();
                if (v instanceof TextView) {
                    left = w / 2 - (v.getMeasuredWidth() / 2);
                    int right = left + v.getMeasuredWidth();
                    bottom = top + h;
                    // While full screen or animating, the first text view visited gets height
                    // mHeightAnimate and the second gets zero. As mHeightAnimate goes from 120 to
                    // 0, the rows below rise by 120 px.
                    if (isExpandFullScreenNotification() || mHeightAnimate != 0) {
                        if (countTv == 0) {
                            bottom = top + mHeightAnimate;
                        } else {
                            bottom = top;
                        }
                    }
                    if (v.getVisibility() == VISIBLE) {
                        MiscUtils.logResult("ScaleLayout", "layout textview " + left + " top " + top + " right " + right + " bottom " + bottom);
                        v.layout(left, top, right, bottom);
                    }
                    top = bottom;
                    mLimitHeight += h;
                    countTv++;
                } else {
                    h = mDefautItemHeight;
                    boolean isCaptureView = false;
                    if (mTempView != null) {
                        if (v == mTempView) {
                            h = mTempHeight;
                            isCaptureView = true;
                        }
                    }
                    mIsEmptyNotification = false;
                    MiscUtils.logResult("ScaleLayout", "w " + w + "h " + h + " measure height " + v.getMeasuredWidth());
                    left = mMgMedium;
                    int right = left + v.getMeasuredWidth();
                    bottom = top + h;
                    // A row that would pass the bottom limit is pushed up to end at it, e.g. a
                    // limit of 800, top 700 and h 210 give top 590 and bottom 800, overlapping the
                    // row above.
                    if (bottom > orginalHeight) {
                        top = orginalHeight - h;
                        bottom = top + h;
                    }
                    MiscUtils.logResult("ScaleLayout", "remove capture onLayout " + mDefautItemHeight + " hh " +
                            (bottom - top) + " vertical " + (mScrollType == SwipeUpLayoutPlus.SCROLL_VERTICAL));

                    if (mCaptureView != null && v == mCaptureView) {
                        left = mMgMedium + mDx;
                        right = left + w - (mMgMedium * 2);
                        if (mScrollType == SwipeUpLayoutPlus.SCROLL_VERTICAL) {
                            bottom = top + mHeightCaptureV;
                            MiscUtils.logResult("ScaleLayout", "Height capture view " + mHeightCaptureV + "  real height  " + (mDefautItemHeight * 2));
                            ((NotificationView) v).setExpanded(((NotificationView) mCaptureView).isExpanded());
                        }
                    } else {
                        // Expanded rows keep their full measured height unless they are the row
                        // currently being collapsed.
                        if (((NotificationView) v).isExpanded() && !isCaptureView) {
                            bottom = top + v.getMeasuredHeight();
                        }
                    }
                    if (v.getVisibility() == VISIBLE) {
                        v.layout(left, top, right, bottom);
                    }
                    top = bottom;
                }
                // Once the last child in walk order is placed, top is the full stack height; this
                // is recorded only when the cached value was reset.
                if (i == 0 && mWrapHeight == 0) {
                    mWrapHeight = top;
                }
            }
        }
        MiscUtils.logResult("ScaleLayout", "child can add " + mLimitHeight);
    }

    /**
     * Runs only once text heights are known and the stored normal-screen count is 0. It divides
     * the free screen height by the row height with integer division. Example: screen height 1920,
     * top padding 100 and row 210 give (1920-100-92)/210 = 8 for full screen; subtracting
     * mLimitHeight 300 gives 1428/210 = 6 for normal screen.
     */
    public void computeChildCanAddIfNeed() {
        if (mLimitHeight != 0 && Config.getChildCanAddNormalScreen(getContext()) == 0) {
            int childNormal = 0;
            int childFull = 0;
            int top = 0;

            Point coors = DeviceUtils.getScreenSize(getContext());
            int d = 92;
            childFull = (coors.y - getPaddingTop() - d) / mDefautItemHeight;
            childNormal = (coors.y - getPaddingTop() - d - mLimitHeight) / mDefautItemHeight;
            Config.setChildCanAddNormalScreen(getContext(), childNormal);
            Config.setChildCanAddFullScreen(getContext(), childFull);
            MiscUtils.logResult("ScaleLayout", "child can add " + childFull + " wrap height  limit height " + mLimitHeight + "top " + top + " default " + mDefautItemHeight);
        }
    }

    public int getWrapHeight() {
        return mWrapHeight;
    }

    /**
     * Returns the first non-text child, in index order, whose hit rect in this layout's
     * coordinates contains the point, or null.
     */
    private View tryCaptureView(final float x, final float y) {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View childAt = getChildAt(i);
            if (!(childAt instanceof TextView)) {
                int[] loc = new int[2];
                childAt.getLocationOnScreen(loc);
                Rect rect = new Rect();
                childAt.getHitRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    return childAt;
                }
            }
        }
        return null;
    }

    /**
     * Lets a caller seed the down point; a non-zero point makes the next ACTION_MOVE skip its own
     * seeding step.
     */
    public void setDownXY(final int x, final int y) {
        mDownX = x;
        mDownY = y;
    }

    @SuppressLint("NewApi")
    private void cancelAnimatorIfNeed() {
        if (mAnimator != null && !mAnimator.isRunning()) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
    }

    /**
     * After each removal i and size are decremented so the child that shifts into index i is still
     * examined.
     */
    public void removeAllViewExceptTextView() {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View v = getChildAt(i);
            if (!(v instanceof TextView)) {
                MiscUtils.logResult("SwipeUpLayout", "onTouchEvent removeCaptureView i " + i);
                removeViewAt(i);
                i--;
                size--;
            }
        }
    }

    /**
     * Acts only in full-screen mode: collapses every NotificationView, shows the text views, and
     * animates mHeightAnimate from 0 to their saved combined height over 300 ms so the rows slide
     * back down. At the end it leaves full-screen mode, forces mWrapHeight to be recomputed and
     * calls onCollapse.
     */
    public void restoreNormalScreenNotification() {
        if (isExpandFullScreenNotification()) {
            int size = getChildCount();
            for (int i = 0; i < size; i++) {
                View v = getChildAt(i);
                if (v instanceof NotificationView) {
                    ((NotificationView) v).setExpanded(false);
                }
            }
            mText1.setVisibility(VISIBLE);
            mText2.setVisibility(VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(0, mOrginalHeightText2 + mOrginalHeightText1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer resultValue = (Integer) animation.getAnimatedValue();
                    mHeightAnimate = resultValue;
                    MiscUtils.logResult("ScaleLayout", "animation update 11 " + mHeightAnimate);
                    requestLayout();
                }
            });
            animator.addListener(new AbsAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setExpandFullScreenNotification(false);
                    mWrapHeight = 0;
                    requestLayout();

                    mHeightAnimate = 0;
                    mOnRemove.onCollapse();
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Saves the text views' measured heights for the reverse animation, then hides them.
     * mHeightAnimate shrinks from their sum to 0 so the rows slide up. The text views stay
     * INVISIBLE, not GONE, during the animation so onLayout keeps walking them; at the end they
     * become GONE, mLimitHeight is zeroed and onExpanded is called.
     */
    private void expandFullScreenNotification() {
        if (!isExpandFullScreenNotification()) {
            setExpandFullScreenNotification(true);
            mOrginalHeightText1 = mText1.getMeasuredHeight();
            mOrginalHeightText2 = mText2.getMeasuredHeight();
            mText1.setVisibility(INVISIBLE);
            mText2.setVisibility(INVISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(mOrginalHeightText1 + mOrginalHeightText2, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer resultValue = (Integer) animation.getAnimatedValue();
                    mHeightAnimate = resultValue;
                    requestLayout();
                }
            });
            animator.addListener(new AbsAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mHeightAnimate = 0;
                    mLimitHeight = 0;
                    mText1.setVisibility(View.GONE);
                    mText2.setVisibility(View.GONE);
                    requestLayout();
                    mWrapHeight = 0;
                    mOnRemove.onExpanded();
                }
            });

            MiscUtils.logResult("ScaleLay", "expand fullscreen " + mOrginalHeightText2 + " 11 " + mOrginalHeightText1);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Unlike restoreNormalScreenNotification this shows the text views at once without animation
     * and without calling back.
     */
    private void restoreTextView() {
        mText1.setVisibility(VISIBLE);
        mText2.setVisibility(VISIBLE);
        if (isExpandFullScreenNotification()) {
            resetNotificationView();
        }
        setExpandFullScreenNotification(false);
    }

    private void resetNotificationView() {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View v = getChildAt(i);
            if (v instanceof NotificationView) {
                ((NotificationView) v).setExpanded(false);
            }
        }
    }

    public boolean isCaptureViewExpand() {
        // mCaptureView is cast to NotificationView, so this relies on every captured row being
        // one.
        return isExpandFullScreenNotification() && mCaptureView != null && (((NotificationView) mCaptureView).isExpanded() || mHeightCaptureV > mDefautItemHeight);
    }

    boolean isInChildTouch = false;

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean intercept = false;
        try {
            mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float x = ev.getX();
        float y = ev.getY();
        MiscUtils.logResult("SwipeUpLayout", "OnView intercept " + (ev.getAction() == MotionEvent.ACTION_MOVE) + " captureView null " + (mCaptureView == null));
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownXX = x;
            mDownYY = y;
            mPointerId = ev.getPointerId(0);
            mTouchT = System.currentTimeMillis();
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.clear();
            mVelocityTracker.addMovement(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dX = x - mDownXX;
            float dY = y - mDownYY;
            // Straight-line distance from the down point, e.g. dX 6 and dY 8 give 10 px.
            int distance = (int) Math.sqrt(dX * dX + dY * dY);
            mVelocityTracker.addMovement(ev);
            // Units of 1000 give velocity in px per second, comparable with mFlingVelocity.
            mVelocityTracker.computeCurrentVelocity(1000);
            float vX = VelocityTrackerCompat.getXVelocity(mVelocityTracker, mPointerId);
            MiscUtils.logResult("SwipeUpLayout", "OnView intercept " + (x - mDownX) + " yyy " + vX + " fling default " + mFlingVelocity);

            // A short, small and slow move is left to the children
            if (System.currentTimeMillis() - mTouchT <= 150) {
                if (distance <= mDragHelper.getTouchSlop() && !(Math.abs(vX) > mFlingVelocity)) {
                    return intercept;
                }
            }
            MiscUtils.logResult("SwipeUpLayout", "OnView bigger touch slop " + (x - mDownXX));
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        // The listener receives a null view, so it must not depend on that argument.
        if (mLiveWallpaperTouchCallback != null) {
            mLiveWallpaperTouchCallback.onTouch(null, ev);
        }
        return intercept;
    }

    @Override
    @SuppressLint({
            "NewApi",
            "ClickableViewAccessibility"
    })
    public boolean onTouchEvent(final MotionEvent event) {
        // Vertical drags are handled here by resizing the captured row. Horizontal drags are left
        // to the drag helper, which receives every event after the switch and ends up in
        // DragHelperCallback.
        int action = event.getAction();
        float x = 0;
        float y = 0;
        try {
            x = event.getX();
            y = event.getY();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mCaptureView = tryCaptureView(x, y);
                cancelAnimatorIfNeed();
                mTouchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // When the layout takes over mid-gesture it never sees ACTION_DOWN, so the first
                // move seeds the down point and the captured row instead.
                if (mDownX == 0 && mDownY == 0) {
                    mDownX = x;
                    mDownY = y;
                    mCaptureView = tryCaptureView(x, y);
                    cancelAnimatorIfNeed();
                    mTouchDownTime = System.currentTimeMillis();
                    break;
                }
                removeAllCallback();
                float dX = x - mDownX;
                float dY = y - mDownY;
                // The axis is decided once per gesture, and vertical is tested first, so a move
                // past the slop on both axes counts as vertical.
                if (mScrollType == SwipeUpLayoutPlus.NO_SCROLL) {
                    if (Math.abs(dY) > mDragHelper.getTouchSlop()) {
                        mScrollType = SwipeUpLayoutPlus.SCROLL_VERTICAL;
                    } else if (Math.abs(dX) > mDragHelper.getTouchSlop()) {
                        mScrollType = SwipeUpLayoutPlus.SCROLL_HORIZONTAL;
                    }

                }
                MiscUtils.logResult("SwipeUpLayout", "OnView action move " + x + " scroll type " + mScrollType + " capture view null " + (mCaptureView == null));
                if (isExpandFullScreenNotification() && mCaptureView != null) {
                    // captureChildView skips the callback's tryCaptureView, which would refuse the
                    // row once the gesture is locked vertical.
                    mDragHelper.captureChildView(mCaptureView, event.getPointerId(0));
                }
                if (mScrollType == SwipeUpLayoutPlus.SCROLL_VERTICAL) {
                    if (mCaptureView != null) {
                        int touchOffsetY = 0;
                        if (mCaptureView != null) {
                            touchOffsetY = (int) (y - mCaptureView.getTop());
                        }
                        NotificationView view = ((NotificationView) mCaptureView);
                        // mStartHeight is fixed on the first vertical move only, because
                        // afterwards mHeightCaptureV is at least the collapsed height and never 0.
                        if (mHeightCaptureV == 0 && view != null) {
                            MiscUtils.logResult("ScaleLayout", "OnView expanded 1111 " + view.isExpanded());
                            if (view.isExpanded()) {
                                mStartHeight = view.getMeasuredHeight();
                            } else {
                                mStartHeight = mDefautItemHeight;
                            }
                        }
                        // In full-screen mode the row grows by the drag distance. Otherwise it
                        // follows the finger's y minus the row's top, both in this layout's
                        // coordinates.
                        float newHeight = 0.f;
                        if (isExpandFullScreenNotification()) {
                            newHeight = mStartHeight + dY;
                        } else {
                            newHeight = touchOffsetY;
                        }
                        // Clamped between the collapsed and the measured height. Example with row
                        // 210 and measured 420 in full-screen mode: start 210 plus dY 150 gives
                        // 360, which exceeds 294 (1.4 × 210), so the row is marked expanded; dY
                        // -50 gives 160, which is clamped to 210.
                        mHeightCaptureV = (int) Math.max(newHeight, mDefautItemHeight);
                        mHeightCaptureV = Math.min(mHeightCaptureV, mCaptureView.getMeasuredHeight());
                        boolean isExpand = mHeightCaptureV > mDefautItemHeight * 1.4f;
                        view.setExpanded(isExpand);

                        MiscUtils.logResult("ScaleLayout", "OnView expanded " + isExpand + " height capture view " +
                                mHeightCaptureV +
                                " start height " + mStartHeight + " bbbb " + newHeight + " dyyy " + dY + " xxx " + y +
                                " downyyy " + mDownY);

                        requestLayout();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                MiscUtils.logResult("SwipeUpLayout", "postOnClickIfNeed action up " + mTouchDownTime);
                MiscUtils.logResult("ScaleLayout", "remove capture onLayout action up");
                // Ends the vertical drag, refreshes the stored row counts, and lets reset() switch
                // to full-screen mode if the row was left expanded.
                mHeightCaptureV = 0;
                mTouchT = 0;
                computeChildCanAddIfNeed();
                reset();

                break;
            default:
                break;
        }
        try {
            mDragHelper.processTouchEvent(event);
        } catch (NullPointerException n) {
            n.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The return value comes from LinearLayout, not from the drag helper.
        return super.onTouchEvent(event);
    }

    /**
     * Does nothing unless a down point was recorded. If the captured row was left expanded, the
     * whole layout enters full-screen mode before the gesture state is cleared.
     */
    void reset() {
        if (mDownX != 0 || mDownY != 0) {
            if (mCaptureView instanceof NotificationView) {
                if (((NotificationView) mCaptureView).isExpanded()) {
                    expandFullScreenNotification();
                }
            }
            mScrollType = SwipeUpLayoutPlus.NO_SCROLL;
            mDownX = 0;
            mDownY = 0;
            mHeightCaptureV = 0;
            isInChildTouch = false;
            mCaptureView = null;
        }
    }

    public void setIsInChildRange(boolean val) {
        isInChildTouch = val;
    }

    public void resetWrapHeight() {
        mWrapHeight = 0;
    }

    /**
     * Needs onFinishInflate to have found both text views. Empties the removal queue, leaves drag
     * mode, removes all rows and shows the text views without animation.
     */
    public void reInit() {
        mViewQueue.clear();
        mCurrentPos = 0;
        setDrag(false);
        mDragHeight = 0;
        mWrapHeight = 0;
        mText1.setAlpha(1.0f);
        mText2.setAlpha(1.0f);
        removeAllViewExceptTextView();
        restoreTextView();
    }

    /**
     * Receives the intercept events that are not moves, and is set as the touch listener of each
     * row added by addViewAnimation.
     */
    View.OnTouchListener mLiveWallpaperTouchCallback;

    public void setWallPaperCallback(View.OnTouchListener callback) {
        mLiveWallpaperTouchCallback = callback;
    }

    @SuppressLint("InflateParams")
    public void addViewAnimation() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_lockscreen, null);
        v.setOnTouchListener(mLiveWallpaperTouchCallback);

        addViewWithAnimation(v, 0);
    }

    /**
     * Acts only on upward (negative) dy and fades the text fully once the drag reaches half the
     * text height. Example: mLimitHeight 300 gives a half of 150, so dy -75 gives alpha 0.5.
     */
    public void setAlphaTextViewAccordingDy(int dy) {
        if (dy < 0) {
            float ratio = Math.min(Math.max((float) Math.abs(dy) / (mLimitHeight / 2), 0), 1);
            float alpha = 1.0f - ratio;
            MiscUtils.logResult("ScaleLayout", "onTouchEvent dy " + dy + " limit height " + mLimitHeight + " alpha " + alpha);
            mText1.setAlpha(alpha);
            mText2.setAlpha(alpha);
        }
    }

    @SuppressLint("NewApi")
    public void addViewWithAnimation(final View v, final int index) {
        mWrapHeight = 0;
        mLimitHeight = 0;
        addView(v, index);
        v.setScaleX(0);
        v.setScaleY(0);
        v.setPivotX((getMeasuredWidth() / 2) - mMgMedium);
        v.setPivotY(0);
        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    /**
     * Called on every idle. While mCurrentPos is inside the queue, it collapses the next row and
     * re-enters from that animation's end. Past the end, it removes each queued row at index 0
     * (each removal shifts the rest down), reports its id through onRemove and relayouts. Example
     * with rows A and B: collapse A, collapse B, then remove and report both.
     */
    private void removeCaptureView() {
        if (mViewQueue.size() == 0 || mCurrentPos >= mViewQueue.size()) {
            mCurrentPos = 0;
            int i = 0;
            int size = mViewQueue.size();
            while (size > 0) {
                View view = mViewQueue.get(i);
                MiscUtils.logResult("ScaleLayout", "removeCaptureView process queue " + (view == null));
                removeView(view);
                mViewQueue.remove(view);
                mOnRemove.onRemove(((NotificationView) view.findViewById(R.id.root)).getNotificationId(), false);
                i--;
                size--;
                i++;
            }
            MiscUtils.logResult("ScaleLayout", "removeCaptureView " + getChildCount());
            mWrapHeight = 0;
            requestLayout();
        } else {
            cancelAnimatorIfNeed();
            final View vv = mViewQueue.get(mCurrentPos);
            mCurrentPos++;
            MiscUtils.logResult("ScaleLayout", "removeCaptureView " + mViewQueue.size() + " vv is null " + (vv == null));
            if (vv != null) {
                removeCaptureView(vv, new Runnable() {
                    @Override
                    public void run() {
                        removeCaptureView();
                    }
                });
            } else {
                removeCaptureView();
            }
        }
    }

    @SuppressLint("NewApi")
    private void removeCaptureView(final View v, final Runnable callback) {
        final LayoutParams params = (LayoutParams) v.getLayoutParams();
        int startHeight = 0;
        if (((NotificationView) v).isExpanded()) {
            startHeight = v.getMeasuredHeight();
        } else {
            startHeight = mDefautItemHeight;
        }
        mAnimator = ValueAnimator.ofInt(params.height < 0 ? startHeight : params.height, 0);
        mTempView = v;
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                Integer resultValue = (Integer) animation.getAnimatedValue();
                params.height = resultValue;
                mTempHeight = resultValue;
                requestLayout();
                MiscUtils.logResult("ScaleLayout", "remove capture h " + resultValue);
            }
        });
        mAnimator.addListener(new AbsAnimationListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                mDx = 0;
                mTempHeight = 0;
                mTempView = null;
                callback.run();
            }
        });
        mAnimator.setDuration(200);
        mAnimator.start();
    }

    @SuppressLint("NewApi")
    public void alphaCaptureView(final View v, final int dx) {
        if (v != null) {
            int w = getMeasuredWidth();
            float mRangeW = w;
            float alpha = Math.max((mRangeW - Math.abs(dx)) / mRangeW, 0.f);
            MiscUtils.logResult("ScaleLayout", "alpha " + alpha);
            v.setAlpha(alpha);
        }
    }

    /**
     * Same hit test as tryCaptureView, but answers only whether some row contains the point.
     */
    public boolean isInChildDragRange(int x, int y) {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View v = getChildAt(i);
            if (!(v instanceof TextView)) {
                Rect rect = new Rect();
                v.getHitRect(rect);
                if (rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        resetWrapHeight();
    }

    /**
     * Lets a caller feed an event to the drag helper outside onTouchEvent so it can release a
     * captured row.
     */
    public void processOnTouchUp(MotionEvent ev) {
        mDragHelper.processTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText1 = (TextView) findViewById(R.id.date);
        mText2 = (TextView) findViewById(R.id.time);
        MiscUtils.logResult("ScaleLayout", "drag range horizontal " + mDragRangeHorizontal);
    }

    /**
     * Restricts ViewDragHelper to horizontal moves of rows and decides, on release, whether a row
     * is dismissed.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {
        /**
         * The latest per-frame movement of the dragged row; it shadows the outer mDx and is used
         * on release to tell horizontal from vertical motion.
         */
        private int mDx = 0, mDy = 0;

        @Override
        public boolean tryCaptureView(final View child, final int pointerId) {
            boolean right = false;
            boolean left = !(child instanceof TextView) && mScrollType != SwipeUpLayoutPlus.SCROLL_VERTICAL ? true : false;
            MiscUtils.logResult("ScaleLayout", "OnViewRelease left " + left);
            return left || right;
        }

        @Override
        public void onViewPositionChanged(final View changedView, final int left, final int top, final int dx, final int dy) {
            mDraghorizontalOffset = (float) left / mDragRangeHorizontal;
            MiscUtils.logResult("ScaleLayout", "OnViewRelease left " + left);
            alphaCaptureView(changedView, left);
            mDx = dx;
            mDy = dy;
        }

        @Override
        public void onViewReleased(final View releasedChild, final float xvel, final float yvel) {
            // Chooses among three targets: off the left edge (-width), rest (mMgMedium) or off the
            // right edge (+width). Example: width 1080, left -324 (offset -0.3), xvel -1500
            // against a minimum of 1200, step dx -20 and dy 3 send the row to -1080.
            int finalLeft = releasedChild.getLeft();

            // Offsets below 0.1, at or left of rest, can only be dismissed leftward; larger
            // offsets only rightward.
            if (mDraghorizontalOffset < 0.1) {
                if ((xvel < -mDragHelper.getMinVelocity() && (Math.abs(mDx) > Math.abs(mDy) || (mDx == 0 && mDy == 0))) || (xvel == 0.f && mDraghorizontalOffset < -0.5f)) {
                    finalLeft = -mDragRangeHorizontal;
                    mCaptureView = releasedChild;
                } else if (xvel > mDragHelper.getMinVelocity() || (xvel == 0.f && mDraghorizontalOffset > -0.5f)) {
                    finalLeft = mMgMedium;
                }
            } else {
                if ((xvel > mDragHelper.getMinVelocity()) && (Math.abs(mDx) > Math.abs(mDy) || (mDx == 0 && mDy == 0)) ||
                        (xvel == 0.f && mDraghorizontalOffset > 0.5f)) {
                    finalLeft = mDragRangeHorizontal;
                    mCaptureView = releasedChild;
                } else if (xvel < -mDragHelper.getMinVelocity() || (xvel == 0.f && mDraghorizontalOffset < 0.5f)) {
                    finalLeft = mMgMedium;
                }
            }
            // Only a clearly horizontal fling may swipe the item away
            if (!(Math.abs(xvel) > Math.abs(yvel) && Math.abs(xvel) > mDragHelper.getMinVelocity())) {
                finalLeft = mMgMedium;
            }

            // A row that is not heading back to rest is hidden and queued, and is collapsed once
            // the helper goes idle.
            if (finalLeft != mMgMedium) {
                addToQueue(releasedChild);
            }
            MiscUtils.logResult("ScaleLayout", "OnViewRelease left " + finalLeft +
                    " xVel " + xvel + " yvel " + yvel
                    + " fling velocity " + mFlingVelocity + " drag range horizontal " + mDraghorizontalOffset + " dx " + mDx + " dy " + mDy);
            mDragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(final View child, final int left, final int dx) {
            int leftBound = -mDragRangeHorizontal;
            int rightBound = mDragRangeHorizontal;
            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
            MiscUtils.logResult("ScaleLayout", "OnViewRelease clamp pos " + newLeft + " new left " + child.getLeft() + " horizontal scroll " + (mScrollType == SwipeUpLayoutPlus.SCROLL_HORIZONTAL));

            return mScrollType == SwipeUpLayoutPlus.SCROLL_HORIZONTAL ? newLeft : child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(final View child, final int top, final int dy) {
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(final View child) {
            return mDragRangeHorizontal;
        }

        @Override
        public void onViewDragStateChanged(final int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                mDy = 0;
                mDx = 0;
                mDraghorizontalOffset = 0.f;
                MiscUtils.logResult("ScaleLayout", "OnView state idle " + mDragRangeHorizontal);

                removeCaptureView();
            }
        }
    }

    /**
     * onRemove receives the notification id of each removed row; the shown calls always pass
     * false. onExpanded and onCollapse follow the full-screen animations.
     */
    public interface onRemoveCallback {
        void onRemove(long id, boolean isExpanded);

        void onExpanded();

        void onCollapse();
    }

    /**
     * In the empty case, an upward drag past the text height qualifies. Otherwise, outside
     * full-screen mode, |dy| must exceed the wrap height minus a third of the text height, e.g.
     * 900 - 100 = 800.
     */
    public boolean isCanRemove(float dy) {
        return isEmptyNotification() && dy < 0 && Math.abs(dy) > mLimitHeight ||
                !isEmptyNotification() && Math.abs(dy) > getWrapHeight() - (mLimitHeight / 3) && !isExpandFullScreenNotification();
    }

    public boolean isEmptyNotification() {
        return mIsEmptyNotification;
    }

    /**
     * Example: text height 300 and row 210 give 100 + 210 = 310.
     */
    public int getMinHeight() {
        return mLimitHeight / 3 + mDefautItemHeight;
    }

    @Override
    protected void onSizeChanged(final int w,
            final int h,
            final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestLayout();
    }

    /**
     * INVISIBLE rows are skipped by onLayout's layout call but still take up space, so the gap
     * stays until the collapse animation shrinks it.
     */
    private void addToQueue(View v) {
        if (v != null) {
            v.setVisibility(INVISIBLE);
            mViewQueue.add(v);
        }
    }

    public boolean isDrag() {
        return mIsDrag;
    }

    /**
     * In drag mode onLayout limits rows to mDragHeight instead of the measured height.
     */
    public void setDrag(boolean mIsDrag) {
        this.mIsDrag = mIsDrag;
    }

    private void removeAllCallback() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isExpandFullScreenNotification() {
        return mIsExpandFullScreenNotification;
    }

    public void setExpandFullScreenNotification(boolean mIsExpandFullScreenNotification) {
        this.mIsExpandFullScreenNotification = mIsExpandFullScreenNotification;
    }
}
