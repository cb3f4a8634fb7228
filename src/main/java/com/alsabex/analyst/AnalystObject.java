/*
 * Plain holder for one analyst rating row. Setters fill it and getters feed the row's views. The
 * expand flag is kept per item, so each row remembers whether it is open or collapsed when the
 * list redraws.
 */
package com.alsabex.analyst;

/**
 * One analyst rating; expand tells whether its row shows the longer text and buttons.
 */
public class AnalystObject {
	private String symbol;
	private String company;
	/**
	 * The kind of action, such as Upgrade or Boost Price Target. The row shows it after the
	 * symbol, as in "AAPL - Upgrade".
	 */
	private String analystCall;
	private String analystRating;
	private String date;
	private String analystName;
	private String link;
	/**
	 * In the tests, the expanded text ends with "to Outperform" while the collapsed row shows the
	 * rating "Overweight", so these two fields can differ.
	 */
	private String to;
	/**
	 * Starts false, so a row is collapsed until it is tapped, and a second tap collapses it again.
	 */
	private boolean expand;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAnalystCall() {
		return analystCall;
	}

	public void setAnalystCall(String analystCall) {
		this.analystCall = analystCall;
	}

	public String getAnalystRating() {
		return analystRating;
	}

	public void setAnalystRating(String analystRating) {
		this.analystRating = analystRating;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAnalystName() {
		return analystName;
	}

	public void setAnalystName(String analystName) {
		this.analystName = analystName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
