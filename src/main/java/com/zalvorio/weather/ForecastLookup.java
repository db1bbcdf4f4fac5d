/*
 * Fetches one place's forecast over HTTP and turns the XML reply into a Forecast. find builds the
 * URL from a string resource and the encoded place name, gives up on any status other than 200,
 * and hands the body to parse. parse walks the pull-parser events once, filling fields from
 * element text or attributes. Every failure, from a bad URL to a malformed number, comes back as
 * null rather than as an exception.
 */
package com.zalvorio.weather;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.tallevan.myloghome.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the weather service (base URL: string resource weather_url) for the forecast of a place
 * by name and parses its XML reply into a Forecast.
 */
public final class ForecastLookup {
	// The base URL is read from this context's resources; set before each find.
	public Context context;

	/**
	 * One GET for the place. Null when the service doesn't know it or anything fails.
	 */
	public Forecast find(String place) {
		HttpURLConnection connection = null;
		try {
			// URL encoding turns spaces and other reserved characters in the name into escapes, so
			// the name forms a single value; a null context fails here and is caught below as a
			// miss.
			URL url = new URL(context.getString(R.string.weather_url) + URLEncoder.encode(place, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			// The body of an error reply is never read; the finally block still disconnects on
			// this early return.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} finally {
				// Closes the stream even when parse throws; the exception still reaches the outer
				// catch and ends as null.
				in.close();
			}
		} catch (Exception e) {
			Log.e("Weather", "FORECAST LOOKUP FAILED: " + place + "; " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// Channel elements at depth 3 (rss/channel/x), the rest by name; the first forecast is today's,
	// the second tomorrow's. A reply without a condition is a miss.
	private static Forecast parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		Forecast f = new Forecast();
		int days = 0;
		boolean hasCondition = false;
		// getEventType gives START_DOCUMENT first; only start tags are acted on, and the other
		// events are skipped.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// The depth test limits title and link to elements directly under the channel; deeper
			// elements with the same names match no branch and are ignored.
			if (parser.getDepth() == 3 && "title".equals(name)) {
				// nextText moves the parser to the element's end tag, so the loop's next() carries
				// on after it.
				f.title = parser.nextText();
			} else if (parser.getDepth() == 3 && "link".equals(name)) {
				f.link = parser.nextText();
			} else if ("language".equals(name)) {
				f.language = parser.nextText();
			} else if ("lastBuildDate".equals(name)) {
				f.lastBuildDate = parser.nextText();
			} else if ("location".equals(name)) {
				// getAttributeValue returns null for a missing attribute, so an absent attribute
				// leaves its String field null instead of failing.
				f.city = parser.getAttributeValue(null, "city");
				f.region = parser.getAttributeValue(null, "region");
				f.country = parser.getAttributeValue(null, "country");
			} else if ("units".equals(name)) {
				f.temperatureUnit = parser.getAttributeValue(null, "temperature");
				f.distanceUnit = parser.getAttributeValue(null, "distance");
				f.pressureUnit = parser.getAttributeValue(null, "pressure");
				f.speedUnit = parser.getAttributeValue(null, "speed");
			} else if ("wind".equals(name)) {
				f.windChill = parser.getAttributeValue(null, "chill");
				f.windDirection = parser.getAttributeValue(null, "direction");
				f.windSpeed = parser.getAttributeValue(null, "speed");
			} else if ("atmosphere".equals(name)) {
				f.humidity = parser.getAttributeValue(null, "humidity");
				f.visibility = parser.getAttributeValue(null, "visibility");
				f.pressure = parser.getAttributeValue(null, "pressure");
			} else if ("astronomy".equals(name)) {
				f.sunrise = parser.getAttributeValue(null, "sunrise");
				f.sunset = parser.getAttributeValue(null, "sunset");
			} else if ("lat".equals(name)) {
				f.latitude = parser.nextText();
			} else if ("long".equals(name)) {
				f.longitude = parser.nextText();
			} else if ("condition".equals(name)) {
				// Integer.parseInt throws on a missing or non-numeric value, so a bad code or temp
				// makes the whole lookup null rather than a partial Forecast.
				f.conditionCode = Integer.parseInt(parser.getAttributeValue(null, "code"));
				f.conditionText = parser.getAttributeValue(null, "text");
				f.temperature = Integer.parseInt(parser.getAttributeValue(null, "temp"));
				// The reply's temperatures are taken as Fahrenheit; every Celsius field is
				// computed here, not read.
				f.temperatureCelsius = Forecast.fahrenheitToCelsius(f.temperature);
				f.conditionDate = parser.getAttributeValue(null, "date");
				hasCondition = true;
			} else if ("forecast".equals(name) && days == 0) {
				f.day = parser.getAttributeValue(null, "day");
				f.date = parser.getAttributeValue(null, "date");
				f.low = Integer.parseInt(parser.getAttributeValue(null, "low"));
				f.high = Integer.parseInt(parser.getAttributeValue(null, "high"));
				f.lowCelsius = Forecast.fahrenheitToCelsius(f.low);
				f.highCelsius = Forecast.fahrenheitToCelsius(f.high);
				f.description = parser.getAttributeValue(null, "text");
				f.code = Integer.parseInt(parser.getAttributeValue(null, "code"));
				days++;
			} else if ("forecast".equals(name) && days == 1) {
				f.nextDay = parser.getAttributeValue(null, "day");
				f.nextDate = parser.getAttributeValue(null, "date");
				f.nextLow = Integer.parseInt(parser.getAttributeValue(null, "low"));
				f.nextHigh = Integer.parseInt(parser.getAttributeValue(null, "high"));
				f.nextLowCelsius = Forecast.fahrenheitToCelsius(f.nextLow);
				f.nextHighCelsius = Forecast.fahrenheitToCelsius(f.nextHigh);
				f.nextDescription = parser.getAttributeValue(null, "text");
				f.nextCode = Integer.parseInt(parser.getAttributeValue(null, "code"));
				days++;
			}
		}
		return hasCondition ? f : null;
	}
}
