package com.beldelix.cnbc.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.omniture.AppMeasurement;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.models.Metering;
import com.beldelix.cnbc.models.NewsData;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps a single AppMeasurement instance. Every public method except the two that replace the
 * instance is a no-op while it is null.
 */
public class LogOmnitureUtils {

	private AppMeasurement mAppMeasurement;

	private final String OMNITURE_ACCOUNT_PRODUCTION = "nbcucnbcalarmapp";

	private String DEVICE_TYPE = "Android Phone";
	private String LINK_TYPE = "lnk_o";
	private String DESTINATION = "CNBC WAP";
	private String APP_VERSION_NO = "1.0";
	private String DEVICE_SOFTWARE = "Android ";

	/**
	 * Creates the Omniture instance to track any activity
	 */
	public void createOmnitureInstance() {

		try {
			// Cleared first so that a failed constructor leaves the field null instead of holding
			// a previous instance. Later calls then skip tracking through their null checks.
			mAppMeasurement = null;
			mAppMeasurement = new AppMeasurement();
			mAppMeasurement.trackingServer = "nbcuniversal.122.2o7.net";
		} catch (Exception e) {
			e.printStackTrace();
			// On failure clearVars and the default account are skipped, because there is no
			// instance to apply them to.
			return;
		}

		// clearVars runs here, per saved object and at the start of each obtainViewValues call, so
		// no field set for an earlier event, such as eVar7 from a news click, is sent again.
		mAppMeasurement.clearVars();
		setDefaultOmnitureValue();
	}

	/**
	 * Sends omniture object to server
	 */
	public void sendEvent() {
		if (mAppMeasurement != null) {
			// The string returned by track is only written to the debug log.
			String value = mAppMeasurement.track();
			Util.writeDebugLog(value);
		}
	}

	/**
	 * This is used to send old saved omniture objects 
	 */
	public void sendSavedOmnitureObjectsIfAny(Context mContext) {
		String uniqueId = Util.fetchStringData(mContext,
				Util.OMNITURE_UNIQUIE_ID);
		// Replay is attempted only once a unique id has been stored, since each replayed hit takes
		// its visitorID from it.
		if (uniqueId != null && uniqueId.length() > 0) {
			DatabaseResource resource = DatabaseResource.getInstance(mContext);
			ArrayList<Metering> savedObjects = resource.getSavedOmniture();
			if (savedObjects != null && savedObjects.size() > 0) {
				for (int i = 0; i < savedObjects.size(); i++) {
					// Each saved object gets its own fresh instance. After the loop the field
					// holds the instance of the last saved object, not the one from
					// createOmnitureInstance; it has the same account and server, and the next
					// event clears its fields first.
					mAppMeasurement = null;
					mAppMeasurement = new AppMeasurement();
					mAppMeasurement.trackingServer = "nbcuniversal.122.2o7.net";
					mAppMeasurement.clearVars();
					setDefaultOmnitureValue();
					// Properties and variables are restored first, then events, page name and link
					// fields. Those fields are stored separately from the two joined strings.
					setPropertiesValues(savedObjects.get(i));
					setVariablesValues(savedObjects.get(i));
					mAppMeasurement.events = savedObjects.get(i).event;
					mAppMeasurement.pageName  = savedObjects.get(i).pageName;
					mAppMeasurement.pe = savedObjects.get(i).pe;
					mAppMeasurement.pev2 = savedObjects.get(i).pev2;
					mAppMeasurement.visitorID = Util.getUniquieID(mContext);
					// Without a network the object is rebuilt but not tracked.
					if (NetworkConnectionUtils.isNetworkAvailable(mContext))
						mAppMeasurement.track();
				}
				// The saved flag is cleared after the loop whether or not any object was tracked.
				String[] attributeNames = { "isOmnitureSaved" };
				String[] attributeValues = { "" };
				Util.updateSharedPreference(mContext, attributeNames,
						attributeValues);
			}
		}
	}

	/**
	 * Saves the Unique Omniture Object
	 */
	public void saveOmnitureObject(Context mContext) {
		if (mAppMeasurement != null) {

			Metering metering = new Metering();

			// Slot order must match setPropertiesValues and setVariablesValues, which decode by
			// position. A value containing "#" splits into extra entries and shifts every later
			// slot onto the wrong field.
			metering.properties = mAppMeasurement.joinArray("#",
					getPropElementsAsArray());
			metering.variables = mAppMeasurement.joinArray("#",
					getVarElementsAsArray());
			// Only the 28 listed slots plus these four fields are stored. prop3, prop4, prop14,
			// eVar3, eVar4, eVar5, eVar14 and visitorID are not kept. visitorID is read again from
			// the stored unique id on replay.
			metering.event = mAppMeasurement.events;
			metering.pageName = mAppMeasurement.pageName;
			metering.pe = mAppMeasurement.pe;
			metering.pev2 = mAppMeasurement.pev2;

			DatabaseResource resource = DatabaseResource.getInstance(mContext);
			resource.saveOmniture(metering);
			String[] attributeNames = { "isOmnitureSaved" };
			String[] attributeValues = { "yes" };
			Util.updateSharedPreference(mContext, attributeNames,
					attributeValues);
		}
	}

	/**
	 * Maps prop numbers to consecutive slots in ascending order. For example prop6 goes to slot 2
	 * and prop13 to slot 8. Numbers without a case leave no gap in the array.
	 */
	private String[] getPropElementsAsArray() {
		String[] strings = new String[28];

		for (int i = 1; i <= 39; i++) {
			switch (i) {
			case 1:
				strings[0] = mAppMeasurement.prop1;
				break;

			case 2:
				strings[1] = mAppMeasurement.prop2;
				break;

			case 6:
				strings[2] = mAppMeasurement.prop6;
				break;

			case 7:
				strings[3] = mAppMeasurement.prop7;
				break;

			case 8:
				strings[4] = mAppMeasurement.prop8;
				break;

			case 9:
				strings[5] = mAppMeasurement.prop9;
				break;

			case 10:
				strings[6] = mAppMeasurement.prop10;
				break;

			case 11:
				strings[7] = mAppMeasurement.prop11;
				break;

			case 13:
				strings[8] = mAppMeasurement.prop13;
				break;

			case 18:
				strings[9] = mAppMeasurement.prop18;
				break;

			case 19:
				strings[10] = mAppMeasurement.prop19;
				break;
			case 20:
				// This slot, and slot 13, is saved as it is, so setPropertiesValues restores the
				// same value and an unset one stays unset.
				strings[11] = mAppMeasurement.prop20;
				break;
			case 21:
				strings[12] = mAppMeasurement.prop21;
				break;
			case 22:
				strings[13] = mAppMeasurement.prop22;
				break;

			case 25:
				strings[14] = mAppMeasurement.prop25;
				break;

			case 26:
				strings[15] = mAppMeasurement.prop26;
				break;

			case 28:
				strings[16] = mAppMeasurement.prop28;
				break;
			case 29:
				strings[17] = mAppMeasurement.prop29;
				break;

			case 30:
				strings[18] = mAppMeasurement.prop30;
				break;

			case 31:
				strings[19] = mAppMeasurement.prop31;
				break;

			case 32:
				strings[20] = mAppMeasurement.prop32;
				break;

			case 33:
				strings[21] = mAppMeasurement.prop33;
				break;

			case 34:
				strings[22] = mAppMeasurement.prop34;
				break;
			case 35:
				strings[23] = mAppMeasurement.prop35;
				break;

			case 36:
				strings[24] = mAppMeasurement.prop36;
				break;

			case 38:
				strings[25] = mAppMeasurement.prop38;
				break;

			case 39:
				strings[26] = mAppMeasurement.prop39;
				break;

			case 66:
				strings[27] = mAppMeasurement.prop66;
				break;

			default:
				break;
			}

		}
		return strings;
	}

	/**
	 * Uses the same slot order as getPropElementsAsArray, with eVar fields in place of props.
	 */
	private String[] getVarElementsAsArray() {

		String[] strings = new String[28];

		for (int i = 1; i <= 39; i++) {
			switch (i) {
			case 1:
				strings[0] = mAppMeasurement.eVar1;
				break;

			case 2:
				strings[1] = mAppMeasurement.eVar2;
				break;

			case 6:
				strings[2] = mAppMeasurement.eVar6;
				break;

			case 7:
				strings[3] = mAppMeasurement.eVar7;
				break;

			case 8:
				strings[4] = mAppMeasurement.eVar8;
				break;

			case 9:
				strings[5] = mAppMeasurement.eVar9;
				break;

			case 10:
				strings[6] = mAppMeasurement.eVar10;
				break;

			case 11:
				strings[7] = mAppMeasurement.eVar11;
				break;
			case 13:
				strings[8] = mAppMeasurement.eVar13;
				break;

			case 18:
				strings[9] = mAppMeasurement.eVar18;
				break;

			case 19:
				strings[10] = mAppMeasurement.eVar19;
				break;

			case 20:
				// This slot, and slot 13, is saved as it is, like the props.
				strings[11] = mAppMeasurement.eVar20;
				break;
			case 21:
				strings[12] = mAppMeasurement.eVar21;
				break;

			case 22:
				strings[13] = mAppMeasurement.eVar22;
				break;
			case 25:
				strings[14] = mAppMeasurement.eVar25;
				break;

			case 26:
				strings[15] = mAppMeasurement.eVar26;
				break;

			case 28:
				strings[16] = mAppMeasurement.eVar28;
				break;
			case 29:
				strings[17] = mAppMeasurement.eVar29;
				break;

			case 30:
				strings[18] = mAppMeasurement.eVar30;
				break;

			case 31:
				strings[19] = mAppMeasurement.eVar31;
				break;

			case 32:
				strings[20] = mAppMeasurement.eVar32;
				break;

			case 33:
				strings[21] = mAppMeasurement.eVar33;
				break;

			case 34:
				strings[22] = mAppMeasurement.eVar34;
				break;
			case 35:
				strings[23] = mAppMeasurement.eVar35;
				break;

			case 36:
				strings[24] = mAppMeasurement.eVar36;
				break;

			case 38:
				strings[25] = mAppMeasurement.eVar38;
				break;

			case 39:
				strings[26] = mAppMeasurement.eVar39;
				break;

			case 66:
				strings[27] = mAppMeasurement.eVar66;
				break;

			default:
				break;
			}

		}
		return strings;
	}
	
	/**
	 * Decodes the "#"-joined eVar string by position. Position 1 is slot 0, so position 3 is
	 * eVar6. A null or empty string sets nothing, because TextUtils.split returns no entries for
	 * an empty string.
	 */
	private void setVariablesValues(Metering obj) {
		if (obj == null || obj.variables == null)
			return;

		String[] strings = TextUtils.split(obj.variables, "#");

		if (strings == null || strings.length <= 0)
			return;

		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];

			// A slot stored as the text "null" counts as empty and leaves the field as it is, so
			// defaults set before this call survive.
			if (string == null || string.equals("null"))
				continue;

			int position = i + 1;

			switch (position) {
			case 1:
				mAppMeasurement.eVar1 = string;
				break;

			case 2:
				mAppMeasurement.eVar2 = string;
				break;

			case 3:
				mAppMeasurement.eVar6 = string;
				break;

			case 4:
				mAppMeasurement.eVar7 = string;
				break;

			case 5:
				mAppMeasurement.eVar8 = string;
				break;

			case 6:
				mAppMeasurement.eVar9 = string;
				break;

			case 7:
				mAppMeasurement.eVar10 = string;
				break;

			case 8:
				mAppMeasurement.eVar11 = string;
				break;

			case 9:
				mAppMeasurement.eVar13 = string;
				break;

			case 10:
				mAppMeasurement.eVar18 = string;
				break;

			case 11:
				mAppMeasurement.eVar19 = string;
				break;

			case 12:
				mAppMeasurement.eVar20 = string;
				break;

			case 13:
				mAppMeasurement.eVar21 = string;
				break;

			case 14:
				mAppMeasurement.eVar22 = string;
				break;

			case 15:
				mAppMeasurement.eVar25 = string;
				break;

			case 16:
				mAppMeasurement.eVar26 = string;
				break;

			case 17:
				mAppMeasurement.eVar28 = string;
				break;

			case 18:
				mAppMeasurement.eVar29 = string;
				break;

			case 19:
				mAppMeasurement.eVar30 = string;
				break;

			case 20:
				mAppMeasurement.eVar31 = string;
				break;

			case 21:
				mAppMeasurement.eVar32 = string;
				break;

			case 22:
				mAppMeasurement.eVar33 = string;
				break;

			case 23:
				mAppMeasurement.eVar34 = string;
				break;

			case 24:
				mAppMeasurement.eVar35 = string;
				break;

			case 25:
				mAppMeasurement.eVar36 = string;
				break;

			case 26:
				mAppMeasurement.eVar38 = string;
				break;

			case 27:
				mAppMeasurement.eVar39 = string;
				break;
			case 28:
				mAppMeasurement.eVar66 = string;
				break;

			default:
				break;
			}

		}

	}
	
	/**
	 * Reverses getPropElementsAsArray by position. It must stay in step with that slot order.
	 */
	private void setPropertiesValues(Metering obj) {
		if (obj == null || obj.properties == null)
			return;

		String[] strings = TextUtils.split(obj.properties, "#");

		if (strings == null || strings.length <= 0)
			return;

		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];

			// The text "null" marks an empty slot and is skipped.
			if (string == null || string.equals("null"))
				continue;

			int position = i + 1;

			switch (position) {
			case 1:
				mAppMeasurement.prop1 = string;
				break;

			case 2:
				mAppMeasurement.prop2 = string;
				break;

			case 3:
				mAppMeasurement.prop6 = string;
				break;

			case 4:
				mAppMeasurement.prop7 = string;
				break;

			case 5:
				mAppMeasurement.prop8 = string;
				break;

			case 6:
				mAppMeasurement.prop9 = string;
				break;

			case 7:
				mAppMeasurement.prop10 = string;
				break;

			case 8:
				mAppMeasurement.prop11 = string;
				break;

			case 9:
				mAppMeasurement.prop13 = string;
				break;

			case 10:
				mAppMeasurement.prop18 = string;
				break;

			case 11:
				mAppMeasurement.prop19 = string;
				break;
			case 12:
				mAppMeasurement.prop20 = string;
				break;

			case 13:
				mAppMeasurement.prop21 = string;
				break;

			case 14:
				mAppMeasurement.prop22 = string;
				break;

			case 15:
				mAppMeasurement.prop25 = string;
				break;

			case 16:
				mAppMeasurement.prop26 = string;
				break;

			case 17:
				mAppMeasurement.prop28 = string;
				break;

			case 18:
				mAppMeasurement.prop29 = string;
				break;

			case 19:
				mAppMeasurement.prop30 = string;
				break;

			case 20:
				mAppMeasurement.prop31 = string;
				break;

			case 21:
				mAppMeasurement.prop32 = string;
				break;

			case 22:
				mAppMeasurement.prop33 = string;
				break;

			case 23:
				mAppMeasurement.prop34 = string;
				break;

			case 24:
				mAppMeasurement.prop35 = string;
				break;

			case 25:
				mAppMeasurement.prop36 = string;
				break;

			case 26:
				mAppMeasurement.prop38 = string;
				break;
			case 27:
				mAppMeasurement.prop39 = string;
				break;
			case 28:
				mAppMeasurement.prop39 = string;
				break;

			default:
				break;
			}

		}
	}
	
	/**
	 * Fills the values for the particular event clicked
	 * @param type Type of event which is clicked 
	 * @param mData Data if any linked to that particular event
	 */
	public void obtainViewValues(LogOmniture.EventType type, Object mData,
			Context mContext) {
		String pageName;
		String event;
		if (mAppMeasurement != null)
			mAppMeasurement.clearVars();
		switch (type) {
		/*
		 * This event will be triggered once the user activates the alarm.
		 */
		case event1_alarm_trigger:
			if (mAppMeasurement != null) {

				// Page-view events call initValues to set device fields and visitorID. Link events
				// only set visitorID, so their hits carry no device fields.
				initValues(mContext);

				AlarmInfo mInfo = (AlarmInfo) mData;

				// File.pathSeparator is ":" on Android, giving
				// "Trigger:<alarmSound>:<wakeupVoice>".
				pageName = "Trigger" + File.pathSeparator + mInfo.alarmSound
						+ File.pathSeparator + mInfo.wakeupVoice;
				event = "Trigger";

				mAppMeasurement.pageName = pageName;
				// For page views, eVar1 mirrors pageName and eVar2 and prop2 carry the section
				// name.
				mAppMeasurement.eVar1 = pageName;

				mAppMeasurement.prop2 = event;
				mAppMeasurement.eVar2 = event;

				mAppMeasurement.events = "event1";

				// Wakeup voice
				mAppMeasurement.prop3 = mInfo.wakeupVoice;
				// Alarm Sound
				mAppMeasurement.prop4 = mInfo.alarmSound;
				// Wake up Voice
				mAppMeasurement.eVar3 = mInfo.wakeupVoice;
				// Alarm Sound
				mAppMeasurement.eVar4 = mInfo.alarmSound;
			}

			break;

			/*
			 * This event will be triggered once the user moves into home
			 * screen.
			 */
		case event2_home_screen:
			if (mAppMeasurement != null) {

				initValues(mContext);

				pageName = "Home";

				mAppMeasurement.pageName = pageName;
				mAppMeasurement.eVar1 = pageName;
				mAppMeasurement.eVar2 = pageName;
				mAppMeasurement.prop2 = pageName;
				mAppMeasurement.events = "event2";
			}
			break;

			/*
			 * This event will be triggered once the user moves into more guests
			 * screen.
			 */
		case event2_more_guests_screen:
			if (mAppMeasurement != null) {

				initValues(mContext);

				pageName = "Guests";

				mAppMeasurement.pageName = pageName;
				mAppMeasurement.eVar1 = pageName;
				mAppMeasurement.eVar2 = pageName;
				mAppMeasurement.prop2 = pageName;
				mAppMeasurement.events = "event2";
			}

			break;

			/*
			 * This event will be triggered once the user moves into settings
			 * screen from menu option
			 */
		case event3_settings:
			if (mAppMeasurement != null) {

				initValues(mContext);

				pageName = "Settings";

				mAppMeasurement.pageName = pageName;
				mAppMeasurement.eVar1 = pageName;
				mAppMeasurement.eVar2 = pageName;
				mAppMeasurement.prop2 = pageName;

				mAppMeasurement.events = "event3";
			}
			break;

			/*
			 * This event will be triggered once the user moves into settings
			 * screen from menu option of Edit Alarm
			 */
		case event3_settings_edit_Alarm:
			if (mAppMeasurement != null) {

				initValues(mContext);

				// The page name names the sub-screen, while prop2 and eVar2 keep the parent
				// "Settings" so the sub-screens group together.
				pageName = "Settings:Edit Alarm";
				event = "Settings";

				mAppMeasurement.pageName = pageName;
				mAppMeasurement.eVar1 = pageName;
				mAppMeasurement.eVar2 = event;
				mAppMeasurement.prop2 = event;

				mAppMeasurement.events = "event3";
			}
			break;

			/*
			 * This event will be triggered once the user moves into settings
			 * screen from menu option of weather scale
			 */

		case event3_settings_weather:
			if (mAppMeasurement != null) {

				initValues(mContext);

				pageName = "Settings:Weather";
				event = "Settings";

				mAppMeasurement.pageName = pageName;
				mAppMeasurement.eVar1 = pageName;
				mAppMeasurement.eVar2 = event;
				mAppMeasurement.prop2 = event;

				mAppMeasurement.events = "event3";
			}
			break;

			/*
			 * This event will be triggered once the ad impressions are coming
			 * to the app
			 */
		case event5_view_ad:

			if (mAppMeasurement != null) {

				// A link type in pe marks this as a link hit rather than a page view. pageName is
				// not set here.
				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "Ad Panel View";
				mAppMeasurement.events = "event5";
				mAppMeasurement.visitorID = Util.getUniquieID(mContext);

			}
			break;

			/*
			 * This event will be triggered once the ad is clicked
			 */
		case event6_click_ad:

			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "Ad Panel Link";
				mAppMeasurement.events = "event6";

				mAppMeasurement.eVar6 = DESTINATION;

				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

			/*
			 * This event will be triggered once the weather is clicked in
			 * panel.
			 */
		case event7_weather_clicked:
			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "Weather Link";
				mAppMeasurement.events = "event7";

				mAppMeasurement.eVar6 = "Weather";
				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

			/*
			 * This event will be triggered once the cnbc news is clicked in
			 * panel.
			 */

		case event8_cnbc_news_clicked:
			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "CNBC News Link";
				mAppMeasurement.events = "event8";

				// Title and ID of the news clicked
				mAppMeasurement.eVar7 = ((NewsData) mData).id + "|"
						+ ((NewsData) mData).headline;
				mAppMeasurement.eVar6 = DESTINATION;

				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

			/*
			 * This event will be triggered once the cnbc video is clicked in
			 * panel.
			 */
		case event9_video_clicked:

			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "CNBC Video Link";
				mAppMeasurement.events = "event9";

				// Title and ID of the video clicked
				mAppMeasurement.eVar7 = ((NewsData) mData).id + "|"
						+ ((NewsData) mData).headline;
				mAppMeasurement.eVar6 = DESTINATION;

				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

			/*
			 * This event will be triggered once the cnbc market new is clicked
			 * in panel.
			 */
		case event10_market_news_clicked:
			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "CNBC Market News Link";
				mAppMeasurement.events = "event10";

				// Title and ID of the news clicked
				mAppMeasurement.eVar7 = ((NewsData) mData).id + "|"
						+ ((NewsData) mData).headline;
				mAppMeasurement.eVar6 = DESTINATION;

				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

			/*
			 * This event will be triggered once the cnbc market panel is clicked
			 */
		case event11_market_panel_clicked:

			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "CNBC Market Panel Link";
				mAppMeasurement.events = "event11";

				mAppMeasurement.eVar6 = DESTINATION;
				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

			/*
			 * This event will be triggered once the NBC news headlines are
			 * clicked
			 */
		case event12_news_headline_clicked:
			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "NBC News Link";
				mAppMeasurement.events = "event12";

				// Title of the news clicked
				mAppMeasurement.eVar8 = ((NewsData) mData).headline;
				mAppMeasurement.eVar6 = "NBC";

				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;
			/*
			 * This event will be triggered once the user click on plus which is
			 * near to every headline.
			 */

		case event13_add_to_calendar_clicked:
			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "Push to Calendar";
				mAppMeasurement.events = "event13";

				// A null mData casts without error and leaves eVar5 null.
				mAppMeasurement.eVar5 = (String) mData;
				mAppMeasurement.eVar6 = "Calendar";

				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

			/*
			 * This event will be triggered once the user sends any feedback
			 * mails from app
			 */
		case event14_send_feedback:
			if (mAppMeasurement != null) {

				mAppMeasurement.pe = LINK_TYPE;
				mAppMeasurement.pev2 = "Send Feedback";
				mAppMeasurement.events = "event14";

				mAppMeasurement.eVar6 = DESTINATION;
				
				mAppMeasurement.visitorID = Util.getUniquieID(mContext);
			}
			break;

		default:
			Util.writeDebugLog("default reached in obtainViewValues");
			break;

		}
	}

	/**
	 * Sets the default omniture value for an event.
	 */
	public void setDefaultOmnitureValue() {
		
		if (mAppMeasurement != null){
			mAppMeasurement.account = OMNITURE_ACCOUNT_PRODUCTION;
			// Applied to every new instance, including each replayed saved object.
			mAppMeasurement.debugTracking = true;
		}
	}

	/**
	 * Helper function to fill values at init and for each object created
	 * 
	 * @param mContext
	 */
	void initValues(Context mContext) {

		mAppMeasurement.eVar10 = DEVICE_TYPE;
		// Example: on a device reporting release "4.4", both eVar11 and prop11 become "Android
		// 4.4".
		mAppMeasurement.eVar11 = DEVICE_SOFTWARE + Build.VERSION.RELEASE;

		// Combines the software prefix with the app version, giving "Android 1.0".
		mAppMeasurement.eVar13 = DEVICE_SOFTWARE + APP_VERSION_NO;
		mAppMeasurement.eVar14 = Util.getUniquieID(mContext);

		mAppMeasurement.prop10 = DEVICE_TYPE;
		mAppMeasurement.prop11 = DEVICE_SOFTWARE + Build.VERSION.RELEASE;

		mAppMeasurement.prop13 = DEVICE_SOFTWARE + APP_VERSION_NO;
		mAppMeasurement.prop14 = Util.getUniquieID(mContext);
		mAppMeasurement.visitorID = Util.getUniquieID(mContext);
	}
}
