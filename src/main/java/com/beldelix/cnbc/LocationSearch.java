/*
 * Lets the user search for a place as they type and pick one from a list. Each change to text
 * longer than three characters builds a zip or free-text search URL from string resources and runs
 * it on a fresh AsyncTask held in mFetchdata. That task's onPostExecute refills mData, the list
 * shown by the LocationData adapter. A tap on a result sends that WeatherData to a
 * WeatherFragment.UpdateWeatherData handler and pops the back stack of the hosting RootSetting.
 * The keyboard is raised when the view is built and hidden on a pick or on pause.
 */
package com.beldelix.cnbc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.beldelix.cnbc.adapter.LocationData;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.NetworkConnectionUtils;
import com.beldelix.cnbc.util.ServerResource;
import com.beldelix.cnbc.views.BaseFragment;
import com.beldelix.cnbc.views.WeatherFragment;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class LocationSearch extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener {

	EditText mLocationInfo;
	LocationData mAdapter;
	/**
	 * List passed to mAdapter. It is filled only by onPostExecute and cleared when the text is
	 * three characters or fewer, so every change is followed by notifyDataSetChanged.
	 */
	ArrayList<WeatherData> mData;
	/**
	 * Current search task. An AsyncTask can run only once, so each query replaces it through
	 * initAsychTask.
	 */
	AsyncTask<String, Void, ArrayList<WeatherData>> mFetchdata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setTitle(getResources().getString(R.string.set_loc));
		View view = inflater.inflate(R.layout.locationsearch, null);
		// getArguments must be non-null; RootSetting.addLocationSearch always sets a "location"
		// argument.
		String location = getArguments().getString("location");

		mLocationInfo = (EditText) view.findViewById(R.id.quick_search);
		// The listener is attached before the text is set, so setText below calls onTextChanged.
		// At that point mFetchdata and mData are still null, so no search runs and the list is
		// untouched, though the offline toast can still show.
		mLocationInfo.addTextChangedListener(this);
		if (!TextUtils.isEmpty(location)) {
			mLocationInfo.setText(location);
			mLocationInfo.setSelection(location.length());
		} else {
			mLocationInfo.setText("");
		}

		// simulate a tap on the search field so it gets focus
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLocationInfo != null) {
					mLocationInfo.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, 0f, 0f, 0));
					mLocationInfo.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP, 0f, 0f, 0));
				}
			}
		}, 100);

		// toggleSoftInput flips the keyboard state, then showSoftInput with SHOW_FORCED asks for
		// it to be shown on the search field.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(0, 0);
			imm.showSoftInput(mLocationInfo, InputMethodManager.SHOW_FORCED);
		}

		ListView mListView = (ListView)view.findViewById(R.id.listview);
		mData = new ArrayList<WeatherData>();
		mAdapter = new LocationData(mContext, mData);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		// Creates the first task; onTextChanged starts a search only when mFetchdata is non-null.
		initAsychTask();

		return view;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		boolean isZipcode =false;
		try {
			if (NetworkConnectionUtils.isNetworkAvailable(mContext)) {
				// Example: "Lond" trims to 4 characters and is searched, while "Lon" is 3, so the
				// list is cleared instead.
				if(s.toString().trim().length() > 3){

					// The digit test uses the untrimmed text, so "12345" picks the zip URL but "
					// 12345" with a leading space picks the free-text URL.
					isZipcode = s.toString().matches("[0-9]+");
					String url ;
					if (isZipcode) {
						url = getString(R.string.location_search_zip,
									getString(R.string.weather_root_url), s.toString().trim(),
									getString(R.string.weather_api_key));
					} else {
							url = getString(R.string.location_search_string,
									getString(R.string.weather_root_url), s.toString().trim(),
									getString(R.string.weather_api_key));
					}

					// cancel(true) makes the previous query end through onCancelled instead of
					// onPostExecute, so its results never reach the list. A new task is made
					// because an AsyncTask cannot be executed twice. Only url is read; the two
					// nulls just fill the varargs.
					if(mFetchdata!=null){
						mFetchdata.cancel(true);
						initAsychTask();
						mFetchdata.execute(url,null,null);
					}
				}else if(mData!=null){
					mData.clear();
					mAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(mContext,
						"Please connect to Internet and try Again.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception here is printed and the text change is otherwise ignored.
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position indexes mData directly; mData is the same list that was given to the adapter.
		WeatherData mClickedLocation = mData.get(position);
		mLocationInfo.setText(mClickedLocation.displayname);

		// clicked item data goes to weather fragment
		Message message = new Message();
		// The chosen WeatherData rides in obj. dispatchMessage hands it to the handler
		// synchronously on this thread, before the back stack is popped. The cast that follows
		// requires this fragment to be hosted by RootSetting.
		message.arg1 = 9089;
		message.obj = mClickedLocation;
		WeatherFragment mWeatherFragment = new WeatherFragment();
		WeatherFragment.UpdateWeatherData mHandler = mWeatherFragment.new UpdateWeatherData();
		mHandler.dispatchMessage(message);
		((RootSetting) mActivity).mFragmentManager.popBackStack();

		if (mLocationInfo != null) {

			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mLocationInfo.getWindowToken(), 0);
		}
	}

	void initAsychTask() {
		mFetchdata = new AsyncTask<String, Void, ArrayList<WeatherData>>() {
			@Override
			protected ArrayList<WeatherData> doInBackground(String... url) {
				// An empty URL, or any fetch or parse failure, returns null, which onPostExecute
				// treats as no results.
				if (url != null && url[0].length() > 0) {

					String mJsonData;
					try {
						mJsonData = ServerResource.getDataString(url[0]);
						WeatherData weatherData = new WeatherData();
						return weatherData.fetchLocationData(mJsonData);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<WeatherData> result) {
				if (mData != null) {
					mData.clear();
					// The list is cleared on every result and refilled only if the field still
					// holds more than three characters. A late result for text the user has since
					// shortened therefore leaves the list empty.
					if(mLocationInfo != null && mLocationInfo.getText().toString().length()>3){
						if (result != null) {
							mData.addAll(result);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		};
	}

	@Override
	public void onPause() {
		// Hides the keyboard whenever the fragment pauses, for example when it is popped after a
		// pick.
		if (mLocationInfo != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mLocationInfo.getWindowToken(), 0);
		}
		super.onPause();
	}
}
