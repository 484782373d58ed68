/*
 * Holds one image entry: either a local path with an id, or a remote URL with a thumbnail URL and
 * a size, plus a resource id and a cached Drawable. Two separate flags track selection and
 * selection for removal.
 */
package com.tallerex.lockscreen.model;

import android.graphics.drawable.Drawable;

public class ImageInfo {

	private int mImgRes;
	private boolean mIsSelected = false;
	private boolean mIsSelectedRemove = false;
	private String mImagePath;
	private long mImgSize;
	private String mImgUrlThumb;
	private String mImgUrl;
	private long mId;
	private Drawable mImage;

	public Drawable getmImage() {
		return mImage;
	}

	public void setmImage(Drawable mImage2) {
		this.mImage = mImage2;
	}

	public ImageInfo() {

	}

	/**
	 * Constructor for a local image; the URL fields stay null.
	 */
	public ImageInfo(long id, String imgPath, boolean isSelected) {
		mImagePath = imgPath;
		mIsSelected = isSelected;
		mId = id;
	}

	/**
	 * Constructor for a remote image; the path and id stay unset and both flags start false.
	 */
	public ImageInfo(String url, String urlThumb, long size) {
		this.mImgUrl = url;
		this.mImgUrlThumb = urlThumb;
		this.mImgSize = size;
	}

	public int getImgRes() {
		return mImgRes;
	}

	public void setImgRes(int mImgRes) {
		this.mImgRes = mImgRes;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	/**
	 * Sets the flag to the given value rather than flipping it.
	 */
	public void toggleSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public boolean isSelectedRemove() {
		return mIsSelectedRemove;
	}

	public void toggleSelectedRemove(boolean mIsSelectedRemove) {
		this.mIsSelectedRemove = mIsSelectedRemove;
	}

	public String getmImgUrl() {
		return mImgUrl;
	}

	public String getmImgUrlThumb() {
		return mImgUrlThumb;
	}

}
