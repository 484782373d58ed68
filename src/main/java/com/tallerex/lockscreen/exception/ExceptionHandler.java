/*
 * Handles uncaught exceptions by printing the throwable and opening ExceptionActivity with it
 * through the stored Context. When it is built with exit true, it then kills its own process.
 */
package com.tallerex.lockscreen.exception;

import android.content.Context;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	Context mContext = null;
	
	// kill the process after launching the report screen
    boolean shouldKill = false;
	public ExceptionHandler(Context context, boolean exit) {
		mContext = context;
		shouldKill = exit;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		try{
			// Only the launch is queued here; the report screen starts in its own task, while
			// killProcess ends this one.
			ExceptionActivity.startActivity(mContext, ex);
			if (shouldKill) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		}catch (Exception e) {
			ex.printStackTrace();
		}
	}



}
