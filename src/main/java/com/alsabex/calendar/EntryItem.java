/*
 * Holds one event row for the list: country, event name, importance and the actual, forecast and
 * previous values, all as strings. isSection returns false, so it is treated as an entry, not a
 * header.
 */
package com.alsabex.calendar;

public class EntryItem implements Item {
    public String country;
    public String event;
    public String importance;
    public String actual;
    public String forecast;
    public String prev;

    public EntryItem(String country, String event, String importance, String actual, String forecast, String prev) {
        this.country = country;
        this.event = event;
        this.importance = importance;
        this.actual = actual;
        this.forecast = forecast;
        this.prev = prev;
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
