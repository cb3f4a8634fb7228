/*
 * Value holder for one subscription plan shown on the Subscribe screen. Every field is plain text
 * as set, so no price or duration arithmetic happens here.
 */
package com.alsabex.stockfutures.subscriptions;

/**
 * One subscription plan row of the Subscribe screen.
 */
public class SubscriptionObj {
	private String price;
	private String status;
	private String duration;
	private String title;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
