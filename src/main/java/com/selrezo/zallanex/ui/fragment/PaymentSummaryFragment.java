/*
 * Shows the price summary for a moving quote, which arrives as JSON under the "data" argument, and
 * lets the user toggle add-ons while the payable total and the advance on the host activity's pay
 * button stay in step. onViewCreated binds the views, fills prices from the JSON and from the
 * activity's quote parameters, and only then attaches listeners. Because of that order, check
 * boxes restored from those parameters raise no analytics events. recalculateTotal runs once at
 * the end of populateQuote and again on every toggle. populateQuote writes the cost fields,
 * hasOffer and the offer fields, recalculateTotal reads them, and fillRequestParams reports the
 * latest total and add-on choices back to a caller.
 */
package com.selrezo.zallanex.ui.fragment;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Needs a HomeActivity host, whose nextButton, payLayout, payText, quote parameters and navigation
 * methods it uses directly.
 */
public class PaymentSummaryFragment extends Fragment {
    public static final String TAG = PaymentSummaryFragment.class.getSimpleName();

    /**
     * Changed only through setReady; nothing else in this class reads or writes it.
     */
    private boolean ready;
    /**
     * Whether the quote carries an offer amount
     * */
    private boolean hasOffer = false;
    /**
     * Per-item costs parsed by populateQuote. A key missing from the JSON leaves its item at 0, so
     * that row shows a zero price and checking it adds nothing.
     */
    private double discountAmount = 0, baseCost = 0, premiumMarkup = 0, acDismantleCost = 0, acAssembleCost = 0, carpenterCost = 0, tokenCost = 0, premiumTokenCost = 0;
    /**
     * After recalculateTotal, total holds the subtotal minus the discount. tokenFraction is the
     * advance share of the subtotal and stays 0.1 when the quote has no tokenPercentage.
     */
    private double total = 0, offerDetailsAmount =0, baseCostWOOffer = 0, tokenAmount =0, tokenFraction = 0.1;
    /**
     * offerDetails keeps the whole offer object as JSON text for fillRequestParams, and stays
     * empty when the quote has no offer object.
     */
    private String identifierToken = "", offerType = "", offerDesc = "", offerDetails = "";
    /**
     * The token amount less the discount, raised to 1.0 when it would be zero or negative; this is
     * the figure shown on the activity's pay button.
     */
    public double advanceAmount =0;


    private ScrollView rootScroll;

    private ImageView closeButton, carpentryInfoIcon;
    private TextView editButton, moveDate,totalPrice, baseOriginalPrice, basePrice, wrapOriginalPrice, wrapPrice, acInstallOriginalPrice,
            acInstallPrice, acUninstallOriginalPrice, acUninstallPrice, carpentryOriginalPrice, carpentryPrice, headerText, offerDescText, actualTotalText;
    public CheckBox cbBubbleWrap, cbAcInstallation, cbAcUninstall, cbCarpentry;
    private LinearLayout acInstallationLayout, advantageLayout, freeCancellationLayout, payAdvanceLayout, offerLayout;
    private HomeActivity activity;
    private PopupWindow freeCancellationPopup, carpentryInfoPopup;

    /**
     * One listener is shared by all four add-on boxes and tells them apart by view id; every
     * branch falls through to recalculateTotal.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            if (cbAcUninstall.getId() == checkBox.getId()) {
                if (isChecked) {
                    acInstallationLayout.setVisibility(View.VISIBLE);
                } else {
                    acInstallationLayout.setVisibility(View.GONE);
                    // If the install box was checked, this call fires the same listener for it, so
                    // UncheckACInstall is recorded and the total is computed once inside that call
                    // and again below.
                    cbAcInstallation.setChecked(false);
                }
                if(isChecked) {
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "CheckACUninstall");
                }else{
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "UncheckACUninstall");
                }
            }
            else if( cbBubbleWrap.getId() == checkBox.getId()){
                if(isChecked) {
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "CheckPremium");
                }else{
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "UncheckPremium");
                }
            }
            else if( cbAcInstallation.getId() == checkBox.getId()){
                if(isChecked) {
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "CheckACInstall");
                }else{
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "UncheckACInstall");
                }
            }
            else if( cbCarpentry.getId() == checkBox.getId()){
                if(isChecked) {
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "CheckCarpentry");
                }else{
                    AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                            "UncheckCarpentry");
                }
            }
            recalculateTotal();
        }
    };

    /**
     * Must run before populateQuote and bindListeners, which both use these fields.
     */
    private void bindViews(View mainView) {
        rootScroll = mainView.findViewById(R.id.sv_root);
        closeButton = mainView.findViewById(R.id.img_close);
        editButton = mainView.findViewById(R.id.tv_edit);
        moveDate = mainView.findViewById(R.id.tv_move_date);
        advantageLayout = mainView.findViewById(R.id.ll_advantage);
        freeCancellationLayout = mainView.findViewById(R.id.ll_free_cancellation);
        totalPrice = mainView.findViewById(R.id.tv_total);
        payAdvanceLayout = mainView.findViewById(R.id.ll_pay_advance);
        baseOriginalPrice = mainView.findViewById(R.id.tv_base_original_price);
        basePrice = mainView.findViewById(R.id.tv_base_price);
        wrapOriginalPrice = mainView.findViewById(R.id.tv_wrap_original_price);
        wrapPrice = mainView.findViewById(R.id.tv_wrap_price);
        acInstallOriginalPrice = mainView.findViewById(R.id.tv_ac_install_original_price);
        acInstallPrice = mainView.findViewById(R.id.tv_ac_install_price);
        acUninstallOriginalPrice = mainView.findViewById(R.id.tv_ac_uninstall_original_price);
        acUninstallPrice = mainView.findViewById(R.id.tv_ac_uninstall_price);
        carpentryPrice = mainView.findViewById(R.id.tv_carpentry_price);
        carpentryOriginalPrice = mainView.findViewById(R.id.tv_carpentry_original_price);

        acInstallationLayout = mainView.findViewById(R.id.ll_ac_installation);
        cbBubbleWrap = mainView.findViewById(R.id.cb_bubble_wrap);
        cbAcInstallation = mainView.findViewById(R.id.cb_ac_installation);
        cbAcUninstall = mainView.findViewById(R.id.cb_ac_uninstall);
        cbCarpentry = mainView.findViewById(R.id.cb_carpentry);
        headerText = mainView.findViewById(R.id.tv_header);
        carpentryInfoIcon = mainView.findViewById(R.id.img_carpentry_info);
        offerLayout = mainView.findViewById(R.id.ll_offer);
        offerDescText = mainView.findViewById(R.id.tv_offer_desc);
        actualTotalText = mainView.findViewById(R.id.tv_actual_total);

        // Both popups are built once per view and are shown, anchored below the tapped view, only
        // by the click handlers in bindListeners.
        freeCancellationPopup = new PopupWindow(getActivity());
        freeCancellationPopup.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.view_free_cancellation_popup, null));
        freeCancellationPopup.setTouchable(true);
        freeCancellationPopup.setOutsideTouchable(true);

        carpentryInfoPopup = new PopupWindow(getActivity());
        carpentryInfoPopup.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.view_pnm_carpentry_info, null));
        carpentryInfoPopup.setTouchable(true);
        carpentryInfoPopup.setOutsideTouchable(true);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        carpentryInfoPopup.setBackgroundDrawable(new ColorDrawable(0));

        // The original prices are struck through because they show the withMarkup figures next to
        // the actual prices.
        baseOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        wrapOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        acInstallOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        acUninstallOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        carpentryOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        actualTotalText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void toggleHomeViews() {
        if (activity != null) {
            activity.nextButton.setVisibility(View.GONE);
            activity.payLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method simply populates the quote request
     * Also this method calls recalculate total function to calculate the total amount
     * Exceptions are being logged
     * */
    private void populateQuote() {
        // An exception from parsing, from a missing quote parameter or from the date parse lands
        // in the outer catch and is logged. Every step after the failing one is skipped,
        // recalculateTotal included.
        try {
            Bundle quoteBundle = getArguments();
            JSONObject data = new JSONObject(quoteBundle.getString("data"));
            JSONObject priceData = data.optJSONObject("priceBreakup");
            JSONObject addOnsDet = data.optJSONObject("addOns");
            JSONObject offerDet = data.optJSONObject("offerDet");
            // priceBreakup and addOns are dereferenced directly, so if either is absent the
            // resulting exception ends this method at the outer catch.
            baseCost = priceData.optDouble("baseCost", 0);
            premiumMarkup = priceData.optDouble("premiumMarkup", 0);
            baseCostWOOffer = priceData.optDouble("baseCostWOOffer", 0);
            acDismantleCost = addOnsDet.optDouble("ACDISMANTLE", 0);
            acAssembleCost = addOnsDet.optDouble("ACASSEMBLE", 0);
            carpenterCost = addOnsDet.optDouble("CARPENTER", 0);
            tokenCost = priceData.optDouble("tokenCost", 0);
            premiumTokenCost = priceData.optDouble("premiumTokenCost", 0);
            identifierToken = data.optString("identifierToken","");
            tokenFraction = data.optDouble("tokenPercentage",0.1);
            // The offer is considered only while the show_pnm_offer preference is on, which is
            // also its default.
            if (SharedPrefs.getBooleanPref("show_pnm_offer", true)) {
                try{
                    if (offerDet != null) {
                        offerDetails = offerDet.toString();
                        // hasOffer depends only on the key being present. An offerAmount holding
                        // JSON null sets it to true but leaves offerDetailsAmount at 0, so
                        // offerDiscount returns 0 and the struck-through subtotal stays hidden.
                        hasOffer = offerDet.has("offerAmount")? true: false;
                        if(!offerDet.isNull("offerDesc"))
                            offerDesc = offerDet.optString("offerDesc","");
                        if(!offerDet.isNull("offerType"))
                            offerType = offerDet.optString("offerType","");
                        if(!offerDet.isNull("offerAmount"))
                            offerDetailsAmount = offerDet.optDouble("offerAmount",0);
                    } else {
                        offerLayout.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    CrashlyticsLogger.logException(e);
                }

                // With an offer, the base row shows baseCostWOOffer, the same base that
                // recalculateTotal starts from.
                if (hasOffer) {
                    offerLayout.setVisibility(View.VISIBLE);
                    basePrice.setText(AppUtils.formatRupees(baseCostWOOffer));
                } else {
                    offerLayout.setVisibility(View.GONE);
                    basePrice.setText(AppUtils.formatRupees(baseCost));
                }
            } else {
                offerLayout.setVisibility(View.GONE);
                basePrice.setText(AppUtils.formatRupees(baseCost));

                hasOffer = false;
            }
            wrapPrice.setText(AppUtils.formatRupees(premiumMarkup));
            carpentryPrice.setText(AppUtils.formatRupees(carpenterCost));
            acUninstallPrice.setText(AppUtils.formatRupees(acDismantleCost));
            acInstallPrice.setText(AppUtils.formatRupees(acAssembleCost));

            if (hasOffer) {
                baseOriginalPrice.setText(AppUtils.formatRupees(withMarkup(baseCostWOOffer)));
            } else {
                baseOriginalPrice.setText(AppUtils.formatRupees(withMarkup(baseCost)));
            }
            wrapOriginalPrice.setText(AppUtils.formatRupees(withMarkup(premiumMarkup)));
            acUninstallOriginalPrice.setText(AppUtils.formatRupees(withMarkup(acDismantleCost)));
            acInstallOriginalPrice.setText(AppUtils.formatRupees(withMarkup(acAssembleCost)));
            carpentryOriginalPrice.setText(AppUtils.formatRupees(withMarkup(carpenterCost)));

            Map<String, String> quoteParams = activity.getQuoteParams();
            String fromName = quoteParams.get("fromPlace");
            // Keeps only the text before the first comma, so "A, B, C" becomes "A"; the
            // destination is trimmed the same way.
            if (fromName.contains(",")) {
                fromName = fromName.substring(0, fromName.indexOf(","));
            }
            String toName = quoteParams.get("toPlace");
            if (toName.contains(",")) {
                toName = quoteParams.get("toPlace").substring(0, quoteParams.get("toPlace").indexOf(","));
            }
            headerText.setText(fromName + " to " + toName + ", " + quoteParams.get("city"));

            // Listeners are not attached yet, so these calls record no events, do not recompute
            // the total, and checking uninstall does not change the install row's visibility.
            if ("true".equals(quoteParams.get("premium"))) {
                cbBubbleWrap.setChecked(true);
            }
            if ("true".equals(quoteParams.get("carpenter"))) {
                cbCarpentry.setChecked(true);
            }
            if ("true".equals(quoteParams.get("acDismantle"))) {
                cbAcUninstall.setChecked(true);
            }
            if ("true".equals(quoteParams.get("acAssemble"))) {
                cbAcInstallation.setChecked(true);
            }
            // The movement date arrives as year-month-day and is shown as day, full month name and
            // year in the default locale.
            SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat outputSDF = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            Date movementDate = inputSDF.parse(quoteParams.get("movementDate"));
            String spaceName = HouseTypeFragment.HouseType.findByKey(quoteParams.get("houseType")).displayName;
            String moveDateLine = "Move Date: " + outputSDF.format(movementDate) + ", " + "Space: " + spaceName;
            SpannableString moveDateText = new SpannableString(moveDateLine);
            // The first span greys the 10 characters of "Move Date:". The second span starts after
            // the first comma, which follows the formatted date, and greys the 7 characters of "
            // Space:".
            moveDateText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_787878)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moveDateText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_787878)), moveDateLine.indexOf(",") + 1, moveDateLine.indexOf(",") + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moveDate.setText(moveDateText);
            recalculateTotal();
        }catch(Exception e){
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Calculates and returns the offer discount amount.
     * <p>
     * The offer can be of two types:
     * 1. PERCENTAGE — discount is calculated as a percentage of the given price.
     * 2. FLAT — a fixed discount amount is applied.
     *
     * If no offer is available, returns 0.
     *
     * @param price the original price on which the offer is applied
     * @return the discount amount as a {@code double}
     */
    private double offerDiscount(double price) {
        // An offerType other than PERCENTAGE or FLAT, in any letter case, gives 0. For example, an
        // amount of 10 as PERCENTAGE on a price of 8000 gives 800, while as FLAT it gives 10
        // whatever the price.
        double discount = 0;

        if (hasOffer) {
            if ("PERCENTAGE".equalsIgnoreCase(offerType)) {
                discount = (price * offerDetailsAmount / 100);
            } else if ("FLAT".equalsIgnoreCase(offerType)) {
                discount = offerDetailsAmount;
            }
        }

        return discount;
    }

    /**
     * Adds a 10% markup to the given amount and applies truncation logic
     * to remove the last two digits from the result (rounds down to nearest 100).
     *
     * For example:
     *  - 1234.56 ×1.1 = 1358.016 → truncated to 1300 → returned as 1300
     *  - 19876.5 ×1.1 = 21864.15 → truncated to 21800 → returned as 21800
     *
     * @param amount the original price before markup
     * @return the marked-up price as a double with the last two digits truncated
     */
    private double withMarkup(double amount) {
        // Another example: 500 becomes 550, and 550 % 100 is 50, which leaves 500. Only the
        // struck-through display prices use this; totals never do.
        double markupPrice = amount * 1.1;

        markupPrice -= markupPrice % 100;

        return markupPrice;
    }

    /**
     * Calculates the final total payable amount including base cost,
     * selected add-ons, and subtracting any available offer discount.
     *
     * The method:
     * - Starts with base cost (with or without offer).
     * - Adds premium markup, carpentry, and AC charges if selected.
     * - Computes a token amount based on token percentage.
     * - Applies offer discount (if any).
     * - Updates UI elements: advance payment button, offer description, and totals.
     */
    private void recalculateTotal() {
        // Reads the check boxes as they are now, so the result does not depend on the order of
        // toggles. Needs activity to be set because it writes the pay text.
        total = hasOffer ? baseCostWOOffer : baseCost;
        if (cbBubbleWrap.isChecked()) {
            total = total+ premiumMarkup;
        }
        if (cbCarpentry.isChecked()) {
            total = total+ carpenterCost;
        }
        if (cbAcUninstall.isChecked()) {
            total = total+ acDismantleCost;
        }
        if (cbAcInstallation.isChecked()) {
            total = total+ acAssembleCost;
        }
        double subTotal = total;
        // The token and the discount are both computed from the pre-discount subtotal.
        tokenAmount = tokenFraction * subTotal;
        // The discount is positive only when an offer of a known type applies, and that decides
        // whether the struck-through pre-offer subtotal is shown.
        discountAmount = offerDiscount(subTotal);
        if (discountAmount > 0) {
            actualTotalText.setVisibility(View.VISIBLE);
            actualTotalText.setText(AppUtils.formatRupeesWithPaise(subTotal));
        } else {
            actualTotalText.setVisibility(View.GONE);
        }

        // Example: a subtotal of 10000 with fraction 0.1 gives a token of 1000. A FLAT offer of
        // 1500 makes this -500, so the advance becomes 1.0, while total becomes 8500.
        advanceAmount = tokenAmount- discountAmount;
        if(advanceAmount<=0){
            advanceAmount =1.0;
        }
        // Puts the discount just computed in place of $offerAmount$, so for percentage offers the
        // description follows add-on changes.
        offerDescText.setText(offerDesc.replace("$offerAmount$", AppUtils.formatRupeesWithPaise(discountAmount)));

        activity.payText.setText("Pay " + AppUtils.formatRupeesWithPaise(advanceAmount) + " Advance");

        // total is reduced only after the advance is derived, and fillRequestParams sends this
        // post-discount figure.
        total = total- discountAmount;
        totalPrice.setText(AppUtils.formatRupeesWithPaise(total));
    }

    /**
     * Binds click listeners and actions to the UI elements in the payment summary screen.
     * <p>
     * This includes:
     * - Closing the screen
     * - Editing the booking
     * - Handling free cancellation info popup
     * - Navigating to price match knowledge section
     * - Showing carpentry information
     * - Setting checkbox listeners for add-ons
     * - Firing analytics events for specific actions
     */
    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.closeFragmentsAndReset();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                        "EditPaymentPage");

                activity.bookingStep = 3;
                activity.popQuoteFragments();
            }
        });

        freeCancellationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freeCancellationPopup.showAsDropDown(view);
            }
        });

        advantageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls toward payAdvanceLayout using its top offset within its parent view.
                rootScroll.smoothScrollTo(0, payAdvanceLayout.getTop());

                AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                        "KnowMoreAboutPriceMatch");
            }
        });

        carpentryInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carpentryInfoPopup.showAsDropDown(view);
            }
        });

        // The four boxes share checkedChangeListener, which tells them apart by id.
        cbBubbleWrap.setOnCheckedChangeListener(checkedChangeListener);
        cbAcInstallation.setOnCheckedChangeListener(checkedChangeListener);
        cbAcUninstall.setOnCheckedChangeListener(checkedChangeListener);
        cbCarpentry.setOnCheckedChangeListener(checkedChangeListener);

        // getView is available here because this runs from onViewCreated, after onCreateView has
        // returned the layout.
        getView().findViewById(R.id.tv_reach_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance().recordSimpleEvent("ZallaNex",
                        "ReachUsPaymentPage");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.fragment_packers_movers_get_quotes_4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a HomeActivity can host this screen. Otherwise the fragment is removed and stops
        // here.
        if (getActivity() instanceof HomeActivity) {
            activity = (HomeActivity) getActivity();
        } else {
            // The back-stack pop and the explicit removal are both scheduled. Returning skips all
            // binding, so activity stays null.
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(this).commit();
            return;
        }

        // Order matters: views are bound before populateQuote fills them, and listeners come after
        // it, so the restored check states trigger nothing.
        toggleHomeViews();
        bindViews(view);
        populateQuote();
        bindListeners();

        // Called last, after the prices and pay text are set.
        activity.dismissPaymentDialog();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always permits back navigation from this screen.
     */
    public boolean allowsBack() {
        return true;
    }

    /**
     * Writes into the caller's map and ignores null. The values reflect the last recalculateTotal,
     * so total is the discounted figure in Java's double text form, such as 8500.0.
     */
    public void fillRequestParams(Map<String, String> params) {
        if (params != null) {
            params.put("identifierToken", identifierToken);
            params.put("total", "" + total);
            params.put("premium", cbBubbleWrap.isChecked()? "true" : "false");
            // Both branches of this expression give "true" exactly when the install box is
            // checked; the uninstall state does not change the result.
            params.put("acAssemble", cbAcUninstall.isChecked() && cbAcInstallation.isChecked() ? "true" : cbAcInstallation.isChecked() ? "true" : "false");
            params.put("acDismantle", cbAcUninstall.isChecked() ? "true" : "false");
            params.put("carpenter", cbCarpentry.isChecked() ? "true" : "false");
            // Sends the raw offer JSON text, or an empty string when no offer object was read.
            params.put("offerDet", offerDetails);
        }
    }



    /**
     * The only place in this class that writes ready.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
