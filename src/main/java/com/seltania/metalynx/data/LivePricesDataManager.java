/*
 * Keeps the last London fix and spot prices per metal, currency and unit in two maps, restores
 * them from and saves them to app-private files with Java serialization, and refreshes them from a
 * configured REST endpoint. fetchAndPopulate first hands any cached entry to the PricePopulator so
 * something shows at once, then starts one AsyncTask per price kind. Each task parses the
 * comma-separated reply in onPostExecute, stores it (rewriting that map's whole file) and
 * repopulates. The three per-metal calendars are shared state of the single instance:
 * fetchAndPopulate resets them to now, and the London fix task steps them back a day on each null
 * reply.
 */
package com.seltania.metalynx.data;

import android.content.Context;
import android.os.AsyncTask;

import com.seltania.metalynx.comm.RestClient;
import com.seltania.metalynx.config.ConfigData;
import com.seltania.metalynx.utils.PricePopulator;
import com.seltania.metalynx.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class LivePricesDataManager {

    private static LivePricesDataManager INSTANCE;
    /**
     * Each file holds one whole serialized HashMap in the app's private storage and is overwritten
     * on every add.
     */
    private static final String LONDON_FIX_FILENAME = "london_fix_data.dat";
    private static final String SPOT_PRICE_FILENAME = "spot_price_data.dat";

    private static final String[] UNITS = {"ounce", "gram", "kilo"};
    private static final String[] LONDON_CURRENCIES = {"USD", "GBP", "EUR"};
    // A week back covers the weekends and holidays without a London fix.
    private static final int LONDON_FIX_MAX_DAYS_BACK = 7;

    //metalCurrencies are at Utils

    Calendar calendarAu;
    Calendar calendarAg;
    Calendar calendarPt;

    /**
     * Keyed by metal and London currency index joined with an underscore, e.g. AU with index 1
     * gives "AU_1".
     */
    private HashMap<String, LondonFixPrice> londonFixData;
    /**
     * Keyed by metal, currency index and unit index joined with underscores, e.g. AG, 0 and 2 give
     * "AG_0_2".
     */
    private HashMap<String, SpotPrice> spotPriceData;

    private LivePricesDataManager(Context context) {
        loadData(context);
    }

    /**
     * Only the Context of the first call seeds both caches from disk; later Contexts are used just
     * for file writes, config lookups and the tasks.
     */
    public static LivePricesDataManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LivePricesDataManager(context);
        }
        return INSTANCE;
    }

    public LondonFixPrice getLondonFixPrice(String key) {
        return londonFixData.get(key);
    }

    public SpotPrice getSpotPrice(String key) {
        return spotPriceData.get(key);
    }

    /**
     * Each add writes the entire map back to disk on the calling thread; the tasks call it from
     * onPostExecute, so the write runs on the UI thread.
     */
    public void addLondonFixPrice(Context context, String key, LondonFixPrice data) {
        londonFixData.put(key, data);
        writeObject(context, londonFixData, LONDON_FIX_FILENAME);
    }

    public void addSpotPrice(Context context, String key, SpotPrice data) {
        spotPriceData.put(key, data);
        writeObject(context, spotPriceData, SPOT_PRICE_FILENAME);
    }

    private void loadData(Context context) {
        // The cast checks only that the object is a HashMap, not its key or value types; a null
        // from readObject (no file yet, or unreadable) leaves an empty map so lookups just return
        // null.
        londonFixData = (HashMap<String, LondonFixPrice>) readObject(context, LONDON_FIX_FILENAME);
        if (londonFixData == null) {
            londonFixData = new HashMap<>();
        }

        spotPriceData = (HashMap<String, SpotPrice>) readObject(context, SPOT_PRICE_FILENAME);
        if (spotPriceData == null) {
            spotPriceData = new HashMap<>();
        }
    }

    /**
     * Returns null instead of throwing when the file is missing (openFileInput raises
     * FileNotFoundException, an IOException) or its contents can't be deserialized.
     */
    private Object readObject(Context context, String fileName) {
        ObjectInputStream input = null;
        FileInputStream inputFileStream = null;

        Object output = null;
        try {
            inputFileStream = context.openFileInput(fileName);
            input = new ObjectInputStream(inputFileStream);
            output = input.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the file stream under it, so the file
            // stream is closed directly only when the object stream was never built.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (inputFileStream != null) {
                try {
                    inputFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return output;
    }

    /**
     * MODE_PRIVATE replaces earlier file content, so the file holds only the map passed in; errors
     * are printed and swallowed, so memory and disk can differ after a failed write.
     */
    private void writeObject(Context context, Object object, String fileName) {
        ObjectOutputStream output = null;
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            output = new ObjectOutputStream(fileOutputStream);
            output.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void fetchAndPopulate(Context context, PricePopulator pricePopulator, String metal, int currencyIndex, int unitIndex
            , int londonCurrencyIndex, int londonUnitIndex, boolean isUserAction) {

        // Resetting the calendars here means that a fetch started while an earlier retry chain is
        // still running makes that chain's later retries step back from today again.
        calendarAu = Calendar.getInstance();
        calendarAg = Calendar.getInstance();
        calendarPt = Calendar.getInstance();

        //London Fix
        LondonFixDataTask londonFixDataTask = new LondonFixDataTask(context, pricePopulator, isUserAction, londonCurrencyIndex, londonUnitIndex, metal);
        String url = prepareLondonFixUrl(context, metal, londonCurrencyIndex, londonUnitIndex);

        // The cached value, possibly null, is shown before the request runs; the task replaces it
        // only if a usable reply arrives.
        pricePopulator.populateLondonFix(londonFixData.get(metal + "_" + londonCurrencyIndex));
        londonFixDataTask.execute(url);

        //Spot Price
        SpotPriceDataTask spotPriceDataTask = new SpotPriceDataTask(context, pricePopulator, isUserAction, currencyIndex, unitIndex);
        url = prepareSpotPriceUrl(context, metal, currencyIndex, unitIndex);

        // Lookup uses the requested metal, while the task stores under the metal named in the
        // reply.
        pricePopulator.populateSpotPrice(spotPriceData.get(metal + "_" + currencyIndex + "_" + unitIndex), unitIndex, currencyIndex);
        spotPriceDataTask.execute(url);

    }

    private String prepareSpotPriceUrl(Context context, String metal, int currencyIndex, int unitIndex) {
        String baseUrl = ConfigData.getInstance(context).getMiscConfigData(context).getDataUrl();
        // The indexes pick from Utils.METAL_CURRENCIES and UNITS, e.g. unitIndex 1 asks for gram;
        // an index outside either array throws ArrayIndexOutOfBoundsException.
        return baseUrl + "getPM?symbol=" + metal + "&currency=" + Utils.METAL_CURRENCIES[currencyIndex] + "&unit=" + UNITS[unitIndex] + "&apikey=YOUR_API_KEY";
    }

    //London Fix URL
    private String prepareLondonFixUrl(Context context, String metal, int currencyIndex, int unitIndex) {
        String baseUrl = ConfigData.getInstance(context).getMiscConfigData(context).getDataUrl();

        // Calendar.MONTH is zero-based, hence the +1 below; parts are not zero-padded, so month
        // index 2 and day 5 give year-3-5.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String currentDate = year + "-" + (month + 1) + "-" + day;
        return baseUrl + "getLFValue?symbol=" + metal + "&date=" + currentDate + "&currency=" + LONDON_CURRENCIES[currencyIndex] + "&apikey=YOUR_API_KEY";
    }

    //London Fix URL Dynamic
    private String prepareLondonFixUrlDynamic(Context context, String metal, int currencyIndex, int unitIndex, int year, int month, int day) {
        // Builds the same URL as prepareLondonFixUrl but for a given date, which the retry path
        // takes from a per-metal calendar already stepped back.
        String baseUrl = ConfigData.getInstance(context).getMiscConfigData(context).getDataUrl();
        String currentDate = year + "-" + (month + 1) + "-" + day;
        return baseUrl + "getLFValue?symbol=" + metal + "&date=" + currentDate + "&currency=" + LONDON_CURRENCIES[currencyIndex] + "&apikey=YOUR_API_KEY";
    }

    /**
     * Fetches one spot quote; the currency and unit indexes it carries are the ones the request
     * was built with and become part of the cache key.
     */
    class SpotPriceDataTask extends AsyncTask<String, Integer, String> {
        Context context;
        PricePopulator pricePopulator;
        boolean isUserAction;
        int currencyIndex;
        int unitIndex;

        SpotPriceDataTask(Context context, PricePopulator pricePopulator, boolean isUserAction, int currencyIndex, int unitIndex) {
            this.pricePopulator = pricePopulator;
            this.context = context;
            this.isUserAction = isUserAction;
            this.currencyIndex = currencyIndex;
            this.unitIndex = unitIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        /**
         * This is the method that makes the actual synchronous call in background
         */
        protected String doInBackground(String... params) {
            try {
                // Any failure, network or otherwise, becomes a null result, so onPostExecute takes
                // the error branch.
                return RestClient.getInstance().connect(context, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spot path reports the error, also for an answer with fewer than 11 fields, but
            // still falls through to stopProgress.
            if (result == null || result.trim().split(",").length < 11) {
                pricePopulator.errorFetchingPrice(isUserAction);
            }

            //Spot
            if (result != null && result.trim().split(",").length >= 11) {
                SpotPrice spotPrice = new SpotPrice();
                // Fields are positional: 0 metal, 3 date, 4 bid, 6 ask, 7 change, 8 percent, 9
                // low, 10 high.
                String[] values = result.trim().split(",");

                spotPrice.setMetal(values[0]);
                spotPrice.setServerDate(values[3]);
                spotPrice.setBid(values[4]);
                spotPrice.setAsk(values[6]);
                spotPrice.setChange(values[7]);
                spotPrice.setPercentChange(values[8]);
                spotPrice.setLow(values[9]);
                spotPrice.setHigh(values[10]);

                // The key takes the metal from field 0 of the reply, so it matches the lookup in
                // fetchAndPopulate only when the server echoes the requested symbol.
                addSpotPrice(context, spotPrice.getMetal() + "_" + currencyIndex + "_" + unitIndex, spotPrice);
                pricePopulator.populateSpotPrice(spotPrice, unitIndex, currencyIndex);
            }

            // Runs for both outcomes, so progress stops once per spot request.
            pricePopulator.stopProgress();
        }
    }

    /**
     * Inner class which makes an async call for fetching the london fix price.
     * When no data is returned, it retries with the previous day.
     */
    class LondonFixDataTask extends AsyncTask<String, Integer, String> {
        Context context;
        PricePopulator pricePopulator;
        boolean isUserAction;
        int currencyIndex;
        String metal;
        int unitIndex;
        // Days stepped back from the fetch's date so far.
        int daysBack;


        /**
         * The caller passes londonCurrencyIndex as currencyIndex and londonUnitIndex as unitIndex.
         * currencyIndex picks from LONDON_CURRENCIES and forms the cache key. unitIndex only
         * travels into the URL builders, which ignore it.
         */
        LondonFixDataTask(Context context, PricePopulator pricePopulator, boolean isUserAction, int currencyIndex, int unitIndex, String metal) {
            this.pricePopulator = pricePopulator;
            this.context = context;
            this.isUserAction = isUserAction;
            this.currencyIndex = currencyIndex;
            this.unitIndex = unitIndex;
            this.metal = metal;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        /**
         * This is the method that makes the actual synchronous call in background
         */
        protected String doInBackground(String... params) {
            try {
                return RestClient.getInstance().connect(context, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // MMM gives the short month name in the default locale; it comes from the metal's
            // calendar, so after retries it is the month of the last date requested, not of today.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM");

            String month_auName = simpleDateformat.format(calendarAu.getTime());
            String month_agName = simpleDateformat.format(calendarAg.getTime());
            String month_ptName = simpleDateformat.format(calendarPt.getTime());

            // A null result means the request failed. The task retries one day earlier for AU, AG
            // and PT only, and each further null steps back another day, up to
            // LONDON_FIX_MAX_DAYS_BACK days. Other metals get no retry and no error callback.
            if (result == null && daysBack < LONDON_FIX_MAX_DAYS_BACK) {
                // The retry keeps the same metal and indexes; daysBack counts up so the chain ends
                // after LONDON_FIX_MAX_DAYS_BACK retries, at most eight requests from today back
                // to seven days earlier.
                LondonFixDataTask londonFixDataTask = new LondonFixDataTask(context, pricePopulator, isUserAction, currencyIndex, unitIndex, metal);
                londonFixDataTask.daysBack = daysBack + 1;

                if (metal.equals("AU")) {
                    // Calendar is lenient by default, so day 1 minus one rolls to the last day of
                    // the previous month, and of the previous year when needed.
                    calendarAu.set(Calendar.DAY_OF_MONTH, calendarAu.get(Calendar.DAY_OF_MONTH) - 1);
                    String url = prepareLondonFixUrlDynamic(context, metal, currencyIndex, unitIndex, calendarAu.get(Calendar.YEAR), calendarAu.get(Calendar.MONTH), calendarAu.get(Calendar.DAY_OF_MONTH));
                    // The cached fix is shown again before each retry, so the screen keeps the
                    // stored value while older dates are tried.
                    pricePopulator.populateLondonFix(londonFixData.get(metal + "_" + currencyIndex));
                    londonFixDataTask.execute(url);
                }

                if (metal.equals("AG")) {
                    calendarAg.set(Calendar.DAY_OF_MONTH, calendarAg.get(Calendar.DAY_OF_MONTH) - 1);
                    String url = prepareLondonFixUrlDynamic(context, metal, currencyIndex, unitIndex, calendarAg.get(Calendar.YEAR), calendarAg.get(Calendar.MONTH), calendarAg.get(Calendar.DAY_OF_MONTH));
                    pricePopulator.populateLondonFix(londonFixData.get(metal + "_" + currencyIndex));
                    londonFixDataTask.execute(url);
                }

                if (metal.equals("PT")) {
                    calendarPt.set(Calendar.DAY_OF_MONTH, calendarPt.get(Calendar.DAY_OF_MONTH) - 1);
                    String url = prepareLondonFixUrlDynamic(context, metal, currencyIndex, unitIndex, calendarPt.get(Calendar.YEAR), calendarPt.get(Calendar.MONTH), calendarPt.get(Calendar.DAY_OF_MONTH));
                    pricePopulator.populateLondonFix(londonFixData.get(metal + "_" + currencyIndex));
                    londonFixDataTask.execute(url);
                }

            }

            //Result Calculation
            if (result != null && result.trim().split(",").length >= 4) {
                String[] values = result.trim().split(",");
                LondonFixPrice price = new LondonFixPrice();

                // Any metal other than AU and AG takes its month name from the PT calendar.
                if (metal.equals("AU")) {
                    price.setMontName(month_auName);
                } else if (metal.equals("AG")) {
                    price.setMontName(month_agName);
                } else {
                    price.setMontName(month_ptName);
                }

                price.setMetal(values[0]);
                // Fields are positional: 0 metal, 2 date, 3 AM fix, 4 PM fix.
                price.setServerDate(values[2]);
                price.setAm(values[3]);
                // A reply with exactly four fields has no PM value; the index error is caught and
                // PM is stored as an empty string.
                try {
                    price.setPm(values[4]);
                } catch (Exception e) {
                    price.setPm("");
                }
                addLondonFixPrice(context, price.getMetal() + "_" + currencyIndex, price);
                pricePopulator.populateLondonFix(price);
            }

            // Also runs after a null result that started a retry, so stopProgress fires once per
            // request in the chain, not once per fetch.
            pricePopulator.stopProgress();

        } //Close bracket: onPostExecute

    } //Close bracket: LondonFixDataTask class

}
