package com.seltania.metalynx.config;

import android.content.Context;

import com.seltania.metalynx.R;

import java.io.Serializable;

/**
 * Base URLs of the price and chart services, the config refresh rate in seconds and the time of
 * the last successful config fetch, saved in the app-private file FILE_NAME.
 */
public class MiscConfigData implements Serializable {

	private static final long serialVersionUID = 3904725617289144410L;
	public static final String FILE_NAME = "miscConfigData";

	private String dataUrl;
	private String chartsUrl;
	// 0 with lastUpdate 0 makes the first config fetch due at once.
	private int refreshRate;
	private long lastUpdate;

	/**
	 * The resource defaults serve until a config has been fetched and saved.
	 */
	synchronized void load(Context context) {
		dataUrl = context.getString(R.string.data_url_default);
		chartsUrl = context.getString(R.string.charts_url_default);
		MiscConfigData saved = (MiscConfigData) ConfigFiles.read(context, FILE_NAME);
		if (saved != null) {
			dataUrl = saved.dataUrl;
			chartsUrl = saved.chartsUrl;
			refreshRate = saved.refreshRate;
			lastUpdate = saved.lastUpdate;
		}
	}

	void save(Context context) {
		ConfigFiles.write(context, FILE_NAME, this);
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getChartsUrl() {
		return chartsUrl;
	}

	public void setChartsUrl(String chartsUrl) {
		this.chartsUrl = chartsUrl;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
