package com.alsabex.currency;

/**
 * One saved currency pair: the quantity of fromCurr and what it converts to in toCurr.
 */
public class CurrencyObject {
	private long id;
	private String fromCurr;
	private String toCurr;
	private double fromQnt;
	private double toQnt;

	public void setId(long id) {
		this.id = id;
	}

	public String getFromCurr() {
		return fromCurr;
	}

	public void setFromCurr(String fromCurr) {
		this.fromCurr = fromCurr;
	}

	public String getToCurr() {
		return toCurr;
	}

	public void setToCurr(String toCurr) {
		this.toCurr = toCurr;
	}

	public double getFromQnt() {
		return fromQnt;
	}

	public void setFromQnt(double fromQnt) {
		this.fromQnt = fromQnt;
	}

	public double getToQnt() {
		return toQnt;
	}

	public void setToQnt(double toQnt) {
		this.toQnt = toQnt;
	}
}
