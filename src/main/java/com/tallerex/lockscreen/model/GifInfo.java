/*
 * Pairs a GIF file path with a selection flag; two instances are equal when their paths are equal,
 * whatever their selection.
 */
package com.tallerex.lockscreen.model;

public class GifInfo {

	private String mImgPath;
	private boolean mIsSelected;
	
	public GifInfo(String img_path, boolean isSelected) {
		this(img_path);
		this.mIsSelected = isSelected;
	}
	
	public GifInfo(String img_path) {
		this.mImgPath = img_path;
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

	public String getImgPath() {
		return mImgPath;
	}

	public void setImgPath(String mImgPath) {
		this.mImgPath = mImgPath;
	}

	@Override
	public boolean equals(Object o) {
		// The argument is cast without a type check, so it must be a GifInfo.
		return mImgPath.equals(((GifInfo) o).getImgPath());
	}
	
}
