/*
 * Supplies the page address for a hybrid web screen. A "url" argument is used when present;
 * otherwise a stored address is chosen by testing the app flavours in a fixed order.
 */
package com.selrezo.zallanex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrezo.zallanex.AppFlavour;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.SharedPrefs;

public class SellerDashboardFragment extends HybridWebFragment {

    @Override
    public boolean useHardwareLayer() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The argument wins even when its value is null. Without it, the first AppFlavour whose
     * getFlavours() equals the fixed name, ignoring case, picks the preference key.
     */
    @Override
    public String getHybridUrl() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("url")) {
            return arguments.getString("url");
        } else {
            String key;
            if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOME_SERVICES.getFlavours())) {
                key = "home_services_url";
            } else if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.PACKERS_AND_MOVERS.getFlavours())) {
                key = "packers_movers_url_pnm_app";
            } else if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.PAY_RENT.getFlavours())) {
                key = "pay_rent_url";
            } else if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours())) {
                key = "hood_seller_url_app";
            } else {
                // When no flavour matches, the address is an empty string rather than the
                // dashboard default.
                return "";
            }
            // The dashboard address on BASE_URL is used only when the chosen preference has no
            // stored value.
            return SharedPrefs.getStringPref(key, ApiUrls.BASE_URL + "dashboard?isHybrid=true&headerFalse=false&hybridActionBar=false&openLogin=true");
        }
    }
}
