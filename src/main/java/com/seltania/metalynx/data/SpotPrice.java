/*
 * Carries one spot quote as the strings the price service sent, set field by field and read back
 * unchanged. Nothing here parses, checks or derives a value. Any conversion, for example of an
 * empty bid or a change with a sign, is left to the code that reads it.
 */
package com.seltania.metalynx.data;

import java.io.Serializable;

/**
 * One spot quote as the price service sends it; all values stay text as received.
 */
public class SpotPrice implements Serializable {

	/**
	 * A fixed id, so a serialized quote still reads back after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -3322876019448720311L;

	private String metal;
	private String serverDate;
	private String bid;
	private String ask;
	private String change;
	/**
	 * Kept apart from change as sent; neither value is computed from the other here.
	 */
	private String percentChange;
	private String low;
	private String high;

	public String getMetal() {
		return metal;
	}

	public void setMetal(String metal) {
		this.metal = metal;
	}

	public String getServerDate() {
		return serverDate;
	}

	public void setServerDate(String serverDate) {
		this.serverDate = serverDate;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getPercentChange() {
		return percentChange;
	}

	public void setPercentChange(String percentChange) {
		this.percentChange = percentChange;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}
}
