/*
 * Backs a ListView with one text row per WeatherData. Each row view is inflated from
 * simple_listview only when no recycled view is offered, and its label is kept in a ViewHolder set
 * as the view's tag. Count, items and labels are read from the list on every call, so a
 * notifyDataSetChanged is enough to show a refill.
 */
package com.beldelix.cnbc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.ViewHolder;

import java.util.ArrayList;

/**
 * Location search results, one row per entry showing its displayname. mData is the caller's list,
 * so rows follow it after each refill and notifyDataSetChanged.
 */
public class LocationData extends BaseAdapter
{

	ArrayList<WeatherData>					mData;

	private Context				mContext;

	public LocationData(Context mContext, ArrayList<WeatherData> data)
	{
		this.mContext = mContext;
		mData = data;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an id names a different entry once the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.simple_listview, null);
			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(viewHolder);
		}
		// The holder is read back for new and recycled rows alike, so a reused row only has its
		// text replaced.
		viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.label.setText(mData.get(position).displayname);
		return convertView;
	}
}
