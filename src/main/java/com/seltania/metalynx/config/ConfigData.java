/*
 * Process-wide holder, created on the first getInstance, of four persisted config stores (banners,
 * misc settings, notification, update), each loaded from its private file on construction. Setters
 * save at once; the update and notification setters copy fields into the held objects, so earlier
 * references see the new values. It also decides when a config refresh is due and which startup
 * dialog to show: a mandatory update, an optional update, or a server notification. The
 * dialogDisplayed flag keeps a notification from opening while another dialog is up, and it is
 * cleared when any dialog is dismissed.
 */
package com.seltania.metalynx.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.seltania.metalynx.R;

public class ConfigData {
	
	/**
	 * Set lazily by getInstance; the first caller's Context is used for loading, and later
	 * contexts are ignored.
	 */
	private static ConfigData INSTANCE;
	
	private BannersData bannersData;
	private UpdateData updateData;
	private NotificationData notifData;
	private MiscConfigData miscConfigData;
	private ConfigFetcher configFetcher;
	/**
	 * Set when a dialog opens and cleared by showDialog's dismiss listener; only the notification
	 * path checks it before showing.
	 */
	private boolean dialogDisplayed = false;

	public static ConfigData getInstance(Context context){
		
		if (INSTANCE == null){
			INSTANCE = new ConfigData(context);
		}
		
		return INSTANCE;
	}
	
	/**
	 * Each loader builds a fresh store and fills it from its file, so every store field is
	 * non-null after construction.
	 */
	private ConfigData(Context context) {
		configFetcher = new ConfigFetcher();
		loadBannerData(context);
		loadMiscConfigData(context);
		loadNotificationData(context);
		loadUpdateData(context);
	}
	
	public ConfigFetcher getConfigFetcher() {
		return configFetcher;
	}
	
	public void saveBannerData(Context context){
		if (bannersData != null) {
			bannersData.save(context);
		}
	}
	
	private void loadBannerData(Context context){
		bannersData = new BannersData();
		bannersData.load(context);
	}
	
	public void saveMiscConfigData(Context context){
		if (miscConfigData != null) {
			miscConfigData.save(context);
		}
	}
	
	private void loadMiscConfigData(Context context){
		miscConfigData = new MiscConfigData();
		miscConfigData.load(context);
	}	
	
	public void saveUpdateData(Context context){
		if (updateData != null) {
			updateData.save(context);
		}
	}
	
	private void loadUpdateData(Context context){
		updateData = new UpdateData();
		updateData.load(context);
	}	
	
	public void saveNotificationData(Context context){
		if (notifData != null) {
			notifData.save(context);
		}
	}
	
	private void loadNotificationData(Context context){
		notifData = new NotificationData();
		notifData.load(context);
	}
	
	public MiscConfigData getMiscConfigData(Context context){
		return miscConfigData;
	}
	
	public void setMiscConfigData(Context context, MiscConfigData miscConfigData){
		this.miscConfigData = miscConfigData;
		saveMiscConfigData(context);
	}

	public BannersData getBannersData(Context context) {
		return bannersData;
	}

	public void setBannersData(Context context, BannersData bannersData) {
		this.bannersData = bannersData;
		saveBannerData(context);
	}

	public UpdateData getUpdateData() {
		return updateData;
	}

	public void setUpdateData(Context context, UpdateData updateData) {
		// Copies fields into the existing object instead of replacing it, so this.updateData must
		// already exist, which the constructor ensures.
		this.updateData.setUpdateType(updateData.getUpdateType());
		this.updateData.setUpdateURL(updateData.getUpdateURL());
		this.updateData.setUpdateVersion(updateData.getUpdateVersion());
		saveUpdateData(context);
	}
	
	
	public NotificationData getNotificationData() {
		return notifData;
	}

	public void setNotifData(Context context, NotificationData notifData) {
		this.notifData.setNotifStatus(notifData.getNotifStatus());
		this.notifData.setNotifID(notifData.getNotifID());
		this.notifData.setNotifFormat(notifData.getNotifFormat());
		this.notifData.setNotifMessage(notifData.getNotifMessage());
		saveNotificationData(context);
	}
	
	public boolean isTimeToUpdateConfig(){
		
		// A negative elapsed time means the clock is now before the stored stamp, so a refresh is
		// forced instead of waiting.
		if (System.currentTimeMillis() - miscConfigData.getLastUpdate() < 0L) {
			return true;
		} else {
			// The refresh rate is in seconds: with a rate of 3600 and the last update 4,000,000 ms
			// ago, 4,000,000 > 3,600,000, so a refresh is due.
			return System.currentTimeMillis() - miscConfigData.getLastUpdate() > miscConfigData.getRefreshRate() * 1000;
		}
	}
	
	public synchronized boolean checkMandatoryUpdateDetected(Context context){
		if (ConfigData.getInstance(context).getUpdateData().getUpdateType() == 2) {
			dialogDisplayed = true;
			showMandatoryUpdateDialog(context);
			return true;
		}
		return false;
	}
	
	/**
	 * Priority order: type 2 always shows the mandatory dialog, type 1 shows the optional dialog
	 * once its interval has passed, and otherwise a notification may show.
	 */
	public synchronized void checkUpdateOrNotification(Context context){
		UpdateData ud = ConfigData.getInstance(context)
				.getUpdateData();
		if (ud.getUpdateType() == 2) {
			dialogDisplayed = true;
			showMandatoryUpdateDialog(context);
			return;
		} else if (ud.getUpdateType() == 1) {
			if (ud.isTimeToDisplayOptionalUpdate()) {
				dialogDisplayed = true;
				showOptionalUpdateDialog(context);
				return;
			} else {
				NotificationData notifData = ConfigData.getInstance(context)
						.getNotificationData();
				if (notifData.shouldDisplayNotification()) {
					if (dialogDisplayed == false) {
						dialogDisplayed = true;
						// Records and saves the shown id before the dialog opens, so the stored
						// last-shown id is updated even if the dialog is never dismissed.
						notifData.setLastNotificationDisplayedId(notifData
								.getNotifID());
						ConfigData.getInstance(context)
								.saveNotificationData(context);
						showNotificationDialog(context);
					}
				}
			}
		} else {
			NotificationData notifData = ConfigData.getInstance(context)
					.getNotificationData();
			if (notifData.shouldDisplayNotification()) {
				if (dialogDisplayed == false) {
					dialogDisplayed = true;
					notifData
							.setLastNotificationDisplayedId(notifData.getNotifID());
					ConfigData.getInstance(context).saveNotificationData(
							context);
					showNotificationDialog(context);
				}
			}
		}
	}

	public boolean isDialogDisplayed() {
		return dialogDisplayed;
	}

	public void setDialogDisplayed(boolean dialogDisplayed) {
		this.dialogDisplayed = dialogDisplayed;
	}
	
	private void showNotificationDialog(Context context) {
		String message = notifData.getNotifMessage();
		showDialog(new AlertDialog.Builder(context)
				.setMessage("html".equals(notifData.getNotifFormat()) ? Html.fromHtml(message) : message)
				.setNeutralButton(android.R.string.ok, null));
	}

	private void showOptionalUpdateDialog(Context context) {
		// The display time is recorded before the dialog opens, so it is stored even if the user
		// never answers.
		updateData.setLastOptionalUpdateDisplay(System.currentTimeMillis());
		saveUpdateData(context);
		showDialog(new AlertDialog.Builder(context)
				.setMessage(R.string.update_optional_message)
				.setPositiveButton(R.string.update_now, openUpdateUrl(context))
				.setNegativeButton(R.string.update_later, null));
	}

	private void showMandatoryUpdateDialog(Context context) {
		showDialog(new AlertDialog.Builder(context)
				.setMessage(R.string.update_mandatory_message)
				.setCancelable(false)
				.setPositiveButton(R.string.update_now, openUpdateUrl(context)));
	}

	private DialogInterface.OnClickListener openUpdateUrl(final Context context) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The URL is read at click time, so an update fetched while the dialog is open is
				// the one used.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateData.getUpdateURL())));
			}
		};
	}

	/**
	 * Every dialog clears dialogDisplayed when it goes away.
	 */
	private void showDialog(AlertDialog.Builder builder) {
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setDialogDisplayed(false);
			}
		}).show();
	}

}
