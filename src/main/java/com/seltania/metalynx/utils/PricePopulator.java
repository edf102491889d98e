/*
 * UI callbacks for price loading: progress toggling, fetch errors flagged as spot or not,
 * populating spot and London fix prices, and clearing them.
 */
package com.seltania.metalynx.utils;

import com.seltania.metalynx.data.LondonFixPrice;
import com.seltania.metalynx.data.SpotPrice;

public interface PricePopulator {
    void startProgress();
    void stopProgress();
    void errorFetchingPrice(boolean spot);
    void populateSpotPrice(SpotPrice spotPrice, int transition, int index);
    void populateLondonFix(LondonFixPrice londonFixPrice);
    void clearSpotPrice();
    void clearLondonFix();
}
