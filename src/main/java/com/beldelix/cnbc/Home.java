/*
 * Drives the home screen: a clock, a weather block, a settings control, a circular gallery of
 * news, market, guest and ad panels, a banner ad, a help overlay and a draggable guest list.
 * onCreate wires the views, listeners and panel ad, and after the first layout registers the
 * activity as CustomSingleton's callback; gallery positions index directly into that singleton's
 * newsAdapterList. One Handler runs market and weather refresh runnables that reschedule
 * themselves; onResume and getData start them and onPause removes them. Weather results from
 * DownloadWeatherData slide the settings control up in weatherViewUpdate, or are deferred through
 * isLocationChanged while the screen is paused. Connectivity broadcasts either drop the ad slot or
 * refetch everything.
 */
package com.beldelix.cnbc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdViewListener;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;
import com.beldelix.cnbc.adapter.MoreGuest;
import com.beldelix.cnbc.controller.PageMoveListener;
import com.beldelix.cnbc.models.DownloadInactiveAnchor;
import com.beldelix.cnbc.models.Guest;
import com.beldelix.cnbc.models.HomeData;
import com.beldelix.cnbc.models.NewsData;
import com.beldelix.cnbc.models.WeatherData;
import com.beldelix.cnbc.util.CustomDoubleClickSpec;
import com.beldelix.cnbc.util.CustomInterface;
import com.beldelix.cnbc.util.CustomSingleton;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.GuestListVisibilityToggleListener;
import com.beldelix.cnbc.util.LogOmniture;
import com.beldelix.cnbc.util.MyLocation;
import com.beldelix.cnbc.util.NetworkConnectionUtils;
import com.beldelix.cnbc.util.ServerResource;
import com.beldelix.cnbc.util.Util;
import com.beldelix.cnbc.views.CircleGallery;
import com.beldelix.cnbc.views.CustomTextView;
import com.beldelix.cnbc.views.PageIndicator;
import com.beldelix.cnbc.views.TringLinearLayout;
import com.beldelix.cnbc.views.tringgallery.TringAdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The activity implements three listener interfaces: onPageMoved lights the page indicators,
 * updateviews and updateGuestView refresh the gallery and guest list, and onVisibilityChange hears
 * when the guest list container is shown or hidden.
 */
@SuppressLint("HandlerLeak")
public class Home extends BaseActivity implements PageMoveListener,
		CustomInterface, GuestListVisibilityToggleListener {

	/**
	 * Keyname handed to CustomDoubleClickSpec in onCreate; the size it names matches the
	 * setCustomSize(300, 250) call there, so the two must change together.
	 */
	private static final String PANEL_AD_KEYNAME = "mo.cnbc.app/alarmclock_panel_android_300x250;site=cnbc;sect=panel;app=alarmclock;mdeck=1;type=android;!c=panel;!c=android;!c=cnbc;!c=alarmclock;size=300x250;pos=1";
	/**
	 * The six indicators map to page indices 0 to 5 in onPageMoved; sixth is hidden by
	 * updateGuestView whenever there are no guests.
	 */
	private PageIndicator first;
	private PageIndicator second;
	private PageIndicator third;
	private PageIndicator fourth;
	private PageIndicator fifth;
	private PageIndicator sixth;
	ListView guestListView;
	CircleGallery circleGallery;
	RelativeLayout secondLayerParent;
	TringLinearLayout guestListViewParent;
	TextView currentTemperature;
	TextView highTemperature;
	TextView lowTemperature;
	TextView amPmText;
	/**
	 * Held so that loadAd can see whether a banner download is still RUNNING and avoid starting a
	 * second one.
	 */
	AsyncTask<Void, Void, String> adLoad;
	/**
	 * Both stay null until the overlay is first shown or hidden; showOverlay and hideOverlay only
	 * start a new fade when neither one is running.
	 */
	Animation appearOverlay, disapperOverlay;
	private ScrollView helpOverlay;
	private View overlayArrow, overlaySwipe;
	private ImageView helpMenu;
	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy, so the two
	 * calls must stay paired.
	 */
	private ConnectivityReceiver connectivityReceiver;
	private GoogleAdView panelAd;
	public TringDragTouchListener tringDragTouchListener;
	CustomDoubleClickSpec customDoubleClickSpec;
	private CircleGallery.CustomAdapter customAdapter;
	/**
	 * Appended after every temperature value that DownloadWeatherData writes into the text views.
	 */
	private static final char DEGREE = 0x00BA;
	GUEST_EXPAND animationState = GUEST_EXPAND.NONE;
	/**
	 * Set once the banner HTML has loaded; onItemSelected shows the sponsor layout again only
	 * after this is true.
	 */
	boolean isBannerAdLoaded = false;
	/**
	 * Set by onAdFetchFailure and read in onFinishFetchAd; it stays true until refreshMarketData
	 * clears it and retries the panel ad.
	 */
	boolean isAdFailed = false;
	public static int guestFeed = -1;
	ArrayList<Guest> guestList;
	boolean isFirstSetMarketDataView = true;
	boolean isAdDownloadedFirstTime = true;
	/**
	 * Set when weather arrives while the activity is paused; onResume then runs weatherViewUpdate
	 * after the next layout pass and clears it.
	 */
	boolean isLocationChanged = false;
	/**
	 * True from onResume until onPause; DownloadWeatherData checks it to decide whether to animate
	 * the weather block now or later.
	 */
	boolean isVisible = true;
	ImageView weatherRepresentation;


	/**
	 * Builds the whole screen in a fixed order: the views and clock, the click listeners, the
	 * gallery adapter, the help overlay, the panel ad and its listeners, the initial gallery
	 * selection, the receivers and the location request. customAdapter must exist before any
	 * gallery callback runs, because every listener indexes through it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		connectivityReceiver = new ConnectivityReceiver();
		first = (PageIndicator) findViewById(R.id.first);
		second = (PageIndicator) findViewById(R.id.second);
		third = (PageIndicator) findViewById(R.id.three);
		fourth = (PageIndicator) findViewById(R.id.four);
		fifth = (PageIndicator) findViewById(R.id.five);
		sixth = (PageIndicator) findViewById(R.id.six);
		guestListView = (ListView) findViewById(R.id.more_guest);
		circleGallery = (CircleGallery) findViewById(R.id.gallery);
		secondLayerParent = (RelativeLayout) findViewById(R.id.home_setting_control);
		guestListViewParent = (TringLinearLayout) findViewById(R.id.more_guest_root);
		guestListViewParent.setVisibleChangeListener(Home.this);
		this.currentTemperature = (TextView) findViewById(R.id.current_temperature);
		this.highTemperature = (TextView) findViewById(R.id.high_temperature);
		this.lowTemperature = (TextView) findViewById(R.id.low_temperature);
		this.weatherRepresentation=(ImageView) findViewById(R.id.weather_icon);
		RelativeLayout mWeather_layout=(RelativeLayout) findViewById(R.id.home_weather_control);
		// Opens the in-app browser on a weather page; the location-specific URL is used only when
		// a zip code has been saved, and the default page when it is null or empty.
		mWeather_layout.setOnClickListener(new OnClickListener() {
			
			@Override
            public void onClick(View v) {
				Intent loadWebPage = new Intent(getApplicationContext(), AppBrowser.class);
				String zip = Util.fetchStringData(getApplicationContext(), WeatherData.ZIP);
				if(zip != null && zip.length() != 0)
					loadWebPage.putExtra(AppBrowser.URL_BUNDLE_TO_LOAD, getString(R.string.weather_channel_location, zip));
				else
					loadWebPage.putExtra(AppBrowser.URL_BUNDLE_TO_LOAD, getString(R.string.weather_channel_default));	
				startActivity(loadWebPage);
				new LogOmniture().sendOmnitureEvent(
						getApplicationContext(),
						LogOmniture.EventType.event7_weather_clicked, null);
            }
		});
		// Gives the gallery a reference to this activity.
		circleGallery.setActivity(Home.this);
		mHourText = (CustomTextView) findViewById(R.id.current_time);
		mHourText.setTypeface(null);
		// The clock is filled once with the current hour, minute, AM/PM marker and detail time;
		// onResume refreshes only the AM/PM text.
		mHourText.setText(getCurrentTimeHour());
		mMinuteText = (CustomTextView) findViewById(R.id.current_time_2);
		mMinuteText.setText(getCurrentTimeMinute());
		mLinearTimeStamp = (LinearLayout) findViewById(R.id.time_stamp_separator);
		amPmText = ((CustomTextView) findViewById(R.id.am_pm));
		this.amPmText.setText(getAMorPM());
		currentTime = ((CustomTextView) findViewById(R.id.detail_time));
		currentTime.setText(detailTime());

		// A single listener is shared by the settings icon, the alarm icon and the settings
		// control; REORDER_TO_FRONT brings back an existing RootSetting rather than stacking a new
		// one.
		OnClickListener routeToSetting = new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						RootSetting.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		};
		// Makes the hardware volume keys adjust the alarm stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_ALARM);
		((ImageView) findViewById(R.id.setting))
				.setOnClickListener(routeToSetting);
		((ImageView) findViewById(R.id.alarm_setting))
				.setOnClickListener(routeToSetting);
		findViewById(R.id.home_setting_control).setOnClickListener(
				routeToSetting);
		// The kind of panel that was tapped is worked out from which child view it contains: a
		// news headline, a market percent change, or neither, which is treated as the guest panel.
		circleGallery
				.setOnItemClickListener(new TringAdapterView.OnItemClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onItemClick(TringAdapterView<?> parent, View view,
							int position, long id) {
						Intent loadWebPage = new Intent(getApplicationContext(), AppBrowser.class);
						if (view.findViewById(R.id.news_headline) != null) {
							if (customAdapter.getItem(position) != null
									&& customAdapter.getItem(position).newsData != null) {
								// Only the entry at index 1 of the panel's newsData list is
								// opened, and its category decides both the analytics event and
								// the target screen.
								NewsData newsData = customAdapter.getItem(position).newsData
										.get(1);
								if (newsData != null && newsData.link != null) {
									loadWebPage.putExtra(AppBrowser.URL_BUNDLE_TO_LOAD, newsData.link);

									if (newsData.newsCategory == NewsData.NEWS_CATEGORY.MARKET_NEWS) {
										new LogOmniture()
												.sendOmnitureEvent(
														getApplicationContext(),
														LogOmniture.EventType.event10_market_news_clicked,
														newsData);
									} else if (newsData.newsCategory == NewsData.NEWS_CATEGORY.US_HEADLINE) {
										new LogOmniture()
												.sendOmnitureEvent(
														getApplicationContext(),
														LogOmniture.EventType.event8_cnbc_news_clicked,
														newsData);
									} else if (newsData.newsCategory == NewsData.NEWS_CATEGORY.VIDEO_NEWS) {
										new LogOmniture()
												.sendOmnitureEvent(
														getApplicationContext(),
														LogOmniture.EventType.event9_video_clicked,
														newsData);
										// Video items swap the browser intent for the video
										// activity and pass videoUrl under the "media" extra
										// instead of a page URL.
										loadWebPage = new Intent(getApplicationContext(), CNBCVideo.class);
										loadWebPage.putExtra("media", newsData.videoUrl);										
									} else if (newsData.newsCategory == NewsData.NEWS_CATEGORY.NBC_NEWS) {
										new LogOmniture()
												.sendOmnitureEvent(
														getApplicationContext(),
														LogOmniture.EventType.event12_news_headline_clicked,
														newsData);
										// This category also passes a flag extra to the browser.
										loadWebPage.putExtra(AppBrowser.BUNDLE_IS_NBC, true);
									}
									startActivity(loadWebPage);
								}
							}
						} else if (view.findViewById(R.id.change_in_percent) != null) {
							// The market panel always opens the fixed market data link from
							// resources, whatever item it shows.
							if (customAdapter.getItem(position) != null
									&& customAdapter.getItem(position).marketData != null) {
								loadWebPage.putExtra(AppBrowser.URL_BUNDLE_TO_LOAD, getString(R.string.market_data_panel_link));
								startActivity(loadWebPage);
								new LogOmniture()
										.sendOmnitureEvent(
												getApplicationContext(),
												LogOmniture.EventType.event11_market_panel_clicked,
												customAdapter.getItem(position).marketData);
							}
						} else {
							// The guest panel opens the guest list only when it holds more than
							// one guest; auto-scroll is stopped first so the gallery stays on this
							// panel while the list expands.
							if (CustomSingleton.getInstance(
									getApplicationContext()).newsAdapterList
									.get(
											customAdapter
													.getActualPosition(position)).guestData != null
									&& CustomSingleton
											.getInstance(
													getApplicationContext()).newsAdapterList
											.get(
													customAdapter
															.getActualPosition(position)).guestData.count > 1) {
								circleGallery.stopAutoScroll();
								guestListViewParent.autoAnimate();
							}
						}
					}
				});
		// The adapter wraps the singleton's newsAdapterList, which other listeners read directly
		// using getActualPosition, so both views of the data stay the same list.
		customAdapter = circleGallery.new CustomAdapter(CustomSingleton
				.getInstance(getApplicationContext()).newsAdapterList);
		
		circleGallery.setAdapter(customAdapter);
		guestList = new ArrayList<Guest>();
		tringDragTouchListener = new TringDragTouchListener();
		helpOverlay = (ScrollView) findViewById(R.id.dummy_overlya);
		overlayArrow = findViewById(R.id.overlay_arrow);
		overlaySwipe = findViewById(R.id.overlay_swipe);
		helpMenu = (ImageView) findViewById(R.id.help_icon_scroll);
		helpMenu.bringToFront();
		helpOverlay.setVerticalFadingEdgeEnabled(false);
		// Any touch on the overlay is consumed, and a finger going down dismisses it, so nothing
		// underneath gets the touch while the help screen is up.
		helpOverlay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideOverlay();
				}
				return true;
			}
		});
		// setLayerType exists only from API 11, so the software layer is requested only on those
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			findViewById(R.id.severe_weather_alert_notification).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The help icon toggles the overlay; an open guest list is collapsed first so the overlay
		// does not cover it.
		findViewById(R.id.help_icon_scroll).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (guestListViewParent.getVisibility() == View.VISIBLE)
								guestListViewParent.autoAnimate();
							if (helpOverlay.getVisibility() == View.VISIBLE) {
								hideOverlay();
							} else {
								showOverlay();
							}
						}
						return true;
					}
				});
		// The weather block starts hidden, with the settings control centred, until weather data
		// arrives and weatherViewUpdate reveals it.
		centreAlignAlarmSetting();

		panelAd = new GoogleAdView(Home.this);
		customDoubleClickSpec = new CustomDoubleClickSpec(
				PANEL_AD_KEYNAME);
		customDoubleClickSpec.setSizeProfile(DoubleClickSpec.SizeProfile.XL);
		customDoubleClickSpec.setCustomSize(300, 250);
		// The spec's parameters are generated once here; later calls to showAds reuse the same
		// spec.
		customDoubleClickSpec.generateParameters(getApplicationContext());
		AdViewListener adViewListener = new AdViewListener() {

			@Override
			public void onStartFetchAd() {
			}

			@Override
			public void onFinishFetchAd() {
				// After a failed fetch the banner is loaded instead, and the AD slot is removed
				// from the shared list so the gallery stops showing an empty ad panel.
				if (isAdFailed) {
					loadAd();
					CustomSingleton
							.getInstance(getApplicationContext())
							.addorRemoveToArray(CustomSingleton.AD, null,
									true);
					updateviews();
				} else {
					// After a successful fetch the ad view is wrapped as an AD_PANEL HomeData item
					// and put into the AD slot of the shared list, then the gallery is refreshed.
					HomeData homeData = new HomeData();
					homeData.category = HomeData.CATEGORY.AD_PANEL;
					homeData.panelAd = panelAd;
					CustomSingleton.getInstance(getApplicationContext())
							.addorRemoveToArray(CustomSingleton.AD,
									homeData, false);
					updateviews();
				}
				isAdDownloadedFirstTime = false;
			}

			@Override
			public void onAdFetchFailure() {
				isAdFailed = true;
			}

			@Override
			public void onClickAd() {
			}
		};
		panelAd.setAdViewListener(adViewListener);

		circleGallery
				.setOnItemSelectedListener(new TringAdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(TringAdapterView<?> parent,
							View view, int position, long id) {
						// view type 3 is the panel ad
						if (customAdapter.getItemViewType(customAdapter
								.getActualPosition(position)) == CircleGallery.CustomAdapter.AD_PANEL) {
							// Online, the ad fades out over 500 ms and, once the fade ends, is
							// detached from its parent and asked for new ads. Offline, the AD slot
							// is dropped instead.
							if (NetworkConnectionUtils
									.isNetworkAvailable(getApplicationContext())) {
								AlphaAnimation disappearAd = new AlphaAnimation(
										1.f, 0.f);
								disappearAd.setDuration(500);
								disappearAd.setAnimationListener(new AnimationListener() {
									public void onAnimationStart(
											Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {
										// The view is taken out of its current parent before the
										// next request; getData is where it is added under
										// sub_root.
										if (panelAd.getParent() != null) {
											((ViewGroup) panelAd.getParent())
													.removeView(panelAd);
										}
										panelAd
												.showAds(customDoubleClickSpec);
									}
								});
								panelAd.startAnimation(disappearAd);
							} else {
								CustomSingleton
										.getInstance(getApplicationContext())
										.addorRemoveToArray(
												CustomSingleton.AD, null,
												true);
								updateviews();
							}
							// While the ad panel is selected, the banner is hidden so two ads do
							// not show together, and the page indicators are removed.
							findViewById(R.id.sponspor_layout).setVisibility(
									View.INVISIBLE);
							findViewById(R.id.page_indication_layout)
									.setVisibility(View.GONE);
							new LogOmniture().sendOmnitureEvent(
									getApplicationContext(),
									LogOmniture.EventType.event5_view_ad, null);
						} else {

							// For any other panel, the indicator index is the adapter position,
							// less one when an ad panel sits in the AD slot before it.
							if (CustomSingleton
									.getInstance(getApplicationContext()).newsAdapterList
									.get(customAdapter.getActualPosition(position)) != null
									&& CustomSingleton
											.getInstance(
													getApplicationContext()).newsAdapterList
											.get(
													customAdapter
															.getActualPosition(position)).category != HomeData.CATEGORY.AD_PANEL) {
								// For example, if AD were 2 and holds an ad panel, actual position
								// 4 lights indicator 3, while position 1 lights indicator 1.
								if (CustomSingleton.getInstance(
										getApplicationContext()).newsAdapterList
										.get(CustomSingleton.AD) != null
										&& CustomSingleton
												.getInstance(
														getApplicationContext()).newsAdapterList
												.get(CustomSingleton.AD).category == HomeData.CATEGORY.AD_PANEL
										&& customAdapter
												.getActualPosition(position) > CustomSingleton.AD) {
									onPageMoved(
											customAdapter
													.getActualPosition(position) - 1);
								} else {
									onPageMoved(customAdapter
											.getActualPosition(position));
								}
							} else {
								onPageMoved(customAdapter.getActualPosition(position));
							}

							// The banner comes back only if it has loaded before and the device is
							// online; setting focusable to false keeps the WebView from taking
							// focus.
							if (customAdapter.getItemViewType(customAdapter.getActualPosition(position)) != CircleGallery.CustomAdapter.AD_PANEL && isBannerAdLoaded) {
								if (NetworkConnectionUtils.isNetworkAvailable(getApplicationContext())) {
									findViewById(R.id.sponspor_layout)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.ad_view).setFocusable(false);
								}
							}
							findViewById(R.id.page_indication_layout)
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(TringAdapterView<?> parent) {
					}
				});

		// Starts the gallery at the largest multiple of TOTAL_COUNT not above 1073741823; for
		// example, a TOTAL_COUNT of 6 gives 1073741823 - 3 = 1073741820.
		circleGallery.setSelection(1073741823 - (1073741823 % CircleGallery.TOTAL_COUNT));

		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// The listener removes itself on its first call, so it runs exactly once, after the first
		// layout, when getTop values are valid for showOverlay. Until then the activity is not
		// registered as the singleton's callback.
		ViewTreeObserver vto = findViewById(R.id.root_layout).getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				findViewById(R.id.root_layout).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				CustomSingleton.getInstance(getApplicationContext())
						.setCallback(Home.this);
				String isDialogShown = Util.fetchStringData(getApplicationContext(), "dialog");
				// The stored "dialog" value is written only by hideOverlay, so the help overlay
				// appears automatically until the user has dismissed it once.
				if (TextUtils.isEmpty(isDialogShown))
					showOverlay();
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			panelAd.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// A location fetch starts when the saved "uselocation" preference is true or the launching
		// intent carries to_update; onActivityResult repeats the same test.
		if (Util.fetchBooleanData(getApplicationContext(), "uselocation") ||
				getIntent().getBooleanExtra("to_update", false)) {
			CustomSingleton.getInstance(getApplicationContext()).fetchLocation(this);
		}
		// Listens for local "location" broadcasts; mWeatherUpdateReceiver acts on them only when
		// the homepage extra is true.
		LocalBroadcastManager.getInstance(this).registerReceiver(mWeatherUpdateReceiver, new IntentFilter("location"));
	}

	/**
	 * Fetches the banner ad HTML in the background and shows it in the ad_view WebView. Offline,
	 * or when the result is null or empty, the sponsor layout is made invisible instead.
	 */
	@SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadAd() {
		if (NetworkConnectionUtils.isNetworkAvailable(getApplicationContext())) {
			// A new task is built only when there is none yet or the previous one is no longer
			// RUNNING, so repeated calls while a download is in flight do nothing.
			if (adLoad == null
					|| adLoad.getStatus() != AsyncTask.Status.RUNNING) {
				adLoad = new AsyncTask<Void, Void, String>() {
					@Override
                    protected String doInBackground(Void... arg0) {
						String op = "";
						try {
							// The random value ranges from 10000000 to 99999999, always eight
							// digits, and fills the placeholder in the ad_url resource.
							String adURL = getString(R.string.ad_url,
									(int) ((90000000 * Math.random()) + 10000000));
							URL mAdURL = new URL(adURL);
							InputStream is = mAdURL.openStream();
							// The downloaded text is wrapped in a style block that removes page
							// padding and margins, followed by an opening script tag that is
							// closed once trimming is done.
							op = op
									.concat("<style>body,html{padding:0px;margin:0px;}</style><script>");
							op = op.concat(ServerResource
									.convertStreamToString(is));
							if (op.length() > 0) {
								// Cuts everything from just after the first "</a>" up to and
								// including the last "\">", so the removed span starts 4
								// characters after that index and ends 2 characters after the
								// other one.
								String substring = op.substring(op
										.indexOf("</a>") + 4,
										op.lastIndexOf("\">") + 2);
								op = op.replace(substring, "");
								op = op.concat("</script>");
							}
						} catch (Exception e) {
							// Any failure, including a bad URL, a network error or a substring
							// call with indices out of range, yields null, which onPostExecute
							// treats the same as an empty result.
							e.printStackTrace();
							op = null;
						}
						return op;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							final WebView adLayout = (WebView) findViewById(R.id.ad_view);
	                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                            adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	                        }
							adLayout.setBackgroundColor(Color.TRANSPARENT);
							// JavaScript is turned on because the loaded HTML consists mainly of
							// the script built in doInBackground.
							adLayout.getSettings().setJavaScriptEnabled(true);
							adLayout.getSettings().setSupportZoom(false);
							adLayout.getSettings().setBuiltInZoomControls(false);
							adLayout.getSettings().setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							adLayout.loadData(result, "text/html", "utf-8");
							// MOVE events are consumed so the ad cannot be scrolled inside its
							// frame; taps still pass through to the WebView.
							adLayout.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View paramView,
										MotionEvent paramMotionEvent) {
									if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
										return true;
									}
									return false;
								}
							});
							isBannerAdLoaded = true;
							adLayout.setInitialScale(125);
							// The fade-in and the link handling are attached only when the ad
							// panel is not the selected page, matching onItemSelected, which hides
							// the banner over the ad panel.
							if (customAdapter.getItemViewType(customAdapter
									.getActualPosition(circleGallery
											.getSelectedItemPosition())) != CircleGallery.CustomAdapter.AD_PANEL) {

								final AlphaAnimation appearAd = new AlphaAnimation(
										0.f, 1.f);
								appearAd.setDuration(500);
								appearAd.setAnimationListener(new AnimationListener() {
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										findViewById(R.id.sponspor_layout)
												.setVisibility(View.VISIBLE);
										adLayout.setFocusable(false);
									}
								});
								// Links tapped in the ad open through an ACTION_VIEW intent
								// outside the WebView, and returning true stops the WebView from
								// loading them itself.
								adLayout.setWebViewClient(new WebViewClient() {
									@Override
									public boolean shouldOverrideUrlLoading(
											WebView view, String url) {
										Intent i = new Intent(
												Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
										return true;
									}

									// The sponsor layout fades in only after the page has finished
									// loading, and appearAd's end callback then makes it VISIBLE.
									public void onPageFinished(WebView view,
											String url) {
										super.onPageFinished(view, url);
										findViewById(R.id.sponspor_layout)
												.startAnimation(appearAd);
									}
								}

								);
							}

						} else {
							findViewById(R.id.sponspor_layout).setVisibility(
									View.INVISIBLE);
						}
					}
				};
				adLoad.execute();
			}
		} else {
			findViewById(R.id.sponspor_layout).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Lights the indicator for pageNo in white and sets the other five to page_control_color; any
	 * pageNo outside 0 to 5 leaves all six as they were.
	 */
	@Override
    public void onPageMoved(int pageNo) {
		switch (pageNo) {
		case 0:
			first.setIndicator(R.color.white);
			second.setIndicator(R.color.page_control_color);
			third.setIndicator(R.color.page_control_color);
			fourth.setIndicator(R.color.page_control_color);
			fifth.setIndicator(R.color.page_control_color);
			sixth.setIndicator(R.color.page_control_color);
			break;
		case 1:
			first.setIndicator(R.color.page_control_color);
			second.setIndicator(R.color.white);
			third.setIndicator(R.color.page_control_color);
			fourth.setIndicator(R.color.page_control_color);
			fifth.setIndicator(R.color.page_control_color);
			sixth.setIndicator(R.color.page_control_color);
			break;
		case 2:
			first.setIndicator(R.color.page_control_color);
			second.setIndicator(R.color.page_control_color);
			third.setIndicator(R.color.white);
			fourth.setIndicator(R.color.page_control_color);
			fifth.setIndicator(R.color.page_control_color);
			sixth.setIndicator(R.color.page_control_color);
			break;
		case 3:
			first.setIndicator(R.color.page_control_color);
			second.setIndicator(R.color.page_control_color);
			third.setIndicator(R.color.page_control_color);
			fourth.setIndicator(R.color.white);
			fifth.setIndicator(R.color.page_control_color);
			sixth.setIndicator(R.color.page_control_color);
			break;
		case 4:
			first.setIndicator(R.color.page_control_color);
			second.setIndicator(R.color.page_control_color);
			third.setIndicator(R.color.page_control_color);
			fourth.setIndicator(R.color.page_control_color);
			fifth.setIndicator(R.color.white);
			sixth.setIndicator(R.color.page_control_color);
			break;
		case 5:
			first.setIndicator(R.color.page_control_color);
			second.setIndicator(R.color.page_control_color);
			third.setIndicator(R.color.page_control_color);
			fourth.setIndicator(R.color.page_control_color);
			fifth.setIndicator(R.color.page_control_color);
			sixth.setIndicator(R.color.white);
			break;
		default:
			break;
		}
	}



	/*
	 * Aligns text at center when there is no weather information about the
	 * current location
	 */
	private void centreAlignAlarmSetting() {
		// Hides the weather block, then turns on vertical centring for the settings control and
		// clears its ALIGN_PARENT_TOP rule, because addRule with 0 removes a rule.
		findViewById(R.id.home_weather_control).setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) findViewById(
				R.id.home_setting_control).getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		findViewById(R.id.home_setting_control).setLayoutParams(layoutParams);

	}

	/**
	 * Reacts only to a "location" intent whose homepage extra is true: it first re-centres the
	 * settings control, then posts an immediate weather refresh.
	 */
	private BroadcastReceiver mWeatherUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == "location" && intent.getBooleanExtra("homepage", false)) {
				centreAlignAlarmSetting();
				mHandler.post(refreshWeatherData);
			}
		}
	};

	/**
	 * Created on the main thread, so every runnable posted here, including the UI changes in
	 * refreshWeatherData and toUpdate, runs on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Downloads market data every 15 seconds; onResume schedules the first run and onPause removes
	 * it. Each run also retries the panel ad once if the last fetch failed.
	 */
	private Runnable refreshMarketData = new Runnable() {
		@Override
        public void run() {
			CustomSingleton.getInstance(getApplicationContext())
					.downloadMarketData(getString(R.string.market_data));
			// Rescheduling happens before the ad retry, so the 15 second cycle continues even if
			// the retry throws.
			mHandler.postAtTime(this, SystemClock.uptimeMillis()
					+ 15000L);
			if (isAdFailed) {
				isAdFailed = false;
				if (NetworkConnectionUtils
						.isNetworkAvailable(getApplicationContext())) {
					Log
							.d("XYZ",
									"panel ad failed trying to show at next guest panel visible");
					panelAd.showAds(customDoubleClickSpec);
				}
			}
		}
	};
	/**
	 * Set by updateviews while updates are blocked; toUpdate applies the pending refresh when they
	 * are allowed again.
	 */
	private boolean needToUpdate = false;
	int homeSettingTop = 0;

	/**
	 * Refreshes weather for the saved zip code and reschedules itself every 1800000 ms, which is
	 * 30 minutes. Without a zip code, only the settings control is re-centred.
	 */
	private Runnable refreshWeatherData = new Runnable() {
		@Override
        public void run() {
			String zipCode = Util.fetchStringData(getApplicationContext(), WeatherData.ZIP);
			if(!TextUtils.isEmpty(zipCode)) {
				// The order of these URLs matters: DownloadWeatherData reads current weather from
				// index 0, min/max from index 1 and the severe alert from index 2.
				String[] weatherulrs = {
					getString(R.string.current_weather, zipCode, getString(R.string.weather_api_key)),
					getString(R.string.weather_min_max, getString(R.string.weather_root_url), zipCode, getString(R.string.weather_api_key)),
					getString(R.string.weather_severe_alert, getString(R.string.weather_root_url), zipCode, getString(R.string.weather_api_key)),
				};
				new DownloadWeatherData().execute(weatherulrs);
			} else {
				centreAlignAlarmSetting();
			}
			mHandler.postAtTime(this, SystemClock.uptimeMillis()
					+ 1800000L);
		}
	};

	/**
	 * Attaches a drag listener to the expand text of a gallery item and to the guest header, at
	 * most once each. The tag marks a view as done, and the header's tag text is what
	 * isCurrentViewGuestLayoutHeader later looks for.
	 */
	public void setTringDragListener(View tempView) {
		View expandView = tempView.findViewById(R.id.expand_text);
		if (expandView != null && expandView.getTag() == null) {
			expandView.setOnTouchListener(new TringDragTouchListener());
			expandView.setTag("expandView: TouchListener set...");

			View guestLayoutHeader = findViewById(R.id.guestLayoutHeader);
			if (guestLayoutHeader != null && guestLayoutHeader.getTag() == null) {
				guestLayoutHeader.setOnTouchListener(new TringDragTouchListener());
				guestLayoutHeader.setTag("guestLayoutHeader: TouchListener set...");
			}
		}
	}

	@Override
	protected void onResume() {
		// When the stored "hi" value is "true", everything is reloaded and the gallery restarts
		// from its initial selection; the value is then set to "false" so this happens only once.
		String isFromTriggerScreen = Util.fetchStringData(
				getApplicationContext(), "hi");
		// Sends the local "unLock_receiver" broadcast on every resume, before any other work.
		Intent intent = new Intent("unLock_receiver");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
		if (!TextUtils.isEmpty(isFromTriggerScreen)
				&& isFromTriggerScreen.equals("true")) {
			getData();
			if (guestListViewParent.getVisibility() != View.VISIBLE) {

				circleGallery.setSelection(1073741823 - (1073741823 % CircleGallery.TOTAL_COUNT));
				circleGallery.startAutoScroll(circleGallery.getWidth(), CircleGallery.AUTO_SCROLL_DURATION);
			}

			Util.saveData("hi", "false", getApplicationContext());
		}
		// Auto-scroll resumes only after the help overlay has been dismissed once and while the
		// guest list is hidden.
		if (!TextUtils.isEmpty(Util.fetchStringData(getApplicationContext(), "dialog"))
				&& guestListViewParent.getVisibility() != View.VISIBLE) {
			circleGallery.startAutoScroll(
					circleGallery.getWidth(), CircleGallery.AUTO_SCROLL_DURATION);
		}
		// Market data first refreshes 15 seconds after resume; from then on refreshMarketData
		// keeps itself going.
		mHandler.postDelayed(refreshMarketData, 15000L);
		// setting the handler
		mHandler.postDelayed(new Runnable() {
			@Override
            public void run() {
				// Runs one minute after resume and requests guests and all four news feeds;
				// top_video has its spaces replaced with %20 before it is used as a URL.
				CustomSingleton.getInstance(getApplicationContext())
						.downloadGuest(getString(R.string.guest_api));
				CustomSingleton.getInstance(getApplicationContext())
						.downloadNews(getString(R.string.top_news),
								CustomSingleton.CNBC_TOP_NEWS_PANEL);
				CustomSingleton
						.getInstance(getApplicationContext())
						.downloadNews(
								getString(R.string.top_video).replace(" ",
										"%20"),
								CustomSingleton.CNBC_TOP_VIDEO_PANEL);
				CustomSingleton.getInstance(getApplicationContext())
						.downloadNews(getString(R.string.top_market),
								CustomSingleton.CNBC_MARKET_UPDATE_PANEL);
				CustomSingleton.getInstance(getApplicationContext())
						.downloadNews(getString(R.string.nbc_news),
								CustomSingleton.NBC_NEWS_TOP_STORY_PANEL);
				// Inactive anchors are downloaded when no timestamp is stored or the stored millis
				// are more than a day old; for example, a value of now minus DAY_IN_MILLIS minus 1
				// triggers a download.
				String lastupdatedat = Util.fetchStringData(
						getApplicationContext(),
						getString(R.string.last_updated_at));
				// to avoid null pointer exception
				if (TextUtils.isEmpty(lastupdatedat)
						|| (System.currentTimeMillis() - Long
								.valueOf(lastupdatedat)) > DateUtils.DAY_IN_MILLIS) {
					new DownloadInactiveAnchor(getApplicationContext())
							.execute(getString(R.string.inactive_anchors));
				}
			}
		}, DateUtils.MINUTE_IN_MILLIS);

		// The alarm icon is fully opaque when an alarm is active and dimmed to 90 otherwise; the
		// inactive case also broadcasts ALARM_CHANGED with alarmSet false.
		boolean isActive = DatabaseResource.getInstance(getApplicationContext())
				.isAlarmActive();
		if (isActive) {
			((ImageView) findViewById(R.id.alarm_setting)).setAlpha(255);
		} else {
			((ImageView) findViewById(R.id.alarm_setting)).setAlpha(90);
			Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
			alarmChanged.putExtra("alarmSet", false);
			sendBroadcast(alarmChanged);
		}
		if (amPmText != null)
			this.amPmText.setText(getAMorPM());
		// The banner is requested only while the selected panel is not the ad panel.
		if (customAdapter.getItemViewType(customAdapter
				.getActualPosition(circleGallery.getSelectedItemPosition())) != CircleGallery.CustomAdapter.AD_PANEL)
			loadAd();
		new LogOmniture().sendOmnitureEvent(getApplicationContext(),
				LogOmniture.EventType.event2_home_screen, null);
		isVisible = true;
		// Applies weather that arrived while paused; the work waits for the next layout so the
		// positions it reads are current.
		if (isLocationChanged) {
			ViewTreeObserver vto = findViewById(R.id.root_layout).getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					findViewById(R.id.root_layout).getViewTreeObserver().removeGlobalOnLayoutListener(this);
					weatherViewUpdate();
				}
			});
		}
		super.onResume();
	}

	/**
	 * Requests market data, all four news feeds and guests, then either shows the panel ad or
	 * drops the AD slot, and finally posts a weather refresh.
	 */
	private void getData() {
		Log.d("ABC", "inside getData");
		CustomSingleton.getInstance(getApplicationContext()).downloadMarketData(
				getString(R.string.market_data));

		CustomSingleton.getInstance(getApplicationContext()).downloadNews(
				getString(R.string.top_news), CustomSingleton.CNBC_TOP_NEWS_PANEL);

		CustomSingleton.getInstance(getApplicationContext()).downloadNews(
				getString(R.string.top_video).replace(" ", "%20"),
				CustomSingleton.CNBC_TOP_VIDEO_PANEL);

		CustomSingleton.getInstance(getApplicationContext()).downloadNews(
				getString(R.string.top_market), CustomSingleton.CNBC_MARKET_UPDATE_PANEL);

		CustomSingleton.getInstance(getApplicationContext()).downloadNews(
				getString(R.string.nbc_news), CustomSingleton.NBC_NEWS_TOP_STORY_PANEL);

		CustomSingleton.getInstance(getApplicationContext()).downloadGuest(
				getString(R.string.guest_api));
		// Online, the panel ad is moved under sub_root at wrap_content size before a new ad
		// request; it must be detached first because a view can have only one parent.
		if (NetworkConnectionUtils.isNetworkAvailable(getApplicationContext())) {
			if (panelAd.getParent() != null) {
				((ViewGroup) panelAd.getParent()).removeView(panelAd);
			}
			((RelativeLayout) findViewById(R.id.sub_root)).addView(panelAd,
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			panelAd.showAds(customDoubleClickSpec);
		} else {
			CustomSingleton.getInstance(getApplicationContext())
					.addorRemoveToArray(CustomSingleton.AD, null, true);
			updateviews();
		}
		// Posting through the handler runs refreshWeatherData now, and that run then schedules its
		// own next run in 30 minutes.
		mHandler.post(refreshWeatherData);
	}

	/*
	 * updates UI efficiently when animations starts for appearance of weather
	 * panel
	 */
	public void weatherViewUpdate() {
		// Reveals the weather block with a one-second animation: the settings control slides up by
		// its own top, and the help overlay and arrow move with it when visible. It does nothing
		// if the block is already visible.
		isLocationChanged = false;
		if (findViewById(R.id.home_weather_control).getVisibility() != View.VISIBLE) {

			CustomAnimationListener customAnimationListener = new CustomAnimationListener(findViewById(R.id.home_setting_control).getTop());

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(
					R.id.home_weather_control).getLayoutParams();
			// The weather block is placed 10 px below the height of the settings control, into the
			// space the control leaves once it slides to the top.
			layoutParams.topMargin = findViewById(R.id.home_setting_control).getHeight() + 10;

			findViewById(R.id.home_weather_control)
					.setLayoutParams(layoutParams);

			homeSettingTop = findViewById(R.id.home_setting_control).getTop();
			// Moves the control up by its top offset, so it ends at the parent's top edge; for
			// example, a top of 200 gives a translation of -200. The listener gets the same
			// offset.
			TranslateAnimation moveHomeSetting = new TranslateAnimation(0, 0, 0, -findViewById(R.id.home_setting_control).getTop());

			moveHomeSetting.setAnimationListener(customAnimationListener);
			moveHomeSetting.setDuration(1000);
			moveHomeSetting.setFillEnabled(true);
			TranslateAnimation moveOverlay = new TranslateAnimation(0, 0, 0,
					-findViewById(R.id.home_setting_control).getTop());
			moveOverlay.setFillEnabled(true);
			moveOverlay.setDuration(1000);

			TranslateAnimation moveArrow = new TranslateAnimation(0, 0, 0,
					-findViewById(R.id.home_setting_control).getTop());
			moveArrow.setFillEnabled(true);
			moveArrow.setDuration(1000);

			AlphaAnimation showWeather = new AlphaAnimation(0.f, 1.f);
			showWeather.setDuration(1000);
			showWeather.setFillEnabled(true);
			findViewById(R.id.home_setting_control)
					.startAnimation(moveHomeSetting);

			// The overlay's transparent view and arrow are moved only when the overlay is showing,
			// so they stay lined up with the settings control.
			if (findViewById(R.id.dummy_overlya).getVisibility() == View.VISIBLE) {
				findViewById(R.id.transparent_view)
						.startAnimation(moveOverlay);
				findViewById(R.id.overlay_arrow).startAnimation(moveArrow);
			}

			findViewById(R.id.home_weather_control)
					.startAnimation(showWeather);
			// The block is made VISIBLE straight away so the fade-in can be seen;
			// CustomAnimationListener sets it again when the slide ends.
			findViewById(R.id.home_weather_control).setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onPause() {
		// Stops both refresh chains and auto-scroll while the screen is not visible; isVisible
		// makes weather results wait for onResume.
		isVisible = false;
		mHandler.removeCallbacks(refreshMarketData);
		mHandler.removeCallbacks(refreshWeatherData);
		circleGallery.stopAutoScroll();
		if (isFinishing()) {
			// The location receiver is unregistered here only when the activity is finishing, so it
			// keeps receiving while paused; onDestroy unregisters it in every other case.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mWeatherUpdateReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters both receivers and clears the singleton's callback so it no longer holds or
		// calls this activity.
		unregisterReceiver(connectivityReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWeatherUpdateReceiver);
		CustomSingleton.getInstance(getApplicationContext()).setCallback(null);
		super.onDestroy();
	}

	/**
	 * Acts only on mobile or Wi-Fi network changes. When the connection is lost, the banner is
	 * hidden and the ad slot removed; when it returns, all data is refetched and the banner
	 * reloaded.
	 */
	public class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			NetworkInfo aNetworkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (noConnectivity) {
				if ((aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
						|| (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
					findViewById(R.id.sponspor_layout).setVisibility(
							View.INVISIBLE);
					CustomSingleton
							.getInstance(getApplicationContext())
							.addorRemoveToArray(CustomSingleton.AD, null,
									true);
					updateviews();
				}
			} else {
				if ((aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
						|| (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
					getData();
					loadAd();
				}
			}
		}
	}

	/**
	 * Runs when the settings control's slide-up ends: it makes the weather block visible, lines
	 * the overlay up with the new layout, and pins the control to the top instead of centring it.
	 */
	public class CustomAnimationListener implements AnimationListener {
		int offsetToMove;

		public CustomAnimationListener(int offset) {
			offsetToMove = offset;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.home_weather_control).setVisibility(View.VISIBLE);
			// With the help overlay showing, it is scrolled and its arrow re-centred on the
			// settings control in the control's new position.
			if (findViewById(R.id.dummy_overlya).getVisibility() == View.VISIBLE) {
				((ScrollView) findViewById(R.id.dummy_overlya))
						.scrollTo(0, -findViewById(R.id.second_layer).getTop()
								+ getResources().getInteger(R.integer.overlay_to_scroll));
				
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) overlayArrow.getLayoutParams();
				rlp.topMargin = findViewById(R.id.second_layer).getTop() + findViewById(R.id.home_setting_control).getHeight()/2 - overlayArrow.getHeight()/2;
				overlayArrow.setLayoutParams(rlp);
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(
					R.id.home_setting_control).getLayoutParams();
			// Clears vertical centring and sets ALIGN_PARENT_TOP, so once the animation ends the
			// layout itself holds the control where the slide left it.
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					R.id.home_weather_control);
			findViewById(R.id.home_setting_control).setLayoutParams(
					layoutParams);
			
			// If the zip code was cleared while the animation ran, the centred layout without
			// weather is put back.
			String zipCode = Util.fetchStringData(getApplicationContext(), WeatherData.ZIP);
			if(TextUtils.isEmpty(zipCode)) 
				 centreAlignAlarmSetting();

		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	// Asynchronously downloads the Weather Data of the current zip code.
	public class DownloadWeatherData extends
			AsyncTask<String, Void, WeatherData> {

		/**
		 * Fetches current weather, then min/max, then the severe alert. The second and third are
		 * parsed only if the first produced data, and an exception keeps whatever was parsed
		 * before it. It returns null when the current-weather text is empty.
		 */
		@Override
		protected WeatherData doInBackground(String... url) {
			WeatherData weatherData = null;
			try {
				String temp_data = ServerResource.getDataString(url[0]);
				if (!TextUtils.isEmpty(temp_data)) {
					weatherData = new WeatherData();
					weatherData.parseCurrentWeather(temp_data);
				}
				String min_max_data = ServerResource.getDataString(url[1]);
				if (!TextUtils.isEmpty(min_max_data) && weatherData != null) {
					weatherData.parseMinMaxTemp(min_max_data);
				}
				String severe_alert_data = ServerResource.getDataString(url[2]);
				if (!TextUtils.isEmpty(severe_alert_data)
						&& weatherData != null) {
					weatherData.parseSevereAlert(severe_alert_data);
				}
			} catch (ClientProtocolException e) {
				// Each of these failures is logged and the partly filled or null result is still
				// returned.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return weatherData;
		}

		@Override
		protected void onPostExecute(WeatherData result) {
			// A null result means no current weather, so the block is hidden again and the
			// settings control re-centred.
			if (result != null) {
				if (!TextUtils.isEmpty(result.currenttemp)) {
					currentTemperature.setText(result.currenttemp + DEGREE);
				} else {
					currentTemperature.setText(getString(R.string.not_available));
				}
				// With both values present, the high/low row is shown; with just one, the
				// single-value row shows it labelled low or high; with neither, both rows keep
				// their previous state.
				if (!TextUtils.isEmpty(result.minTemp)
						&& !TextUtils.isEmpty(result.maxTemp)) {
					findViewById(R.id.info_not_available_weather)
							.setVisibility(View.INVISIBLE);
					findViewById(R.id.info_available_weather)
							.setVisibility(View.VISIBLE);
					lowTemperature.setText(result.minTemp + DEGREE);
					highTemperature.setText(result.maxTemp + DEGREE);
				} else if (!TextUtils.isEmpty(result.minTemp)) {
					findViewById(R.id.info_available_weather).setVisibility(
							View.INVISIBLE);
					findViewById(R.id.info_not_available_weather)
							.setVisibility(View.VISIBLE);
					((CustomTextView) findViewById(R.id.avail_temperature))
							.setText(getString(R.string.low) + " "
									+ result.minTemp + DEGREE);
				} else if (!TextUtils.isEmpty(result.maxTemp)) {
					findViewById(R.id.info_available_weather).setVisibility(
							View.INVISIBLE);
					findViewById(R.id.info_not_available_weather)
							.setVisibility(View.VISIBLE);
					((CustomTextView) findViewById(R.id.avail_temperature))
							.setText(getString(R.string.high) + " "
									+ result.maxTemp + DEGREE);
				}
                // Only indices 0 to 47 are looked up in weather_icons, and twentyfive is the
                // fallback both outside that range and for an index with no resource. The
                // TypedArray is recycled after the lookup.
                if (result.iconnumber >= 0 && result.iconnumber <= 47) {
                    TypedArray imgs = getResources().obtainTypedArray(
                    		R.array.weather_icons);
                    weatherRepresentation.setImageResource(imgs.getResourceId(result.iconnumber, R.drawable.twentyfive));
                    imgs.recycle();
                } else { 
                	weatherRepresentation.setImageResource(R.drawable.twentyfive);
                }
				// While paused, the animation is deferred through isLocationChanged, since it
				// reads view positions that may be stale.
				if (isVisible)
					weatherViewUpdate();
				else {
					isLocationChanged = true;
				}
				
				// Any value of zero or more shows the severe weather alert, and a negative one
				// hides it.
				if (result.isWarningEnabled >= 0 
						) {
					findViewById(R.id.severe_weather_alert_notification)
						.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.severe_weather_alert_notification)
						.setVisibility(View.INVISIBLE);
				}
			} else {
				centreAlignAlarmSetting();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Refreshes the gallery at once when updates are allowed; otherwise it only records that a
	 * refresh is pending.
	 */
	@Override
	public void updateviews() {
		if (canUpdate) {
			customAdapter.notifyDataSetChanged();
		} else {
			needToUpdate = true;
		}
	}

	private boolean canUpdate = true;

	/**
	 * Allows or blocks gallery refreshes. When they are allowed again and one is pending, the
	 * refresh runs 2000 ms later on the handler, which then clears the flag.
	 */
	public void toUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
		if (canUpdate && needToUpdate) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					customAdapter.notifyDataSetChanged();
					needToUpdate = false;
				}
			}, 2000);
		}
	}

	enum GUEST_EXPAND {
		GROWING, SHRINKING, NONE
	};

	@Override
	public void onBackPressed() {
		// While the help overlay is up, Back dismisses it instead of leaving the screen.
		if (findViewById(R.id.dummy_overlya).getVisibility() == View.VISIBLE) {
			hideOverlay();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Fills the guest list from result and sizes its container to the selected gallery item. An
	 * empty or null result, or no selected view, hides the sixth indicator and collapses an open
	 * list.
	 */
	@Override
	public Guest updateGuestView(ArrayList<Guest> result) {
		Guest featuredGuest = null;
		if (result != null && result.size() > 0) {
			if (circleGallery.getSelectedView() != null) {
				View referenceView = ((ViewGroup) circleGallery
						.getSelectedView()).getChildAt(0);

				// The container copies the width and left offset of the selected item's first
				// child and the gallery's height, and starts at the top of drag_me.
				RelativeLayout.LayoutParams animationstubParams = new RelativeLayout.LayoutParams(
						referenceView.getWidth(), LayoutParams.WRAP_CONTENT);
				animationstubParams.topMargin = findViewById(R.id.drag_me)
						.getTop();
				animationstubParams.height = circleGallery.getHeight();
				animationstubParams.leftMargin = animationstubParams.rightMargin = referenceView.getLeft();
				int y = getResources().getDisplayMetrics().heightPixels;
				
				// Get the location coordinates of the requested view.
				int[] coOrdinates = new int[2];
				findViewById(R.id.drag_me).getLocationOnScreen(coOrdinates);
				// The bottom margin is the screen height minus the bottom of the drag area less 20
				// dp; for example, a height of 1280, a drag_me y of 300, a gallery of 600 and a
				// density of 2 give 1280 - (300 + 600 - 40) = 420.
				animationstubParams.bottomMargin = (int) (y
						- (coOrdinates[1] + circleGallery.getHeight() - (20 * getResources().getDisplayMetrics().density)));

				// The size and limits are applied only while the list is hidden, so a list the
				// user has open is not resized under them.
				if (guestListViewParent.getVisibility() != View.VISIBLE) {
					guestListViewParent.setYLimit(
							findViewById(R.id.drag_me).getTop(), 
							findViewById(R.id.second_layer).getTop());
					guestListViewParent.setLayoutParams(animationstubParams);
					guestListViewParent.setDefaultMargins(animationstubParams.leftMargin, 
							animationstubParams.rightMargin, animationstubParams.bottomMargin);
				}
				int bottompixel = findViewById(R.id.drag_me).getBottom();
				int topPixel = secondLayerParent.getTop()
						+ (secondLayerParent.getHeight() + 2);

				if (result != null && result.size() >= 1) {
					// The value passed to MoreGuest is a quarter of the space between drag_me's
					// bottom and the second layer's bottom less 40 dp; for example, (900 - 200 -
					// 80) / 4 = 155.
					MoreGuest moreGuest = new MoreGuest(result,
							getApplicationContext(), (int) (((bottompixel)
									- topPixel - (40 * getResources().getDisplayMetrics().density)) / 4));
					guestListView.setAdapter(moreGuest);
					sixth.setVisibility(View.VISIBLE);
				}

				else {
					sixth.setVisibility(View.INVISIBLE);
					if (guestListViewParent.getVisibility() == View.VISIBLE)
						guestListViewParent.autoAnimate();
				}
			}
		} else {
			sixth.setVisibility(View.INVISIBLE);
			if (guestListViewParent.getVisibility() == View.VISIBLE)
				guestListViewParent.autoAnimate();
		}
		// featuredGuest is never assigned, so this always returns null.
		return featuredGuest;
	}

	/*
	 * resumes auto scrolling once the guest list is no longer visible
	 */

	@Override
	public void onVisibilityChange(int visibleMode) {
		// Any visibility other than VISIBLE means the guest list closed, so gallery auto-scroll
		// starts again.
		if (visibleMode != View.VISIBLE) {
			circleGallery.startAutoScroll(
					circleGallery.getWidth(), CircleGallery.AUTO_SCROLL_DURATION);
		}

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the only one acted on; if MyLocation reports location enabled, the
		// same preference or intent test as in onCreate decides whether to fetch the location.
		if (requestCode == 0) {
			MyLocation mLocation = new MyLocation();
			boolean isEnabled = mLocation.getLocation(getApplicationContext(), null);
			if (isEnabled) {
				if (Util.fetchBooleanData(getApplicationContext(), "uselocation") ||
						getIntent().getBooleanExtra("to_update", false)) {
					CustomSingleton.getInstance(getApplicationContext()).fetchLocation(this);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Fades in the help overlay, its arrow and its swipe hint over one second, after placing them
	 * against the current layout. It does nothing while either overlay animation is still running.
	 */
	private void showOverlay() {
		if ((appearOverlay == null || appearOverlay.hasEnded())
				&& (disapperOverlay == null || disapperOverlay.hasEnded())) {
			int settingTop = findViewById(R.id.home_setting_control).getTop()
					+ findViewById(R.id.second_layer).getTop();
			int topMargin;
			// With the weather block gone, the settings control is centred inside the second
			// layer, so its own top has to be added to reach its screen position.
			if (findViewById(R.id.home_weather_control).getVisibility() == View.GONE) {
				topMargin = findViewById(R.id.second_layer).getTop();
				topMargin += findViewById(R.id.home_setting_control).getTop();
			} else {
				topMargin = findViewById(R.id.second_layer).getTop();
			}
			// Scrolls the overlay by the negative offset plus the overlay_to_scroll value, so its
			// highlight lines up with the settings control.
			findViewById(R.id.dummy_overlya).scrollTo(0, -topMargin + getResources().getInteger(R.integer.overlay_to_scroll));
			circleGallery.stopAutoScroll();

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (findViewById(R.id.home_weather_control).getVisibility() == View.GONE) {
				rlp.topMargin = findViewById(R.id.second_layer).getTop()
						+ findViewById(R.id.home_setting_control).getHeight()/2 - overlayArrow.getHeight()/2
						+ findViewById(R.id.home_setting_control).getTop();
			} else {
				rlp.topMargin = findViewById(R.id.second_layer).getTop()
						+ findViewById(R.id.home_setting_control).getHeight()/2 - overlayArrow.getHeight()/2;
			}
			// The arrow sits left of the settings control with 10 px to spare; for example, a
			// screen 720 wide, a control 300 wide and an arrow 40 wide give a left margin of 370.
			rlp.leftMargin = (getResources().getDisplayMetrics().widthPixels)
					- findViewById(R.id.home_setting_control).getWidth()
					- overlayArrow.getWidth() - 10;
			overlayArrow.setLayoutParams(rlp);

			// The swipe hint is vertically centred on the gallery, which starts at drag_me's top.
			RelativeLayout.LayoutParams rlp1 = ((RelativeLayout.LayoutParams) overlaySwipe.getLayoutParams());
			rlp1.topMargin = findViewById(R.id.drag_me).getTop()
					+ circleGallery.getHeight()/2 - overlaySwipe.getHeight()/2;
			overlaySwipe.setLayoutParams(rlp1);
			appearOverlay = new AlphaAnimation(0.f, 1.f);
			appearOverlay.setDuration(1000);
			appearOverlay.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.dummy_overlya).setVisibility(View.VISIBLE);
					overlayArrow.setVisibility(View.VISIBLE);
					overlaySwipe.setVisibility(View.VISIBLE);
				}
			});
			findViewById(R.id.dummy_overlya).startAnimation(appearOverlay);
			// All three views share one animation, so its end listener makes them visible
			// together, and the help icon switches to the close image.
			overlayArrow.startAnimation(appearOverlay);
			overlaySwipe.startAnimation(appearOverlay);
			helpMenu.setImageResource(R.drawable.close_overlay);
		}
	}

	/**
	 * Fades the overlay out, restores the help icon and restarts auto-scroll, again only when no
	 * overlay animation is running.
	 */
	public void hideOverlay() {
		if ((disapperOverlay == null || disapperOverlay.hasEnded())
				&& (appearOverlay == null || appearOverlay.hasEnded())) {
			disapperOverlay = new AlphaAnimation(1.f, 0.f);
			disapperOverlay.setDuration(1000);
			disapperOverlay.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.dummy_overlya).setVisibility(View.INVISIBLE);
					overlayArrow.setVisibility(View.INVISIBLE);
					overlaySwipe.setVisibility(View.INVISIBLE);
				}
			});
			findViewById(R.id.dummy_overlya).startAnimation(disapperOverlay);
			overlayArrow.startAnimation(disapperOverlay);
			overlaySwipe.startAnimation(disapperOverlay);
			helpMenu.setImageResource(R.drawable.info_icon);
			circleGallery
					.startAutoScroll(circleGallery.getWidth(), CircleGallery.AUTO_SCROLL_DURATION);
			// Storing "dialog" stops onCreate from showing the overlay again and lets onResume
			// restart auto-scroll from now on.
			Util.saveData("dialog", "true", getApplicationContext());
		}
	}

	/**
	 * Drags the guest list container by its top margin. A drag may begin only on the guest header
	 * or inside the expand text of a selected guest panel; on release, the drag direction decides
	 * whether the list animates open or closed.
	 */
	private class TringDragTouchListener implements View.OnTouchListener {
		/**
		 * previousTop and calculatedTop hold the last two drag positions relative to the root
		 * layout; -1 means no drag is in progress.
		 */
		int previousTop = -1;
		int calculatedTop = -1;
		int topOffsetToSubtract = -1;
		/**
		 * Slots 0 and 1 are filled by getLocationOnScreen with left and top; slots 2 and 3 are set
		 * to right and bottom for the hit test.
		 */
		int[] draggableLocationOnScreen = new int[4];
		/**
		 * MATCH_PARENT for both width and height. Only the margins change during a drag.
		 */
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Every touch stops gallery auto-scroll, including touches that are not accepted as a
			// drag.
			circleGallery.stopAutoScroll();

			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				if (isCurrentViewGuestLayoutHeader(view)) {
					calculateTopOffset();
					return true;
				} else if (doesCurrentViewContainExpandableGuestOption()) {
					// The expand text's screen bounds are taken fresh on each press, because the
					// selected panel may have moved since the last one.
					View expandGuestView = circleGallery.getSelectedView()
							.findViewById(R.id.expand_text);
					if (expandGuestView != null) {
						expandGuestView
								.getLocationOnScreen(draggableLocationOnScreen);
						draggableLocationOnScreen[2] = draggableLocationOnScreen[0]
								+ expandGuestView.getWidth();
						draggableLocationOnScreen[3] = draggableLocationOnScreen[1]
								+ expandGuestView.getHeight();

						// Disables touch while dragging
						circleGallery.setClickable(false);

						// Check whether the touch is on "expand" text view.
						if (isInBetween(
								motionEvent.getRawX(),
								draggableLocationOnScreen[0],
								draggableLocationOnScreen[2])
								&& isInBetween(motionEvent.getRawY(),
										draggableLocationOnScreen[1],
										draggableLocationOnScreen[3])) {
							calculateTopOffset();
							return true;
						}
					}
				}
			}
				// A press outside both drag areas returns false, so the touch goes on to the view
				// underneath.
				return false;
			case MotionEvent.ACTION_MOVE: {
				previousTop = calculatedTop;
				// The drag position is the raw screen Y less the root layout's top; for example, a
				// raw Y of 700 with a root at 50 gives 650.
				calculatedTop = (int) (motionEvent.getRawY() - topOffsetToSubtract);

				// Positions outside the container's scroll limits are rejected, and the event is
				// returned unhandled.
				if (calculatedTop > guestListViewParent.getScrollMin()
						&& calculatedTop < guestListViewParent.getScrollMax()) {
					if (guestListViewParent.getVisibility() != View.VISIBLE)
						guestListViewParent.setVisibility(View.VISIBLE);

					int y = getResources().getDisplayMetrics().heightPixels;

					// Get the location coordinates of the requested view.
					int[] coOrdinates = new int[2];
					findViewById(R.id.drag_me).getLocationOnScreen(coOrdinates);

					// The left and right margins follow the selected item's first child, and the
					// bottom margin uses the same formula as updateGuestView so the container's
					// size stays the same during a drag.
					mLayoutParams.setMargins(
							((ViewGroup) circleGallery.getSelectedView())
									.getChildAt(0).getLeft(), 
							calculatedTop,
							((ViewGroup) circleGallery.getSelectedView())
									.getChildAt(0).getLeft(), 
							(int) (y
									- (coOrdinates[1]
											+ 
											circleGallery.getHeight() 
											- (20 * getResources().getDisplayMetrics().density))));
					guestListViewParent.setLayoutParams(mLayoutParams);
				} else
					return false;
			}
				break;
			case MotionEvent.ACTION_UP:
				if (calculatedTop > -1) {
					// Comparing the last two positions gives the direction: a rising top animates
					// with false, a falling one with true, and an equal one closes a list inside
					// the limits before animating.
					if (previousTop > calculatedTop) {
						// flinged up
						guestListViewParent.autoAnimate(false);
					} else if (previousTop < calculatedTop) {
						// flinged down
						if (calculatedTop > guestListViewParent.getScrollMin()
								&& calculatedTop < guestListViewParent
										.getScrollMax())
							guestListViewParent.autoAnimate(true);
						else if (guestListViewParent.getVisibility() == View.VISIBLE) {
							guestListViewParent.autoAnimate(true);
						}
					} else {
						if (calculatedTop > guestListViewParent.getScrollMin()
								&& calculatedTop < guestListViewParent
										.getScrollMax()) {
							if (guestListViewParent.getVisibility() != View.GONE) {
								guestListViewParent.setVisibility(View.GONE);
							}
						}
						guestListViewParent.autoAnimate();
					}
				} else {
					guestListViewParent.autoAnimate();
				}
				// set the clickable to true once dragging is complete.
				circleGallery.setClickable(true);
				// Resetting to -1 makes the next release without any move take the plain
				// autoAnimate branch.
				calculatedTop = -1;
				break;
			}
			return true;
		}

		/**
		 * Calculates the topOffsetToSubtract value for dragging to work...
		 */
		private void calculateTopOffset() {
			// The root layout's screen top and the container's Y limits are computed on the first
			// drag only and kept for the listener's lifetime.
			if (topOffsetToSubtract == -1) {
				int[] rootLayoutPosition = new int[4];
				findViewById(R.id.root_layout).getLocationOnScreen(
						rootLayoutPosition);
				topOffsetToSubtract = rootLayoutPosition[1];

				guestListViewParent.setYLimit(findViewById(R.id.drag_me)
						.getTop(), findViewById(R.id.second_layer).getTop());
			}
		}

		/**
		 * Matches the tag text that setTringDragListener puts on the guest header.
		 */
		private boolean isCurrentViewGuestLayoutHeader(View view) {
			return (view != null && view.getTag() != null && ((String) view
					.getTag()).contains("guestLayoutHeader"));
		}

		private boolean doesCurrentViewContainExpandableGuestOption() {
			Log.d(
							"FFF",
							"selectded view has guest? "
									+ (customAdapter
											.getItemViewType(customAdapter
													.getActualPosition(circleGallery
															.getSelectedItemPosition())) == HomeData.CATEGORY.GUEST_PANEL
											.ordinal()));
			// True when the selected panel's view type equals the ordinal of GUEST_PANEL.
			return (customAdapter.getItemViewType(customAdapter
					.getActualPosition(circleGallery
							.getSelectedItemPosition())) == HomeData.CATEGORY.GUEST_PANEL
					.ordinal());
		}

		/**
		 * Both bounds are exclusive, so a touch exactly on an edge of the expand text does not
		 * start a drag.
		 */
		private boolean isInBetween(float actual_no, float first_ref,
				float second_ref) {
			return (first_ref < actual_no && actual_no < second_ref);
		}
	}
}
