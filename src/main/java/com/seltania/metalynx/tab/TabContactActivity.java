package com.seltania.metalynx.tab;

import com.seltania.metalynx.phone.ContactActivity;

/**
 * Class that displays the Contact screen
 *
 */
public class TabContactActivity extends ContactActivity {

}
