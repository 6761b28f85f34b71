// Stand-in for the ads SDK's banner view (the ads SDK is not served here): a plain view that
// shows a grey "Ad" box of the requested size once loaded. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	String adUnitId;
	AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void destroy() {
		removeAllViews();
	}

	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		TextView ad = new TextView(getContext());
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.LTGRAY);
		addView(ad, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
	}

	/**
	 * Empty here; the SDK's AdView pauses ad refreshing in pause and restarts it in resume.
	 */
	public void pause() {
	}

	public void resume() {
	}
}
