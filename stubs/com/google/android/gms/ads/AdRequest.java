// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which is not on Maven Central.
// Ads are not served in this build: a request is a plain value that the stand-in views accept and ignore.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
