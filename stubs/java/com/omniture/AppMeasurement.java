// Stand-in for the Omniture (Adobe) AppMeasurement analytics SDK, which no registry serves.
// It keeps the fields the app sets; track() builds the hit it would send, as one query string of
// the set fields, and sends nothing over the network.
package com.omniture;

import java.lang.reflect.Field;
import java.net.URLEncoder;

public class AppMeasurement {

	public String account, trackingServer, pageName, events, pe, pev2, visitorID;
	/**
	 * Only some prop and eVar slots are declared; the real AppMeasurement offers prop1 to prop75
	 * and eVar1 to eVar75, so setting any other slot fails to compile here.
	 */
	public String prop1, prop2, prop3, prop4, prop6, prop7, prop8, prop9;
	public String prop10, prop11, prop13, prop14, prop18, prop19, prop20, prop21;
	public String prop22, prop25, prop26, prop28, prop29, prop30, prop31, prop32;
	public String prop33, prop34, prop35, prop36, prop38, prop39, prop66;
	public String eVar1, eVar2, eVar3, eVar4, eVar5, eVar6, eVar7, eVar8;
	public String eVar9, eVar10, eVar11, eVar13, eVar14, eVar18, eVar19, eVar20;
	public String eVar21, eVar22, eVar25, eVar26, eVar28, eVar29, eVar30, eVar31;
	public String eVar32, eVar33, eVar34, eVar35, eVar36, eVar38, eVar39, eVar66;
	/**
	 * Never read here, while the real AppMeasurement logs each request when it is true.
	 */
	public boolean debugTracking;

	/** Clears the page's variables; the account and the tracking server stay. */
	public void clearVars() {
		for (Field field : getClass().getFields()) {
			if (field.getType() == String.class && !field.getName().equals("account")
					&& !field.getName().equals("trackingServer")) {
				try {
					field.set(this, null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Returns the hit for the fields set now, as name=value pairs joined by "&". */
	public String track() {
		StringBuilder hit = new StringBuilder();
		for (Field field : getClass().getFields()) {
			try {
				Object value = field.get(this);
				if (field.getType() == String.class && value != null) {
					hit.append(hit.length() == 0 ? "" : "&").append(field.getName()).append('=')
							.append(URLEncoder.encode((String) value, "UTF-8"));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return hit.toString();
	}

	/** Joins the values with the separator; a null value is written as "null". */
	public String joinArray(String separator, String[] values) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			joined.append(i == 0 ? "" : separator).append(values[i]);
		}
		return joined.toString();
	}
}
