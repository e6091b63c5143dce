/*
 * Shows weather-location settings driven by a list of WeatherData whose indices line up with list
 * positions. Position 0 is a header, position 1 is a "Use my Location" checkbox and positions 2
 * and above are "Set Location" rows. Checking the box asks CustomSingleton to fetch the location
 * and sets the flag on element 1. Unchecking it clears that flag and element 2's name. Tapping a
 * "Set Location" row passes that row's current name to the hosting RootSetting.
 */
package com.beldelix.cnbc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.RootSetting;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.ViewHolder;

import java.util.ArrayList;

public class WeatherAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{

	/**
	 * The type values match the first positions: 0 is the header, 1 the location toggle, and every
	 * later position is CUSTOM_WEATHER.
	 */
	private static final int	HEADER_TYPE	= 0;

	private static final int	DEFAULT_WEATHER		= 1;

	private static final int	CUSTOM_WEATHER	= 2;

	private static final int	VIEW_TYPE_COUNT	= 3;

	/**
	 * Element 0 supplies the header text and element 1 the toggle state. Element 2 is cleared by
	 * the checkbox, so the list needs at least three entries once it is unchecked.
	 */
	ArrayList<WeatherData>					mData;

	private Context				mContext;

	public WeatherAdapter(Context mContext, ArrayList<WeatherData> data)
	{
		this.mContext = mContext;
		mData=data;
	}

	/**
	 * Leaves mContext and mData null, so getCount and getView need an adapter built with the other
	 * constructor.
	 */
	public WeatherAdapter()
	{
		
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position)
	{
		switch (position)
		{
		case 0:
			return HEADER_TYPE;

		case 1:
			return DEFAULT_WEATHER;

		default:
			return CUSTOM_WEATHER;
		}
	}

	@Override
	public int getCount()
	{
		// The row count follows the list size, so a list of two entries shows no "Set Location"
		// row.
		return mData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// With an empty list nothing is bound, and convertView is returned exactly as it was
		// passed in.
		if(mData.size()>0)
		{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			switch (getItemViewType(position))
			{
			case HEADER_TYPE:
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.list_header, null);
				viewHolder.label = (TextView) convertView.findViewById(R.id.headerText);
				break;
			case DEFAULT_WEATHER:
			case CUSTOM_WEATHER:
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

		// Reading the tag here also covers a freshly inflated view, since its holder was just set
		// as the tag.
		viewHolder = (ViewHolder) convertView.getTag();
		switch (getItemViewType(position))
		{
		case DEFAULT_WEATHER:
			viewHolder.firstPanel.setVisibility(View.GONE);
			viewHolder.genericLabel.setVisibility(View.GONE);
			viewHolder.alarmLayout.setVisibility(View.VISIBLE);
			viewHolder.alarmlabel.setText("Use my Location");
			viewHolder.pattern.setText("Automatically determine location");
			viewHolder.pattern.setTextSize(13f);
			viewHolder.morebutton.setVisibility(View.GONE);
			viewHolder.wakeup.setVisibility(View.GONE);
			viewHolder.checkBox.setChecked(mData.get(position).isEnabled);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.thirdPanel.setVisibility(View.VISIBLE);
			
			// On check, the flag is set after fetchLocation starts, and no refresh is issued in
			// this branch. On uncheck, the flag and element 2's name are cleared and the list is
			// refreshed so row 2 hides its name.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox) v;
					if(cb.isChecked()){
					CustomSingleton.getInstance(mContext).fetchLocation(mContext);
					mData.get(1).isEnabled=true;
					}
					else
					{
						mData.get(1).isEnabled=false;
						mData.get(2).displayname=null;
						WeatherAdapter.this.notifyDataSetChanged();
					}
				}
			});
			
			
			break;

		case CUSTOM_WEATHER:
			viewHolder.firstPanel.setVisibility(View.GONE);
			viewHolder.alarmlabel.setText("Set Location");
			// The name is shown only when longer than one character. Null, "" or a single letter
			// hides the pattern line, leaving just "Set Location".
			if(mData.get(position).displayname!=null && mData.get(position).displayname.length()>1)
			{
				viewHolder.pattern.setText(mData.get(position).displayname);
				viewHolder.pattern.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.pattern.setVisibility(View.GONE);
			}
			
			viewHolder.genericLabel.setVisibility(View.GONE);
			viewHolder.alarmLayout.setVisibility(View.VISIBLE);
			viewHolder.morebutton.setVisibility(View.VISIBLE);
			viewHolder.wakeup.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.thirdPanel.setVisibility(View.VISIBLE);
			break;

		case HEADER_TYPE:
			// The header's text comes from element 0's displayname, so a null there gives an empty
			// header.
			viewHolder.label.setText(mData.get(position).displayname);
			break;

		}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// Only CUSTOM_WEATHER rows react to clicks. The call requires mContext to be a RootSetting
		// or the cast throws.
		switch (getItemViewType(position))
		{
		case CUSTOM_WEATHER:
			((RootSetting)mContext).addLocationSearch(mData.get(position).displayname);
			break;
		}
	
	}
}
