/*
 * Parses a fast-quote JSON response into one market figure and formats a last-trade time for
 * display. deserialize reads the trading-day type, the market open and close times and the
 * response time from the first FastQuote entry, then asks tickerName which symbol to show. It then
 * copies name, change, percent change, last value and last time from the entry whose symbol
 * matches. regLastTime stands apart: it turns a timestamp string into month/day and clock text for
 * the device's zone and clock setting.
 */
package com.beldelix.cnbc.models;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketData {
	
	/* JSON keys */
	private static final String QuickQuote = "FastQuote";
	private static final String QUICK_QUOTE_RESULT = "FastQuoteResult";
	private static final String SYMBOL = "symbol";
	private static final String LAST = "last";
	private static final String NAME = "shortName";
	private static final String CHANGE = "change";
	private static final String CHANGE_PCT = "change_pct";
	private static final String REG_LAST_TIME = "last_time";
	private static final String TRADING_DAY_TYPE = "trading_day_type";
	private static final String RESPONSE_TIME = "responseTime";
	
	public String symbol;
	public String currentValue;
	/**
	 * Change fields start at "0" and keep that value when no entry matches the chosen symbol.
	 */
	public String changeInPercent = "0";
	public String actualChange = "0";
	public String time;
	public String marketOpenTime;
	public String marketCloseTime;
	private static final String MARKET_OPEN_TIME = "reg_market_open";
	private static final String MARKET_CLOSE_TIME = "reg_market_close"; 
	public String name = "";
	public String responseTime;
	public String type;
	public Calendar marketTime = Calendar.getInstance();
	public static enum TRADING_DAY {
		TRADING_DAY, WEEKEND, HOLIDAY
	};
	/**
	 * HOLIDAY is the default until deserialize reads a trading_day_type.
	 */
	public TRADING_DAY tradingDay = TRADING_DAY.HOLIDAY;
	public static final String MARKET_TIME_FORMAT = "HH:mm:ss";
	public static final String RESPONSE_TIME_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";
	/**
	 * Expects a dot between the fraction and the zone; regLastTime inserts that dot before
	 * parsing.
	 */
	private final String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.S.z";
	private final String outputPattern = "MM/dd h:mm:ss a z";
	private final String outputPatternET = "MM/dd h:mm:ss a 'ET'";
	private final String outputPattern24Format = "MM/dd HH:mm:ss z";
	private final String outputPatternET24Format = "MM/dd HH:mm:ss 'ET'";
	
	/***
	 * Deserialize the given json string into Market data and populates
	 * model data
	 * 
	 * @param jsonString the quote response
	 * @return this instance
	 * @throws JSONException
	 */
	public MarketData deserialize(String jsonString) throws JSONException {
		// Empty or null input returns this unchanged, with its defaults. A missing key or an empty
		// FastQuote array throws JSONException.
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObj = new JSONObject(jsonString);
			JSONObject rootObject =  jsonObj.getJSONObject(QUICK_QUOTE_RESULT);
			JSONArray marketjsons = rootObject.getJSONArray(QuickQuote);
			JSONObject jsonObject = marketjsons.getJSONObject(0); 
			// Any type other than TRADING_DAY or WEEKEND counts as HOLIDAY.
			if(jsonObject.getString(TRADING_DAY_TYPE).equals("TRADING_DAY")) {
				tradingDay = TRADING_DAY.TRADING_DAY;
			} else if(jsonObject.getString(TRADING_DAY_TYPE).equals("WEEKEND")){
				tradingDay = TRADING_DAY.WEEKEND;
			} else
				tradingDay = TRADING_DAY.HOLIDAY;
			marketOpenTime = jsonObject.getString(MARKET_OPEN_TIME);
			marketCloseTime = jsonObject.getString(MARKET_CLOSE_TIME);
			responseTime = jsonObject.getString(RESPONSE_TIME);
			// Preset so that a ParseException in tickerName leaves .SPX.
			type = ".SPX";
			try {
				type = tickerName(responseTime,marketOpenTime,tradingDay);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			int marketCount = marketjsons.length();
			// Every entry is scanned. The one whose symbol equals type fills the display fields,
			// and if several match, the last one wins.
			for (int count = 0; count < marketCount; count++) {
				jsonObject = marketjsons.getJSONObject(count);
				symbol = jsonObject.getString(SYMBOL);
				if (symbol.equals(type)) {
					// The two trailing spaces are part of the stored name.
					name = jsonObject.getString(NAME)+"  ";
					// Two decimals with a point in any device language, so 1.2345 gives "1.23" and
					// the panel and the alarm can read it back. Non-numeric text throws
					// NumberFormatException.
					changeInPercent = String.format(Locale.US, "%3.2f", Float.valueOf(jsonObject.getString(CHANGE_PCT)));
					actualChange = String.format(Locale.US, "%3.2f", Float.valueOf(jsonObject.getString(CHANGE)));
					currentValue = String.format(Locale.US, "%3.2f", Float.valueOf(jsonObject.getString(LAST)));
					time = jsonObject.getString(REG_LAST_TIME);
				}
			}
		}
		return this;
	}
	
	/**
	 * Only a trading day can change the result; weekends and holidays keep .SPX.
	 */
	private String tickerName(String responseTime,String marketOpenTime,TRADING_DAY typeDay) 
			throws ParseException{
		String tckr=".SPX";
		if(typeDay == TRADING_DAY.TRADING_DAY){
			Calendar user_time_cal = Calendar.getInstance();
			// Parsing sets the formatter to the zone the response names (EST, or a summer name
			// such as EDT), and setting that zone makes the hour and minute read in it.
			SimpleDateFormat date = new SimpleDateFormat(RESPONSE_TIME_FORMAT, Locale.US);
			date.applyPattern(RESPONSE_TIME_FORMAT);
			user_time_cal.setTime(date.parse(responseTime));
			user_time_cal.setTimeZone(date.getTimeZone());
			SimpleDateFormat date1 = new SimpleDateFormat(MARKET_TIME_FORMAT, Locale.getDefault());
			Calendar marketTime = Calendar.getInstance();
			date1.applyPattern(MARKET_TIME_FORMAT);
			// The open time is parsed and read in the device's default zone, so its hour and
			// minute come back as written.
			marketTime.setTime(date1.parse(marketOpenTime));
			// before the market opens the futures ticker is used
			if (user_time_cal.get(Calendar.HOUR_OF_DAY) >= 0 
					&& user_time_cal.get(Calendar.HOUR_OF_DAY) <= marketTime.get(Calendar.HOUR_OF_DAY)) {
				// Example with open 09:30:00: a response at 08:50 gives ESCV1, 09:15 gives ESCV1
				// and 09:30 gives .SPX, while any hour after 9 leaves tckr at .SPX.
				if(user_time_cal.get(Calendar.HOUR_OF_DAY) == marketTime.get(Calendar.HOUR_OF_DAY)){
					if(user_time_cal.get(Calendar.MINUTE) < marketTime.get(Calendar.MINUTE)){
						tckr = "ESCV1";
					}else{
						tckr = ".SPX";
					}
					
				}else{
				tckr = "ESCV1";
				}
			}else if(user_time_cal.get(Calendar.HOUR_OF_DAY) < 0 &&  user_time_cal.get(Calendar.HOUR_OF_DAY) 
					>= marketTime.get(Calendar.HOUR_OF_DAY)){
					if(user_time_cal.get(Calendar.HOUR_OF_DAY) == marketTime.get(Calendar.HOUR_OF_DAY)){
						if(user_time_cal.get(Calendar.MINUTE) >= marketTime.get(Calendar.MINUTE)){
							tckr = ".SPX";
						}else{
							tckr = "ESCV1";
						}
					}else{
						tckr = ".SPX";
					}
			}
		}
		return tckr;
	}
	
	/**
	 * Returns "" for empty or null input and on any exception. It first tries the full timestamp.
	 * On failure it tries the date-only prefix and prints that as MM/dd. When that also fails,
	 * date stays null and the result is "".
	 */
	public String regLastTime(String regLastTime,Context mcontext){
		try{
	    SimpleDateFormat df = null;
	    String mregLastTime = "";
	    if(!TextUtils.isEmpty(regLastTime)){
	    	// Text shaped as yyyy-MM-ddTHH:mm:ss.SSS is 23 characters long, so inserting at index
	    	// 23 puts a dot between the fraction and the zone that follows.
	    	if (regLastTime.length() > 24) {
				regLastTime = new StringBuffer(regLastTime).insert(23, ".")
						.toString();
			}
	    	Date date = null;
	    	df = new SimpleDateFormat(inputPattern, Locale.getDefault());
		    SimpleDateFormat sdf =  new SimpleDateFormat();
		    try{
		      date = df.parse(regLastTime);
		    }catch(ParseException e){
			   e.printStackTrace();
			   // SimpleDateFormat.parse(String) reads from the start and ignores trailing text, so
			   // only the leading yyyy-MM-dd part must match.
			   df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			   sdf = new SimpleDateFormat("MM/dd",Locale.getDefault());
			   try{
				   date = df.parse(regLastTime);
				   String timeZone = TimeZone.getDefault().getDisplayName(true,TimeZone.SHORT);
					// An Eastern device zone prints the date in New York time; other zones use the
					// formatter's default zone.
					if(timeZone.equals("EST") || timeZone.equals("EDT")) {
						sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			    	}
				   if(date!=null){
					  return sdf.format(date);
			      }
			    }catch(ParseException e1){
			     e1.printStackTrace();
			   }
		    }
	    
	    String timezone = TimeZone.getDefault().getDisplayName(true,TimeZone.SHORT);
		// Eastern zones print in New York time with a literal ET, and other zones use the
		// device zone name. The device setting picks 12- or 24-hour time.
		if(timezone.equals("EST") || timezone.equals("EDT")) {
			sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			if (DateFormat.is24HourFormat(mcontext)) {
		      sdf.applyPattern(outputPatternET24Format);
			}else{
			  sdf.applyPattern(outputPatternET);	
			}
		} else{
		  if (DateFormat.is24HourFormat(mcontext)) {
	         sdf.applyPattern(outputPattern24Format);
		   }else{
		  sdf.applyPattern(outputPattern);
			}
		 }
		  // A null date here means both parses failed, which gives an empty result.
		  if(date!=null){
		  mregLastTime = sdf.format(date);
	    }
	   }
	  return mregLastTime;
	 } catch(Exception e){
		 e.printStackTrace();
		 }
		return "";
	}

}
