/*
 * Background task that loads market data and reformats its time for display. With a network it
 * fetches the text from url[0] and caches it in a file named after MarketData; offline it reads
 * that cached file instead. Non-empty text is deserialized, and any fetch, I/O or JSON failure is
 * printed and yields null.
 */
package com.beldelix.cnbc.models;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beldelix.cnbc.util.NetworkConnectionUtils;
import com.beldelix.cnbc.util.ServerResource;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class DownloadMarketData extends AsyncTask<String, Void, MarketData> {

	private Context mContext;
	private final String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.S.z";
	private final String outputPattern = "MM/dd h:mm:ss a z";

	public DownloadMarketData(Context context) {
		this.mContext = context;
	}

	@Override
	protected MarketData doInBackground(String... url) {
		String downloadUrl = url[0];
		MarketData marketData = null;
		try {
			String data = "";
			if (NetworkConnectionUtils.isNetworkAvailable(mContext)) {
				data = ServerResource.getDataString(downloadUrl);
				ServerResource.writeToFile(mContext, MarketData.class
						.getSimpleName(), data);
			} else {
				data = ServerResource.readFile(mContext, MarketData.class
						.getSimpleName());
			}
			if (!TextUtils.isEmpty(data)) {
				marketData = new MarketData();
				marketData.deserialize(data);
				marketData.time = regLastTime(marketData.time);	
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return marketData;
	}

	/**
	 * Inserts a dot after the first 23 characters (the date, the time and three fraction digits)
	 * so the zone text matches the dot before z in inputPattern. If parsing fails, only a leading
	 * yyyy-MM-dd date is read and shown as MM/dd with the zone. An empty, too short or unparsable
	 * value gives an empty string.
	 */
	private String regLastTime(String time) {
		try {
			if (!TextUtils.isEmpty(time)) {
				time = new StringBuffer(time).insert(23, ".").toString();
				SimpleDateFormat inputSDF = new SimpleDateFormat(inputPattern, Locale.getDefault());
				SimpleDateFormat outputSDF = new SimpleDateFormat(outputPattern, Locale.getDefault());
				Date outputDate = null;
				try {
					outputDate = inputSDF.parse(time);
				} catch (ParseException e) {
					inputSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					outputSDF = new SimpleDateFormat("MM/dd z",	Locale.getDefault());
					try {
						outputDate = inputSDF.parse(time);
					} catch (ParseException e1) {
					}
					e.printStackTrace();
				}
				if (outputDate != null) {
					return outputSDF.format(outputDate);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
