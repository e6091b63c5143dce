/*
 * Adapts a list of show guests for a ListView, showing at most the first four in fixed-height
 * rows. Each row shows the guest's name, an optional title, the show name and a time range built
 * by Guest.convertUserTime. Its calendar icon adds the guest's show to the calendar through Util
 * when a start time is known. The constructor copies the given guests into the adapter's own list.
 */
package com.beldelix.cnbc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.models.Guest;
import com.beldelix.cnbc.util.Util;

import java.util.ArrayList;

public class MoreGuest extends BaseAdapter {

	private final Context mContext;
	/**
	 * getItemViewType only ever returns GUEST_TYPE, although two view types are declared.
	 */
	private static final int GUEST_TYPE = 1;
	private static final int VIEW_TYPE_COUNT = 2;
	private final int mItemHeight;
	private final ArrayList<Guest> mMoreGuests = new ArrayList<Guest>();

	public MoreGuest(ArrayList<Guest> moreGuest, Context context,
			int itemHeight) {
		mMoreGuests.addAll(moreGuest);
		mContext = context;
		mItemHeight = itemHeight;
	}

	@Override
	public int getItemViewType(int position) {
		return GUEST_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getCount() {
		// Caps the row count at four: six guests give four rows, three guests give three.
		return Math.min(mMoreGuests.size(), 4);
	}

	@Override
	public Object getItem(int position) {
		return mMoreGuests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case GUEST_TYPE:
				convertView = View.inflate(mContext,
						R.layout.more_guest_support, null);
				holder.guestName = (TextView) convertView
						.findViewById(R.id.guest_name);
				holder.guestTitle = (TextView) convertView
						.findViewById(R.id.guest_title);
				holder.showName = (TextView) convertView
						.findViewById(R.id.guest_show);
				holder.showTime = (TextView) convertView
						.findViewById(R.id.guest_timing);
				holder.calendarIcon = (ImageView) convertView
						.findViewById(R.id.calendar_alert_icon);
				holder.divider = convertView.findViewById(R.id.divider);
				// The bold font is loaded from assets for each newly inflated row, and recycled
				// rows keep it.
				holder.guestName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "KLAVIKAB.TTF"));
				// Fixes every row to the height passed to the constructor, whatever the layout
				// file specifies.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case GUEST_TYPE:
			holder.guestName.setText(mMoreGuests.get(position).guestName);
			// An empty title hides its view, so a recycled row does not show an earlier guest's
			// title.
			if (!TextUtils.isEmpty(mMoreGuests.get(position).guestTitle)) {
				holder.guestTitle.setText(mMoreGuests.get(position).guestTitle);
				holder.guestTitle.setVisibility(View.VISIBLE);
			} else
				holder.guestTitle.setVisibility(View.GONE);
			holder.showName.setText(mMoreGuests.get(position).showName);
			Guest guest = mMoreGuests.get(position);
			holder.showTime.setText(guest.convertUserTime(guest.showStartTime,
					guest.showEndTime, mContext));
			// The click listener recovers the guest from this tag, so a recycled row reports its
			// current position.
			holder.calendarIcon.setTag(Integer.valueOf(position));
			holder.calendarIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a start time there is nothing to add to the calendar, so a message
					// is shown instead.
					if (mMoreGuests.get(Integer.valueOf(v.getTag().toString())).showStartTime != null) {
						Util mCalendar = new Util();
						mCalendar
								.addCalendarEvent(
										mContext,
										mMoreGuests.get(Integer.valueOf(v
												.getTag().toString())));
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.calendar_unable_to_add),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.divider.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Recomputes the stored showTime of every guest and then redraws; getView formats the time
	 * again on each bind.
	 */
	public void getList() {
		for (Guest guest : mMoreGuests) {
			guest.showTime = guest.convertUserTime(guest.showStartTime,
					guest.showEndTime, mContext);
		}

		notifyDataSetChanged();
	}

	/**
	 * Cached row views, kept as the row's tag.
	 */
	public class ViewHolder {
		TextView guestName;
		TextView guestTitle;
		TextView showName;
		TextView showTime;
		ImageView calendarIcon;
		View divider;
	}
}
