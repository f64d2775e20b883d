// Stand-in for the ad service's banner view (not served, not rebuilt): it shows no ad and only
// keeps the request that Main hands it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdRequest loadedRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the request; the library's AdView would fetch and show an ad.
	 */
	public void loadAd(AdRequest adRequest) {
		loadedRequest = adRequest;
	}
}
