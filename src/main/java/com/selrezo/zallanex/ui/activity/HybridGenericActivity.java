package com.selrezo.zallanex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.model.WebViewEvents;
import com.selrezo.zallanex.ui.fragment.HybridWebFragment;
import com.selrezo.zallanex.ui.fragment.SellerDashboardFragment;
import com.selrezo.zallanex.utilities.RazorPayHelper;

/**
 * A hybrid web screen of its own: the page at "url" (in a HybridWebFragment) under a toolbar with
 * "title". While the page takes the back press (toggleNativeBackPress), back is sent to it.
 */
public class HybridGenericActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    /**
     * The same code HybridWebFragment asks for a login with, so the result can find its way back
     * to the page. Changing one side alone stops the relay.
     */
    private static final int LOGIN_REQUEST_CODE = 2;

    public static void launch(Activity activity, String url, String title) {
        activity.startActivity(new Intent(activity, HybridGenericActivity.class).putExtra("url", url).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid_generic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation. After a recreation the fragment manager restores the fragment
        // with its arguments, and replacing it again would reload the page.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("url", getIntent().getStringExtra("url"));
            HybridWebFragment fragment = new SellerDashboardFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /** A login the page asked for (HybridWebFragment's request 2) answers the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up when the result arrives, because the fragment added in onCreate may have been
        // recreated since.
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the login result is passed on by hand. Other request codes stop after the super
        // call.
        if (requestCode == LOGIN_REQUEST_CODE && content != null)
            content.onActivityResult(requestCode, resultCode, data);
    }

    /** Razorpay's checkout answers here: the payment the page started gets it. */
    @Override
    public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
        RazorPayHelper.onPaymentSuccess(paymentId, paymentData);
    }

    @Override
    public void onPaymentError(int code, String description, PaymentData paymentData) {
        RazorPayHelper.onPaymentError(code, description, paymentData);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, so the page gets the first say over it too.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The container only ever gets a SellerDashboardFragment, which is a HybridWebFragment, so
        // the cast holds. Before that fragment exists, back behaves as usual.
        HybridWebFragment fragment = (HybridWebFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // nativeBackEnabled false means the page handles back itself: it gets a BACK event and the
        // activity stays open.
        if (fragment != null && !fragment.nativeBackEnabled)
            fragment.dispatchLifecycleEvent(WebViewEvents.BACK);
        else
            super.onBackPressed();
    }
}
