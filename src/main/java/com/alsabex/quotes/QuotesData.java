package com.alsabex.quotes;

/**
 * One portfolio row: the symbol, its name, last price, change in percent (change) and in price (changeAmount).
 */
public class QuotesData {
	private long id;
	private String quote;
	private String name;
	private String lastdata;
	private String change;
	private String changeAmount;

	public void setId(long id) {
		this.id = id;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastdata() {
		return lastdata;
	}

	public void setLastdata(String lastdata) {
		this.lastdata = lastdata;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(String changeAmount) {
		this.changeAmount = changeAmount;
	}

	/**
	 * The symbol: a tapped row hands this to the detail screen.
	 */
	@Override
	public String toString() {
		return quote;
	}
}
