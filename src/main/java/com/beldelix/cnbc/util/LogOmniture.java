package com.beldelix.cnbc.util;

import android.content.Context;

public class LogOmniture {
	public enum EventType {
		event1_alarm_trigger, event2_home_screen, event2_more_guests_screen, event3_settings, event3_settings_edit_Alarm, event3_settings_weather, event5_view_ad, event6_click_ad, event7_weather_clicked, event8_cnbc_news_clicked, event9_video_clicked, event10_market_news_clicked, event11_market_panel_clicked, event12_news_headline_clicked, event13_add_to_calendar_clicked, event14_send_feedback
	}

	LogOmnitureUtils logOmnitureUtils = new LogOmnitureUtils();

	public LogOmniture() {
		logOmnitureUtils.createOmnitureInstance();
	}

	/**
	 * Each event runs on a new thread, one at a time per instance. When online, it is sent along
	 * with any saved backlog; otherwise it is saved for later. Exceptions are only printed.
	 */
	public void sendOmnitureEvent(Context context, EventType eventType, Object mData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (logOmnitureUtils) {
					try {

						logOmnitureUtils.obtainViewValues(eventType, mData, context);
						if (NetworkConnectionUtils.isNetworkAvailable(context)) {

							logOmnitureUtils.sendEvent();
							logOmnitureUtils.sendSavedOmnitureObjectsIfAny(context);
						} else {

							logOmnitureUtils.saveOmnitureObject(context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

}
