/*
 * Stand-in for the analytics library's tracked Activity base (no registry reached here serves
 * it): a plain Activity that tracks nothing.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
