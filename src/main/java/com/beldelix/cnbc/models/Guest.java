/*
 * Parses a guest-schedule XML feed into Guest objects and prepares them for display. readFeeds
 * walks the cnbc-guest-schedule root and builds a Guest from each guest-appearance element through
 * readGuest, which turns the airtime into epoch milliseconds. removeObseluteData then drops past
 * appearances and rounds, names and titles the rest. deductFeatueredGuest later picks one guest
 * from such a list, with calculatePriority weighing priority rank against distance from now.
 * convertUserTime renders a half-hour time slot from a start time, following the device's clock
 * setting.
 */
package com.beldelix.cnbc.models;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.beldelix.cnbc.util.BaseXMLParsing;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public class Guest extends BaseXMLParsing<Guest> {
	
	private static final String CNBC_GUEST_SCHEDULE = "cnbc-guest-schedule";
	private static final String TITLE = "title";
	private static final String FIRSTNAME = "firstName";
	private static final String LASTNAME = "lastName";
	private static final String SHOWNAME = "showName";
	private static final String APPEAR_DATE = "airtime";
	private static final String PRIORITY = "priority";
	private static final String COMPANY = "company";
	public String guestTitle;
	public String guestName;
	public String company;
	public String showName;
	public String showTime;
	/**
	 * showStartTime and showEndTime hold text: first the raw airtime from the feed, then epoch
	 * milliseconds as a decimal string once readGuest and removeObseluteData have run.
	 */
	public String showStartTime = null;
	public String showEndTime = null;
	public String lastName;
	public int count;
	/**
	 * Rank from getPriorityNo, 1 highest; 4 stays when the feed gives no priority tag.
	 */
	int priority = 4;
	private final String inputPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * Pattern letter Z accepts an RFC 822 offset such as -0500. The formatter belongs to the
	 * instance that runs readFeeds, and it parses the airtime of every guest that instance builds.
	 */
	final SimpleDateFormat inputDateFormatter = new SimpleDateFormat(inputPattern, Locale.getDefault());
	
	@Override
	protected Guest readFeed(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		return null;
	}

	@Override
	protected ArrayList<Guest> readFeeds(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ArrayList<Guest> guestData = new ArrayList<Guest>();
		// Throws XmlPullParserException unless the parser sits on the root start tag, so the
		// caller must position it there first.
		parser.require(XmlPullParser.START_TAG, null, CNBC_GUEST_SCHEDULE);
	    // Each child is consumed through its end tag by readGuest or skip, so the first END_TAG
	    // this loop meets is the root's own.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if (name.equals("guest-appearance")) {
	            guestData.add(readGuest(parser));
	        } else {
	            skip(parser);
	        }
	    }
		// Filtering runs only after the whole feed is read, and it changes this list in place.
		return removeObseluteData(guestData);
	}

	private Guest readGuest(XmlPullParser parser) throws XmlPullParserException, IOException {
		  parser.require(XmlPullParser.START_TAG, null, "guest-appearance");
		  // A fresh Guest per element; tags absent from the feed leave its fields null and its
		  // priority at 4.
		  Guest guest = new Guest();
		  while(parser.next()!= XmlPullParser.END_TAG){
		    if(parser.getEventType() != XmlPullParser.START_TAG){
		      continue;
		    }
		    String name = parser.getName();
		    if(name.equals(TITLE)){
		      guest.guestTitle = readTags(parser,TITLE);
		    }else if(name.equals(FIRSTNAME)){
		      guest.guestName = readTags(parser,FIRSTNAME);
		    }else if(name.equals(SHOWNAME)){
		      guest.showName = readTags(parser, SHOWNAME);
		    }else if(name.equals(APPEAR_DATE)){
		      guest.showStartTime = readTags(parser, APPEAR_DATE);
		    }else if(name.equals(PRIORITY)){
		    	guest.priority = getPriorityNo(readTags(parser, PRIORITY));
		    }else if(name.equals(LASTNAME)){
			      guest.lastName = readTags(parser, LASTNAME);
			}else if(name.equals(COMPANY)){
			      guest.company = readTags(parser, COMPANY);
			    }else{
		      skip(parser);
		    }
		  }
		  // Turns the airtime into millisecond text, so a value ending T09:30:00-0500 becomes the
		  // epoch count of that instant. No tag sets showEndTime, so it stays null and is passed
		  // over. A parse failure leaves the raw text in place and only prints the trace.
		  try {
			   if(!TextUtils.isEmpty(guest.showStartTime)){
				   guest.showStartTime = ""+inputDateFormatter.parse(guest.showStartTime).getTime();
			    }
			   if(!TextUtils.isEmpty(guest.showEndTime)){
				   guest.showEndTime = ""+inputDateFormatter.parse(guest.showEndTime).getTime();
			    }
			   
		} catch (ParseException e) {
			e.printStackTrace();
		}
		  return guest;
	}
	
 /**
  * Builds "start - end", where the end is the start plus 30 minutes. In 12-hour mode 14:00 gives
  * "2:00 - 2:30 PM" followed by the zone suffix. File.pathSeparator supplies the colon, ":" on
  * Android. Empty start text returns "", and non-numeric text throws NumberFormatException.
  */
 public String convertUserTime(String startTimeinMilli, String endTimeinMilli, Context context){
	 String mshowtime = "";
	 Calendar beginTime = Calendar.getInstance();
	 // Short daylight-time name of the device zone, compared with EST and EDT to decide whether ET
	 // is printed.
	 String timeZone = TimeZone.getDefault().getDisplayName(true,TimeZone.SHORT);
     if (!TextUtils.isEmpty(startTimeinMilli)) {
         beginTime.setTimeInMillis(Long.valueOf(startTimeinMilli));
         // show the start time
         if (DateFormat.is24HourFormat(context)) {
        	 mshowtime = mshowtime+beginTime.get(Calendar.HOUR_OF_DAY);
         } else {
             int hour = beginTime.get(Calendar.HOUR);
             // Calendar.HOUR runs from 0 to 11, so noon and midnight read 0 and print as 12.
             if (hour == 0) {
                 hour = 12;
             }
             mshowtime = mshowtime+hour;
         }
         if (beginTime.get(Calendar.MINUTE) != 0) {
        	 mshowtime = mshowtime.concat(File.pathSeparator+beginTime.get(Calendar.MINUTE));
         } else {
        	 mshowtime = mshowtime.concat(File.pathSeparator+"00");
         }
         mshowtime = mshowtime.concat(" - ");
     	 // Moves the calendar itself, so every later field read describes the end of the slot.
     	 beginTime.add(Calendar.MINUTE, 30);
     	 if (DateFormat.is24HourFormat(context)) {
        	 mshowtime=mshowtime.concat(""+beginTime.get(Calendar.HOUR_OF_DAY));
         } else {
             int hour = beginTime.get(Calendar.HOUR);
             if (hour == 0) {
                 hour = 12;
             }
             mshowtime=mshowtime.concat(""+hour);
         }
     	 
     	 if (beginTime.get(Calendar.MINUTE) != 0) {
        	 mshowtime = mshowtime.concat(File.pathSeparator+beginTime.get(Calendar.MINUTE));
         } else {
        	 mshowtime = mshowtime.concat(File.pathSeparator+"00");
         }
     	 // Only one AM or PM marker is added, and it is taken from the end time.
     	 if (!DateFormat.is24HourFormat(context)) {
     	 mshowtime = mshowtime.concat(isAMorPm(beginTime.get(Calendar.AM_PM)));
     	 }
     	// Eastern zones print ET. Any other zone prints its short name for standard or daylight
     	// time, whichever is in force at the end time.
     	if(timeZone.equals("EST") || timeZone.equals("EDT")) {
     		mshowtime = mshowtime.concat(" ET");
    	} else
    		mshowtime = mshowtime.concat(" "+TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(beginTime.getTime()),TimeZone.SHORT));
     }
     return mshowtime;
 }
/**
 * Maps priority text to a rank: 1 for ExtremelyHigh, 2 for High, 3 for Medium. Any other text
 * gives 4, as a missing priority does, so it ranks last.
 */
private int getPriorityNo(String name){
	if(name.equalsIgnoreCase("ExtremelyHigh")){
		return 1;
	}else if(name.equalsIgnoreCase("High")){
		return 2;
	}else if(name.equalsIgnoreCase("Medium")){
		return 3;
	}else{
		return 4;
	}
}
/**
 * Expects every showStartTime to be millisecond text, as readFeeds leaves it. An empty list
 * returns null, as does a list where no guest falls inside its window. Each pass hands one guest
 * to calculatePriority, which returns either the featured guest so far or the new one.
 */
public Guest deductFeatueredGuest(ArrayList<Guest> guestList){
	int i_indicator;
	Guest featuredGuest = null;
	for(i_indicator=0; i_indicator<(guestList.size());i_indicator++){
		Guest mguest = guestList.get(i_indicator);
		Calendar mShowTime = Calendar.getInstance();
		mShowTime.setTimeInMillis(Long.valueOf(mguest.showStartTime));
		featuredGuest = calculatePriority(mShowTime, Calendar.getInstance(), featuredGuest, mguest);
	}
	return featuredGuest;
 }
/**
 * Works on the absolute distance between show and now, so a show that started recently counts as
 * well as one still ahead. Example: a priority 2 guest 5 h 40 min away gives diffDays 0 and
 * diffHours 5, below the 6-hour window, so the guest qualifies.
 */
private Guest calculatePriority(Calendar mShowTime,Calendar mCurrentTime,Guest featuredGuest,Guest mguest){
	long diff = mShowTime.getTimeInMillis() - mCurrentTime.getTimeInMillis();
	long diffDays = 0L;
	long diffHours = 0L;
	int SECOND = 1000;
	int MINUTE = 60 * SECOND;
	int HOUR = 60 * MINUTE;
	int DAY = 24 * HOUR;
	int hour_delay;
	long diff_abs = Math.abs(diff);
	// Whole days are split off first, so diffHours counts only the hours left within the last day.
	if (diff_abs > DAY) {
	    diffDays = diff_abs / (DAY);
		diff_abs = diff_abs % (DAY);
	}
	if (diff_abs > HOUR) {
		diffHours = diff_abs / (HOUR);
	}
	// Higher priority opens a wider window: 12 hours for rank 1, 6 for rank 2 and 3 for any other
	// rank.
	if(mguest.priority==1){
		hour_delay = 12;
	}else if(mguest.priority==2){
		hour_delay = 6;
	}else{
		hour_delay = 3;
	}
	// Among qualifying guests the lower rank number wins; on equal ranks the earlier start wins.
	if(diffDays<1 && diffHours<hour_delay){
		if(featuredGuest != null){
			if(featuredGuest.priority < mguest.priority){
				// keep the current featured guest
			}else if(featuredGuest.priority == mguest.priority){
				// Reuses mCurrentTime to hold the featured guest's start; compareTo returns 1 when
				// that start is later than the new guest's.
				mCurrentTime.setTimeInMillis(Long.valueOf(featuredGuest.showStartTime));
		  		if(mCurrentTime.compareTo(mShowTime)==1){
		  			featuredGuest = mguest;
				}
			}else{
				featuredGuest = mguest;
			}
		}else{
			featuredGuest = mguest;
		}
	}
	return featuredGuest;
}
/**
 * Needs the millisecond text that readGuest produced, because Long.valueOf parses it. The list is
 * changed in place and then returned.
 */
private ArrayList<Guest> removeObseluteData(ArrayList<Guest> mData){
	 if(mData!=null && mData.size()>0){
	for(int i=0;i<mData.size();i++){
		Guest guest = mData.get(i);
	// Drops appearances whose start has already passed; i-- stops the element that shifts into
	// slot i from being skipped.
	if(System.currentTimeMillis() > Long.valueOf(guest.showStartTime)){
		mData.remove(i);
		i--;
	 }else{
      // When the device's daylight short name is EST or EDT, both calendars use a fixed GMT-5
      // zone.
      String timeZone = TimeZone.getDefault().getDisplayName(true,TimeZone.SHORT);
	  Calendar beginTime = Calendar.getInstance();
	  Calendar endTime = Calendar.getInstance();
	  if(timeZone.equals("EST") || timeZone.equals("EDT")) {
			beginTime.setTimeZone(TimeZone.getTimeZone("GMT-5"));
			endTime.setTimeZone(TimeZone.getTimeZone("GMT-5"));
			}
			beginTime.setTimeInMillis(Long.valueOf(guest.showStartTime));
			int minutes = beginTime.get(Calendar.MINUTE);
			// remainder is always below 30, so the start always rounds down to :00 or :30. So
			// 10:28 becomes 10:00, 19:30 stays 19:30 and 14:07 becomes 14:00.
			int remainder = minutes % 30;
			beginTime.add(Calendar.MINUTE, remainder < 30 ? -remainder
					: 30 - remainder);
			guest.showStartTime = String.valueOf(beginTime.getTimeInMillis());
			// The end is always the rounded start plus 30 minutes.
			endTime.setTimeInMillis(beginTime.getTimeInMillis());
			endTime.add(Calendar.MINUTE, 30);
			guest.showEndTime = String.valueOf(endTime.getTimeInMillis());
			// Joins first and last name with a space. The title becomes "title of company", or
			// just the company when the title is empty, and stays as it is otherwise.
			guest.guestName = guest.guestName + " "+guest.lastName;
			if(!TextUtils.isEmpty(guest.guestTitle) && !TextUtils.isEmpty(guest.company)){
				guest.guestTitle = guest.guestTitle+" of "+guest.company;
			}else if(TextUtils.isEmpty(guest.guestTitle) && !TextUtils.isEmpty(guest.company)){
				guest.guestTitle = guest.company;
			}
	  }
	    }
	  return mData;
	}else
	 return mData;
} 

/**
 * The leading space lets the marker follow the minutes directly; any other value gives an empty
 * string.
 */
private String isAMorPm(int am_pm){
	switch(am_pm){
	case Calendar.AM:
		return " AM";
	case Calendar.PM:
		return " PM";
	default:
		return "";	
	}
}
}
