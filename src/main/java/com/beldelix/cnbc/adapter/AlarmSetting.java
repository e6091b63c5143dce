/*
 * Backs an alarm-editing list: row 0 is a header, rows 1 to 7 are active, time, repeat, sound,
 * label, snooze and vibrate, and each row's caption comes from mLabel and its shown text from
 * mValue at the same index. The constructor and updateValue turn an AlarmInfo into those display
 * strings. A row click either flips the alarm's state directly or opens a dialog or sound screen
 * that is given a DialogHandler. That handler writes the result back into both mAlarmInfo and
 * mValue and refreshes the list. Every change also sends a revert message to the owning fragment's
 * handler.
 */
package com.beldelix.cnbc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelix.cnbc.CustomAlertDialogFragment;
import com.beldelix.cnbc.R;
import com.beldelix.cnbc.RootSetting;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.util.ViewHolder;
import com.beldelix.cnbc.views.CustomListFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the alarm settings list and its click listener, so the same object must be set as
 * both adapter and item-click listener for the row numbers below to line up.
 */
public class AlarmSetting extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * View-type ids returned by getItemViewType; they must stay below VIEW_TYPE_COUNT, because the
	 * list sizes its recycling pools from that count.
	 */
	private static final int CHECKBOX_VIEW = 0;
	private static final int WITH_MORE = 1;
	private static final int WITHOUT_MORE = 2;
	public static final int TYPE_HEADER = 3;
	private static final int VIEW_TYPE_COUNT = 4;

	/**
	 * Row positions, which are also indexes into mValue; ALARM_SOUND and ALARM_SNOOZE double as
	 * message arg1 values checked in DialogHandler.
	 */
	private static final int ALARM_ACTIVE = 1;
	private static final int ALARM_TIME = 2;
	private static final int ALARM_REPEAT = 3;
	private static final int ALARM_SOUND = 4;
	private static final int ALARM_LABEL = 5;
	private static final int ALARM_SNOOZE = 6;

	/**
	 * Static, so it holds whichever DialogHandler was made by the most recent sound-row click of
	 * any instance.
	 */
	public static Handler mHandler;

	public AlarmInfo mAlarmInfo;
	private Handler mFragmentHandler;
	private final List<String> mLabel;

	/**
	 * Display text per row, index-aligned with mLabel; eight entries are added for a non-null
	 * alarm, so the list grows past its initial capacity.
	 */
	private final ArrayList<String> mValue = new ArrayList<String>(5);
	private final Context mContext;

	/**
	 * Constructor with param
	 */
	public AlarmSetting(AlarmInfo alarmInfo, List<String> mLbl, Context mCtx,
			Handler Fragmenthandler) {
		super();
		this.mLabel = mLbl;
		this.mContext = mCtx;

		// With a null alarm nothing is added, so getCount returns 0 and no rows are drawn.
		if (alarmInfo != null) {
			this.mValue.add("");
			this.mValue.add(alarmInfo.isEnabled + "");
			// A null time becomes "0" so Long.valueOf can parse it; the default is also written
			// back into the passed AlarmInfo.
			if (alarmInfo.time == null)
				alarmInfo.time = "0";
			this.mValue.add(Util.getTime(Long.valueOf(alarmInfo.time),
					this.mContext));
			this.mValue.add(alarmInfo.displayPattern);
			if (alarmInfo.isShuffle)
				this.mValue.add("Shuffle");
			else
				this.mValue.add(alarmInfo.alarmSound + " | "
						+ alarmInfo.wakeupVoice);
			this.mValue.add(alarmInfo.label);
			// Chooses singular or plural units, for example snooze 1 gives "1 " plus the
			// lowercased minute string, and 10 gives "10 " plus the lowercased minutes string.
			if (alarmInfo.snoozeTime == 1)
				this.mValue.add(String.valueOf(alarmInfo.snoozeTime)
						+ " "
						+ this.mContext.getResources().getString(R.string.minute)
								.toLowerCase(Locale.getDefault()));
			else
				this.mValue.add(String.valueOf(alarmInfo.snoozeTime)
						+ " "
						+ this.mContext.getResources().getString(
								R.string.minutes).toLowerCase(Locale.getDefault()));
			this.mValue.add(alarmInfo.vibrate + "");
		}
		this.mAlarmInfo = alarmInfo;
		this.mFragmentHandler = Fragmenthandler;
	}

	/**
	 * Setter for AlarmInfo
	 * 
	 * @param alarminfo
	 */
	public void updateValue(AlarmInfo alarminfo, Context mContext) {
		if (alarminfo != null) {
			// Cleared first so the rebuilt entries land at indexes 0 to 7 again rather than being
			// appended after the old ones.
			this.mValue.clear();
			this.mValue.add("");
			this.mValue.add(alarminfo.isEnabled + "");
			if (alarminfo.time == null)
				alarminfo.time = "0";
			this.mValue.add(Util.getTime(Long.valueOf(alarminfo.time),
					mContext));
			this.mValue.add(alarminfo.displayPattern);
			if (alarminfo.isShuffle)
				this.mValue.add("Shuffle");
			else
				this.mValue.add(alarminfo.alarmSound + " | "
						+ alarminfo.wakeupVoice);
			this.mValue.add(alarminfo.label);
			if (alarminfo.snoozeTime == 1)
				this.mValue.add(String.valueOf(alarminfo.snoozeTime)
						+ " "
						+ mContext.getResources().getString(R.string.minute)
								.toLowerCase(Locale.getDefault()));
			else
				this.mValue.add(String.valueOf(alarminfo.snoozeTime)
						+ " "
						+ mContext.getResources().getString(R.string.minutes)
								.toLowerCase(Locale.getDefault()));
			this.mValue.add(alarminfo.vibrate + "");

			// Refresh view
			notifyDataSetChanged();
		}
		this.mAlarmInfo = alarminfo;
	}

	/**
	 * Get ViewType Count
	 */
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Get ViewType
	 * 
	 * @param position
	 */
	@Override
	public int getItemViewType(final int position) {
		// Maps rows to layouts: 0 is the header, 1 and 7 are checkboxes, 2 (time) has no more
		// arrow, and every other position gets the arrow.
		if (position == 0)
			return TYPE_HEADER;
		else if (position == 1 || position == 7)
			return CHECKBOX_VIEW;
		else if (position == 2)
			return WITHOUT_MORE;
		else
			return WITH_MORE;
	}

	/**
	 * Get Count
	 * 
	 * @return mValue Size
	 */
	@Override
	public int getCount() {
		return this.mValue.size();
	}

	/**
	 * Get Item
	 */
	@Override
	public Object getItem(final int position) {
		// Returns the position itself; no row object is exposed.
		return position;
	}

	/**
	 * Get Item Id
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Get View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Header rows inflate a fresh view every time and never reuse convertView. The other three
		// types share list_content and keep their views in a ViewHolder stored as the tag.
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_HEADER:
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_header, null);
			holder.label = (TextView) convertView.findViewById(R.id.headerText);
			break;
		default:
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_content,
						null);
				holder = new ViewHolder();
				holder.alarmlabel = (TextView) convertView
						.findViewById(R.id.alarm_text);
				holder.pattern = (TextView) convertView
						.findViewById(R.id.week_day_pattern);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.timeformat = (TextView) convertView
						.findViewById(R.id.tweleve_hour_format);
				holder.alarmLayout = (RelativeLayout) convertView
						.findViewById(R.id.three_text_view);
				holder.genericLabel = (RelativeLayout) convertView
						.findViewById(R.id.single_text_view);
				holder.firstPanel = (RelativeLayout) convertView
						.findViewById(R.id.panelone);
				holder.secondPanel = (RelativeLayout) convertView
						.findViewById(R.id.paneltwo);
				holder.thirdPanel = (RelativeLayout) convertView
						.findViewById(R.id.panelthree);
				holder.alarmicon = (RelativeLayout) convertView
						.findViewById(R.id.alarmicon);
				holder.togglebutton = (ImageView) convertView
						.findViewById(R.id.toggle_indicator);
				holder.addicon = (ImageView) convertView
						.findViewById(R.id.add_icon);
				holder.morebutton = (ImageView) convertView
						.findViewById(R.id.more);
				holder.wakeup = (TextView) convertView.findViewById(R.id.wakeup);

				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box);

				convertView.setTag(holder);
				break;
			} else
				holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets the visibility of the panels it uses, because a recycled list_content
		// view may come from a different row type.
		switch (type) {
		case CHECKBOX_VIEW:
			holder.firstPanel.setVisibility(View.GONE);
			holder.genericLabel.setVisibility(View.VISIBLE);
			holder.alarmLayout.setVisibility(View.GONE);
			holder.label.setText(mLabel.get(position));
			holder.morebutton.setVisibility(View.GONE);
			holder.wakeup.setVisibility(View.GONE);

			// Only positions 1 and 7 are checkbox rows, so the checked state comes from isEnabled
			// or vibrate.
			if (position == 1)
				holder.checkBox.setChecked(this.mAlarmInfo.isEnabled);
			if (position == 7)
				holder.checkBox.setChecked(this.mAlarmInfo.vibrate);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.thirdPanel.setVisibility(View.VISIBLE);

			// A new listener is attached on every bind, replacing the one from any earlier
			// position of a recycled view.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Update AlarmInfo property
					Message enablerevert = new Message();
					// The fragment is told to revert before the field changes. The clicked
					// position then selects which AlarmInfo flag takes the box's new state; mValue
					// is not touched here.
					enablerevert.arg1 = CustomListFragment.REVERT;
					mFragmentHandler.sendMessage(enablerevert);

					if (position == 1)
						mAlarmInfo.isEnabled = ((CheckBox) v).isChecked();
					else if (position == 7)
						mAlarmInfo.vibrate = ((CheckBox) v).isChecked();
				}
			});
			break;

		case WITH_MORE:
			holder.firstPanel.setVisibility(View.GONE);
			holder.alarmlabel.setText(mLabel.get(position));
			holder.pattern.setText(mValue.get(position));
			holder.genericLabel.setVisibility(View.GONE);
			holder.alarmLayout.setVisibility(View.VISIBLE);
			holder.morebutton.setVisibility(View.VISIBLE);
			holder.wakeup.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			holder.thirdPanel.setVisibility(View.VISIBLE);
			break;

		// The time row hides the whole third panel, which holds the arrow and checkbox, instead of
		// hiding each control separately.
		case WITHOUT_MORE:
			holder.firstPanel.setVisibility(View.GONE);
			holder.alarmlabel.setText(mLabel.get(position));
			holder.pattern.setText(mValue.get(position));
			holder.thirdPanel.setVisibility(View.GONE);
			holder.genericLabel.setVisibility(View.GONE);
			holder.alarmLayout.setVisibility(View.VISIBLE);
			break;

		case TYPE_HEADER:
			holder.label = (TextView) convertView.findViewById(R.id.headerText);
			// The header shows "Set alarm", or "Set alarm - " plus the label when one is set, for
			// example "Set alarm - Gym".
			if (TextUtils.isEmpty(mAlarmInfo.label))
				holder.label.setText("Set alarm");
			else
				holder.label.setText("Set alarm - "
						+ this.mAlarmInfo.label);
			break;
		}
		return convertView;
	}

	/**
	 * on Item Click
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle mData = new Bundle();

		// Positions are compared with the row constants, so position 0 (header) and 7 (vibrate)
		// fall through with no action here.
		switch (position) {
		case ALARM_ACTIVE:
			final CheckBox chkbox = (CheckBox) view.findViewById(R.id.check_box);

			// Set active alarm value
			this.mAlarmInfo.isEnabled = chkbox.isChecked();
			this.mValue.set(ALARM_ACTIVE, this.mAlarmInfo.isEnabled + "");
			break;

		case ALARM_TIME:
			// Converts the stored epoch millis into hour and minute so the time picker opens on
			// the current alarm time.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.valueOf(this.mAlarmInfo.time));
			mData.putInt("type", CustomAlertDialogFragment.TIME_PICKER_DIALOG);
			mData.putInt("set_minute", c.get(Calendar.MINUTE));
			mData.putInt("set_hour", c.get(Calendar.HOUR_OF_DAY));
			final CustomAlertDialogFragment mFragment = CustomAlertDialogFragment
					.newInstance(mData, new DialogHandler());
			// Casting mContext requires the adapter to be built with a FragmentActivity; any other
			// context throws ClassCastException here.
			mFragment.show(((FragmentActivity) mContext)
					.getSupportFragmentManager(), "5");
			break;

		case ALARM_REPEAT:
			mData = new Bundle();
			mData.putInt("type", CustomAlertDialogFragment.REPEAT_WEEKDAYS);
			// Index 0 is Monday through index 6 for Sunday, matching the order DialogHandler uses
			// to rebuild the pattern.
			boolean[] daysenabled = new boolean[7];
			if (this.mAlarmInfo.displayPattern.equalsIgnoreCase("weekdays")) {
				daysenabled[1] = true;
				daysenabled[2] = true;
				daysenabled[3] = true;
				daysenabled[4] = true;
				daysenabled[0] = true;
			} else if (this.mAlarmInfo.displayPattern.equalsIgnoreCase("weekends")) {
				daysenabled[5] = true;
				daysenabled[6] = true;
			} else {
				// A comma list such as "Mon,Wed" gives [true,false,true,false,false,false,false];
				// text like "Never repeat" matches no token and leaves every day false.
				String[] days = this.mAlarmInfo.displayPattern.split(",");
				for (int count = 0; count < days.length; count++) {
					if (days[count].equalsIgnoreCase("Mon"))
						daysenabled[0] = true;
					else if (days[count].equalsIgnoreCase("Tue"))
						daysenabled[1] = true;
					else if (days[count].equalsIgnoreCase("Wed"))
						daysenabled[2] = true;
					else if (days[count].equalsIgnoreCase("Thu"))
						daysenabled[3] = true;
					else if (days[count].equalsIgnoreCase("Fri"))
						daysenabled[4] = true;
					else if (days[count].equalsIgnoreCase("Sat"))
						daysenabled[5] = true;
					else if (days[count].equalsIgnoreCase("Sun"))
						daysenabled[6] = true;
				}
			}
			mData.putBooleanArray("pattern", daysenabled);
			final CustomAlertDialogFragment mFragment2 = CustomAlertDialogFragment
					.newInstance(mData, new DialogHandler());
			mFragment2.show(((FragmentActivity) mContext)
					.getSupportFragmentManager(), "2");
			break;

		case ALARM_SOUND:
			// Unlike the dialogs, the sound screen gets no handler argument; the new DialogHandler
			// is published through the static field instead.
			mHandler = new DialogHandler();
			((RootSetting) mContext).addSoundFragment(this.mAlarmInfo);
			break;

		case ALARM_LABEL:
			mData.putInt("type", CustomAlertDialogFragment.SET_ALARM_LABEL);
			mData.putString("0", this.mAlarmInfo.label);
			final CustomAlertDialogFragment frag = CustomAlertDialogFragment
					.newInstance(mData, new DialogHandler());
			frag.show(((FragmentActivity) mContext).getSupportFragmentManager(),
					"0");
			break;

		case ALARM_SNOOZE:
			// Uses the row constant itself as the dialog type and "6" as the key for the current
			// snooze minutes.
			mData.putInt("type", ALARM_SNOOZE);
			mData.putInt("6", this.mAlarmInfo.snoozeTime);
			final CustomAlertDialogFragment mFragment3 = CustomAlertDialogFragment
					.newInstance(mData, new DialogHandler());
			mFragment3.show(((FragmentActivity) mContext)
					.getSupportFragmentManager(), String.valueOf(ALARM_SNOOZE));
			break;

		}
	}

	/**
	 * Receives the results of the alarm setting dialogs
	 */
	@SuppressLint("HandlerLeak")
	public class DialogHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			// Every message, including one with an unrecognised arg1, first triggers the revert
			// message to the fragment.
			super.handleMessage(msg);

			Message enablerevert = new Message();
			enablerevert.arg1 = CustomListFragment.REVERT;
			mFragmentHandler.sendMessage(enablerevert);

			switch (msg.arg1) {
			case CustomAlertDialogFragment.SET_ALARM_LABEL:
				final String label = msg.getData().getString("0");
				mAlarmInfo.label = label;
				mValue.set(ALARM_LABEL, label); // To set values for key labels;
												// Pass the values through
												// label
				notifyDataSetChanged();
				break;

			case CustomAlertDialogFragment.TIME_PICKER_DIALOG:
				Bundle bundle = msg.getData();
				int hour = bundle.getInt("set_hour");
				int minute = bundle.getInt("set_minute");

				// Uses today's date with the picked hour and minute and zero seconds and
				// milliseconds. Picking 7:30 stores the millis for 07:30:00.000 today in the
				// default time zone.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);

				// Update AlarmInfo property
				mAlarmInfo.time = String.valueOf(c.getTimeInMillis());
				mValue.set(ALARM_TIME, Util.getTime(Long.valueOf(mAlarmInfo.time),
						mContext));
				notifyDataSetChanged();
				break;

			case CustomAlertDialogFragment.REPEAT_WEEKDAYS:
				final boolean pattern[] = msg.getData()
						.getBooleanArray("2");
				// Joins the selected days in Monday-to-Sunday order, for example
				// [false,false,false,false,false,true,true] gives "Sat,Sun".
				String day_pattern = "";
				for (int item = 0; item < pattern.length; item++) {
					if (pattern[item]) {
						String day = "";
						if (item == 0)
							day = "Mon";
						else if (item == 1)
							day = "Tue";
						else if (item == 2)
							day = "Wed";
						else if (item == 3)
							day = "Thu";
						else if (item == 4)
							day = "Fri";
						else if (item == 5)
							day = "Sat";
						else if (item == 6)
							day = "Sun";
						if (day_pattern.length() > 0)
							day_pattern = day_pattern + "," + day;
						else
							day_pattern = day;
					}
				}
				// Collapses exact sets to names: only Sat and Sun become "Weekends", and Mon to
				// Fri become "Weekdays". These names match the equalsIgnoreCase checks in
				// onItemClick, so they map back to the same days.
				if (day_pattern.split(",").length == 2) {
					if (day_pattern.contains("Sat")
							&& day_pattern.contains("Sun"))
						day_pattern = "Weekends";
				} else if (day_pattern.split(",").length == 5) {
					if (day_pattern.contains("Mon")
							&& day_pattern.contains("Tue")
							&& day_pattern.contains("Wed")
							&& day_pattern.contains("Thu")
							&& day_pattern.contains("Fri"))
						day_pattern = "Weekdays";
				} else if (day_pattern.length() == 0)
					day_pattern = "Never repeat";
				// Update AlarmInfo property
				mAlarmInfo.displayPattern = day_pattern;
				mValue.set(ALARM_REPEAT, day_pattern);
				notifyDataSetChanged();
				break;

			case ALARM_SOUND:
				bundle = msg.getData();
				final String assetname = bundle.getString("4");
				// Update AlarmInfo property
				mAlarmInfo.wakeupVoice = assetname;
				mAlarmInfo.alarmSound = bundle.getString("3");
				// The shuffle flag defaults to false when the sender leaves "isenabled" out.
				mAlarmInfo.isShuffle = bundle.getBoolean("isenabled", false);
				// The sound row's text, built as the constructor builds it.
				if (mAlarmInfo.isShuffle)
					mValue.set(ALARM_SOUND, "Shuffle");
				else
					mValue.set(ALARM_SOUND, mAlarmInfo.alarmSound + " | "
							+ mAlarmInfo.wakeupVoice);
				notifyDataSetChanged();
				break;

			case ALARM_SNOOZE:
				int snoozetime = msg.getData().getInt("6");
				mAlarmInfo.snoozeTime = snoozetime;
				String unitOfMeasure = mContext.getResources()
						.getString(R.string.minutes)
						.toLowerCase(Locale.getDefault());
				// Same unit choice as the constructor, so the row text stays consistent after
				// editing, for example 1 gives "1 minute" and 5 gives "5 minutes".
				if (snoozetime == 1) {
					unitOfMeasure = mContext.getResources()
							.getString(R.string.minute)
							.toLowerCase(Locale.getDefault());
				}
				mValue.set(ALARM_SNOOZE, new StringBuilder().append(snoozetime).append(" ")
								.append(unitOfMeasure).toString());
				notifyDataSetChanged();
				break;
			}
		}
	}
}
