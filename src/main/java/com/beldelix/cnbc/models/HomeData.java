/*
 * Groups the data for one entry tagged by CATEGORY: market data, an ad view, int-keyed news, a
 * guest and an offset.
 */
package com.beldelix.cnbc.models;

import android.util.SparseArray;

import com.google.ads.GoogleAdView;

public class HomeData {
	public enum CATEGORY {
		MARKET_PANEL, AD_PANEL, GUEST_PANEL, MARKET_NEWS, US_HEADLINE, VIDEO_NEWS, NBC_NEWS
	};

	public MarketData marketData;
	public GoogleAdView panelAd;
	public SparseArray<NewsData> newsData = new SparseArray<NewsData>(4);
	public Guest guestData;
	public CATEGORY category;
	public int offset;
}
