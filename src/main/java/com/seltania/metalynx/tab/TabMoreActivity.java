/*
 * Tablet variant of the More screen that, after the base resume, reacts to any language choice by
 * saving settings, returning LANGUAGE_CHANGED and closing.
 */
package com.seltania.metalynx.tab;

import android.widget.RadioGroup;

import com.seltania.metalynx.phone.MoreActivity;

/**
 * Class that displays the More Screen
 *
 */
public class TabMoreActivity extends MoreActivity {

	public static final int LANGUAGE_CHANGED = 51;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				saveSettings();
				// The result is set before finish() so that the caller receives code 51 when this
				// screen closes.
				setResult(LANGUAGE_CHANGED);
				finish();
			}
		});
		
	}

	@Override
	protected String getMoreAppsUrl() {
		return "http://applications.example";
	}
}
