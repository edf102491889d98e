/*
 * Holds the fetched notification settings together with the id of the notification last shown,
 * persisted as one object through ConfigFiles. load copies the saved fields only when a saved copy
 * can be read, so a missing file leaves the defaults. shouldDisplayNotification lets a
 * notification through when it is switched on and its id differs from the last one shown. A caller
 * that shows it must set that id and then save, or the once-only rule does not survive a restart.
 */
package com.seltania.metalynx.config;

import android.content.Context;

import java.io.Serializable;

/**
 * The [notification] section: status 1 is on, the id tells notifications apart, the format "html"
 * or text. The id last shown is kept so each notification is shown once. Saved in the
 * app-private file FILE_NAME.
 */
public class NotificationData implements Serializable {

	private static final long serialVersionUID = 6210748326950716843L;
	public static final String FILE_NAME = "notificationData";

	private int notifStatus;
	private int notifID;
	private String notifFormat;
	private String notifMessage;
	/**
	 * Starts at -1, so a first notification with id 0 still counts as unseen.
	 */
	private int lastNotificationDisplayedId = -1;

	synchronized void load(Context context) {
		NotificationData saved = (NotificationData) ConfigFiles.read(context, FILE_NAME);
		if (saved != null) {
			notifStatus = saved.notifStatus;
			notifID = saved.notifID;
			notifFormat = saved.notifFormat;
			notifMessage = saved.notifMessage;
			lastNotificationDisplayedId = saved.lastNotificationDisplayedId;
		}
	}

	void save(Context context) {
		ConfigFiles.write(context, FILE_NAME, this);
	}

	public boolean shouldDisplayNotification() {
		// Example: status 1, id 8 and last shown -1 give true. Once the last shown id is set to 8,
		// the result is false until the server sends another id or status.
		return notifStatus == 1 && notifID != lastNotificationDisplayedId;
	}

	public void setLastNotificationDisplayedId(int lastNotificationDisplayedId) {
		this.lastNotificationDisplayedId = lastNotificationDisplayedId;
	}

	public int getNotifStatus() {
		return notifStatus;
	}

	public void setNotifStatus(int notifStatus) {
		this.notifStatus = notifStatus;
	}

	public int getNotifID() {
		return notifID;
	}

	public void setNotifID(int notifID) {
		this.notifID = notifID;
	}

	public String getNotifFormat() {
		return notifFormat;
	}

	public void setNotifFormat(String notifFormat) {
		this.notifFormat = notifFormat;
	}

	public String getNotifMessage() {
		return notifMessage;
	}

	public void setNotifMessage(String notifMessage) {
		this.notifMessage = notifMessage;
	}
}
