/*
 * Holds the banner table and a shared URL prefix, and stores them by Java serialization in one
 * private app file. Load copies a stored copy's fields into this instance, and save writes the
 * whole object back.
 */
package com.seltania.metalynx.config;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

public class BannersData implements Serializable {

	private static final long serialVersionUID = -2599533598988737107L;
	public static final String FILE_NAME = "bannersData";
	
	private Hashtable<String, BannerItem> banners;
	private String urlPrefix;
	
	/**
	 * Starts empty, so callers see an empty table and an empty prefix when no file exists or
	 * loading fails.
	 */
	BannersData (){
		banners = new Hashtable<String, BannerItem>();
		urlPrefix = "";
	}
	
	public Hashtable<String, BannerItem> getBanners() {
		return banners;
	}

	public void setBanners(Hashtable<String, BannerItem> banners) {
		this.banners = banners;
	}

	void save(Context context){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// Writes this whole object, so the prefix and every banner are stored together;
			// BannerItem must therefore stay Serializable.
			oos.writeObject(this);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	synchronized void load(Context context){
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = context.openFileInput(FILE_NAME);
			ois = new ObjectInputStream(fis);
			// Fields are copied from the read object instead of replacing this one, so references
			// ConfigData already holds stay valid; any read or cast failure leaves the current
			// values.
			BannersData obj = (BannersData) ois.readObject();
			if (obj != null){
				this.banners = obj.banners;
				this.urlPrefix = obj.urlPrefix;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}
	
	// Banners are keyed as "spot:locale"
	public BannerItem getBannerItem(Context context, String spot){
		// The context is unused and the locale part is fixed, so spot "top" looks up "top:fr".
		String localKey = spot + ":fr";
		return banners.get(localKey);
	}

}
