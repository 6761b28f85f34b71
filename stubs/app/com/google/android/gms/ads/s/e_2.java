// Stand-in for the ads SDK's banner view (the ads SDK is not served here): a plain view that
// shows a grey "Ad" box of the requested size once loaded. No network.
package com.google.android.gms.ads.s;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class e_2 extends FrameLayout {
	String adUnitId;
	AdSize adSize;

	public e_2(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... sizes) {
		adSize = sizes[0];
	}

	/** destroy */
	public void a() {
		removeAllViews();
	}

	/** load */
	public void b(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		TextView ad = new TextView(getContext());
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.LTGRAY);
		addView(ad, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
	}

	/** pause */
	public void c() {
	}

	/** resume */
	public void d() {
	}
}
