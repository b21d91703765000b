/*
 * Holds weather readings as strings, plus a date and an integer time offset. copy, and clone
 * through it, fill in only date and weatherIcon in the new object, leaving the other strings null
 * and timeOffset at 0.
 */
package co.torvalor.weather;

public class WeatherInfo {
	public String cloudCover;
	public String dewPoint;
	public String humidity;
	public String precipitation;
	public String realFeel;
	public String temperature;
	public String uvIndex;
	public String visibility;
	public String weatherIcon;
	public String weatherText;
	public String windDirection;
	public String windGusts;
	public String windSpeed;
	public String date;
	public int timeOffset;

	public WeatherInfo copy() {
		WeatherInfo w = new WeatherInfo();
		w.date = date;
		w.weatherIcon = weatherIcon;
		return w;
	}

	/**
	 * Delegates to copy and never calls super.clone, so no CloneNotSupportedException can arise.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Lists the readings but leaves out date and timeOffset.
	 */
	@Override
	public String toString() {
		return "AccuWeatherInfo [cloudcover=" + cloudCover + ", dewpoint=" + dewPoint + ", humidity=" + humidity + ", precip=" + precipitation + ", realfeel=" + realFeel + ", temperature=" + temperature
				+ ", uvindex=" + uvIndex + ", visibility=" + visibility + ", weathericon=" + weatherIcon + ", weathertext=" + weatherText + ", winddirection=" + windDirection + ", windgusts="
				+ windGusts + ", windspeed=" + windSpeed + "]";
	}
}
