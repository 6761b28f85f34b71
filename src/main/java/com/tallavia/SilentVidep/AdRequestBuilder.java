package com.tallavia.SilentVidep;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * Builds the ad request, and fills a frame with an ad view sized to it (replacing an earlier one).
 */
public class AdRequestBuilder {
	public final AdRequest adRequest = new AdRequest();
	Activity activity;
	int frameId;
	com.google.android.gms.ads.s.e_2 adView;

	public AdRequestBuilder() {
	}

	public AdRequestBuilder(Activity activity, int frameId) {
		this.activity = activity;
		this.frameId = frameId;
	}

	public void load() {
		FrameLayout frame = (FrameLayout) activity.findViewById(frameId);
		float density = activity.getResources().getDisplayMetrics().density;
		adView = new com.google.android.gms.ads.s.e_2(activity);
		adView.setAdUnitId(activity.getString(R.string.ad_native_id));
		adView.setAdSizes(new AdSize((int) (frame.getWidth() / density), (int) (frame.getLayoutParams().height / density)));
		frame.removeAllViews();
		frame.addView(adView);
		adView.b(adRequest);
	}

	public void destroy() {
		if (adView != null) adView.a();
	}
}
