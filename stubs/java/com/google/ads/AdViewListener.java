// Stand-in for the old Google ads SDK's listener of an ad view's fetches.
package com.google.ads;

public interface AdViewListener {
	void onStartFetchAd();

	void onFinishFetchAd();

	void onAdFetchFailure();

	void onClickAd();
}
