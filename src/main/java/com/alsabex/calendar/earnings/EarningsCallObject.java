package com.alsabex.calendar.earnings;

/**
 * The colour and the label (BEAT, MISSED, IN LINE) that an earnings surprise gives.
 */
public class EarningsCallObject {
	private int color;
	private String label;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
