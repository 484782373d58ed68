/*
 * Keeps the clock and date text views inside a SwipeUpLayoutPlus current. The constructor finds
 * both views, fixes the 12- or 24-hour pattern from Config and writes the current values. start
 * posts a runnable that reposts itself every two seconds and rewrites the text when the hour or
 * minute changed. stop removes everything posted to that Handler, which ends the loop.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.ui.view.SwipeUpLayoutPlus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HandlerUpdateTime{
	private Handler mHandler = new Handler();
	private TextView mTime;
	private TextView mDate;
	private int mHours = 0;
	private int mMinute = 0;
	private SwipeUpLayoutPlus mVg;
	final long updateTime = 2000;
	private SimpleDateFormat mSdf;
	private SimpleDateFormat mSdf1;
	
	@SuppressLint("SimpleDateFormat")
	public HandlerUpdateTime(SwipeUpLayoutPlus view){
		mVg = view;
		mDate= (TextView) mVg.findViewById(R.id.date);
		mTime = (TextView) mVg.findViewById(R.id.time);
		// The pattern is chosen once here, so a later change of the time format needs a new
		// instance.
		final String pattern = (Config.getTimeFormat(view.getContext())) == Config.HOUR_FORMAT_12 ? "h:mm" : "HH:mm";
		mSdf = new SimpleDateFormat(pattern);		
		mSdf1 = new SimpleDateFormat(view.getContext().getString(R.string.date_format));
		updateTextSize(view.getContext());
		Date d = new Date();
		mTime.setText(mSdf.format(d));
		mDate.setText(mSdf1.format(d));
		updateTimeColor(view.getContext());
	}
	
	public void updateTimeColor(Context c) {
		mTime.setTextColor(Config.getDateTimeTextColor(c));
		mDate.setTextColor(Config.getDateTimeTextColor(c));
		
	}
	
	public void updateTextSize(Context c) {
		float size = Config.getClockTextSize(c);
		// Treats the stored size as pixels and converts it to sp for setTextSize: 96 px at density
		// 2.0 gives 48. Only the time view is resized.
		size /= c.getResources().getDisplayMetrics().density;
		MiscUtils.logResult("HandlerUpdate", "sizeeee " + size);
		mTime.setTextSize(size);		
	}
	
	public void start(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (!mVg.isScrolling()){	
			        Calendar cal = Calendar.getInstance();
			        // Calendar.HOUR runs 0-11, so 3:15 and 15:15 compare equal; each new minute
			        // still triggers a rewrite, and while scrolling only the reposting happens.
			        int hour = cal.get(Calendar.HOUR);
			        int minute = cal.get(Calendar.MINUTE);
			        if (hour != mHours || minute != mMinute){
						mHours = hour;
						mMinute = minute;
						long currentTime = cal.getTimeInMillis();
				        Date d = new Date(currentTime);
						mTime.setText(mSdf.format(d));
						mDate.setText(mSdf1.format(d));				
			        }
				}
				mHandler.postDelayed(this, updateTime);
			}
		});
	}
	
	public void stop(){
		mHandler.removeCallbacksAndMessages(null);
	}
}
