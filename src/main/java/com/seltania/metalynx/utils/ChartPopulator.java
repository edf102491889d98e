/*
 * ImageDownloadTask calls showProgress first, then showChart or showError.
 */
package com.seltania.metalynx.utils;

import android.graphics.Bitmap;

public interface ChartPopulator {
    void showError();
    void showProgress();
    void showChart(Bitmap bitmap);
}
