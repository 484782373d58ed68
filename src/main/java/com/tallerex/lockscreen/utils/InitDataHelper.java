/*
 * Copies the image assets bundled with the app to a wallpaper folder on external storage and
 * records each one in the database through Dbhelper. initAssetWallpaper makes sure the folder
 * exists, or else points Config's default file path at the external storage root, and then calls
 * copyAssetToSdCard. That method acts only while Config.isInitGalleryFirstTime is true.
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;

import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.db.Dbhelper;
import com.tallerex.lockscreen.model.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InitDataHelper extends ContextWrapper{
	/**
	 * Computed once, when the class loads.
	 */
	public static final String DEFAULT_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/LolipopLockscreenWalls";
	private Dbhelper mDbHelper;
	public InitDataHelper(Context base) {
		super(base);
		mDbHelper = Dbhelper.getInstance(base);
	}

	public void initAssetWallpaper() {
		if (createFolder()) {
			MiscUtils.logResult("init asset 1");
			copyAssetToSdCard();
		} else {
			// Save into external.
			MiscUtils.logResult("init asset 2");
			Config.setDefaultFilePath(this, Environment.getExternalStorageDirectory().toString());
			copyAssetToSdCard();
		}
	}
	
	/**
	 * True when the folder already exists or mkdirs creates it.
	 */
	boolean createFolder() {
		File storagePath = new File(DEFAULT_FOLDER_PATH);
		if (!storagePath.exists()) {
			return storagePath.mkdirs();
		}
		return storagePath.exists();
	}
	  
	public ImageInfo insertImageInfoIntoDb(String path) {
		return insertImageInfoIntoDb(path, false);		
	}
	
	/**
	 * Stores the path with its selected flag and returns the info carrying the row id from
	 * insertWallpapperInfo.
	 */
	public ImageInfo insertImageInfoIntoDb(String path, boolean isSelected) {
		ImageInfo imgInfo = new ImageInfo();
		imgInfo.setImagePath(path);
		imgInfo.toggleSelected(isSelected);
		long id = mDbHelper.insertWallpapperInfo(imgInfo);
		imgInfo.setId(id);
		return imgInfo;
	}

	/**
	 * Streams the data in 1024-byte chunks until read returns -1; neither stream is closed here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public void copyAssetToSdCard() {
		if (Config.isInitGalleryFirstTime(this)) {
			// The flag is cleared before any copying, so a failed copy is not retried on a later
			// call.
			Config.setGalleryInitFirstTime(this, false);
			AssetManager assetManager = getAssets();
			String[] files = null;
			try {
				files = assetManager.list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (files != null) {
				int count = 0;
				for (String filename : files) {
					// Create a file in sdcard (path/filename); names with a folder are other assets
					// (the framework's, where the listing includes them), not wallpapers.
					if (!filename.contains("/") && (filename.contains("jpg") || filename.contains("png"))) {
						try {
							String path = Config.getDefaultFilePath(this) + "/" + filename;
							File outFile = new File(path);
							MiscUtils.logResult(path + " path ");
							// The row is written before the file is checked or copied. The third
							// matching asset (count 2) is the one marked selected, and the match
							// is by substring, so "a.png" and "jpg_notes.txt" both count.
							insertImageInfoIntoDb(outFile.toURI().toString(),
									count == 2);
							count++;
							if (!outFile.exists()) {		
								boolean created = outFile.createNewFile();
								if (!created) {
									// If the file cannot be created, the loop ends, and the later
									// assets get neither a row nor a copy.
									break;
								}
								// The asset is opened only for a copy, and both streams close even if it fails.
								InputStream in = assetManager.open(filename);
								OutputStream out = new FileOutputStream(outFile);
								try {
									copyFile(in, out);
									out.flush();
								} finally {
									in.close();
									out.close();
								}
							}
						} catch (IOException e) {
							MiscUtils.logResult("tag", "Failed to copy asset file: "
									+ filename, e);
						}
					}
				}
			}
		}

	}
}
