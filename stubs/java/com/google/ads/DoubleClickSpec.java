// Stand-in for the old Google ads SDK's DoubleClickSpec: holds the ad unit and the size that
// the app sets and lists them as request parameters. No ad service is contacted.
package com.google.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DoubleClickSpec implements AdSpec {

	public enum SizeProfile { XL }

	private final String keyname;
	private SizeProfile sizeProfile;
	private int width;
	private int height;

	public DoubleClickSpec(String keyname) {
		this.keyname = keyname;
	}

	public DoubleClickSpec setSizeProfile(SizeProfile sizeProfile) {
		this.sizeProfile = sizeProfile;
		return this;
	}

	public DoubleClickSpec setCustomSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	@Override
	public List<Parameter> generateParameters(Context context) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("k", keyname));
		parameters.add(new Parameter("sp", String.valueOf(sizeProfile)));
		parameters.add(new Parameter("sz", width + "x" + height));
		return parameters;
	}
}
