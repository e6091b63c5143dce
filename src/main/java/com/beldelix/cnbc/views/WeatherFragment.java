/*
 * Weather settings screen that shows a three-row list: a header, a use-location toggle and the
 * saved location. loadData builds the rows from stored values or, once, from a WeatherData handed
 * over through UpdateWeatherData into Util.mHandlerData. Done saves rows 1 and 2 and closes the
 * screen. A local "location" broadcast, listened for from onCreateView until onDestroyView,
 * refreshes row 2 from storage when location use is off.
 */
package com.beldelix.cnbc.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.adapter.WeatherAdapter;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.LogOmniture;
import com.beldelix.cnbc.util.MyLocation;
import com.beldelix.cnbc.util.Util;

import java.util.ArrayList;

public class WeatherFragment extends BaseFragment implements View.OnClickListener {
	public View view;
	public ListView mListView;
	WeatherAdapter mAdapter;

	ArrayList<WeatherData> mData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanaceState) {
		getActivity().setTitle(getResources().getString(R.string.setting));
		view = inflater.inflate(R.layout.weather_setting, null);
		mListView = (ListView) view.findViewById(R.id.weather_location);

		mData = new ArrayList<WeatherData>();

		// loadData replaces mData with a new list, so the adapter must be built after this call to
		// see the rows.
		loadData();

		mAdapter = new WeatherAdapter(mActivity, mData);
		mListView.setAdapter(mAdapter);
		// The adapter also handles row clicks, on the same list that onClick later reads.
		mListView.setOnItemClickListener(mAdapter);
		view.findViewById(R.id.done_btn).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);

		// Registered here and unregistered in onDestroyView, so the receiver is active only while
		// the view exists.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mWeatherUpdateReceiver, new IntentFilter("location"));
		return view;
	}

	/**
	 * The row order is fixed, because onClick and the receiver read index 1 and index 2 by
	 * position.
	 */
	private void loadData() {
		ArrayList<WeatherData> mWeatherData = new ArrayList<WeatherData>();
		WeatherData eachItem = null;
		for (int itemno = 0; itemno < 3; itemno++) {
			eachItem = new WeatherData();
			switch (itemno) {
			case 0:
				eachItem.displayname = "Weather Settings";
				break;
			case 1:
				// A pending handed-over location forces the toggle off; otherwise the stored
				// "uselocation" flag is used.
				if (Util.mHandlerData == null) {
					eachItem.isEnabled = Util.fetchBooleanData(mContext, "uselocation");
				}

				else {
					eachItem.isEnabled = false;
				}
				break;
			case 2:
				if (Util.mHandlerData == null) {
					eachItem.displayname = Util.fetchStringData(mContext, WeatherData.DISPLAYNAME);
					eachItem.key = Util.fetchStringData(mContext, WeatherData.ZIP);
				} else {
					eachItem.displayname = Util.mHandlerData.displayname;
					eachItem.key = Util.mHandlerData.key;
					// Cleared so that the handed-over value is used by only one loadData call.
					Util.mHandlerData = null;
				}
				break;
			}
			mWeatherData.add(eachItem);
		}
		mData = mWeatherData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			if (mData != null) {
				Util.updateMyLocation(mData.get(1).isEnabled, mContext);
				if (!mData.get(1).isEnabled) {
					new MyLocation().cancelOperation();

				}
				Intent intent = new Intent("location");
				// If either the key or the name is missing, both are stored as empty strings, so
				// the two stored values stay paired.
				if (mData.get(2).key != null && mData.get(2).displayname != null) {
					Util.saveData(WeatherData.ZIP, mData.get(2).key, mContext);
					Util.saveData(WeatherData.DISPLAYNAME, mData.get(2).displayname, mContext);
				} else {
					Util.saveData(WeatherData.ZIP, "", mContext);
					Util.saveData(WeatherData.DISPLAYNAME, "", mContext);
				}
				intent.putExtra("homepage", true);
				// Broadcast only when location use is off; the receivers then read the values
				// saved just above.
				if (!mData.get(1).isEnabled) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}

			}
			
			// Done closes the screen whether or not any data was saved.
			mActivity.getSupportFragmentManager().popBackStack();
			break;
		case R.id.cancel_btn:
			mActivity.getSupportFragmentManager().popBackStack();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public class UpdateWeatherData extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with this arg1 value have their obj stored as a WeatherData; all
			// others get only the default handling.
			if (msg.arg1 == 0x2381) {
				Util.mHandlerData = (WeatherData) msg.obj;
			}
			super.handleMessage(msg);
		}
	}

	private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("location".equals(intent.getAction())) {

				// With location use off, row 2 is reloaded from the values Done saved; otherwise
				// the list is only redrawn.
				if (!Util.fetchBooleanData(getActivity().getApplicationContext(), "uselocation")) {
					mData.get(2).displayname = Util.fetchStringData(mContext, WeatherData.DISPLAYNAME);
					mData.get(2).key = Util.fetchStringData(mContext, WeatherData.ZIP);

				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onResume() {

		// Sends the weather settings analytics event each time the fragment resumes.
		new LogOmniture().sendOmnitureEvent(getActivity().getApplicationContext(), LogOmniture.EventType.event3_settings_weather, null);
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mWeatherUpdateReceiver);
		super.onDestroyView();
	}

}
