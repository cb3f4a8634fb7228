/*
 * Value holder for one crypto asset row. It does no formatting, so the market cap must already be
 * shortened when set, and price and change24 stay exactly as received.
 */
package com.alsabex.crypto;

/**
 * One crypto asset row; the market cap is already shortened, price and change are raw strings.
 */
public class CryptoObject {
	private String ticker;
	private String companyName;
	private String marketCap;
	private String price;
	/**
	 * The 24 hour change as raw text; its sign decides the colour that CryptoCallObject carries.
	 */
	private String change24;

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getChange24() {
		return change24;
	}

	public void setChange24(String change24) {
		this.change24 = change24;
	}
}
