/*
 * A plain data holder for one snapshot of five market instruments (sp500, dow, nasdaq, oil,
 * russell), plus an id and a datetime. Each instrument has three String fields: its value, a
 * change and a perc. Every field is a String with a matching getter and setter and no parsing or
 * checks, so callers must convert text to numbers themselves and cope with any field still being
 * null.
 */
package com.alsabex.models;

public class Futures {

	/**
	 * Every field starts as null until its setter is called; nothing here requires a field to be
	 * set before it is read.
	 */
	private String id;
	private String datetime;
	private String sp500;
	private String dow;
	private String nasdaq;
	private String oil;
	private String russell;
	
	/**
	 * The change fields follow the same instrument order as the value fields above. Each one is
	 * kept as text exactly as it was set.
	 */
	private String sp500_change;
	private String dow_change;
	private String nasdaq_change;
	private String oil_change;
	private String russell_change;
	
	/**
	 * The perc fields follow that instrument order too; any sign or symbol is part of the stored
	 * text, since nothing here formats it.
	 */
	private String sp500_perc;
	private String dow_perc;
	private String nasdaq_perc;
	private String oil_perc;
	private String russell_perc;

	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getSp500() {
		return sp500;
	}
	public void setSp500(String sp500) {
		this.sp500 = sp500;
	}
	public String getDow() {
		return dow;
	}
	public void setDow(String dow) {
		this.dow = dow;
	}
	public String getNasdaq() {
		return nasdaq;
	}
	public void setNasdaq(String nasdaq) {
		this.nasdaq = nasdaq;
	}
	public String getOil() {
		return oil;
	}
	public void setOil(String oil) {
		this.oil = oil;
	}
	public String getRussell() {
		return russell;
	}
	public void setRussell(String russell) {
		this.russell = russell;
	}
	public String getSp500_change() {
		return sp500_change;
	}
	public void setSp500_change(String sp500_change) {
		this.sp500_change = sp500_change;
	}
	public String getDow_change() {
		return dow_change;
	}
	public void setDow_change(String dow_change) {
		this.dow_change = dow_change;
	}
	public String getNasdaq_change() {
		return nasdaq_change;
	}
	public void setNasdaq_change(String nasdaq_change) {
		this.nasdaq_change = nasdaq_change;
	}
	public String getOil_change() {
		return oil_change;
	}
	public void setOil_change(String oil_change) {
		this.oil_change = oil_change;
	}
	public String getRussell_change() {
		return russell_change;
	}
	public void setRussell_change(String russell_change) {
		this.russell_change = russell_change;
	}
	public String getSp500_perc() {
		return sp500_perc;
	}
	public void setSp500_perc(String sp500_perc) {
		this.sp500_perc = sp500_perc;
	}
	public String getDow_perc() {
		return dow_perc;
	}
	public void setDow_perc(String dow_perc) {
		this.dow_perc = dow_perc;
	}
	public String getNasdaq_perc() {
		return nasdaq_perc;
	}
	public void setNasdaq_perc(String nasdaq_perc) {
		this.nasdaq_perc = nasdaq_perc;
	}
	public String getOil_perc() {
		return oil_perc;
	}
	public void setOil_perc(String oil_perc) {
		this.oil_perc = oil_perc;
	}
	public String getRussell_perc() {
		return russell_perc;
	}
	public void setRussell_perc(String russell_perc) {
		this.russell_perc = russell_perc;
	}
}
