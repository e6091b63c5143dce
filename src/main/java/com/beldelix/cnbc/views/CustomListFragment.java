/*
 * Edits one alarm: an AlarmSetting adapter lists and handles its settings, and the done, revert
 * and delete buttons act on it. Done asks AlarmHelper about another alarm at the same time. A
 * result other than null is saved and the screen is popped. An enabled alarm is then scheduled
 * through AlarmTrigger by its displayPattern, saved again and broadcast, while a disabled one has
 * its pending alarm removed. A null result shows a duplicate-alarm dialog. mAlarmInfo, isNewAlarm
 * and mRevertAlarmInfo are set from outside before the view is built, and DialogHandler receives
 * dialog results and adapter messages.
 */
package com.beldelix.cnbc.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beldelix.cnbc.CustomAlertDialogFragment;
import com.beldelix.cnbc.R;
import com.beldelix.cnbc.adapter.AlarmSetting;
import com.beldelix.cnbc.alarmutils.AlarmHelper;
import com.beldelix.cnbc.alarmutils.AlarmTrigger;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.LogOmniture;
import com.beldelix.cnbc.util.Util;

import java.util.Arrays;
import java.util.Calendar;

public class CustomListFragment extends BaseFragment {
	/**
	 * Value of msg.arg1 that makes DialogHandler re-enable the revert button; it has to differ
	 * from the two dialog type constants, or the switch there would not compile.
	 */
	public static final int REVERT = 0;
	public ListView mListView;
	public AlarmInfo mAlarmInfo;
	public boolean isNewAlarm;
	Button revert;
	AlarmSetting mAlarmSetting;
	/**
	 * Copy of the alarm as stored: revert clones it back into mAlarmInfo and delete passes it to
	 * deleteItem.
	 */
	public AlarmInfo mRevertAlarmInfo;

	public CustomListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout mRoot = (RelativeLayout) inflater.inflate(
				R.layout.custom_list_fragment, null);
		mListView = (ListView) mRoot.findViewById(R.id.add_list);
		initializeClickListeners(mRoot);
		// setAdapter creates mAlarmSetting, so it has to run before the adapter is set as the item
		// click listener.
		setAdapter();
		mListView.setOnItemClickListener(mAlarmSetting);
		return mRoot;
	}

	private void initializeClickListeners(RelativeLayout root)
	{
		Button done=(Button)root.findViewById(R.id.done_btn);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override@SuppressWarnings("null")
			public void onClick(View v) {
				// A null result means the time clashes and leads to the duplicate dialog below;
				// otherwise the result's time becomes the alarm's time.
				AlarmInfo malarmTime=new AlarmHelper().checkIfAlarmIsPresentForTheSameTime(getActivity(), mAlarmInfo,isNewAlarm);
				if(null!=malarmTime)
				{
					mAlarmInfo.time = String.valueOf(malarmTime.time);
					DatabaseResource.getInstance(getActivity()).updateItem(mAlarmInfo,
                            getActivity(),true);
					Calendar mCalendar_alarmtime = Calendar.getInstance();
					Calendar mCalendar_currentime = Calendar.getInstance();
					mCalendar_alarmtime.setTimeInMillis(Long
							.valueOf(mAlarmInfo.time));
					// popBackStack is asynchronous, so the fragment is still attached and
					// getActivity() still works for the rest of this handler.
					mActivity.getSupportFragmentManager().popBackStack();
					if (mAlarmInfo.isEnabled) {
						AlarmTrigger mTrigger = new AlarmTrigger();
						if (mAlarmInfo.displayPattern
								.equals("Never repeat")) {
							// Calendar.compareTo returns 1 when now is later than the alarm time,
							// so a past time moves on by whole days until it is ahead. For example,
							// with the alarm at 07:00 and now 08:00, it fires tomorrow at 07:00.
							while (mCalendar_currentime.compareTo(mCalendar_alarmtime) == 1) {
								mCalendar_alarmtime.add(Calendar.DATE, 1);
								mAlarmInfo.time = String
								.valueOf(mCalendar_alarmtime.getTimeInMillis());
							}
							Util dispInfo= new Util();
							// After the loop the alarm is not earlier than now, so the difference
							// passed is zero or negative: an alarm two hours ahead gives -7200000.
							dispInfo.showAlarmInfo(mContext, System.currentTimeMillis()- mCalendar_alarmtime.getTimeInMillis());

							mTrigger.setNonRepeatingAlarm(mActivity,
									mAlarmInfo, false);
						} else if(mAlarmInfo.displayPattern.split(",").length==7)
						{
							while (mCalendar_currentime.compareTo(mCalendar_alarmtime) == 1) {
								mCalendar_alarmtime.add(Calendar.DATE, 1);
								mAlarmInfo.time = String
								.valueOf(mCalendar_alarmtime.getTimeInMillis());
							}
							Util dispInfo= new Util();
							dispInfo.showAlarmInfo(mContext, System.currentTimeMillis()- mCalendar_alarmtime.getTimeInMillis());

							mTrigger.setRepeatingAlarm(mContext, mAlarmInfo, 0,true, false, mCalendar_alarmtime.getTimeInMillis());
						}
						else
						{
							mTrigger.setCustomPattern(mContext, mAlarmInfo, true);
							}
						// Saved again once scheduled, so the moved time, isRepeating and
						// repeatInterval are stored as scheduled; the ref rows stay as written above.
						DatabaseResource.getInstance(mContext).updateItem(mAlarmInfo, mContext, false);
					
						Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
						alarmChanged.putExtra("alarmSet", true);
						getActivity().sendBroadcast(alarmChanged);

					} else {
						// The alarm was already stored with isEnabled false above; only its
						// pending alarm is removed.
						DatabaseResource.getInstance(mContext)
								.removePendingAlarm(mAlarmInfo, mContext);
					}

				}
				else
				{
					Bundle mData= new Bundle();
					mData.putInt("type", CustomAlertDialogFragment.DUPLICATE_ALARM);
					CustomAlertDialogFragment mFragment = CustomAlertDialogFragment.newInstance(mData, new DialogHandler());
					mFragment.show(mActivity.getSupportFragmentManager(), "10");	
				}
			}
		});
		revert=(Button) root.findViewById(R.id.revert_btn);
		revert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// If the clone fails, mAlarmInfo keeps its edits and the adapter is refreshed
					// with them.
					mAlarmInfo=(AlarmInfo) mRevertAlarmInfo.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				mAlarmSetting.updateValue(mAlarmInfo,getActivity().getApplicationContext());
				// The button stays disabled until DialogHandler gets a REVERT message.
				v.setEnabled(false);
			}
		});
		
		Button delete=(Button)root.findViewById(R.id.delete_btn);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle mData= new Bundle();
				mData.putInt("type", CustomAlertDialogFragment.DELETE_ALARM_CONFIRMATION);
				CustomAlertDialogFragment mFragment = CustomAlertDialogFragment.newInstance(mData, new DialogHandler());
				// Nothing is deleted here; deletion runs in DialogHandler once the dialog reports
				// confirmation.
				mFragment.show(mActivity.getSupportFragmentManager(), "1");
			}
		});
	}

	/**
	 * Created on the main thread, so its messages run there; it reads the fragment's fields
	 * directly, so the fragment must still have its activity when a message arrives.
	 */
	@SuppressLint("HandlerLeak")
	class DialogHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
				// A clash needs no action: the user stays on this screen to pick another time.
				case CustomAlertDialogFragment.DUPLICATE_ALARM:
					break;
				case CustomAlertDialogFragment.DELETE_ALARM_CONFIRMATION:
					// The stored copy, so the days it was scheduled on are the ones cancelled.
					DatabaseResource.getInstance(mContext).deleteItem(
                            mAlarmInfo.alarmid, mRevertAlarmInfo,getActivity());
					mActivity.getSupportFragmentManager().popBackStack();
					break;
				case REVERT:
					revert.setEnabled(true);
					break;	
				default: break;
			
			}
		}
		
	}
	/**
	 * Without a given alarm, a new one is built at the current time, enabled, on Monday, vibrating
	 * and without snooze; each call makes a new adapter over the same mAlarmInfo with a fresh
	 * DialogHandler.
	 */
	public void setAdapter() {

		if (null == mAlarmInfo) {
			mAlarmInfo = new AlarmInfo();
			mAlarmInfo.time = String.valueOf(System.currentTimeMillis());
			mAlarmInfo.isEnabled = true;
			mAlarmInfo.isSnooze = false;
			mAlarmInfo.monday = true;
			mAlarmInfo.vibrate = true;
		}
		mAlarmSetting = new AlarmSetting(mAlarmInfo, Arrays.asList(getResources().getStringArray(
                R.array.set_alarm)), mActivity,new DialogHandler());

		mListView.setAdapter(mAlarmSetting);
	}
	
	@Override
	public void onResume() {
		/**
		 * omniture
		 */
		new LogOmniture().sendOmnitureEvent(getActivity().getApplicationContext(),	LogOmniture.EventType.event3_settings_edit_Alarm,null);
		super.onResume();
	}

}
