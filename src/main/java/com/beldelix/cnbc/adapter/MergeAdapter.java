/*
 * Feeds a settings-style ListView that mixes section headers, alarm rows, weather-location rows,
 * info rows and an add-alarm row, all held in one list of SettingsData whose type picks the
 * layout. The same object also acts as the list's click and long-click listener. Clicks tell rows
 * apart by which views getView left visible, then open alarm or weather screens, mail, a browser
 * page or a dialog through the hosting context. Turning an alarm on, whether by touching its
 * indicator or from the long-press dialog via DialogHandler, goes through scheduleEnabledAlarm
 * before the change is saved to DatabaseResource. The hosting context has to be a RootSetting that
 * is also a FragmentActivity, because the handlers cast it to both.
 */
package com.beldelix.cnbc.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelix.cnbc.AppBrowser;
import com.beldelix.cnbc.CustomAlertDialogFragment;
import com.beldelix.cnbc.R;
import com.beldelix.cnbc.RootSetting;
import com.beldelix.cnbc.alarmutils.AlarmTrigger;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.util.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One instance supplies the rows and, once registered with the list, also handles their clicks and
 * long clicks.
 */
public class MergeAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Row kinds stored in SettingsData.type; ListView needs each kind to lie between 0 and
	 * VIEW_TYPE_COUNT - 1, so adding a kind means raising VIEW_TYPE_COUNT too.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ALARM = 1;
	public static final int TYPE_WEATHER = 2;
	public static final int TYPE_INFO = 3;
	public static final int TYPE_ADD_ALARM = 4;
	public static final int VIEW_TYPE_COUNT = 5;
	/**
	 * Used for inflation, resources, broadcasts and casts to the hosting activity; the no-argument
	 * constructor leaves it null, so only the context-taking constructor gives a working adapter.
	 */
	Context mContext;

	public MergeAdapter() {
	}

	public MergeAdapter(Context activityContext) {

		mContext = activityContext;
	}

	/**
	 * Backing rows in display order; positions from the list callbacks and from DialogHandler
	 * messages index straight into it.
	 */
	public ArrayList<SettingsData> mData = new ArrayList<SettingsData>();

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SettingsData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).type;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be selected or clicked; every other row type can.
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsData cellData = getItem(position);
		if (cellData != null) {
			// Views and their holder are built only for fresh rows; a recycled convertView comes
			// from a row of the same view type, so its holder already has the right fields.
			if (convertView == null) {
				final ViewHolder mholder = new ViewHolder();
				  
				final LayoutInflater mInflator = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				switch (getItemViewType(position)) {
				case TYPE_HEADER:
					convertView = mInflator.inflate(
							R.layout.list_header, null);
					mholder.label = (TextView) convertView
							.findViewById(R.id.headerText);
					break;
				default:
					// Every non-header type shares list_content; the second switch below shows and
					// hides its panels per type.
					if (getItemViewType(position) != TYPE_HEADER) {

						convertView = mInflator.inflate(
								R.layout.list_content, null);
						mholder.alarmlabel = (TextView) convertView
								.findViewById(R.id.alarm_text);

						mholder.label = (TextView) convertView
								.findViewById(R.id.label);
						mholder.timeformat = (TextView) convertView
								.findViewById(R.id.tweleve_hour_format);
						mholder.pattern = (TextView) convertView
								.findViewById(R.id.week_day_pattern);
						mholder.firstPanel = (RelativeLayout) convertView
								.findViewById(R.id.panelone);
						mholder.secondPanel = (RelativeLayout) convertView
								.findViewById(R.id.paneltwo);
						mholder.thirdPanel = (RelativeLayout) convertView
								.findViewById(R.id.panelthree);
						mholder.alarmLayout = (RelativeLayout) convertView
								.findViewById(R.id.three_text_view);
						mholder.genericLabel = (RelativeLayout) convertView
								.findViewById(R.id.single_text_view);
						mholder.alarmicon = (RelativeLayout) convertView
								.findViewById(R.id.alarmicon);
						mholder.togglebutton = (ImageView) convertView
								.findViewById(R.id.toggle_indicator);
						mholder.addicon = (ImageView) convertView
								.findViewById(R.id.add_icon);
						mholder.morebutton = (ImageView) convertView
								.findViewById(R.id.more);
						mholder.wakeup = (TextView) convertView
								.findViewById(R.id.wakeup);
						if (getItemViewType(position) == TYPE_ALARM) {
							// The position travels to the listener through this tag rather than a
							// captured variable, so it can be changed when the row is rebound.
							mholder.alarmicon.setTag(position);
							mholder.alarmicon
									.setOnTouchListener(new View.OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											// Acts only when the finger lifts; the text tag on the
											// indicator, set when the row is bound, records its
											// current state.
											if (event.getAction() == MotionEvent.ACTION_UP) {
												AlarmInfo mInfo = mData.get(
														(Integer) mholder.alarmicon
																.getTag()).mAlarmData;
												ImageView mIcon = (ImageView) v
														.findViewById(R.id.toggle_indicator);

												// Turning off only clears the flag; turning on also
												// schedules the alarm before anything is saved.
												if (mIcon.getTag().toString()
														.equals("Enabled")) {
													mIcon.setImageDrawable(mContext
															.getResources()
															.getDrawable(
																	R.drawable.ic_indicator_off));
													mIcon.setTag("Disabled");
													mInfo.isEnabled = false;
												} else {
													mIcon.setImageDrawable(mContext
															.getResources()
															.getDrawable(
																	R.drawable.ic_indicator_on));

													mIcon.setTag("Enabled");
													mInfo.isEnabled = true;
													scheduleEnabledAlarm(mInfo);
												}
												// Saves the new state, then tells receivers through
												// the ALARM_CHANGED broadcast whether any alarm at
												// all is still active, not just this one.
												DatabaseResource
														.getInstance(mContext)
														.updateItem(mInfo,
																mContext, true);
												boolean isActive = DatabaseResource
														.getInstance(mContext)
														.isAlarmActive();
												Intent alarmChanged = new Intent(
														"android.intent.action.ALARM_CHANGED");
												if (isActive)
													alarmChanged.putExtra(
															"alarmSet", true);
												else
													alarmChanged.putExtra(
															"alarmSet", false);
												mContext.sendBroadcast(alarmChanged);
											}
											// Every touch on the icon is consumed, so it does not
											// reach the row's click or long-click handling.
											return true;
										}
									});
						}
					}
					break;
				}
				convertView.setTag(mholder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Alarm rows hide the shared label and use their own text views instead.
			if (getItemViewType(position) != TYPE_ALARM)
				holder.label.setText(cellData.label);
			switch (getItemViewType(position)) {
			case TYPE_ALARM:
				// Recycled rows must point the toggle listener at the current position
				holder.alarmicon.setTag(position);
				// The formatted time is split on spaces: a string such as "7:30 am" puts "7:30 "
				// in the main label and "AM" in the format label; the format label is set only
				// when a second part exists.
				String[] labels=Util.getTime(
						Long.valueOf(cellData.mAlarmData.time), mContext).split(" ");
						holder.alarmlabel.setText(labels[0]+" ");
				
				   if(labels.length>1)
				holder.timeformat.setText(labels[1].toUpperCase(Locale
						.getDefault()));
				holder.wakeup.setText(cellData.mAlarmData.label);
				holder.pattern.setText(cellData.mAlarmData.displayPattern);
				holder.thirdPanel.setVisibility(View.VISIBLE);
				holder.wakeup.setVisibility(View.VISIBLE);
				holder.morebutton.setVisibility(View.GONE);
				holder.alarmLayout.setVisibility(View.VISIBLE);
				holder.firstPanel.setVisibility(View.VISIBLE);
				holder.alarmicon.setVisibility(View.VISIBLE);
				holder.addicon.setVisibility(View.GONE);
				holder.genericLabel.setVisibility(View.GONE);
				holder.label.setVisibility(View.GONE);
				// The Enabled or Disabled tag set here is what the touch listener reads to decide
				// which way to flip.
				if (cellData.mAlarmData.isEnabled) {
					holder.togglebutton.setImageDrawable(mContext
							.getResources()
							.getDrawable(R.drawable.ic_indicator_on));
					holder.togglebutton.setTag("Enabled");
				} else {
					holder.togglebutton.setImageDrawable(mContext
							.getResources().getDrawable(
									R.drawable.ic_indicator_off));
					holder.togglebutton.setTag("Disabled");
				}
				break;
			case TYPE_WEATHER:
				// A weather row with a location shows its name with the more icon; otherwise it is
				// drawn like the add-alarm row, with the add icon.
				if (cellData.label != "Add Location" && !TextUtils.isEmpty(cellData.label)) {
					holder.addicon.setVisibility(View.GONE);
					holder.alarmLayout.setVisibility(View.GONE);
					holder.firstPanel.setVisibility(View.GONE);
					holder.genericLabel.setVisibility(View.VISIBLE);
					holder.thirdPanel.setVisibility(View.VISIBLE);
					holder.wakeup.setVisibility(View.GONE);
					holder.morebutton.setVisibility(View.VISIBLE);

				} else {
					if(TextUtils.isEmpty(cellData.label))
					{
						// The empty label is replaced in the row data itself, so onItemClick later
						// matches the "Add Location" text and opens the weather screen.
						cellData.label="Add Location";
						holder.label.setText(cellData.label);
					}
						
					holder.genericLabel.setPadding(0, 0, 0, 0);
					holder.addicon.setVisibility(View.VISIBLE);
					holder.firstPanel.setVisibility(View.VISIBLE);
					holder.alarmLayout.setVisibility(View.GONE);
					holder.genericLabel.setVisibility(View.VISIBLE);
					holder.thirdPanel.setVisibility(View.GONE);
					holder.alarmicon.setVisibility(View.GONE);
				}
				
				break;

			case TYPE_INFO:
				holder.addicon.setVisibility(View.GONE);
				holder.genericLabel.setVisibility(View.VISIBLE);
				holder.alarmLayout.setVisibility(View.GONE);
				holder.firstPanel.setVisibility(View.GONE);
				// INVISIBLE rather than GONE is what marks info rows; onItemClick checks
				// panelthree for exactly that.
				holder.thirdPanel.setVisibility(View.INVISIBLE);
				break;
			case TYPE_ADD_ALARM:
				// A visible add icon with a label other than "Add Location" is how onItemClick
				// recognises this row.
				holder.genericLabel.setPadding(0, 0, 0, 0);
				holder.addicon.setVisibility(View.VISIBLE);
				holder.firstPanel.setVisibility(View.VISIBLE);
				holder.alarmLayout.setVisibility(View.GONE);
				holder.genericLabel.setVisibility(View.VISIBLE);
				holder.thirdPanel.setVisibility(View.GONE);
				holder.alarmicon.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Appends without notifying; the caller has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void addContents(List<SettingsData> list) {
		mData.addAll(list);

	}

	/**
	 * Single-row form of the above, likewise without a redraw.
	 */
	public void addContents(SettingsData data) {
		mData.add(data);

	}

	public void addNewAlarm(int position, SettingsData data) {
		mData.add(position, data);
		notifyDataSetChanged();
	}
	public void editAlarm(int position, SettingsData data) {
		mData.set(position, data);
		notifyDataSetChanged();
	}
	/**
	 * Leaves the redraw to the caller, as addContents does.
	 */
	public void remove(int position) {
		mData.remove(position);
	}
	public void clearAll() {
		if (mData != null)
			mData.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		if (mData != null) {
			// Only header rows contain headerText, so a null lookup means a clickable content row.
			TextView headerText = (TextView) v.findViewById(R.id.headerText);
			if (headerText == null) {
				TextView label = (TextView) v.findViewById(R.id.label);
				// The label is GONE only on alarm rows, so this opens the clicked alarm for
				// editing.
				if (label.getVisibility() == View.GONE) {
					AlarmInfo mClickedItem = getItem(position).mAlarmData;
					((RootSetting) mContext).addSetAlarmFragment(mClickedItem,
							false);
				} else {
					ImageView add_icon = (ImageView) v
							.findViewById(R.id.add_icon);
					// A visible add icon marks either the weather row without a location or the
					// add-alarm row; the label text tells them apart.
					if (add_icon.getVisibility() == View.VISIBLE) {
						if (((TextView) v.findViewById(R.id.label)).getText()
								.toString().equals("Add Location"))
							((RootSetting) mContext).addWeatherFragment();
						else {

							// The new alarm starts at the current minute with seconds and
							// milliseconds cleared, stored as a millisecond string, with vibration
							// on.
							AlarmInfo alarmInfo = new AlarmInfo();
							Calendar mCurrentTime = Calendar.getInstance();
							mCurrentTime.set(Calendar.SECOND, 0);
							mCurrentTime.set(Calendar.MILLISECOND, 0);
							alarmInfo.time = String.valueOf(mCurrentTime
									.getTimeInMillis());
							alarmInfo.vibrate = true;
							((RootSetting) mContext).addSetAlarmFragment(
									alarmInfo, true);

						}
					} else {
						// Rows without the add icon are either info rows, with panelthree
						// INVISIBLE, or weather rows with a location, which reopen the weather
						// screen.
						RelativeLayout panelthree = (RelativeLayout) v
								.findViewById(R.id.panelthree);
						if (panelthree.getVisibility() == View.INVISIBLE) {
							// Info rows are matched by how their label text ends.
							if(((TextView) v.findViewById(R.id.label)).getText()
									.toString().endsWith("Send Feedback"))
							{
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("message/rfc822");
								i.putExtra(
										Intent.EXTRA_EMAIL,
										new String[] { "feedback@support.example" });
								i.putExtra(Intent.EXTRA_SUBJECT,
										"Sample Alarm Clock Feedback");
								// If no app can take the send intent, startActivity throws and a
								// short toast is shown instead.
								try {
									((Activity) mContext).startActivity(Intent
											.createChooser(i, "Send mail..."));
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(
											mContext,
											"There are no email clients installed.",
											Toast.LENGTH_SHORT).show();
								}
							}
							else if(((TextView) v.findViewById(R.id.label)).getText()
									.toString().endsWith("Terms & Conditions"))
							{
								// The terms text is wrapped in a minimal HTML page and passed to
								// AppBrowser as the content to load.
								String HTML_TERMS = "<html><body><p>"
										+mContext. getString(R.string.terms_and_condition)
										+ "</p></body></html>";
								Intent loadWebPage = new Intent(mContext,
										AppBrowser.class);
								loadWebPage.putExtra(
										AppBrowser.URL_BUNDLE_TO_LOAD,HTML_TERMS);
								mContext.startActivity(loadWebPage);
							}
							else if(((TextView) v.findViewById(R.id.label)).getText()
									.toString().endsWith(mContext.getString(R.string.legal_info)))
							{
								// The dialog learns its kind from the "type" key, and the same
								// constant serves as the fragment tag.
								Bundle mBundle = new Bundle();
								mBundle.putInt("type", CustomAlertDialogFragment.LEGAL_INFO);
								CustomAlertDialogFragment mFragment = CustomAlertDialogFragment
										.newInstance(mBundle,
												new DialogHandler());
								mFragment.show(
										((FragmentActivity) mContext)
												.getSupportFragmentManager(),
										String.valueOf(CustomAlertDialogFragment.LEGAL_INFO));		
							}
						} else {
							((RootSetting) mContext).addWeatherFragment();

						}
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		if (mData != null) {
			TextView headerText = (TextView) v.findViewById(R.id.headerText);
			if (headerText == null) {

				TextView label = (TextView) v.findViewById(R.id.label);
				// Only alarm rows, whose label is GONE, get the options dialog; the bundle carries
				// the position so DialogHandler can find the alarm again, plus its state, label
				// and stored time.
				if (label.getVisibility() == View.GONE) {
					Bundle mBundle = new Bundle();
					mBundle.putInt("type", CustomAlertDialogFragment.DELETE_ALARM_LONG_PRESS);
					mBundle.putInt("position", position);
					mBundle.putBoolean("isenabled",
							mData.get(position).mAlarmData.isEnabled);
					mBundle.putString("0", mData.get(position).mAlarmData.label);
					mBundle.putString("set_hour", mData.get(position).mAlarmData.time);
					CustomAlertDialogFragment mFragment = CustomAlertDialogFragment
							.newInstance(mBundle, new DialogHandler());
					mFragment.show(
							((FragmentActivity) mContext)
									.getSupportFragmentManager(),
							String.valueOf(0));
				}
			}
		}
		// Consumed, so lifting the finger does not also open the edit screen behind the menu.
		return true;
	}

	/**
	 * Schedules an alarm that was just turned on, from the indicator or the long-press menu. A
	 * one-shot or daily alarm whose time has passed moves on to its next time first.
	 */
	private void scheduleEnabledAlarm(AlarmInfo mInfo) {
		// Both calendars start at the current time; the alarm one is then moved to the stored
		// millisecond value.
		Calendar mCalendar_alarmtime = Calendar
				.getInstance();
		Calendar mCalendar_currentime = Calendar
				.getInstance();
		mCalendar_alarmtime
				.setTimeInMillis(Long
						.valueOf(mInfo.time));
		AlarmTrigger mTrigger = new AlarmTrigger();

		if (mInfo.displayPattern
				.equals("Never repeat")) {
			// If the stored time has already passed, move it
			// forward by whole days until it is ahead and save it.
			// For example, an alarm stored for 07:00 today and
			// enabled at 09:00 becomes 07:00 tomorrow.
			while (mCalendar_currentime
					.compareTo(mCalendar_alarmtime) == 1) {
				mCalendar_alarmtime
						.add(Calendar.DAY_OF_MONTH,
								1);
				mInfo.time = String
						.valueOf(mCalendar_alarmtime
								.getTimeInMillis());
			}
			// The value passed is now minus the alarm time, which is zero or negative here,
			// because the loop stops once now is no longer after the alarm.
			Util dispInfo = new Util();
			dispInfo.showAlarmInfo(
					mContext,
					System.currentTimeMillis()
							- mCalendar_alarmtime
									.getTimeInMillis());
			mTrigger.setNonRepeatingAlarm(
					mContext,
					mInfo, false);
		} else if (mInfo.displayPattern
				.split(",").length == 7) {
			// A pattern with seven comma-separated entries counts as every day; it is advanced
			// like a one-shot alarm and then set as repeating from the adjusted time, while any
			// other pattern goes to setCustomPattern without adjusting the time.
			while (mCalendar_currentime
					.compareTo(mCalendar_alarmtime) == 1) {
				mCalendar_alarmtime
						.add(Calendar.DAY_OF_MONTH,
								1);
				mInfo.time = String
						.valueOf(mCalendar_alarmtime
								.getTimeInMillis());
			}
			Util dispInfo = new Util();
			dispInfo.showAlarmInfo(
					mContext,
					System.currentTimeMillis()
							- mCalendar_alarmtime
									.getTimeInMillis());
			mTrigger.setRepeatingAlarm(
					mContext,
					mInfo,
					0,
					true,
					false,
					mCalendar_alarmtime
							.getTimeInMillis());
		} else
			mTrigger.setCustomPattern(
					mContext, mInfo,
					true);
	}

	// Handles the alarm options dialog: arg2 0 toggles, 1 edits, 2 deletes the alarm at msg.what
	@SuppressLint("HandlerLeak")
	class DialogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages from other dialog kinds, such as the legal info dialog, are ignored.
			if (msg.arg1 == CustomAlertDialogFragment.DELETE_ALARM_LONG_PRESS) {
				AlarmInfo mClickedItem = mData.get(msg.what).mAlarmData;
				switch (msg.arg2) {
				case 0:
					if (mClickedItem.isEnabled)
						mClickedItem.isEnabled = false;
					else
						mClickedItem.isEnabled = true;
					// Turning on schedules it as the indicator does, before the save below.
					if (mClickedItem.isEnabled)
						scheduleEnabledAlarm(mClickedItem);
					// Unlike the indicator path, this one sends no ALARM_CHANGED broadcast; it
					// only saves and redraws.
					DatabaseResource.getInstance(mContext).updateItem(
							mClickedItem, mContext, true);
					notifyDataSetChanged();
					break;
				case 1:
					 mClickedItem = mData.get(msg.what).mAlarmData;
					((RootSetting) mContext).addSetAlarmFragment(mClickedItem,
							false);
					break;
				case 2:
					// The alarm is deleted from the database before it is removed from the list,
					// so msg.what still points at it; the broadcast goes out only when no alarm is
					// left active.
					DatabaseResource.getInstance(mContext).deleteItem(
							mClickedItem.alarmid, mClickedItem, mContext);
					mData.remove(msg.what);
					boolean isActive = DatabaseResource.getInstance(mContext)
							.isAlarmActive();
					if (!isActive) {
						Intent alarmChanged = new Intent(
								"android.intent.action.ALARM_CHANGED");
						alarmChanged.putExtra("alarmSet", false);
						mContext.sendBroadcast(alarmChanged);
					}
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Returns the backing list itself, so changes made through it act on the adapter directly and
	 * still need notifyDataSetChanged.
	 */
	public List<SettingsData> getContents() {
		return mData;
	}
}
