/*
 * Shows the sound choices for mAlarmInfo through a SoundAdapter, which also handles item clicks.
 * On Done it hands the chosen sound, wake-up voice and shuffle flag to AlarmSetting's static
 * handler before leaving the screen. mAlarmInfo has to be set before the view is created.
 */
package com.beldelix.cnbc.views;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.adapter.AlarmSetting;
import com.beldelix.cnbc.adapter.SoundAdapter;
import com.beldelix.cnbc.models.AlarmInfo;

public class SoundFragment extends BaseFragment implements View.OnClickListener {

	public AlarmInfo mAlarmInfo;
	private View view;
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.weather_setting, null);
		mListView = (ListView) view.findViewById(R.id.weather_location);
		SoundAdapter mAdapter = new SoundAdapter(mAlarmInfo,
				mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		view.findViewById(R.id.done_btn).setOnClickListener(this);
		// Only a done button is offered on this screen.
		view.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			Message message = new Message();
			// arg1 and the bundle keys are what AlarmSetting.mHandler receives; the shuffle flag
			// goes under the isenabled key.
			message.arg1 = 4;
			Bundle bundle = new Bundle();
			bundle.putString("3", mAlarmInfo.alarmSound);
			bundle.putString("4", mAlarmInfo.wakeupVoice);
			bundle.putBoolean("isenabled", mAlarmInfo.isShuffle);
			message.setData(bundle);
			AlarmSetting.mHandler.sendMessage(message);
			mActivity.getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
