/*
 * Ad spec that sends extra key/value targeting parameters after the standard DoubleClick ones.
 */
package com.beldelix.cnbc.util;

import android.content.Context;

import com.google.ads.AdSpec;
import com.google.ads.DoubleClickSpec;

import java.util.ArrayList;
import java.util.List;

public class CustomDoubleClickSpec extends DoubleClickSpec{

	public CustomDoubleClickSpec(String adUnitID) {
		super(adUnitID);
	}
	
	private List<AdSpec.Parameter> additionalParameters = new ArrayList<AdSpec.Parameter>();

	public void addParameter(String key, String value){
		// Entries accumulate; reusing a key adds a second entry rather than replacing the first.
		additionalParameters.add(new AdSpec.Parameter(key, value));
	}

	@Override
	public List<AdSpec.Parameter> generateParameters(Context context){
		List<AdSpec.Parameter> result = new ArrayList<AdSpec.Parameter>(super.generateParameters(context));
		for(AdSpec.Parameter p : additionalParameters){
			result.add(p);
		}
		return  result;
	}

}
