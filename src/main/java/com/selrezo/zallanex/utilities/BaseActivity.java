package com.selrezo.zallanex.utilities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens with an action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /** The title also reaches a toolbar that is set as the action bar later. */
    public void setActionBarTitle(String title) {
        // Goes through setTitle, not getSupportActionBar(), which is null until an action bar
        // exists.
        setTitle(title);
    }
}
