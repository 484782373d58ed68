/*
 * Gives AsyncTask subclasses one way to report to a TaskCallBack. doInBackground calls fail to
 * mark an error; onPostExecute then calls onFail and onComplete(null) instead of onSuccess and
 * onComplete(result). A cancelled task reports nothing there. The timeout helpers post a delayed
 * check that cancels an unfinished task and reports a "Timeout" RuntimeException. SimpleTask and
 * LoadImageTask fix the progress type to Void.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

public abstract class BaseTask<Params, Report, Result> extends
		AsyncTask<Params, Report, Result> {

	private Context mContext = null;
	protected TaskCallBack<Report, Result> mCallback;
	private Throwable mError = null;
	private boolean mIsFailed = false;
	private boolean mIsDone = false;

	protected BaseTask(Context context) {
		this.mContext = context;
	}

	protected Context getContext() {
		return this.mContext;
	}

	public final BaseTask<Params, Report, Result> setCallback(
			TaskCallBack<Report, Result> callback) {
		this.mCallback = callback;
		return this;
	}

	@Override
	protected void onProgressUpdate(Report... values) {
		if (this.mCallback != null)
			this.mCallback.onReport(values[0]);
	}

	@Override
	protected final void onPostExecute(Result result) {
		// mIsDone is set before the cancel check, so a pending timeout check sees the task as
		// finished and does nothing.
		this.mIsDone = true;
		if (isCancelled()) {
			return;
		}
		if (this.mCallback != null)
			if (isFailed()) {
				this.mCallback.onFail(this.mError);
				this.mCallback.onComplete(null);
			} else {
				this.mCallback.onSuccess(result);
				this.mCallback.onComplete(result);
			}
	}

	/**
	 * Each overload only records the error. doInBackground must still return, and the callback
	 * hears of the failure later in onPostExecute.
	 */
	protected final void fail(int msgResId) {
		fail(mContext.getString(msgResId));
	}

	protected final void fail(String message) {
		fail(new Throwable(message));
	}

	protected final void fail(Throwable ex) {
		this.mIsFailed = true;
		this.mError = ex;
	}

	public boolean isFailed() {
		return this.mIsFailed;
	}

	public boolean isDone() {
		return this.mIsDone;
	}

	public boolean isRunning() {
		// Also true before execute. A task counts as stopped as soon as fail is called, even
		// before onPostExecute.
		return !(isDone() || isFailed());
	}
 
	@SuppressLint("NewApi")
	public void myExcute(Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}
	 
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, normally the main thread. With timeOut 5000, if the task has not finished
	 * after 5 s it is cancelled with interrupt, and callback gets onFail then onComplete(null).
	 */
	public void excuteWithTimeout(
			final TaskCallBack<Report, Result> callback, long timeOut,
			Params... params) {
		this.mCallback = callback;
		myExcute(params); 
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isDone() && !isCancelled()) {
					cancel(true);
					callback
							.onFail(new RuntimeException("Timeout"));
					callback.onComplete(null);
				}
			}
		}, timeOut);
	}

	/**
	 * Starts the task with execute rather than myExcute. The timeout is reported to the callback
	 * passed here, not to the task's own mCallback.
	 */
	public static <Params, Result> void excuteWithTimeout(
			final BaseTask<Params, ?, ?> task,
			final TaskCallBack.SimpleTaskCallback<Result> callback, long timeOut,
			Params... params) {
		task.execute(params); 
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!task.isDone() && !task.isCancelled()) {
					task.cancel(true);
					callback
							.onFail(new RuntimeException("Timeout"));
					callback.onComplete(null);
				}
			}
		}, timeOut);
	}
	
	/**
	 * Cancels the task passed in but reports the timeout through this task's mCallback, which must
	 * already be set.
	 */
	public void excuteWithTimeout(
			final BaseTask<Params, ?, ?> task
			, long timeOut,
			Params... params) {
		task.execute(params); 
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!task.isDone() && !task.isCancelled()) {
					task.cancel(true);
					mCallback
							.onFail(new RuntimeException("Timeout"));
					mCallback.onComplete(null);
				}
			}
		}, timeOut);
	}
	
	public static class ExcutorHelper {

		@SuppressLint("NewApi")
		public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				task.execute(params);
			}
		}
	}

	public static abstract class SimpleTask<Params, Result> extends
			BaseTask<Params, Void, Result> {
		
		protected SimpleTask(Context context) {
			super(context);
		}
	}

	public static abstract class LoadImageTask<Params, Result> extends
			BaseTask<Params, Void, Result> {
		private ImageView mImageView;

		protected LoadImageTask(Context context, ImageView img) {
			super(context);
			setImageView(img);
		}

		public void setImageView(ImageView mImageView) {
			this.mImageView = mImageView;
		}

		public ImageView getImageView() {
			return mImageView;
		}

	}

}
