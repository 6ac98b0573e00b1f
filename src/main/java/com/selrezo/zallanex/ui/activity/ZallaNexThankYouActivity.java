/*
 * Shows a thank-you screen built from a string map passed as the "params" extra. onCreate runs
 * readParams, bindViews, populateViews and setListeners in that order. populateViews writes into
 * the fields that bindViews fills, and it does nothing when params is null. It derives the plan
 * label, the lift, carpentry and AC rows, the rounded amount and any offer saving from the map's
 * string values. The listeners close the screen, open the terms screen, toggle the details panel
 * and hand off to AppUtils.
 */
package com.selrezo.zallanex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseActivity;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.Map;

import org.json.JSONObject;

public class ZallaNexThankYouActivity extends BaseActivity {
    public static final String TAG = ZallaNexThankYouActivity.class.getSimpleName();

    private ScrollView scrollView;
    private TextView tvPlan;
    private TextView tvPlan2;
    private TextView tvMoveDate;
    private TextView tvOrderId;
    private TextView tvAmount;
    private TextView tvServiceDate;
    private TextView tvAssembly;
    private TextView tvPickupAddress;
    private TextView tvDeliveryAddress;
    private Button btnPayRent;
    private Button btnFur;
    private LinearLayout llPickupServiceLift;
    private LinearLayout llTnc;
    private LinearLayout llToggleDetails;
    private LinearLayout llDeliveryServiceLift;
    private LinearLayout llDetails;
    private ImageView imgToggleDetails;
    private ImageView imgClose;
    private TextView tvToggleDetails;
    private TextView tvEmail;
    private LinearLayout llBubbleWrapping;
    private LinearLayout llCarpentry;
    private TextView tvCarpentry;
    private LinearLayout llRearrange;
    private TextView tvOfferDesc;
    private LinearLayout llOffer;

    private Map<String, String> params;

    /**
     * getSerializableExtra is cast unchecked to Map<String, String>. Without the extra, finish()
     * only schedules the close: onCreate carries on, populateViews skips on null params, and the
     * listeners are still set.
     */
    private void readParams() {
        if (getIntent().hasExtra("params"))
            params = (Map<String, String>) getIntent().getSerializableExtra("params");
        else
            finish();
    }

    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_root);
        tvPlan = (TextView) findViewById(R.id.tv_plan);
        tvPlan2 = (TextView) findViewById(R.id.tv_plan_2);
        tvMoveDate = (TextView) findViewById(R.id.tv_move_date);
        tvOrderId = (TextView) findViewById(R.id.tv_order_id);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvServiceDate = (TextView) findViewById(R.id.tv_service_date);
        tvAssembly = (TextView) findViewById(R.id.tv_assembly);
        tvPickupAddress = (TextView) findViewById(R.id.tv_pickup_address);
        tvDeliveryAddress = (TextView) findViewById(R.id.tv_delivery_address);
        llPickupServiceLift = (LinearLayout) findViewById(R.id.ll_pickup_service_lift);
        llDeliveryServiceLift = (LinearLayout) findViewById(R.id.ll_delivery_service_lift);
        btnPayRent = (Button) findViewById(R.id.btn_pay_rent);
        btnFur = (Button) findViewById(R.id.btn_fur);
        llTnc = (LinearLayout) findViewById(R.id.ll_tnc);
        llToggleDetails = (LinearLayout) findViewById(R.id.ll_toggle_details);
        tvToggleDetails = (TextView) findViewById(R.id.tv_toggle_details);
        llDetails = (LinearLayout) findViewById(R.id.ll_details);
        imgToggleDetails = (ImageView) findViewById(R.id.img_toggle_details);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        llBubbleWrapping = (LinearLayout) findViewById(R.id.ll_bubble_wrapping);
        llCarpentry = (LinearLayout) findViewById(R.id.ll_carpentry);
        tvCarpentry = (TextView) findViewById(R.id.tv_carpentry);
        llRearrange = (LinearLayout) findViewById(R.id.ll_rearrange);
        imgClose = (ImageView) findViewById(R.id.img_close);

        tvOfferDesc = (TextView) findViewById(R.id.tv_offer_desc);
        llOffer = (LinearLayout) findViewById(R.id.ll_offer);
    }

    private void populateViews() {
        if (params != null) {

            // Both labels come out the same: "Premium" when premium is "true" in any case,
            // otherwise "Economy", including when the key is missing.
            String plan = "true".equalsIgnoreCase(params.get("premium"))?"Premium":"Economy";
            String plan2 = !("true".equalsIgnoreCase(params.get("premium")))?"Economy":"Premium";
            tvPlan.setText(plan);
            tvPlan2.setText(plan2);


            // A missing key gives null, which the TextView shows as empty text.
            tvMoveDate.setText(params.get("movementDate"));
            // String concatenation prints a missing identifierToken as "null" after the label.
            tvOrderId.setText("Order ID : " + params.get("identifierToken"));

            tvPickupAddress.setText(params.get("fromPlace"));
            tvDeliveryAddress.setText(params.get("toPlace"));
            tvServiceDate.setText(params.get("movementDate"));

            // The bubble wrapping and rearrangement rows follow the same premium test.
            if ("true".equalsIgnoreCase(params.get("premium"))) {
                llBubbleWrapping.setVisibility(View.VISIBLE);
                llRearrange.setVisibility(View.VISIBLE);

            } else {
                llBubbleWrapping.setVisibility(View.GONE);
                llRearrange.setVisibility(View.GONE);

            }


            // Lift and carpenter flags are compared case-sensitively, so only exactly "true" shows
            // the row; "True" hides it, unlike the premium test.
            if ("true".equals(params.get("fromLift"))) {
                llPickupServiceLift.setVisibility(View.VISIBLE);
            } else {
                llPickupServiceLift.setVisibility(View.GONE);
            }
            if ("true".equals(params.get("toLift"))) {
                llDeliveryServiceLift.setVisibility(View.VISIBLE);
            } else {
                llDeliveryServiceLift.setVisibility(View.GONE);
            }
            if ("true".equals(params.get("carpenter"))) {
                llCarpentry.setVisibility(View.VISIBLE);
                tvCarpentry.setText("Required");

            } else {
                llCarpentry.setVisibility(View.GONE);
                tvCarpentry.setText("Not Opted");

            }


            // The amount comes from "total", else "automatedCost", else 0. A present key whose
            // value is null or not a number makes parseDouble throw, outside the try below.
            // Example: "1499.6" rounds to 1500 before formatting.
            double total = params.containsKey("total") ? Double.parseDouble(params.get("total")) :
                    params.containsKey("automatedCost") ? Double.parseDouble(params.get("automatedCost")) : 0;
            tvAmount.setText(AppUtils.formatRupees(Math.round(total)));

            String acAssembly = "Not Opted";

            // acAssemble alone gives "Not Opted"; the label changes only when acDismantle is true,
            // with or without acAssemble.
            if ("true".equalsIgnoreCase(params.get("acAssemble")) &&
                    "true".equalsIgnoreCase(params.get("acDismantle")))
                acAssembly = "Uninstallation + Re-Installation Both";
            else if ("true".equalsIgnoreCase(params.get("acDismantle")))
                acAssembly = "Uninstallation Only";

            tvAssembly.setText(acAssembly);

            // The stored user email fills the placeholder of details_sent.
            tvEmail.setText(getString(R.string.details_sent, SharedPrefs.getUserEmail()));

            try {
                // The offer row shows only when offerDet is a non-empty JSON string. A parse
                // error, or a missing offerType or offerAmount, is logged and leaves the row as
                // the layout set it.
                if(params.containsKey("offerDet")&&!TextUtils.isEmpty(params.get("offerDet"))){
                    JSONObject offerDet = new JSONObject(params.get("offerDet"));
                            int savings=0;

                    // An offerType other than FLAT or PERCENTAGE leaves savings at 0 and still
                    // shows the row.
                    if("FLAT".equalsIgnoreCase(offerDet.getString("offerType")))
                         savings= offerDet.getInt("offerAmount");
                         else if("PERCENTAGE".equalsIgnoreCase(offerDet.getString("offerType")))
                    {
                         // Example: a paid total of 900 at 10 percent gives 900 × 10 / 90 = 100,
                         // the gap to the pre-discount 1000; the int cast drops any fraction.
                         double percentage = offerDet.getDouble("offerAmount");
                        // total is the discounted price, so the original price is total / (1 - percentage / 100)
                        savings = (int)(((total*percentage)/(100-percentage)));
                    }

                    // Both offer types are shown with the word "Flat" and the rupee amount saved.
                    tvOfferDesc.setText("Flat "+AppUtils.formatRupees(savings)+" Off");
                    llOffer.setVisibility(View.VISIBLE);
                }else {
                    llOffer.setVisibility(View.GONE);
                }

            } catch (Exception exception) {
                CrashlyticsLogger.logException(exception);
            }
        }
    }


    private void setListeners() {


        // Closing only finishes this screen; no result is set.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnFur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().openFurlencoPage(ZallaNexThankYouActivity.this, "PNM");

            }
        });

        // The terms row opens PackerMoverTermsConditionsActivity on top and leaves this screen in
        // the back stack.
        llTnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(
                        new Intent(
                                ZallaNexThankYouActivity.this,
                                PackerMoverTermsConditionsActivity.class));
            }
        });
        llToggleDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current visibility decides the direction. The arrow is animated to an
                // absolute 0 or 180 degrees, so repeated taps never drift.
                if (llDetails.getVisibility() == View.VISIBLE) {
                    llDetails.setVisibility(View.GONE);
                    tvToggleDetails.setText("Show Details");
                    imgToggleDetails.animate().rotation(0);

                } else {
                    llDetails.setVisibility(View.VISIBLE);
                    tvToggleDetails.setText("Hide Details");
                    imgToggleDetails.animate().rotation(180);

                }
            }
        });

        btnPayRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().openNoBrokerAppDeepLink(ZallaNexThankYouActivity.this,"pay_rent");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packers_movers_thank_you);

        readParams();

        // bindViews must run before populateViews and setListeners, which dereference the bound
        // views.
        bindViews();

        populateViews();

        setListeners();

    }
}
