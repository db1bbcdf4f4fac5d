/*
 * Holds one weather report as fields, mostly strings, for the current conditions and the next day,
 * plus Celsius copies of the temperatures. A static helper converts whole Fahrenheit degrees to
 * Celsius.
 */
package com.zalvorio.weather;

public final class Forecast {
	String title;
	String link;
	String language;
	String lastBuildDate;
	public String city;
	String region;
	String country;
	String temperatureUnit;
	String distanceUnit;
	String pressureUnit;
	String speedUnit;
	String windChill;
	String windDirection;
	String windSpeed;
	String humidity;
	String visibility;
	String pressure;
	String sunrise;
	String sunset;
	public int conditionCode;
	public String conditionText;
	int temperature;
	int temperatureCelsius;
	String conditionDate;
	String latitude;
	String longitude;
	String date;
	int code;
	String description;
	int low;
	int high;
	int lowCelsius;
	int highCelsius;
	String nextDay;
	String nextDate;
	String nextDescription;
	int nextCode;
	String nextImage;
	int nextLow;
	int nextHigh;
	int nextLowCelsius;
	int nextHighCelsius;
	String day;

	// Whole degrees, truncated toward zero
	static int fahrenheitToCelsius(int tempFahrenheit) {
		// Integer arithmetic: 50 gives 10, -40 gives -40, and 0 gives -17 rather than -17.8.
		return (tempFahrenheit - 32) * 5 / 9;
	}
}
