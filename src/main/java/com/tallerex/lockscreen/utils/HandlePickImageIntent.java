package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the Uri an image picker hands back into something the app can read: a file path, or for
 * Google Photos the remote address and its bitmap.
 */
public class HandlePickImageIntent {
	private static final String GOOGLE_PHOTOS_AUTHORITY = "com.google.android.apps.photos.content";
	private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

	/**
	 * A file path for file: Uris, media documents and content Uris with a data column. For a
	 * Google Photos Uri it is the remote address in its last path segment. Null when none is
	 * known.
	 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		if (isGooglePhotosUri(uri)) {
			return uri.getLastPathSegment();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)
				&& MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority())) {
			// document ids look like "image:42"
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length == 2) {
				Uri media = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						Long.parseLong(split[1]));
				return getDataColumn(context, media);
			}
			return null;
		}
		return getDataColumn(context, uri);
	}

	public static boolean isGooglePhotosUri(Uri uri) {
		return uri != null && uri.getAuthority() != null
				&& uri.getAuthority().startsWith(GOOGLE_PHOTOS_AUTHORITY);
	}

	/** Decodes the image behind a content Uri through its provider; null when it cannot be read. */
	public static Bitmap getImageUrlWithAuthority(Context context, Uri uri) {
		if (uri == null || uri.getAuthority() == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			return is == null ? null : BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String getDataColumn(Context context, Uri uri) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MiscUtils.tryClose(c);
		}
		return null;
	}
}
