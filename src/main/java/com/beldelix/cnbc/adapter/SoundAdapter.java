/*
 * Shows a fixed four-row list of sound settings for one alarm: a header, a shuffle checkbox, an
 * alarm-sound row and a wake-up-voice row. Every row reads from and writes to the AlarmInfo passed
 * in, and each edit is followed by notifyDataSetChanged so the rows redraw. While shuffle is on,
 * the two sound rows are greyed, show "Shuffle" and report themselves disabled. Tapping a sound
 * row opens a CustomAlertDialogFragment with the current choice preselected. A DialogHandler then
 * receives the chosen name and stores it back into AlarmInfo.
 */
package com.beldelix.cnbc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.util.ViewHolder;

import java.util.ArrayList;

/**
 * Serves as both adapter and click listener, so it must also be registered as the list's
 * OnItemClickListener for the sound dialogs to open.
 */
public class SoundAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{

	/**
	 * View-type values equal row positions 0 to 3, which lets onItemClick compare a raw position
	 * against BACKGROUND and VOICE.
	 */
	private static final int	HEADER_TYPE	= 0;

	private static final int	DEFAULT		= 1;

	private static final int	BACKGROUND	= 2;

	private static final int	VOICE		= 3;

	/**
	 * ListView needs every type returned by getItemViewType to lie in [0, VIEW_TYPE_COUNT), so
	 * this must stay above the largest type value, 3.
	 */
	private static final int	VIEW_TYPE_COUNT	= 4;

	/**
	 * The same AlarmInfo reference the caller passed in, changed in place by the checkbox listener
	 * and DialogHandler, so the caller sees the edits without any copy-back.
	 */
	AlarmInfo					mAlarmInfo;

	private Context				mContext;

	/**
	 * Holds the current alarm sound only while onItemClick searches for its index to preselect.
	 */
	private String				backgroundSound;

	private String				wakeUpVoice;

	public SoundAdapter(AlarmInfo info, Context mContext)
	{
		this.mContext = mContext;
		mAlarmInfo = info;
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Positions 3 and above all map to VOICE, but getCount caps the list at four rows, so only
		// position 3 reaches that branch.
		switch (position)
		{
		case 0:
			return HEADER_TYPE;

		case 1:
			return DEFAULT;

		case 2:
			return BACKGROUND;

		default:
			return VOICE;
		}
	}

	@Override
	public int getCount()
	{
		return 4;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// With shuffle on, rows 2 and 3 report disabled, so ListView does not deliver their clicks
		// to onItemClick; the checkbox's notifyDataSetChanged makes the list check this again.
		if( mAlarmInfo.isShuffle && (position== 3 || position == 2 ))
		return false;

		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Because getItemViewType is overridden, a recycled convertView always comes from a row of
		// the same type, so its tagged holder has the fields this type needs.
		if (convertView == null)
		{
			switch (getItemViewType(position))
			{
			case HEADER_TYPE:
				viewHolder = new ViewHolder();
				// A header holder fills only label, leaving the other holder fields null, so the
				// binding switch below touches only label for HEADER_TYPE.
				convertView = View.inflate(mContext, R.layout.list_header, null);
				viewHolder.label = (TextView) convertView.findViewById(R.id.headerText);
				break;
			case DEFAULT:
			case BACKGROUND:
			case VOICE:
				convertView = View.inflate(mContext, R.layout.list_content, null);
				viewHolder = new ViewHolder();
				viewHolder.alarmlabel = (TextView) convertView.findViewById(R.id.alarm_text);
				viewHolder.pattern = (TextView) convertView.findViewById(R.id.week_day_pattern);
				viewHolder.label = (TextView) convertView.findViewById(R.id.label);
				viewHolder.timeformat = (TextView) convertView.findViewById(R.id.tweleve_hour_format);
				viewHolder.alarmLayout = (RelativeLayout) convertView.findViewById(R.id.three_text_view);
				viewHolder.genericLabel = (RelativeLayout) convertView.findViewById(R.id.single_text_view);
				viewHolder.firstPanel = (RelativeLayout) convertView.findViewById(R.id.panelone);
				viewHolder.secondPanel = (RelativeLayout) convertView.findViewById(R.id.paneltwo);
				viewHolder.thirdPanel = (RelativeLayout) convertView.findViewById(R.id.panelthree);
				viewHolder.alarmicon = (RelativeLayout) convertView.findViewById(R.id.alarmicon);
				viewHolder.togglebutton = (ImageView) convertView.findViewById(R.id.toggle_indicator);
				viewHolder.addicon = (ImageView) convertView.findViewById(R.id.add_icon);
				viewHolder.morebutton = (ImageView) convertView.findViewById(R.id.more);
				viewHolder.wakeup = (TextView) convertView.findViewById(R.id.wakeup);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				break;
			}
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, not just after inflation, because a recycled row may still
		// show another row's text, colour or visibility; each branch sets all the shared panels
		// explicitly.
		switch (getItemViewType(position))
		{
		case DEFAULT:
			viewHolder.firstPanel.setVisibility(View.GONE);
			viewHolder.genericLabel.setVisibility(View.VISIBLE);
			viewHolder.alarmLayout.setVisibility(View.GONE);
			viewHolder.label.setText("Shuffle");
			viewHolder.morebutton.setVisibility(View.GONE);
			viewHolder.wakeup.setVisibility(View.GONE);
			viewHolder.checkBox.setChecked(mAlarmInfo.isShuffle);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.thirdPanel.setVisibility(View.VISIBLE);

			// The listener is replaced on each bind. Flipping isShuffle and notifying redraws rows
			// 2 and 3 greyed or white and re-checks isEnabled.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox) v;
					mAlarmInfo.isShuffle = cb.isChecked();
					
					SoundAdapter.this.notifyDataSetChanged();

				}
			});

			break;

		case BACKGROUND:
			viewHolder.firstPanel.setVisibility(View.GONE);
			viewHolder.alarmlabel.setText("Alarm Sound");

			// Example: with isShuffle true, row 2 shows grey "Shuffle" and hides the stored
			// alarmSound. With it false, it shows that sound name in white.
			if( mAlarmInfo.isShuffle)
			{
				viewHolder.pattern.setText("Shuffle");
				viewHolder.pattern.setTextColor(Color.GRAY);
				viewHolder.alarmlabel.setTextColor(Color.GRAY);
			}
			else
			{
				viewHolder.pattern.setText(mAlarmInfo.alarmSound);
				viewHolder.pattern.setTextColor(Color.WHITE);
				viewHolder.alarmlabel.setTextColor(Color.WHITE);
			}
			viewHolder.genericLabel.setVisibility(View.GONE);
			viewHolder.alarmLayout.setVisibility(View.VISIBLE);
			viewHolder.morebutton.setVisibility(View.VISIBLE);
			viewHolder.wakeup.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.thirdPanel.setVisibility(View.VISIBLE);
			break;

		case VOICE:
			viewHolder.firstPanel.setVisibility(View.GONE);
			viewHolder.alarmlabel.setText("Wake-up Voice");

			if( mAlarmInfo.isShuffle)
			{
				viewHolder.pattern.setText("Shuffle");
				viewHolder.pattern.setTextColor(Color.GRAY);
				viewHolder.alarmlabel.setTextColor(Color.GRAY);
				viewHolder.alarmLayout.setEnabled(false);
				this.isEnabled(position);
			}
			else
			{
				viewHolder.pattern.setTextColor(Color.WHITE);
				viewHolder.alarmlabel.setTextColor(Color.WHITE);
				// The stored voice is shown only if it matches, ignoring case, an entry of the
				// fetched list. If the list is empty or has no match, the default_wakeup_voice
				// string is shown instead.
				ArrayList<String> wakeupVoiceList = Util.fetchData("inactive",mContext);
				boolean isAnchorActive = false;
				for( String voice : wakeupVoiceList )
				{
					if( mAlarmInfo.wakeupVoice.equalsIgnoreCase(voice))
					{
						viewHolder.pattern.setText(mAlarmInfo.wakeupVoice);
						isAnchorActive= true;
						break;
					}
				}
				
				if( !isAnchorActive)
				{
					viewHolder.pattern.setText(mContext.getString(R.string.default_wakeup_voice));
				}	
			}

			viewHolder.genericLabel.setVisibility(View.GONE);
			viewHolder.alarmLayout.setVisibility(View.VISIBLE);
			viewHolder.morebutton.setVisibility(View.VISIBLE);
			viewHolder.wakeup.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.thirdPanel.setVisibility(View.VISIBLE);
			break;

		case HEADER_TYPE:
			viewHolder.label.setText("Sound Settings");
			break;

		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// Positions 0 and 1 fall through without action. The shuffle row is toggled only through
		// its checkbox.
		switch (position)
		{
		
		case BACKGROUND:
			backgroundSound = mAlarmInfo.alarmSound;
			Bundle mData = new Bundle();
			mData.putInt("type", CustomAlertDialogFragment.ALARM_SOUNDS);
			String[] mAlarmSounds = mContext.getResources().getStringArray(R.array.alarm_sounds);
			int alarm_sound_position = 0;
			// This is an exact, case-sensitive search. If no name matches, alarm_sound_position
			// stays 0, so the first sound in the array is preselected.
			for (int i = 0; i < mAlarmSounds.length; i++)
			{

				if (mAlarmSounds[i].equals(backgroundSound))
				{
					alarm_sound_position = i;
					break;
				}

			}

			// The key "3" is the same key DialogHandler reads the chosen sound from. The show call
			// requires mContext to be a FragmentActivity or the cast throws.
			mData.putInt("3", alarm_sound_position);
			CustomAlertDialogFragment mDialog = CustomAlertDialogFragment.newInstance(mData, new DialogHandler());
			mDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "3");
			break;

		case VOICE:
			
			wakeUpVoice = mAlarmInfo.wakeupVoice;
			Bundle mData1 = new Bundle();
			mData1.putInt("type", CustomAlertDialogFragment.WAKE_UP_VOICE);
			// The dialog's preselected index is found against the same fetched list that getView
			// matches the shown voice against; with no match, index 0 is used.
			ArrayList<String> mWakeupvoice = Util.fetchData("inactive",mContext);
			int wakeup_voice_position = 0;
			for (int i = 0; i < mWakeupvoice.size(); i++)
			{

				if (mWakeupvoice.get(i).equals(wakeUpVoice))
				{
					wakeup_voice_position = i;
					break;
				}

			}

			mData1.putInt("4", wakeup_voice_position);
			CustomAlertDialogFragment mDialog1 = CustomAlertDialogFragment.newInstance(mData1, new DialogHandler());
			mDialog1.show(((FragmentActivity) mContext).getSupportFragmentManager(), "4");
			break;

		}

	}

	/**
	 * A new handler is created for each dialog. As an inner class, it writes into this adapter's
	 * mAlarmInfo. The arg1 field of the message selects which AlarmInfo field receives the result.
	 */
	@SuppressLint("HandlerLeak")
	class DialogHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.arg1)
			{
			case CustomAlertDialogFragment.ALARM_SOUNDS:
				// Reads the result under the same key "3" that onItemClick used when opening the
				// sound dialog.
				String assetname = msg.getData().getString("3");
				mAlarmInfo.alarmSound = assetname;
				SoundAdapter.this.notifyDataSetChanged();
				break;
				
			case CustomAlertDialogFragment.WAKE_UP_VOICE:
				String assetname1 = msg.getData().getString("4");
				mAlarmInfo.wakeupVoice = assetname1;
				SoundAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	}

}
