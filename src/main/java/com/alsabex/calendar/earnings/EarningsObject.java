/*
 * Value holder for one earnings calendar row. Every figure, including EPS, forecast, surprise and
 * market cap, is stored as text exactly as set, so any arithmetic, such as judging a surprise,
 * must parse the strings first.
 */
package com.alsabex.calendar.earnings;

/**
 * One earnings calendar row.
 */
public class EarningsObject {
	private String symbol;
	private String companyName;
	private String eps;
	private String epsForecast;
	private String epsLabel;
	private String fiscal;
	/**
	 * marketCap and noOfEsts have setters but no getters, so nothing outside this class can read
	 * them back.
	 */
	private String marketCap;
	private String noOfEsts;
	/**
	 * The surprise as text; EarningsCallObject carries the colour and the BEAT, MISSED or IN LINE
	 * label that a surprise gives.
	 */
	private String surprise;
	private String time;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getEps() {
		return eps;
	}

	public void setEps(String eps) {
		this.eps = eps;
	}

	public String getEpsForecast() {
		return epsForecast;
	}

	public void setEpsForecast(String epsForecast) {
		this.epsForecast = epsForecast;
	}

	public String getEpsLabel() {
		return epsLabel;
	}

	public void setEpsLabel(String epsLabel) {
		this.epsLabel = epsLabel;
	}

	public String getFiscal() {
		return fiscal;
	}

	public void setFiscal(String fiscal) {
		this.fiscal = fiscal;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public void setNoOfEsts(String noOfEsts) {
		this.noOfEsts = noOfEsts;
	}

	public String getSurprise() {
		return surprise;
	}

	public void setSurprise(String surprise) {
		this.surprise = surprise;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
