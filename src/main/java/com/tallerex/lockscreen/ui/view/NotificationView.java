/*
 * Holds the state of one notification row: an id, an expanded flag, a click callback, a
 * NotificationInfo and a table of Runnable actions keyed by int id. The action table is created in
 * the constructor, so putAction and executeAction work as soon as the view is inflated. The click
 * callback and expanded flag are only stored here for callers to read back.
 */
package com.tallerex.lockscreen.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.utils.MiscUtils;

public class NotificationView extends LinearLayout {

	private boolean mIsExpanded = false;
	private long mNotificationId;
	private Runnable mCallback;
	private SparseArray<IExecute> mActions;
	private NotificationInfo mInfo;
	public NotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		setActions(new SparseArray<IExecute>());
	}
	
	public void putAction(int id, IExecute action){
		getActions().put(id,action);
	}
	
	/**
	 * Ids with no registered action are ignored, because SparseArray.get returns null for a
	 * missing key.
	 */
	public  void executeAction(int actionId){
		IExecute act = getActions().get(actionId);
		if(null !=act){
			act.run();
		}
	}
	public long getNotificationId() {
		return mNotificationId;
	}
	public void setNotificationId(long notificationId) {
		this.mNotificationId = notificationId;
	}
	
	public boolean isExpanded(){
		return mIsExpanded;
	}
	
	public void setExpanded(boolean mIsExpanded){
		this.mIsExpanded =mIsExpanded ;
	}

	public  Runnable getOnClickCallback() {
		return mCallback;
	}

	public void setOnClick( Runnable mCallback) {
		this.mCallback = mCallback;
	}

	public interface IExecute extends Runnable{
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	
		// Logs each intercept, then returns the LinearLayout default, so touch interception is
		// unchanged.
		MiscUtils.logResult(new String[]{"aaaa","on clickkkk intercept "});
		
		return super.onInterceptTouchEvent(ev);
	}
	
	// Checks whether the screen point (x, y) lies inside the view's on-screen bounds
	boolean isViewHit(View view, int x, int y) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        Rect r = new Rect();
        view.getHitRect(r);
        // Bounds are half-open: a view at screen x 100 with width 50 counts x 100 to 149 as hits,
        // not 150.
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth() && y >= viewLocation[1]
                && y < viewLocation[1] + view.getHeight();
    }

	public NotificationInfo getInfo() {
		return mInfo;
	}

	public void setInfo(NotificationInfo mInfo) {
		this.mInfo = mInfo;
	}

	public SparseArray<IExecute> getActions() {
		return mActions;
	}

	public void setActions(SparseArray<IExecute> mActions) {
		this.mActions = mActions;
	}
	
}
