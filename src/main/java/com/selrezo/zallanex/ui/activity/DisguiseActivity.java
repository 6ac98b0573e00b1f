package com.selrezo.zallanex.ui.activity;

import android.app.Activity;

/**
 * Shown when the server flags the signed-in account as disguised.
 */
public class DisguiseActivity extends Activity {
}
