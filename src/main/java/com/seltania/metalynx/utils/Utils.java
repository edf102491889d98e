package com.seltania.metalynx.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seltania.metalynx.R;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Shared tables and helpers of the phone and tablet screens.
 */
public class Utils {

	/**
	 * Indexed by metal: 0 gold, 1 silver, 2 platinum.
	 */
	public static final String[] METAL_CODES = {"AU", "AG", "PT"};
	public static final String[] METAL_NAMES = {"gold", "silver", "platinum"};

	/**
	 * Chart periods in the order of the period buttons: 24h 3d 30d 60d 6m 1yr 5yr 10yr.
	 */
	public static final String[] PERIODS = {"24h", "3d", "30d", "60d", "6m", "1yr", "5yr", "10yr"};

	/**
	 * One code and one flag per entry of R.array.currencies, in its order.
	 */
	public static final String[] METAL_CURRENCIES = {"USD", "EUR", "JPY", "GBP", "CAD", "AUD", "CHF",
			"INR", "CNY", "HKD", "MXN", "BRL", "ZAR", "RUB"};
	public static final int[] METAL_FLAGS = {R.drawable.flag_usd, R.drawable.flag_eur, R.drawable.flag_jpy,
			R.drawable.flag_gbp, R.drawable.flag_cad, R.drawable.flag_aud, R.drawable.flag_chf, R.drawable.flag_inr,
			R.drawable.flag_cny, R.drawable.flag_hkd, R.drawable.flag_mxn, R.drawable.flag_brl, R.drawable.flag_zar,
			R.drawable.flag_rub};

	/**
	 * One flag per entry of R.array.currencies_london: USD, GBP, EUR.
	 */
	public static final int[] LONDON_FLAGS = {R.drawable.flag_usd, R.drawable.flag_gbp, R.drawable.flag_eur};

	/**
	 * Chart unit names, one per entry of the unit spinners: ounce, gram, kilo.
	 */
	public static final String[] UNITS = {"ounce", "gram", "kilo"};

	private static final String FONT_NORMAL = "fonts/Seltania-Regular.ttf";
	private static final String FONT_BOLD = "fonts/Seltania-Bold.ttf";
	private static final String FONT_ITALIC = "fonts/Seltania-Italic.ttf";

	private static Typeface fontNormal;
	private static Typeface fontBold;
	private static Typeface fontItalic;

	/**
	 * Puts the language chosen on the More screen into the activity's resources, so what it
	 * inflates and reads afterwards is in that language.
	 */
	public static void applyLanguageSettings(Activity activity) {
		Resources resources = activity.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(getSelectedLanguage(activity));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * "language_key" of "metalynx_settings": 1 French, anything else English.
	 */
	public static Locale getSelectedLanguage(Context context) {
		int language = context.getSharedPreferences("metalynx_settings", Context.MODE_PRIVATE).getInt("language_key", 0);
		return language == 1 ? Locale.FRENCH : Locale.ENGLISH;
	}

	public static synchronized Typeface getSeltaniaFontNormal(Context context) {
		if (fontNormal == null) {
			fontNormal = Typeface.createFromAsset(context.getAssets(), FONT_NORMAL);
		}
		return fontNormal;
	}

	public static synchronized Typeface getSeltaniaFontBold(Context context) {
		if (fontBold == null) {
			fontBold = Typeface.createFromAsset(context.getAssets(), FONT_BOLD);
		}
		return fontBold;
	}

	public static synchronized Typeface getSeltaniaFontItalic(Context context) {
		if (fontItalic == null) {
			fontItalic = Typeface.createFromAsset(context.getAssets(), FONT_ITALIC);
		}
		return fontItalic;
	}

	public static boolean isValidEmailAddress(String address) {
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
	}

	public static void showYesNoDialog(Context context, String message, String yes, String no,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(yes, yesListener)
				.setNegativeButton(no, noListener)
				.show();
	}

	/**
	 * A value is valid when it is a number above zero; a gauge must also be a whole number with an
	 * entry in Formulas.GAUGE_TO_MM. Otherwise the message is shown, the field takes the focus and
	 * false is returned. The trigger is the control that asked for the check.
	 */
	public static boolean testValue(Context context, EditText field, String message, View trigger, boolean gauge) {
		boolean valid;
		try {
			BigDecimal value = new BigDecimal(field.getText().toString().trim());
			valid = value.signum() > 0;
			if (gauge) {
				valid &= value.stripTrailingZeros().scale() <= 0
						&& value.compareTo(new BigDecimal(Formulas.GAUGE_TO_MM.length)) < 0;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}
		if (!valid) {
			SeltaniaToast.createAndShowToast(context, message, Toast.LENGTH_LONG);
			field.requestFocus();
		}
		return valid;
	}

	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
