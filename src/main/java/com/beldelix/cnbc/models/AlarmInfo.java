/*
 * Mutable alarm record whose public fields carry the defaults for a new alarm: enabled, vibrating
 * and with a snooze time of 9.
 */
package com.beldelix.cnbc.models;

public class AlarmInfo  implements Cloneable{

	public String time;
	public String timeFormat;
	
	public boolean isShuffle = false;
	public boolean isEnabled = true;
	public boolean isSnooze = false;
	
	public String alarmSound = "Alarm Clock";
	public String  wakeupVoice = "Voice of CNBC";
	public String displayPattern = "Never repeat";
	public String label = "Alarm";
	public int snoozeTime = 9;
	public long snoozeSetAt = 0;
	public boolean monday = false;
	public boolean tuesday = false;
	public boolean wednesday = false;
	public boolean thursday = false;
	public boolean friday = false;
	public boolean saturday = false;
	public boolean sunday = false;
	/**
	 * The id is the creation time in milliseconds as text, so two alarms made in the same
	 * millisecond get equal ids.
	 */
	public String alarmid = String.valueOf(System.currentTimeMillis());
	public boolean isRepeating = false;
	public long repeatInterval;
	public boolean vibrate = true;

	/**
	 * Object.clone copies fields shallowly; here every field is a primitive or a String.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
