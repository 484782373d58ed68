package com.tallerex.lockscreen.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.utils.BaseTask;
import com.tallerex.lockscreen.utils.BitmapUtils;
import com.tallerex.lockscreen.utils.PrefUtils;
import com.tallerex.lockscreen.utils.TaskCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the wallpaper server: the photo and GIF lists and their downloads. The server's
 * address is a setting (PREF_SERVER_URL, by default R.string.wallpaper_server_url). Each call
 * runs as a BaseTask; the last one started is the one cancelCurrentTask stops.
 */
public class ServerApi {
	private static final String PREF_SERVER_URL = "PREF_WALLPAPER_SERVER_URL";
	private static final int TIMEOUT = 15000;

	private BaseTask<?, ?, ?> mCurrentTask;

	public static String getServerUrl(Context context) {
		return PrefUtils.getStringPreference(context, PREF_SERVER_URL,
				context.getString(R.string.wallpaper_server_url));
	}

	public void loadPhoto(Context context, TaskCallBack<Void, List<ImageInfo>> callback) {
		loadList(context, "/photos", callback);
	}

	public void loadGif(Context context, TaskCallBack<Void, List<ImageInfo>> callback) {
		loadList(context, "/gifs", callback);
	}

	/**
	 * Downloads the full image into path, reporting 0..100, and hands back the bitmap decoded to
	 * about the screen size.
	 */
	public void downloadImage(final Context context, final ImageInfo info, final String path,
			TaskCallBack<Integer, Bitmap> callback) {
		start(new DownloadTask(context) {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					download(context, info.getmImgUrl(), path, this);
					return BitmapUtils.createFromPath(context, path);
				} catch (Exception e) {
					fail(e);
				}
				return null;
			}
		}, callback);
	}

	/**
	 * Writes the GIF to path, reporting 0..100; the result bitmap is null. When the context is
	 * an OnItemDownloaded (the live background gallery), it is told the new file's path.
	 */
	public void downloadGif(final Context context, final ImageInfo info, final String path,
			final TaskCallBack<Integer, Bitmap> callback) {
		start(new DownloadTask(context) {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					download(context, info.getmImgUrl(), path, this);
				} catch (Exception e) {
					fail(e);
				}
				return null;
			}
		}, new TaskCallBack<Integer, Bitmap>() {
			@Override
			public void onReport(Integer percent) {
				callback.onReport(percent);
			}

			@Override
			public void onFail(Throwable exception) {
				callback.onFail(exception);
			}

			@Override
			public void onComplete(Bitmap bitmap) {
				callback.onComplete(bitmap);
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				callback.onSuccess(bitmap);
				if (context instanceof OnItemDownloaded) {
					((OnItemDownloaded) context).onItemDownloaded(path);
				}
			}
		});
	}

	public void cancelCurrentTask() {
		if (mCurrentTask != null) {
			mCurrentTask.cancel(true);
			mCurrentTask = null;
		}
	}

	private void start(DownloadTask task, TaskCallBack<Integer, Bitmap> callback) {
		mCurrentTask = task;
		task.setCallback(callback);
		task.myExcute();
	}

	/**
	 * One ImageInfo per listed item. A server that cannot be reached or answers badly gives an
	 * empty list, which the galleries show as R.string.cannot_load_image.
	 */
	private void loadList(final Context context, final String listPath,
			TaskCallBack<Void, List<ImageInfo>> callback) {
		BaseTask<Void, Void, List<ImageInfo>> task = new BaseTask.SimpleTask<Void, List<ImageInfo>>(context) {
			@Override
			protected List<ImageInfo> doInBackground(Void... params) {
				List<ImageInfo> result = new ArrayList<ImageInfo>();
				try {
					URL base = new URL(getServerUrl(context));
					String body = new String(read(new URL(base, listPath), null, null), "UTF-8");
					JSONArray items = new JSONArray(body);
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						result.add(new ImageInfo(new URL(base, item.getString("url")).toString(),
								new URL(base, item.getString("thumb")).toString(), item.optLong("size")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.clear();
				}
				return result;
			}
		};
		mCurrentTask = task;
		task.setCallback(callback);
		task.myExcute();
	}

	/** A download that reports its progress in percent. */
	private static abstract class DownloadTask extends BaseTask<Void, Integer, Bitmap> {
		DownloadTask(Context context) {
			super(context);
		}

		void report(int percent) {
			publishProgress(percent);
		}
	}

	private static void download(Context context, String url, String path, DownloadTask task)
			throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		read(new URL(new URL(getServerUrl(context)), url), f, task);
	}

	/**
	 * GETs url into the file, opened once the reply is good (or into the returned bytes when file
	 * is null), reporting the share done to the task when the server gives the length.
	 */
	private static byte[] read(URL url, File file, DownloadTask task) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			long length = conn.getContentLength();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			OutputStream target = file != null ? new FileOutputStream(file) : bytes;
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				if (task != null) {
					task.report(0);
				}
				while ((n = in.read(buf)) > 0) {
					target.write(buf, 0, n);
					done += n;
					if (task != null && length > 0) {
						task.report((int) (done * 100 / length));
					}
				}
				if (task != null) {
					task.report(100);
				}
			} finally {
				in.close();
				target.close();
			}
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
