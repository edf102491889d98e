/*
 * Read-only serializable record of one banner: its URL, locale code, placement spot, size and
 * enabled flag, held in BannersData's table and saved with it.
 */
package com.seltania.metalynx.config;

import java.io.Serializable;

public class BannerItem implements Serializable {
	private static final long serialVersionUID = 7576062909346104441L;

	private String bannerUrl;
	private String bannerLocaleCode;
	private String bannerSpot;
	private String bannerSize;
	private boolean enabled;
	
	/**
	 * Arguments come in a different order from the fields: URL, enabled flag, locale, spot, size.
	 */
	public BannerItem(String bannerUrl, boolean enabled, String bannerLocaleCode, String bannerSpot, String bannerSize) {
		this.bannerUrl = bannerUrl;
		this.enabled = enabled;
		this.bannerLocaleCode = bannerLocaleCode;
		this.bannerSpot = bannerSpot;
		this.bannerSize = bannerSize;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public String getBannerLocaleCode() {
		return bannerLocaleCode;
	}

	public String getBannerSpot() {
		return bannerSpot;
	}

	public String getBannerSize() {
		return bannerSize;
	}

}
