/*
 * Plain holder for one metering record's id, event, page and property data.
 */
package com.beldelix.cnbc.models;

public class Metering {

	public int id = 0;
	public String event;
	public String pageName;
	public String pe;
	public String pev2;
	public String properties;
	public String variables;
}
