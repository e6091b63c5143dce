/*
 * Builds the weather section for the settings list. A header pass adds a "Weather" header row, and
 * a content pass adds one TYPE_WEATHER row labelled with the saved display name. Rows accumulate
 * in the instance list across calls.
 */
package com.beldelix.cnbc.controller;

import android.content.Context;

import com.beldelix.cnbc.adapter.MergeAdapter;
import com.beldelix.cnbc.adapter.SettingsData;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FetchWeatherData {

	public static final String NO_LOCATION = "Add Location";

	List<SettingsData> weatherData = new ArrayList<>();
	public List<SettingsData> toArray(boolean isHeader, Context mContext) {

		if (weatherData == null) {
			weatherData = new ArrayList<>();
		}
		SettingsData mData = new SettingsData();
		if (isHeader) {
			mData.type = MergeAdapter.TYPE_HEADER;
			mData.label = "Weather";
		} else {
			mData.type = MergeAdapter.TYPE_WEATHER;
			String displayName = Util.fetchStringData(mContext,
					WeatherData.DISPLAYNAME);
			// When no display name is saved, the row shows NO_LOCATION.
			if (displayName == null) {
				mData.label = NO_LOCATION;
			} else {
				mData.label = displayName;
			}
		}
		weatherData.add(mData);
		return weatherData;
	}

}
