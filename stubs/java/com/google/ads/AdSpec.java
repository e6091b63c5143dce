// Stand-in for the old Google ads SDK's AdSpec (the real SDK is not served by any registry).
// Only what the app calls: the nested Parameter and the parameter list a spec generates.
package com.google.ads;

import android.content.Context;

import java.util.List;

public interface AdSpec {

	List<Parameter> generateParameters(Context context);

	public static class Parameter {
		public final String key;
		public final String value;

		public Parameter(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
