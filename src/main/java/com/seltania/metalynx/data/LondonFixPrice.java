package com.seltania.metalynx.data;

import java.io.Serializable;

/**
 * One London fix as the price service sends it, with the short name of the month it was asked for.
 */
public class LondonFixPrice implements Serializable {

	private static final long serialVersionUID = 5081365402846217059L;

	private String metal;
	private String serverDate;
	private String am;
	private String pm;
	private String montName;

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

	public String getAm() {
		return am;
	}

	public void setAm(String am) {
		this.am = am;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public String getMontName() {
		return montName;
	}

	public void setMontName(String montName) {
		this.montName = montName;
	}
}
