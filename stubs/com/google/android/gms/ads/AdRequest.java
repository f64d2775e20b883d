// Stand-in for the ad service's AdRequest (not served, not rebuilt): only what Main calls.
package com.google.android.gms.ads;

/**
 * Holds nothing here, unlike the library's request, which carries keywords and extras.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
