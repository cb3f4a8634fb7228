/*
 * A time-group header for the event list. It stores the time, time zone and date and exposes the
 * time through getTitle. isSection returns true.
 */
package com.alsabex.calendar;

public class SectionItem implements Item {
    private String time;
    private String timeZone, date;

    public SectionItem(String time, String timeZone, String date) {
        this.time = time;
        this.timeZone = timeZone;
        this.date = date;
    }

    public String getTitle() {
        return time;
    }

	@Override
	public boolean isSection() {
	        return true;
	}

}
