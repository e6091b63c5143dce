/*
 * Turns JSON responses from weather and location services into WeatherData objects.
 * fetchLocationData builds a new object for each location found, while the parse methods and
 * convertLatLongtoZip fill fields on this and return it for chaining. Each parse method returns
 * null for empty input, except convertLatLongtoZip, which returns this unchanged. Objects are
 * Serializable.
 */
package com.beldelix.cnbc.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData implements Serializable{
	public String currenttemp;
	
	/**
	 * -1 means no alert or not yet checked; parseSevereAlert sets it to 1 when the first alert has
	 * a headline.
	 */
	public int isWarningEnabled=-1;
	
	public static final String WXICON="wxIcon";
	
	public static final String TEMP="temp";
	
	public int iconnumber;
	
	public int zipCode;
	
	public static final String TEMPMIN24="minTemp";
	
	public static final String TEMPMAX24="maxTemp";
	
	public static final String QUALIFIER_SEVERITY="headline";
	
	public String minTemp;
	
	public String maxTemp;
	
	public String lon;
	
	public String lat;
	
	ArrayList<String> displayName=new ArrayList<String>();
	
	private String name;
	
	private String state;
	
	String RESULTS="results";
	
	public String results;
	
	String KEY="key";
	
	public String key;
	
	
	String STATE="state";
	
	String NAME="name";
	
	public String cityName;
	
	public static String DISPLAYNAME="displayname";
	
	public static String ZIP="zip";
	
	public String displayname;
	
	public long lastUpdatedTime;
	
	public boolean isEnabled;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns an empty list for empty input. The display name joins name and state when state has
	 * at least two characters: name Austin and state TX give "Austin, TX", while state X gives
	 * just "Austin".
	 */
	public ArrayList<WeatherData> fetchLocationData(String mData) throws JSONException{
		ArrayList<WeatherData> mArray=new ArrayList<WeatherData>();
		if(!TextUtils.isEmpty(mData))
		{
			JSONObject rootObject=new JSONObject(mData);
			// Without a results array, the root object itself is read as a single location.
			if(rootObject.has(RESULTS))
			{
				JSONArray resultArray=rootObject.getJSONArray(RESULTS);
				for(int i=0;i<resultArray.length();i++)
				{
					WeatherData mWeatherData=new WeatherData();
					JSONObject jObject=resultArray.getJSONObject(i);
					// Each key is optional; missing ones leave the field null.
					if(jObject.has(KEY))
						mWeatherData.key=jObject.getString(KEY);
					if(jObject.has(STATE))
						mWeatherData.state=jObject.getString(STATE);
					if(jObject.has(NAME))
						mWeatherData.name=jObject.getString(NAME);
					if(mWeatherData.state!=null&&mWeatherData.state.length()>1)
						mWeatherData.displayname=mWeatherData.name+", "+mWeatherData.state;
					else
						mWeatherData.displayname=mWeatherData.name;
					mArray.add(mWeatherData);
				}
			}
			else
			{
				WeatherData mWeatherData=new WeatherData();
				if(rootObject.has(KEY))
					mWeatherData.key=rootObject.getString(KEY);
				if(rootObject.has(STATE))
					mWeatherData.state=rootObject.getString(STATE);
				if(rootObject.has(NAME))
					mWeatherData.name=rootObject.getString(NAME);
				if(mWeatherData.state!=null&&mWeatherData.state.length()>1)
					mWeatherData.displayname=mWeatherData.name+", "+mWeatherData.state;
				else
					mWeatherData.displayname=mWeatherData.name;
				mArray.add(mWeatherData);
			}

		}
		return mArray;
	}

	/**
	 * A digits-only icon code too large for int still makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public WeatherData parseCurrentWeather(String jsonString) throws NumberFormatException, JSONException{
		if(!TextUtils.isEmpty(jsonString)){
			JSONObject rootObject=new JSONObject(jsonString);
			if(rootObject.has(TEMP))
				this.currenttemp=rootObject.getString(TEMP);
			if(rootObject.has(WXICON))
			{
				// An empty or non-numeric icon code maps to 0 instead of throwing.
				if(!TextUtils.isEmpty(rootObject.getString(WXICON)) && TextUtils.isDigitsOnly(rootObject.getString(WXICON)))
					this.iconnumber=Integer.valueOf(rootObject.getString(WXICON));
				else
					this.iconnumber=0;
			}
		}
		else
			return null;
		return this;

	}

	/**
	 * Only the first array element is read; an empty array or missing keys leave the earlier
	 * values in place.
	 */
	public WeatherData parseMinMaxTemp(String jsonString) throws NumberFormatException, JSONException{
		if(!TextUtils.isEmpty(jsonString)){
			JSONArray mData=new JSONArray(jsonString);
			if(mData!=null&&mData.length()>0)
			{
				JSONObject rootObject=mData.getJSONObject(0);
				if(rootObject.has(TEMPMIN24))
					this.minTemp=rootObject.getString(TEMPMIN24);
				if(rootObject.has(TEMPMAX24))
					this.maxTemp=rootObject.getString(TEMPMAX24);
			}
		}
		else
			return null;
		return this;

	}

	/**
	 * Any headline key on the first element marks a warning, whatever its value. An empty array
	 * leaves the flag as it was.
	 */
	public WeatherData parseSevereAlert(String jsonString) throws NumberFormatException, JSONException{
		if(!TextUtils.isEmpty(jsonString)){
			JSONArray mData=new JSONArray(jsonString);
			if(mData!=null&&mData.length()>0)
			{
				JSONObject rootObject=mData.getJSONObject(0);
				if(rootObject.has(QUALIFIER_SEVERITY))
					this.isWarningEnabled=1;
				else
					this.isWarningEnabled=-1;
			}
		}
		else
			return null;
		return this;

	}
	
	/**
	 * Unlike fetchLocationData, name, state and zip are required here: getString throws
	 * JSONException if one is missing. The zip is stored in key.
	 */
	public WeatherData convertLatLongtoZip(String jsonString) throws NumberFormatException, JSONException{
		if(!TextUtils.isEmpty(jsonString)){
			JSONObject rootObject=new JSONObject(jsonString);
				this.name=rootObject.getString(NAME);
				this.state=rootObject.getString(STATE);
				this.key=rootObject.getString(ZIP);
				if(this.state!=null&&this.state.length()>1)
					this.displayname=this.name+", "+this.state;
				else
					this.displayname=this.name;
		}
		return this;

	}
}
