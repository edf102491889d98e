/*
 * Shows a live chart for one metal, picked by indexes passed in the launch intent, with a radio
 * group choosing the time period. onCreate reads the metal, currency and unit indexes, sets the
 * title and binds the views. onResume wires the group and fetches the chart for the current
 * selection. buttonSelected maps the checked id to a period and remembers the request for
 * refreshChart. fetchChart builds the image URL and hands it to an ImageDownloadTask created with
 * this activity. Each ChartPopulator method leaves exactly one of the progress, chart or error
 * views visible.
 */
package com.seltania.metalynx.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.seltania.metalynx.R;
import com.seltania.metalynx.config.ConfigData;
import com.seltania.metalynx.utils.ChartPopulator;
import com.seltania.metalynx.utils.ImageDownloadTask;
import com.seltania.metalynx.utils.Utils;

/**
 * 
 * This activity present the popup with live metal charts.It use
 * ImageDownloadTask as utility for que fetching.
 * 
 */
public class ChartActivity extends TrackedActivity implements ChartPopulator {

	/**
	 * All three are overwritten from the extras. Bundle.getInt gives 0 for a missing key, so only
	 * an explicit -1 for metal_index reaches the finish branch.
	 */
	private int metalIndex = -1;
	private int currencyIndex = -1;
	private int unitIndex = -1;

	private RadioGroup group;
	private ImageView chartView;
	private ProgressBar progress;
	private View error;

	/**
	 * The last request is stored so that refreshChart can repeat it without reading the radio
	 * group again.
	 */
	private int lastCheckedId = -1;
	private int lastMetalIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Utils.applyLanguageSettings(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_chart);

		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		metalIndex = data.getInt("metal_index");
		currencyIndex = data.getInt("currency_index");
		unitIndex = data.getInt("unit_index");

		TextView chartTitle = (TextView) findViewById(R.id.chart_title_tv_main);

		// metalIndex indexes precious_metals here and the Utils tables in buttonSelected, so it
		// must lie within each of them.
		if (metalIndex != -1 && chartTitle != null) {

			String metalName = getResources().getStringArray(R.array.precious_metals)[metalIndex];
			chartTitle.setText(metalName);
		} else {
			// The return stops the rest of setup, so no listeners or views are bound for a screen
			// that is closing.
			ChartActivity.this.finish();
			return;
		}

		View btnClose = findViewById(R.id.chart_close_btn);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChartActivity.this.finish();
			}
		});

		// Besides the close button, a click that reaches main_layout also closes the screen. The
		// null check lets layouts without that id skip this.
		View layout = findViewById(R.id.main_layout);

		if (layout != null) {
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChartActivity.this.finish();
				}
			});
		}

		group = (RadioGroup) findViewById(R.id.home_chart_radio_group);
		chartView = (ImageView) findViewById(R.id.home_chart_iv);
		progress = (ProgressBar) findViewById(R.id.home_chart_progress_bar);
		error = findViewById(R.id.error);
	}

	@Override
	protected void onResume() {

		// The listener is set again on each resume, replacing the previous one. The direct call
		// below then fetches once for whatever is checked, even if the selection did not change.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				buttonSelected(checkedId, metalIndex);
			}
		});

		int id = group.getCheckedRadioButtonId();
		buttonSelected(id, metalIndex);

		super.onResume();
	}

	private void buttonSelected(int id, int metalIndex) {

		lastMetalIndex = metalIndex;
		lastCheckedId = id;

		// An id of -1 means no button is checked, and it falls back to the 24h period, PERIODS[0].
		// Each id matches at most one branch, and an unknown id fetches nothing. For example, with
		// 30d checked the chart for PERIODS[2] is fetched.
		if (id == -1 || id == R.id.home_chart_duration_24h_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[0]);
		}

		if (id == R.id.home_chart_duration_3d_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[1]);
		}

		if (id == R.id.home_chart_duration_30d_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[2]);
		}

		if (id == R.id.home_chart_duration_60d_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[3]);
		}

		if (id == R.id.home_chart_duration_6m_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[4]);
		}

		if (id == R.id.home_chart_duration_1yr_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[5]);
		}

		if (id == R.id.home_chart_duration_5yr_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[6]);
		}

		if (id == R.id.home_chart_duration_10yr_rb) {
			fetchChart(Utils.METAL_NAMES[metalIndex],
					Utils.METAL_CODES[metalIndex], Utils.PERIODS[7]);
		}
	}

	/**
	 * The charts URL is read from ConfigData on every fetch.
	 */
	private void fetchChart(String metalName, String metalCode, String period) {

		ImageDownloadTask task = new ImageDownloadTask(ChartActivity.this);

		String chartsUrl = ConfigData.getInstance(ChartActivity.this)
				.getMiscConfigData(ChartActivity.this).getChartsUrl();

		// The placeholders take, in order, the metal name, then the metal code, period, currency
		// and unit joined by underscores, giving a URL ending in
		// /live/NAME/438_235/CODE_PERIOD_CURRENCY_UNIT.gif.
		task.execute(String.format(
				chartsUrl + "/live/%s/438_235/%s_%s_%s_%s.gif",
				metalName, metalCode, period, Utils.METAL_CURRENCIES[currencyIndex], Utils.UNITS[unitIndex]));
	}

	/**
	 * Re-runs the last selection with the stored metal index, which starts a fresh download.
	 */
	public void refreshChart(View v) {
		buttonSelected(lastCheckedId, lastMetalIndex);
	}

	@Override
	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
		error.setVisibility(View.INVISIBLE);
		chartView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showChart(Bitmap bitmap) {
		chartView.setImageBitmap(bitmap);
		chartView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		error.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showError() {
		error.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		chartView.setVisibility(View.INVISIBLE);
	}

}
