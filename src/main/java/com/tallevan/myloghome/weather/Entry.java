package com.tallevan.myloghome.weather;

final class Entry
{
	final WeatherScene owner;

	int code;
	String label;
	String value;
	
	/**
	 * Code -1 with label and value null.
	 */
	Entry(WeatherScene owner) {this.owner = owner; this.code = -1; }
	Entry(WeatherScene owner, int code, String label, String value)
	{
		this.owner = owner;
		this.code = code;
		this.label = label;
		this.value = value;
	}
}
