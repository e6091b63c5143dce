/*
 * Builds the alarm rows for a merged settings list. A header pass adds a section header row and an
 * add-alarm row, and a content pass turns every stored AlarmInfo record into a TYPE_ALARM row. All
 * rows go into one list held by the instance, so each call appends to what earlier calls added.
 * Saving an edited alarm is handed to the shared DatabaseResource instance.
 */
package com.beldelix.cnbc.controller;

import android.content.Context;

import com.beldelix.cnbc.adapter.MergeAdapter;
import com.beldelix.cnbc.adapter.SettingsData;
import com.beldelix.cnbc.models.AlarmInfo;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FetchAlarmData {

    List<SettingsData> alarmData = new ArrayList<>();
    String time = String.valueOf(System.currentTimeMillis());

    /**
     * Returns the instance list itself, not a copy. In the content pass, each added alarm's label
     * and time are also written to the debug log.
     */
    public List<SettingsData> toArray(boolean isHeader, Context context) {

        if (alarmData == null) {
            alarmData = new ArrayList<>();
        }
        SettingsData mData = new SettingsData();
        if (isHeader) {
            mData.type = MergeAdapter.TYPE_HEADER;
            mData.label = "Alarms";

            alarmData.add(mData);
            mData = new SettingsData();
            mData.type = MergeAdapter.TYPE_ADD_ALARM;
            mData.label = "Add alarm";
            alarmData.add(mData);

        } else {
            getList(context, alarmData);
            for (SettingsData iterable_element : alarmData) {
                if (iterable_element.mAlarmData != null) {
                    Util.writeDebugLog(iterable_element.mAlarmData.label);
                    Util.writeDebugLog(iterable_element.mAlarmData.time);
                }
            }
        }
        return alarmData;
    }

    /**
     * Passes true as the last flag to DatabaseResource.updateItem and returns its long result
     * unchanged.
     */
    public long updateAlarmInfo(AlarmInfo alarmInfo, Context mContext) {
        return DatabaseResource.getInstance(mContext).updateItem(alarmInfo, mContext, true);
    }

    /**
     * Adds one row per database row to alarmInfoList and returns that same list. Every row must
     * hold all the keys read below, and snoozeTime must parse as an int.
     */
    public static List<SettingsData> getList(Context context, List<SettingsData> alarmInfoList) {

        ArrayList<HashMap<String, String>> hashMapFormat = DatabaseResource
                .getInstance(context).readItem(AlarmInfo.class);

        for (HashMap<String, String> hashMap : hashMapFormat) {
            SettingsData settingsData = new SettingsData();
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.alarmid = hashMap.get("alarmid");
            // A flag is true only when the stored text equals "true" ignoring case; any other text
            // reads as false.
            alarmInfo.isEnabled = hashMap.get("isEnabled").equalsIgnoreCase("true");
            alarmInfo.isShuffle = hashMap.get("isShuffle").equalsIgnoreCase("true");
            alarmInfo.isSnooze = hashMap.get("isSnooze").equalsIgnoreCase("true");
            alarmInfo.timeFormat = hashMap.get("timeFormat");
            alarmInfo.alarmSound = hashMap.get("alarmSound");
            alarmInfo.wakeupVoice = hashMap.get("wakeupVoice");

            alarmInfo.label = hashMap.get("label");
            alarmInfo.snoozeTime = Integer.valueOf(hashMap.get("snoozeTime"));
            alarmInfo.displayPattern = hashMap.get("displayPattern");
            alarmInfo.time = hashMap.get("time");
            alarmInfo.vibrate = hashMap.get("vibrate").equalsIgnoreCase("true");

            settingsData.mAlarmData = alarmInfo;
            settingsData.type = MergeAdapter.TYPE_ALARM;
            alarmInfoList.add(settingsData);
        }

        return alarmInfoList;
    }
}
