/*
 * Holds one economic event for the calendar list. Every field, the figures included, stays a
 * string as set, so nothing here parses or checks them.
 */
package com.alsabex.calendar;

/**
 * One economic calendar event: date as yyyyMMdd, time as HH:mm:ss, and its figures as text.
 */
public class CalObject {
	private String date;
	private String time;
	private String timeZone;
	private String event;
	private String country;
	/**
	 * Kept as text even when it is numeric, such as "2"; a reader comparing levels must parse it
	 * first.
	 */
	private String importance;
	private String actual;
	private String forecast;
	/**
	 * The figure of the previous release, kept as text like actual and forecast.
	 */
	private String prev;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getImportance() {
		return importance;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	public String getActual() {
		return actual;
	}

	public void setActual(String actual) {
		this.actual = actual;
	}

	public String getForecast() {
		return forecast;
	}

	public void setForecast(String forecast) {
		this.forecast = forecast;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}
}
