/*
 * Shows a toast centered on screen, built from either a string resource ID or literal text.
 */
package com.seltania.metalynx.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class SeltaniaToast {

    public static void createAndShowToast (Context context, int messageResourceId, int duration) {
        Toast toast = Toast.makeText(context, messageResourceId, duration);
        // Centering overrides the toast's default position near the bottom. The duration is passed
        // straight through, for example Toast.LENGTH_SHORT.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void createAndShowToast (Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
