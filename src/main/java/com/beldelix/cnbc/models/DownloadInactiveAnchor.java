/*
 * Background task that downloads the inactive anchors from url[0] and saves the time of the
 * update. It stores the wake-up voices that are still usable under the "inactive" key, then resets
 * any saved alarm whose voice is missing from that stored list to the default voice. A download or
 * parse failure is printed, skips every later step and leaves null as the result.
 */
package com.beldelix.cnbc.models;

import android.content.Context;
import android.os.AsyncTask;

import com.beldelix.cnbc.R;
import com.beldelix.cnbc.util.DatabaseResource;
import com.beldelix.cnbc.util.ServerResource;
import com.beldelix.cnbc.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadInactiveAnchor extends AsyncTask<String, Void, ArrayList<InactiveAnchor>> {

	private Context mContext;

	public DownloadInactiveAnchor(Context applicationContext) {
		this.mContext = applicationContext;
	}
	

	@Override
	protected ArrayList<InactiveAnchor> doInBackground(String... url) {
		String downloadUrl = url[0];
		ArrayList<InactiveAnchor> inactiveAnchorsList = null;
		try {
			InputStream data = ServerResource.getData(downloadUrl);
			inactiveAnchorsList = new InactiveAnchor().deserializeToArray(data);
			Util.saveData(mContext.getString(R.string.last_updated_at),
					String.valueOf(System.currentTimeMillis()), mContext);
			Util.removeData("inactive", mContext);
			Util.saveData("inactive", activeAnchors(inactiveAnchorsList), mContext);
			
			// Reset alarms whose wake-up voice is no longer active to the default voice
			final ArrayList<AlarmInfo> mData = DatabaseResource.getInstance(mContext)
					.fetchAlarmInfo(null);
			final ArrayList<String> wakeupVoiceList = Util.fetchData("inactive", mContext);
			boolean isAnchorActive = false;
			// The flag starts false for each alarm because the else branch clears it after a
			// match, and matching ignores case. Example: with stored names ["C D"], an alarm whose
			// voice is "c d" is kept, while one with "A B" gets default_wakeup_voice and is saved
			// with false as the update flag.
			for (int i = 0; i < mData.size(); i++) {
				for (String string: wakeupVoiceList) {
					if (mData.get(i).wakeupVoice.equalsIgnoreCase(string)) {
						isAnchorActive = true;
						break;
					}
				}
				if(!isAnchorActive){
					mData.get(i).wakeupVoice = mContext
							.getString(R.string.default_wakeup_voice);
					DatabaseResource.getInstance(mContext).updateItem(mData.get(i), mContext,
									false);
				}else{
					isAnchorActive = false;
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inactiveAnchorsList;
	}

	/**
	 * Starts from a mutable copy of the alarm_wakeup names and removes each name equal to an
	 * inactive anchor's first name, a space and its last name. A null list returns every name.
	 * Example: names ["A B","C D"] and an inactive anchor A, B give ["C D"].
	 */
	private List<String> activeAnchors(ArrayList<InactiveAnchor> inactiveAnchorsList ) {
		List<String> activeAnchor = new ArrayList<String>(); 
		Collections.addAll(activeAnchor,
				mContext.getResources().getStringArray(R.array.alarm_wakeup));
		List<String> defaultAnchors = Arrays.asList(mContext.getResources()
				.getStringArray(R.array.alarm_wakeup));
		if (inactiveAnchorsList != null) {		
			for (InactiveAnchor inactiveAnchor : inactiveAnchorsList) {
				for (String defaultAnchor : defaultAnchors) {
					if(defaultAnchor.equals(new StringBuilder()
					.append(inactiveAnchor.firstName)
			.append(" ").append(inactiveAnchor.lastName).toString())){
					activeAnchor.remove(defaultAnchor);
				}
			}
		}
		return activeAnchor;
		}
		return activeAnchor;
	}
	

}
