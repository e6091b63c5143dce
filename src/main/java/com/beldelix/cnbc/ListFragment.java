/*
 * Shows a settings list that merges alarm rows, weather rows and an Information section into one
 * MergeAdapter, which also handles taps and long presses. loadData fills the adapter. onResume and
 * a local "location" broadcast both clear it, refill it and notify it. A "refresh" flag stored
 * through Util lets other screens request a reload for the next resume.
 */
package com.beldelix.cnbc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.beldelix.cnbc.adapter.MergeAdapter;
import com.beldelix.cnbc.adapter.SettingsData;
import com.beldelix.cnbc.controller.FetchAlarmData;
import com.beldelix.cnbc.controller.FetchWeatherData;
import com.beldelix.cnbc.util.LogOmniture;
import com.beldelix.cnbc.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends android.support.v4.app.ListFragment {

	MergeAdapter myMergeAdapter=null;
	FetchAlarmData alarmdata=null;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The adapter must exist before loadData adds to it and before the listeners and list
		// adapter are set.
		myMergeAdapter = new MergeAdapter(getActivity());
		getListView().setBackgroundColor(Color.BLACK);
		loadData();
		getListView().setOnItemClickListener(myMergeAdapter);
		getListView().setOnItemLongClickListener(myMergeAdapter);
		setListAdapter(myMergeAdapter);
		// Registered here and unregistered in onDestroyView, as this runs again for each new view.
		LocalBroadcastManager.getInstance(
				getActivity().getApplicationContext()).registerReceiver(
				mWeatherUpdateReceiver, new IntentFilter("location"));
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		if(myMergeAdapter!=null){
			// The flag is reset to "false" after the reload, so each request rebuilds the list
			// once.
			String refresh = Util.fetchStringData(getActivity(), "refresh");
			if((refresh!=null) && refresh.equals("true")){
				myMergeAdapter.clearAll();
				loadData();
				myMergeAdapter.notifyDataSetChanged();
				Util.saveData("refresh", "false", getActivity());
			}
		}
		// The analytics event is sent on every resume, whether or not a reload happened.
		new LogOmniture().sendOmnitureEvent(getActivity()
				.getApplicationContext(), LogOmniture.EventType.event3_settings, null);
		super.onResume();
	}

	void loadData(){
		alarmdata=new FetchAlarmData();
		// Each fetch class's toArray is called twice, first with true and then with false, and
		// only the second result is added. The order of the addContents calls sets the section
		// order: alarms, weather, header, information.
		alarmdata.toArray(true,null);
		myMergeAdapter.addContents(alarmdata.toArray(false,getActivity()));

		FetchWeatherData weatherData=new FetchWeatherData();
		weatherData.toArray(true,getActivity());
		myMergeAdapter.addContents(weatherData.toArray(false,getActivity()));

		myMergeAdapter.addContents(addInfoHeader());
		myMergeAdapter.addContents(getInfoData());
	}

	private SettingsData addInfoHeader(){
		SettingsData mData = new SettingsData();
		mData.type=MergeAdapter.TYPE_HEADER;
		mData.label="Information";
		return mData;
	}

	private List<SettingsData> getInfoData(){
		List<SettingsData> mData = new ArrayList<SettingsData>();
		String[] mLabel= getResources().getStringArray(R.array.Information);
		String[] mURL=getResources().getStringArray(R.array.data);
		// Labels from Information and URLs from data are paired by index, so data needs at least
		// as many entries.
		for(int eachitem=0; eachitem<getResources().getStringArray(R.array.Information).length;eachitem++){
			SettingsData meachItem = new SettingsData();
			meachItem.type = MergeAdapter.TYPE_INFO;
			meachItem.label=mLabel[eachitem];
			meachItem.URL=mURL[eachitem];
			mData.add(meachItem);
		}
		return mData;
	}


	/**
	 * Rebuilds the whole list when a "location" broadcast arrives on the local broadcast manager.
	 */
	private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction()=="location"){
            	myMergeAdapter.clearAll();
            	loadData();
                myMergeAdapter.notifyDataSetChanged();
				}
            }
    };

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
				.unregisterReceiver(mWeatherUpdateReceiver);
		super.onDestroyView();
	}
}
