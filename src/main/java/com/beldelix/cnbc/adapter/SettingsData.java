/*
 * Holds one settings row: its view type, label, alarm and URL.
 */
package com.beldelix.cnbc.adapter;

import com.beldelix.cnbc.models.AlarmInfo;

public class SettingsData {

	public int type;
	public String label;
	public AlarmInfo mAlarmData;
	public String URL;

}
