package com.seltania.metalynx.tab;

import com.seltania.metalynx.phone.FeedbackActivity;

/**
 * Class that displays the Feedback screen in Tab version
 *
 */
public class TabFeedbackActivity extends FeedbackActivity {
}
