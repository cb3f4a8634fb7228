/*
 * Lets the list tell time headers from event entries through isSection.
 */
package com.alsabex.calendar;

public interface Item {
    public boolean isSection();
}
