/*
 * Downloads the app's line-based config file on a background thread and spreads its values into
 * ConfigData's stores. Header lines such as "[data]" select the current section, and each
 * following line goes to that section's parser, which writes into the ConfigData singleton and
 * saves the affected file. The updating flag allows one fetch at a time. The last-update stamp
 * that drives isTimeToUpdateConfig is written only after the whole response has been read.
 */
package com.seltania.metalynx.config;

import android.content.Context;

import com.seltania.metalynx.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class ConfigFetcher {

	private static final String TOKEN_REFRESH_RATE = "[refresh rate]";
	private static final String TOKEN_DATA = "[data]";
	private static final String TOKEN_CHARTS = "[charts]";
	private static final String TOKEN_BANNERS = "[banners]";
	private static final String TOKEN_NOTIFICATION = "[notification]";
	private static final String TOKEN_UPGRADE = "[update]";
	/**
	 * Section of the line being read; it stays empty until the first header, so lines before any
	 * header are ignored.
	 */
	private String currentToken;
	private boolean updating;

	ConfigFetcher(){
		currentToken = "";
		updating = false;
	}
	
	// Starts at most one background refresh at a time
	public synchronized void updateConfigDataIfNecesary(final Context context){
		
		if (updating || ! ConfigData.getInstance(context).isTimeToUpdateConfig()){
			return;
		}
		
		// Set under the lock before the thread starts, so a second call made meanwhile returns at
		// once.
		updating = true;
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				URL u;
				HttpURLConnection c = null;
				InputStream in = null;
				BufferedReader br = null;
				// Reset for each fetch, so a section left open by the previous response does not
				// apply to new lines.
				currentToken = "";
				try {
					String lURLString = context.getString(R.string.config_url_android);
					u = new URL(lURLString);
					c = (HttpURLConnection) u.openConnection();
					c.setRequestMethod("GET");
					c.connect();
					in = c.getInputStream();
					br = new BufferedReader(new InputStreamReader(in));
					String line = null;
					while ((line = br.readLine()) != null) {
						// Blank lines, e.g. between sections, carry no value.
						if (line.trim().length() == 0) {
							continue;
						}
						// A malformed line is skipped and the rest of the config still read.
						try {
							// Headers match after trimming and lowercasing, so " [Data] " works;
							// an unknown bracketed line is handed to the current section's parser
							// as data.
							if (line.trim().toLowerCase().equals(TOKEN_REFRESH_RATE) ||
								line.trim().toLowerCase().equals(TOKEN_DATA) ||
								line.trim().toLowerCase().equals(TOKEN_CHARTS) ||
								line.trim().toLowerCase().equals(TOKEN_BANNERS) ||
								line.trim().toLowerCase().equals(TOKEN_NOTIFICATION) ||
								line.trim().toLowerCase().equals(TOKEN_UPGRADE)) {	
								currentToken = line.trim().toLowerCase();
							} else if (currentToken.equals(TOKEN_REFRESH_RATE)) {
								parseRefreshRateLine(context, line);
							} else if (currentToken.equals(TOKEN_DATA)) {
								parseDataURLLine(context, line);
							} else if (currentToken.equals(TOKEN_CHARTS)) {
								parseChartsURLLine(context, line);
							} else if (currentToken.equals(TOKEN_BANNERS)) {
								parseBannerLine(context, line);
							} else if (currentToken.equals(TOKEN_NOTIFICATION)) {
								parseNotificationLine(context, line);
							} else if (currentToken.equals(TOKEN_UPGRADE)) {
								parseUpgradeLine(context, line);
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
					
					// Only reached when the stream is read without error, so a failed fetch keeps
					// the old stamp and the next call tries again.
					ConfigData.getInstance(context).getMiscConfigData(context).setLastUpdate(System.currentTimeMillis());
					ConfigData.getInstance(context).saveMiscConfigData(context);

				}catch(Exception e){
					e.printStackTrace();
				}finally {
					if (in!=null){
						try{in.close();}catch(Exception e){}
					}
					if (br!=null){
						try{br.close();}catch(Exception e){}
					}
					// Cleared in finally, so a failed fetch does not block every later refresh.
					updating = false;
				}
			}
		});
		t.start();
		
	}
	
	/*
	 * Typical line: type, url, version
	 */
	private void parseUpgradeLine(Context context, String line) {
		// A malformed line throws out of this parser; the fetch skips it and reads on.
		UpdateData ud = new UpdateData();
		// Example: "2, <url>, <version>" gives type 2, which ConfigData treats as a mandatory
		// update.
		String[] splitted = line.split(",");
		
		// type
		ud.setUpdateType(Integer.parseInt(splitted[0].trim()));
		
		// url
		ud.setUpdateURL(splitted[1].trim());
		
		// version
		ud.setUpdateVersion(splitted[2].trim());
		
		//save it.
		ConfigData.getInstance(context).setUpdateData(context, ud);
	}


	/*
	 * Typical line: status, id, format, message
	 */
	private void parseNotificationLine(Context context, String line) {
		NotificationData nd = new NotificationData();
		// Example: "1, 7, HTML, Hello" gives status 1, id 7, format "html" and message " Hello";
		// the message is not trimmed, and any text after a fourth comma is dropped.
		String[] splitted = line.split(",");
		
		// status
		nd.setNotifStatus(Integer.parseInt(splitted[0].trim()));
		
		// id
		nd.setNotifID(Integer.parseInt(splitted[1].trim()));
		
		// format
		nd.setNotifFormat(splitted[2].toLowerCase().trim());
		
		// message
		nd.setNotifMessage(splitted[3]);
		
		//save it.
		ConfigData.getInstance(context).setNotifData(context, nd);
	}


	private void parseRefreshRateLine(Context context, String line) {
		// A value such as "3600" means one refresh per hour, since isTimeToUpdateConfig multiplies
		// it by 1000.
		int refreshRate = Integer.parseInt(line.trim());
		ConfigData.getInstance(context).getMiscConfigData(context).setRefreshRate(refreshRate);
		ConfigData.getInstance(context).saveMiscConfigData(context);
	}

	private void parseDataURLLine(Context context, String line) {
		String dataURL = line.trim();
		ConfigData.getInstance(context).getMiscConfigData(context).setDataUrl(dataURL);
		ConfigData.getInstance(context).saveMiscConfigData(context);
	}
	
	private void parseChartsURLLine(Context context, String line) {
		String chartsURL = line.trim();
		ConfigData.getInstance(context).getMiscConfigData(context).setChartsUrl(chartsURL);
		ConfigData.getInstance(context).saveMiscConfigData(context);
	}
	
	private void parseBannerLine(Context context, String line) {
		if (line.toLowerCase().startsWith("base=")){
			// The trimmed line minus its five-character "base=" prefix; the banner table is also
			// cleared, so a base line must come before the banners it applies to.
			String urlPrefix = line.trim().substring(5);
			ConfigData.getInstance(context).getBannersData(context).setUrlPrefix(urlPrefix);
			ConfigData.getInstance(context).getBannersData(context).setBanners(new Hashtable<String, BannerItem>());
			ConfigData.getInstance(context).getBannersData(context).save(context);
		}else{
			String[] parts = line.split(",");
			try{
				String spot = parts[0];
				String locale = parts[1];
				String size = parts[2];
				String bannerURL = parts[3];
				// Only a fifth field of exactly "1" after trimming enables the banner; the stored
				// item keeps spot, size and URL untrimmed.
				boolean enabled = parts[4].trim().equals("1");
				
				BannerItem item = new BannerItem(bannerURL, enabled, locale.toLowerCase(), spot, size);
				// The key uses the trimmed spot and lowercase locale, e.g. "top, FR,..." is stored as
				// "top:fr"; malformed lines are only logged.
				ConfigData.getInstance(context).getBannersData(context).getBanners().put(spot.trim()+":"+locale.trim().toLowerCase(), item);
				// The whole banners file is rewritten after each banner line.
				ConfigData.getInstance(context).getBannersData(context).save(context);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
