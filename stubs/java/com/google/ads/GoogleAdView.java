// Stand-in for the old Google ads SDK's ad view. An ad service is not rebuilt here: the view is a
// plain, empty View, and every showAds request is answered with "no ad" on the UI thread
// (onStartFetchAd, onAdFetchFailure, onFinishFetchAd), so the app's own no-ad path runs.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class GoogleAdView extends View {

	private AdViewListener listener;

	public GoogleAdView(Context context) {
		super(context);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void showAds(AdSpec spec) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStartFetchAd();
					listener.onAdFetchFailure();
					listener.onFinishFetchAd();
				}
			}
		});
	}
}
