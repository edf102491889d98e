/*
 * Downloads one image on a background thread and reports the result to a ChartPopulator on the UI
 * thread. Progress is shown before the download starts. A decoded bitmap goes to showChart and
 * replaces the single class-wide cached bitmap. A null URL, a non-200 status, an undecodable body
 * or any exception ends in showError.
 */
package com.seltania.metalynx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloadTask extends AsyncTask<String, ImageView, Bitmap> {

    /**
     * This is static and shared by every task, so the newest successful download replaces whatever
     * any earlier task stored.
     */
    private static Bitmap savedImage; //store only one saved instance to save memory
    private ChartPopulator populator;

    public ImageDownloadTask(ChartPopulator populator){
        this.populator = populator;
    }

    @Override
    protected void onPreExecute() {
        populator.showProgress();
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first URL is used, so execute must be given at least one.
        return downloadBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null){
            // The new bitmap is stored and handed to the populator before the old one is recycled.
            // Anything still drawing the old bitmap must already have switched to the new one.
            Bitmap oldImage = savedImage;
            savedImage = bitmap;
            populator.showChart(bitmap);
            if(oldImage != null) oldImage.recycle();
            System.gc();
        }else{
            populator.showError();
        }
        super.onPostExecute(bitmap);
    }

    static Bitmap downloadBitmap(String url) {
        if(url != null) {
            final OkHttpClient client = new OkHttpClient();
            final HttpGet getRequest = new HttpGet(url);
            Request request = new Request.Builder().url(url).build();

            try {
                Response response = client.newCall(request).execute();
                // Any status other than 200 closes the response and yields null, which leads to
                // showError.
                if (response.code() != HttpStatus.SC_OK) {
                    response.close();
                    return null;
                }

                if (response != null) {
                    InputStream imageStream = null;
                    try {
                        imageStream = Objects.requireNonNull(response.body()).byteStream();
                        // decodeStream returns null for data it can't decode, which also leads to
                        // showError. The finally block closes the stream and the response on every
                        // path.
                        return BitmapFactory.decodeStream(imageStream);
                    } finally {
                        if (imageStream != null) {
                            imageStream.close();
                        }
                        response.close();
                    }
                }
            } catch (Exception e) {
                // Any exception, including a null body caught by requireNonNull, falls through to
                // return null.
                getRequest.abort();
            }
            return null;
        }else{
            return null;
        }
    }
}
