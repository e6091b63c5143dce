/*
 * Base activity that runs an on-screen clock. Subclasses must assign mHourText and mMinuteText,
 * and their layout must contain the am_pm view, because the update task writes to these without
 * null checks; detail_time is optional. onResume schedules the task one second later. Each run
 * formats the current hour, minute, AM/PM marker and long date using new SimpleDateFormat
 * instances in the default locale, then reschedules itself for the next minute boundary. onPause
 * removes any pending run, so the handler stops touching views while the screen is hidden.
 */
package com.beldelix.cnbc;

import android.app.Activity;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelix.cnbc.views.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends Activity  {
	
	protected CustomTextView mHourText;
	protected CustomTextView mMinuteText;
	protected CustomTextView  currentTime;
	protected LinearLayout mLinearTimeStamp;
	
	/**
	 * The handler is created while the activity object is constructed, so it binds to that thread,
	 * normally the main thread, and posted runs can update views.
	 */
	private final Handler mHandler = new Handler();
	private int INTERVAL_ONE_SECOND = 1000;
	
	protected static final String DETAIL_TIME = "EEEE, MMMM d, yyyy";
	    /*
	     * Time format string for 24 hour time
	     */

	    private static final String TIME_FORMAT_TWENTY_FOUR = "HH";

	    private static final String TIME_FORMAT_TWENTY_MINUTE = "mm";

	    /*
	     * Time format string for 12 hour time
	     */
	    private static final String TIME_FORMAT_TWELEVE_HOUR = "h";
	    private static final String TIME_FORMAT_TWELEVE_MINUTE = "mm";

	    private static final String AM_OR_PM = "a";
	    
		  // Create runnable for posting; refreshes the clock, AM/PM and date line, and reschedules
		  // itself at the start of the next minute
		    private Runnable mUpdateTimeTask = new Runnable() {
		        public void run() {
		        	mHourText.setText(getCurrentTimeHour());
	        		mMinuteText.setText(getCurrentTimeMinute());
	        		((TextView) findViewById(R.id.am_pm)).setText(getAMorPM());
	        		TextView date = (TextView) findViewById(R.id.detail_time);
	        		if (date != null)
	        			date.setText(detailTime());
	        		Calendar c =  Calendar.getInstance();
	        		// This delays the next run to the next whole minute. At 12:30:42 the second
	        		// field is 42, so the next run comes (60 - 42) * 1000 = 18000 ms later, at
	        		// about 12:31:00.
	        		mHandler.postDelayed(mUpdateTimeTask, (60 - c.get(Calendar.SECOND)) * INTERVAL_ONE_SECOND);
		        }
		    };
		    
		    /*
		     * Method to get hour based on selected time format
		     */
		    
		    protected String getCurrentTimeHour() {

		        String mTimeValue = "";
		        if (DateFormat.is24HourFormat(getApplicationContext())) {
		            SimpleDateFormat sdf = new SimpleDateFormat(
		                    TIME_FORMAT_TWENTY_FOUR, Locale.getDefault());
		            sdf.applyPattern(TIME_FORMAT_TWENTY_FOUR);
		            // The 24-hour branch hides the AM/PM view and the 12-hour branch shows it, so
		            // visibility follows the system setting on every tick.
		            findViewById(R.id.am_pm).setVisibility(View.INVISIBLE);
		            mTimeValue = sdf.format(new Date());
		        } else {
		            SimpleDateFormat sdf = new SimpleDateFormat(
		                    TIME_FORMAT_TWELEVE_HOUR, Locale.getDefault());
		            findViewById(R.id.am_pm).setVisibility(View.VISIBLE);
		            mTimeValue = sdf.format(new Date());
		        }
		        return mTimeValue;
		    }

		    /*
		     * Method to get Minutes based on selected time format
		     */

		    protected String getCurrentTimeMinute() {

		        String mTimeValue = "";
		        if (DateFormat.is24HourFormat(getApplicationContext())) {
		            SimpleDateFormat sdf = new SimpleDateFormat(
		                    TIME_FORMAT_TWENTY_MINUTE, Locale.getDefault());
		            mTimeValue = sdf.format(new Date());
		        } else {
		            SimpleDateFormat sdf = new SimpleDateFormat(
		            		TIME_FORMAT_TWELEVE_MINUTE, Locale.getDefault());
		            mTimeValue = sdf.format(new Date());
		        }
		        return mTimeValue;
		    }
		    
		    protected String detailTime() {
		        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
		                DETAIL_TIME, Locale.getDefault());
		        return simpleDateFormat.format(new Date());
		    }

		    protected String getAMorPM(){
		    	SimpleDateFormat sdf = new SimpleDateFormat(
	            		AM_OR_PM, Locale.getDefault());
		    	return sdf.format(new Date());
		    }
		    
		    @Override
		    protected void onPause() {
		    	// Removing the callback breaks the self-rescheduling chain; onResume starts it
		    	// again, so runs do not pile up across pause and resume.
		    	mHandler.removeCallbacks(mUpdateTimeTask);
		    	super.onPause();
		    }
		    
		    @Override
		    protected void onResume() {
		    	mHandler.postDelayed(mUpdateTimeTask, INTERVAL_ONE_SECOND);
		    	super.onResume();
		    }
}
