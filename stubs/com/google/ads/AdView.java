// Stand-in for the ad SDK's banner: a plain placeholder view that shows the request's keywords; no network.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
		setText("Ad: " + request.keywords);
	}

	/**
	 * Empty here; the SDK's destroy releases the banner.
	 */
	public void destroy() {
	}
}
