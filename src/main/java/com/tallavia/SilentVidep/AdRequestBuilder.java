/*
 * Puts a banner into a frame: load() builds an AdView sized in dp from the frame's pixel size,
 * swaps it in for whatever the frame held and requests an ad with the shared adRequest, and
 * destroy() ends the latest one.
 */
package com.tallavia.SilentVidep;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Builds the ad request, and fills a frame with an ad view sized to it (replacing an earlier one).
 */
public class AdRequestBuilder {
	public final AdRequest adRequest = new AdRequest();
	Activity activity;
	int frameId;
	AdView adView;

	public AdRequestBuilder() {
	}

	public AdRequestBuilder(Activity activity, int frameId) {
		this.activity = activity;
		this.frameId = frameId;
	}

	/**
	 * Needs the activity and frame id from the two-argument constructor, and a frame that has
	 * already been laid out so that its width is known.
	 */
	public void load() {
		FrameLayout frame = activity.findViewById(frameId);
		float density = activity.getResources().getDisplayMetrics().density;
		adView = new AdView(activity);
		adView.setAdUnitId(activity.getString(R.string.ad_native_id));
		// Pixels become dp: a frame 1080 px wide with a layout height of 150 px at density 3 gives
		// a 360 x 50 ad. The height comes from the layout params, not from the measured height.
		adView.setAdSize(new AdSize((int) (frame.getWidth() / density), (int) (frame.getLayoutParams().height / density)));
		frame.removeAllViews();
		frame.addView(adView);
		adView.loadAd(adRequest);
	}

	public void destroy() {
		if (adView != null) adView.destroy();
	}
}
