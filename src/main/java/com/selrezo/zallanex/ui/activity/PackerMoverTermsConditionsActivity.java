/*
 * Shows a static layout titled "Terms And Conditions"; the thank-you screen's terms row opens it.
 */
package com.selrezo.zallanex.ui.activity;

import android.os.Bundle;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.BaseActivity;

public class PackerMoverTermsConditionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packer_mover_terms_conditions);
        setActionBarTitle("Terms And Conditions");
    }
}
