/*
 * Holds one weather record: a numeric code, condition text and city, tied to the WeatherScene that
 * owns it.
 */
package com.tallevan.myloghome.weather;

final class Entry
{
	final WeatherScene owner;

	int code;
	String conditionText;
	String city;
	
	/**
	 * Code -1 with conditionText and city null.
	 */
	Entry(WeatherScene owner) {this.owner = owner; this.code = -1; }
	Entry(WeatherScene owner, int code, String conditionText, String city)
	{
		this.owner = owner;
		this.code = code;
		this.conditionText = conditionText;
		this.city = city;
	}
}
