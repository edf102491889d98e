/*
 * Holds the update type, URL and version from the fetched config, plus the time the optional
 * update was last offered. All of it is persisted as one object through ConfigFiles. load
 * overwrites the fields only when a saved copy can be read. isTimeToDisplayOptionalUpdate measures
 * the current clock against that time with a one-day interval. The offer time is recorded through
 * the package-private setter followed by save.
 */
package com.seltania.metalynx.config;

import android.content.Context;

import java.io.Serializable;

/**
 * The [update] section: type 0 none, 1 optional, 2 mandatory, with the URL and version it names.
 * Saved in the app-private file FILE_NAME.
 */
public class UpdateData implements Serializable {

	private static final long serialVersionUID = -5187201349735390163L;
	public static final String FILE_NAME = "updateData";
	/**
	 * After "later" the optional update is not offered again for a day.
	 */
	private static final long OPTIONAL_UPDATE_INTERVAL = 24L * 60 * 60 * 1000;

	private int updateType;
	private String updateURL;
	private String updateVersion;
	/**
	 * 0 until an offer is recorded, so the first check is true: the current time minus 0 exceeds a
	 * day.
	 */
	private long lastOptionalUpdateDisplay;

	synchronized void load(Context context) {
		UpdateData saved = (UpdateData) ConfigFiles.read(context, FILE_NAME);
		if (saved != null) {
			updateType = saved.updateType;
			updateURL = saved.updateURL;
			updateVersion = saved.updateVersion;
			lastOptionalUpdateDisplay = saved.lastOptionalUpdateDisplay;
		}
	}

	void save(Context context) {
		ConfigFiles.write(context, FILE_NAME, this);
	}

	public boolean isTimeToDisplayOptionalUpdate() {
		long sinceLast = System.currentTimeMillis() - lastOptionalUpdateDisplay;
		// A negative difference means the clock is now earlier than the stored time; treating that
		// as due keeps the wait from stretching until the clock catches up. The test is strict:
		// exactly 86,400,000 ms after the last offer gives false, and one millisecond more gives
		// true.
		return sinceLast < 0 || sinceLast > OPTIONAL_UPDATE_INTERVAL;
	}

	void setLastOptionalUpdateDisplay(long lastOptionalUpdateDisplay) {
		this.lastOptionalUpdateDisplay = lastOptionalUpdateDisplay;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public String getUpdateURL() {
		return updateURL;
	}

	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}
}
