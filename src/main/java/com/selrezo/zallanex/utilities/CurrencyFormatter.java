package com.selrezo.zallanex.utilities;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;

import java.text.DecimalFormat;

/**
 * Short rupee text for listing prices, in lakhs and crores with at most two decimals.
 */
public class CurrencyFormatter {
    private static final double LAKH = 100000;
    private static final double CRORE = 10000000;

    /** "₹ 45,000", "₹ 12.5 L" or "₹ 1.25 Cr". */
    public static String format(double amount) {
        String rupee = AppController.getInstance().getString(R.string.Rs) + " ";
        DecimalFormat twoDecimals = new DecimalFormat("0.##");
        // Crores are checked before lakhs. 12,500,000 gives "₹ 1.25 Cr" and 1,250,000 gives "₹
        // 12.5 L", because "0.##" drops trailing zeros.
        if (amount >= CRORE)
            return rupee + twoDecimals.format(amount / CRORE) + " Cr";
        if (amount >= LAKH)
            return rupee + twoDecimals.format(amount / LAKH) + " L";
        // Below a lakh the text shows whole rupees with grouping: 45000.6 gives "₹ 45,001".
        return rupee + new DecimalFormat("#,##0").format(Math.round(amount));
    }
}
