/*
 * Value holder for one news item of the news list. Its strings are kept as given, and expand lets
 * each row remember between redraws whether it is open.
 */
package com.alsabex.news;

/**
 * One news item; expand tells whether its row shows the description and buttons.
 */
public class NewsObject {
	private String title;
	/**
	 * The date as text; nothing here parses it or orders items by it.
	 */
	private String date;
	private String description;
	private String link;
	private String source;
	/**
	 * False on creation, so every item starts collapsed.
	 */
	private boolean expand;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
