/*
 * Shows an endlessly repeating, horizontally scrolling carousel of home-screen panels, built on
 * TringGallery. CustomAdapter reports Integer.MAX_VALUE items and folds each position back onto
 * the backing list with getActualPosition. It then picks a market, news, guest or ad layout for
 * each entry and wraps it in a padded RelativeLayout. Any touch stops auto-scroll and lifting the
 * finger restarts it, and while an ad panel is selected a separate GestureDetector handles the
 * gestures. setActivity must be called before a guest panel is built, and clearCache drops the
 * stored panel views and detaches the ad view.
 */
package com.beldelix.cnbc.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;
import com.beldelix.cnbc.Home;
import com.beldelix.cnbc.R;
import com.beldelix.cnbc.models.Guest;
import com.beldelix.cnbc.models.HomeData;
import com.beldelix.cnbc.models.MarketData;
import com.beldelix.cnbc.models.NewsData;
import com.beldelix.cnbc.util.CustomDoubleClickSpec;
import com.beldelix.cnbc.util.LogOmniture;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.tringgallery.TringGallery;

import java.util.ArrayList;

public class CircleGallery extends TringGallery {
	/**
	 * Capacity of viewArray; getActualPosition always returns less than TOTAL_COUNT, so
	 * TOTAL_COUNT must stay at or below this value.
	 */
	public static final int MAX_COUNT = 7;
	/**
	 * The number of list slots the carousel cycles through. The field is static and mutable, so it
	 * is shared by every instance.
	 */
	public static int TOTAL_COUNT = 5;
	public static final int AUTO_SCROLL_DURATION = 5 * 1000;
	public static final int ITEM_SPACING = 40;
	private static final int ANIMATIONDUATION = 600;

	Home mHome;

	/**
	 * Panel views indexed by wrapped list position; getView reuses an entry when one is present
	 * instead of inflating a layout.
	 */
	private View[] viewArray;

	private static final String KEYNAME = "mo.cnbc.app/alarmclock_panel_android_300x250;site=cnbc;sect=panel;app=alarmclock;mdeck=1;type=android;!c=panel;!c=android;!c=cnbc;!c=alarmclock;size=300x250;pos=1";
	private GoogleAdView adView;

	private CustomDoubleClickSpec customDoubleClickSpec;
	private GestureDetector gDetector;
	private final int MIN_POSITIVE_VELOCITY_X = 3000;
	private final int MIN_NEGATIVE_VELOCITY_X = -3000;

	public CircleGallery(Context context) {
		super(context);
		initiateAdapter(context);
	}

	public CircleGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initiateAdapter(context);
	}

	public CircleGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initiateAdapter(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Sets up the 300x250 ad request parameters, the empty view cache and the ad view, then builds
	 * the gesture detector used for ad panels. Each constructor calls this.
	 */
	private void initiateAdapter(final Context context) {
		customDoubleClickSpec = new CustomDoubleClickSpec(KEYNAME);
		customDoubleClickSpec.setSizeProfile(DoubleClickSpec.SizeProfile.XL);
		customDoubleClickSpec.setCustomSize(300, 250);
		customDoubleClickSpec.generateParameters(getContext());

		viewArray = new View[MAX_COUNT];

		adView = new GoogleAdView(getContext());

		// Handles taps and flings while an ad panel is the selected item
		gDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				// The tap is only logged; returning false means the event is not claimed, so the
				// ad itself still receives the tap.
				new LogOmniture().sendOmnitureEvent(adView.getContext(), LogOmniture.EventType.event6_click_ad, null);

				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					// A negative difference means the finger moved right. Example: a start of 100
					// and an end of 300 give -200, which shows the previous panel; otherwise the
					// next panel slides in over 600 ms.
					if (e1.getRawX() - e2.getRawX() < 0) {
						scrollPrevious(ANIMATIONDUATION);
					} else

					{
						scrollNext(ANIMATIONDUATION);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning true makes onInterceptTouchEvent take over the gesture, so the ad view
				// does not also act on a fling.
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any touch that reaches the gallery stops automatic scrolling; onTouchEvent restarts it
		// when the finger lifts.
		stopAutoScroll();
		// The adapter must be a CustomAdapter, or the casts throw. When the selected panel is an
		// ad, the gesture detector decides interception; otherwise the base gallery does.
		return ((CustomAdapter) getAdapter()).getItemViewType(((CustomAdapter) getAdapter())
				.getActualPosition(getSelectedItemPosition())) == CustomAdapter.AD_PANEL ? gDetector.onTouchEvent(ev) : super
				.onInterceptTouchEvent(ev);
	}

	/**
	 * An inner class, so it reads and writes the gallery's viewArray and adView. The list should
	 * hold at least TOTAL_COUNT entries, because getView indexes it by the wrapped position.
	 * Entries may be null.
	 */
	public class CustomAdapter extends BaseAdapter {
		private final ArrayList<HomeData> newsAdapterList;
		private static final int MARKET_DATA_PANEL = 0;
		private static final int NEWS_PANEL = 1;
		private static final int GUEST_PANEL = 2;
		public static final int AD_PANEL = 3;
		private static final int VIEW_TYPE_COUNT = 4;

		public CustomAdapter(final ArrayList<HomeData> newsAdapterList) {
			this.newsAdapterList = newsAdapterList;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {

			// Wrapped position 0 is always the market panel. A position past the list end, a null
			// entry, or the four news categories give NEWS_PANEL. The GUEST_PANEL and AD_PANEL
			// categories map to their own types, and any other category falls back to NEWS_PANEL.
			return getActualPosition(position) == 0 ? MARKET_DATA_PANEL
					: getActualPosition(position) < newsAdapterList.size() ? (newsAdapterList.get(getActualPosition(position)) != null ? (newsAdapterList
							.get(getActualPosition(position)).category != HomeData.CATEGORY.NBC_NEWS
							&& newsAdapterList.get(getActualPosition(position)).category != HomeData.CATEGORY.VIDEO_NEWS
							&& newsAdapterList.get(getActualPosition(position)).category != HomeData.CATEGORY.US_HEADLINE
							&& newsAdapterList.get(getActualPosition(position)).category != HomeData.CATEGORY.MARKET_NEWS ? newsAdapterList
							.get(getActualPosition(position)).category == HomeData.CATEGORY.GUEST_PANEL ? GUEST_PANEL
							: newsAdapterList.get(getActualPosition(position)).category == HomeData.CATEGORY.AD_PANEL ? AD_PANEL
									: NEWS_PANEL
							: NEWS_PANEL)
							: NEWS_PANEL) : NEWS_PANEL;

		}

		@Override
		public int getCount() {
			// A near-infinite count lets the user keep scrolling; getActualPosition maps every
			// position back into the list. For example, position 12 with a TOTAL_COUNT of 5 gives
			// entry 2.
			return Integer.MAX_VALUE;
		}

		@Override
		public HomeData getItem(int position) {
			return newsAdapterList.get(getActualPosition(position));
		}

		@Override
		public long getItemId(int position) {
			return getActualPosition(position);
		}

		/**
		 * The incoming convertView is ignored. Each call builds a new RelativeLayout wrapper and
		 * moves the panel view into it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			int type = getItemViewType(position);
			View tempView = null;

			switch (type) {
			case MARKET_DATA_PANEL:
				if (viewArray[getActualPosition(position)] != null) {
					tempView = viewArray[getActualPosition(position)];
					viewHolder = (ViewHolder) tempView.getTag();
				} else {
					viewHolder = new ViewHolder();
					tempView = LayoutInflater.from(getContext()).inflate(R.layout.news_panel, null);
					viewHolder.name = (CustomTextView) tempView.findViewById(R.id.market_text);
					viewHolder.actualChange = (CustomTextView) tempView.findViewById(R.id.actual_change_text);
					viewHolder.changeInPercent = (CustomTextView) tempView.findViewById(R.id.change_in_percent);
					viewHolder.currentValue = (CustomTextView) tempView.findViewById(R.id.current_value);
					viewHolder.panelLayout = (LinearLayout) tempView.findViewById(R.id.bottom_layer1);
					viewHolder.unAvailableText = (CustomTextView) tempView.findViewById(R.id.info_not_available);
					viewHolder.cautionText = (CustomTextView) tempView.findViewById(R.id.caution_text);
					viewHolder.market = (TextView) tempView.findViewById(R.id.market_text_bottom_panel);
					tempView.setTag(viewHolder);
				}
				if (newsAdapterList.get(getActualPosition(position)) != null
						&& newsAdapterList.get(getActualPosition(position)).marketData != null
						&& newsAdapterList.get(getActualPosition(position)).marketData.type != null) {
					final MarketData marketData = newsAdapterList.get(getActualPosition(position)).marketData;
					SpannableString spannable = new SpannableString(marketData.name);
					ImageSpan span = null;
					// The change must parse as a float, or Float.valueOf throws
					// NumberFormatException. A leading plus added on an earlier bind still parses.
					if (marketData.actualChange != null && Float.valueOf(marketData.actualChange) > 0) {
						span = new ImageSpan(getContext(), R.drawable.green_arrow, ImageSpan.ALIGN_BASELINE);
					} else if (marketData.actualChange != null && Float.valueOf(marketData.actualChange) < 0) {
						span = new ImageSpan(getContext(), R.drawable.down_arrow, ImageSpan.ALIGN_BASELINE);
					}
					if (span != null) {
						// The arrow image replaces the last character of the name, so the name
						// must be non-empty or setSpan gets a start of -1.
						spannable.setSpan(span, marketData.name.length() - 1, marketData.name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					viewHolder.name.setText(spannable);
					// Unsigned values get an explicit plus, e.g. "1.25" shows as "+1.25%". The
					// model field itself is changed, and the sign check stops a second bind from
					// adding another plus. changeInPercent must be non-null here.
					if (!marketData.changeInPercent.contains("-") && !marketData.changeInPercent.contains("+")) {
						marketData.changeInPercent = "+" + marketData.changeInPercent;
					}
					if (marketData.actualChange != null && !marketData.actualChange.contains("-") && !marketData.actualChange.contains("+")) {
						marketData.actualChange = "+" + marketData.actualChange;
					}

					viewHolder.changeInPercent.setText(marketData.changeInPercent + "%");
					viewHolder.actualChange.setText(marketData.actualChange);

					viewHolder.currentValue.setText(marketData.currentValue);
					viewHolder.panelLayout.setVisibility(View.VISIBLE);
					viewHolder.unAvailableText.setVisibility(View.GONE);
					viewHolder.market.setText(marketData.regLastTime(marketData.time, getContext()));
					// Only the ".SPX" entry hides the caution text; every other market type shows
					// it.
					if (newsAdapterList.get(getActualPosition(position)).marketData.type.equals(".SPX")) {
						viewHolder.cautionText.setVisibility(View.GONE);
					} else {
						viewHolder.cautionText.setVisibility(View.VISIBLE);
					}

				} else {
					// With no usable market data, the panel contents are hidden and the
					// not-available text is shown instead.
					viewHolder.panelLayout.setVisibility(View.GONE);
					viewHolder.unAvailableText.setVisibility(View.VISIBLE);
				}
				adView.setVisibility(View.GONE);
				break;
			case NEWS_PANEL:
				if (viewArray[getActualPosition(position)] != null) {
					tempView = viewArray[getActualPosition(position)];
					viewHolder = (ViewHolder) tempView.getTag();
				} else {
					viewHolder = new ViewHolder();
					tempView = LayoutInflater.from(getContext()).inflate(R.layout.market_panel, null);
					viewHolder.headline = (CustomTextView) tempView.findViewById(R.id.news_headline);
					viewHolder.updatedSince = (CustomTextView) tempView.findViewById(R.id.updated_since);
					viewHolder.source = (TextView) tempView.findViewById(R.id.source);
					viewHolder.panelLayout = (LinearLayout) tempView.findViewById(R.id.bottom_layer1);
					viewHolder.unAvailableText = (CustomTextView) tempView.findViewById(R.id.info_not_available);
					tempView.setTag(viewHolder);
				}
				// The news panel shows newsData entry 1, the one entry CustomSingleton stores, and
				// needs a non-empty headline.
				if (newsAdapterList.get(getActualPosition(position)) != null
						&& newsAdapterList.get(getActualPosition(position)).newsData.size() > 0
						&& newsAdapterList.get(getActualPosition(position)).newsData.get(1) != null
						&& !TextUtils.isEmpty(newsAdapterList.get(getActualPosition(position)).newsData.get(1).headline)) {
					viewHolder.headline.setText(newsAdapterList.get(getActualPosition(position)).newsData.get(1).headline);

					if (newsAdapterList.get(getActualPosition(position)).newsData.get(1).newsCategory == NewsData.NEWS_CATEGORY.VIDEO_NEWS) {
						SpannableString spannable = new SpannableString(newsAdapterList.get(getActualPosition(position)).newsData.get(1).headline);
						ImageSpan span = new ImageSpan(getContext(), R.drawable.video_icon, ImageSpan.ALIGN_BASELINE);
						// As in the market panel, the video icon replaces the headline's last
						// character.
						spannable.setSpan(span, newsAdapterList.get(getActualPosition(position)).newsData.get(1).headline.length() - 1,
								newsAdapterList.get(getActualPosition(position)).newsData.get(1).headline.length(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

						viewHolder.headline.setText(spannable);
					} else {
						viewHolder.headline.setText(newsAdapterList.get(getActualPosition(position)).newsData.get(1).headline);
					}
					viewHolder.updatedSince.setText(newsAdapterList.get(getActualPosition(position)).newsData.get(1).convertToUserTime(
							newsAdapterList.get(getActualPosition(position)).category,
							newsAdapterList.get(getActualPosition(position)).newsData.get(1).lastPubDate, getContext()));
					viewHolder.source.setText(newsAdapterList.get(getActualPosition(position)).newsData.get(1).source);

					viewHolder.panelLayout.setVisibility(View.VISIBLE);
					viewHolder.unAvailableText.setVisibility(View.GONE);
				} else {
					viewHolder.panelLayout.setVisibility(View.GONE);
					viewHolder.unAvailableText.setVisibility(View.VISIBLE);

				}
				break;
			case GUEST_PANEL:

				if (viewArray[getActualPosition(position)] != null) {
					tempView = viewArray[getActualPosition(position)];
					viewHolder = (ViewHolder) tempView.getTag();
				} else {
					viewHolder = new ViewHolder();
					tempView = LayoutInflater.from(getContext()).inflate(R.layout.guest_panel, null);
					viewHolder.mCalendar = (ImageView) tempView.findViewById(R.id.calendar_icon);
					viewHolder.guestName = (KlavikaBoldTextView) tempView.findViewById(R.id.guest_name);
					viewHolder.guestTitle = (CustomTextView) tempView.findViewById(R.id.guest_title);
					viewHolder.guestShow = (CustomTextView) tempView.findViewById(R.id.guest_show);
					viewHolder.guestTime = (CustomTextView) tempView.findViewById(R.id.guest_time);
					viewHolder.expandLayout = (RelativeLayout) tempView.findViewById(R.id.expand_layout);
					viewHolder.expandView = (CustomTextView) tempView.findViewById(R.id.expand_text);
					viewHolder.panelLayout = (LinearLayout) tempView.findViewById(R.id.bottom_layer1);
					viewHolder.unAvailableText = (CustomTextView) tempView.findViewById(R.id.info_not_available);
					viewHolder.expandedIcon = (ImageView) tempView.findViewById(R.id.expand_icon);
					viewHolder.add_tocalendar = (RelativeLayout) tempView
							.findViewById(R.id.add_to_calendar_parent);
					// mHome is set only by setActivity, so calling this before setActivity throws
					// a NullPointerException.
					mHome.setTringDragListener(tempView);
					tempView.setTag(viewHolder);
				}

				if (newsAdapterList.get(getActualPosition(position)) != null && newsAdapterList.get(getActualPosition(position)).guestData != null) {
					final Guest guestData = newsAdapterList.get(getActualPosition(position)).guestData;

					viewHolder.guestName.setText(guestData.guestName);
					viewHolder.guestTitle.setText(guestData.guestTitle);
					viewHolder.guestShow.setText(guestData.showName);
					viewHolder.guestTime.setText(guestData.convertUserTime(guestData.showStartTime, guestData.showEndTime, getContext()));
					// A new listener is set on every bind, so the click always adds the entry that
					// is currently displayed.
					viewHolder.add_tocalendar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Without a show start time no calendar event is built, and a toast
							// reports the failure instead.
							if(guestData.showStartTime != null){
							Util mCalendar=new Util();
							mCalendar.addCalendarEvent(getContext(),guestData);
						}
						else{
							Toast.makeText(getContext(), getContext().getString(R.string.calendar_unable_to_add), Toast.LENGTH_SHORT).show();
						}
					}
					});
					viewHolder.panelLayout.setVisibility(View.VISIBLE);
					viewHolder.unAvailableText.setVisibility(View.GONE);
					// A count of 0 or 1 hides the expand text and icon.
					if (guestData.count <= 1) {
						viewHolder.expandView.setVisibility(View.INVISIBLE);
						viewHolder.expandedIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.panelLayout.setVisibility(View.GONE);
					viewHolder.unAvailableText.setVisibility(View.VISIBLE);
				}

				break;
			case AD_PANEL:
				if (viewArray[getActualPosition(position)] != null) {
					tempView = viewArray[getActualPosition(position)];
					viewHolder = (ViewHolder) tempView.getTag();
				} else {
					viewHolder = new ViewHolder();
					tempView = LayoutInflater.from(getContext()).inflate(R.layout.ad_panel, null);
					tempView.setTag(viewHolder);
				}
				PanelLayout layout = (PanelLayout) tempView.findViewById(R.id.adLayout);
				// The ad panel is made 20 px taller than the gallery itself, matching its parent
				// in width.
				TringGallery.LayoutParams lp = new TringGallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getHeight() + 20);

				tempView.setLayoutParams(lp);

				// A view can have only one parent, so the shared ad view is detached from wherever
				// it was last placed before it is added here; otherwise addView throws
				// IllegalStateException.
				if (newsAdapterList.get(getActualPosition(position)).panelAd != null
						&& newsAdapterList.get(getActualPosition(position)).panelAd.getParent() != null) {
					((ViewGroup) newsAdapterList.get(getActualPosition(position)).panelAd.getParent())
							.removeView(newsAdapterList.get(getActualPosition(position)).panelAd);
				}
				layout.addView(newsAdapterList.get(getActualPosition(position)).panelAd, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				break;
			}

			convertView = new RelativeLayout(getContext());
			// Side padding is 20 px and bottom padding is 20 dp, for example 40 px at density 2.
			// Ad panels then replace this with 10 px side padding and no bottom padding.
			convertView.setPadding(20, 0, 20, (int) (20 * getResources().getDisplayMetrics().density));
			if (type == AD_PANEL) {
				convertView.setPadding(10, 0, 10, 0);
			}

			// Detaching first lets a cached panel view move into the new wrapper without addView
			// throwing.
			if (tempView.getParent() != null) {
				((ViewGroup) tempView.getParent()).removeView(tempView);
			}

			((ViewGroup) convertView).addView(tempView);

			return convertView;
		}

		public int getActualPosition(int position) {
			Log.d("", "");
			// Positions at or above TOTAL_COUNT wrap around, so 7 with a TOTAL_COUNT of 5 gives 2.
			// Smaller positions, including negative ones, pass through unchanged.
			return position >= TOTAL_COUNT ? position % TOTAL_COUNT : position;
		}

		/**
		 * Holds the child views found in a panel layout, stored as the panel's tag so a reused
		 * panel skips findViewById. Each panel type fills only its own fields.
		 */
		class ViewHolder {
			ImageView marketIndication;
			CustomTextView name;
			CustomTextView headline;
			CustomTextView guestTitle;
			KlavikaBoldTextView guestName;

			CustomTextView guestShow;
			CustomTextView guestTime;
			CustomTextView expandView;
			CustomTextView actualChange;
			CustomTextView unAvailableText;
			CustomTextView updatedSince;
			TextView source;
			CustomTextView currentValue;
			LinearLayout panelLayout;
			CustomTextView cautionText;
			TextView market;
			RelativeLayout expandLayout;
			CustomTextView changeInPercent;
			ImageView expandedIcon;
			ImageView mCalendar;
			RelativeLayout add_tocalendar;
		}
	}

	/**
	 * Stores the Home screen that guest panels register their drag listener with.
	 */
	public void setActivity(Home homeScreen) {
		mHome = homeScreen;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Without both events the swipe direction cannot be known, so the fling is not handled.
		if (e1 == null || e2 == null) {
			return false;
		}

		// The swipe direction is turned into a left or right directional key event, passed to
		// onKeyDown, so that keyboard handling moves the selection.
		if (e1.getRawX() - e2.getRawX() < 0) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);

		} else

		{
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
		}

		if (velocityX > MIN_NEGATIVE_VELOCITY_X) {
			velocityX = 0;
		}
		if (velocityX < MIN_POSITIVE_VELOCITY_X) {
			velocityX = 0;
		}

		// A vertical velocity of 0 is passed, so only horizontal movement reaches the base fling
		// handling.
		super.onFling(e1, e2, velocityX, 0);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting a finger restarts automatic scrolling with the view width and a 5000 ms
			// duration.
			startAutoScroll(getWidth(), AUTO_SCROLL_DURATION);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Replaces the view cache with an empty array, so panels are inflated again on the next
	 * getView. The shared ad view is also detached from its parent so it can be attached again
	 * later.
	 */
	public void clearCache() {
		viewArray = new View[MAX_COUNT];
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}
}
