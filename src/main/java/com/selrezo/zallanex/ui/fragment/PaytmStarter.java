/*
 * Holds the arguments from HybridWebFragment.initPaytm and, when run on the UI thread, starts the
 * payment with a new PaytmCallback that reads these fields back when it reports the result.
 */
package com.selrezo.zallanex.ui.fragment;

import com.selrezo.zallanex.model.PaytmPayment;

class PaytmStarter implements Runnable {
    final String planKey;
    final String orderId;
    final String customerId;
    final boolean recurring;
    final boolean testMode;
    final String description;
    final HybridWebFragment fragment;

    /**
     * customerId receives the userId passed in by initPaytm.
     */
    PaytmStarter(HybridWebFragment fragment, String planKey, String orderId, String customerId, boolean recurring, boolean testMode, String description) {
        this.fragment = fragment;
        this.planKey = planKey;
        this.orderId = orderId;
        this.customerId = customerId;
        this.recurring = recurring;
        this.testMode = testMode;
        this.description = description;
    }

    @Override
    public void run() {
        PaytmPayment.startPaytm(fragment.getActivity(), new PaytmCallback(this), customerId, planKey, orderId, recurring, testMode, description);
    }
}
