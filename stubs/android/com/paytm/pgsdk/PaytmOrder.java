/* Stand-in for Paytm's payment SDK (pgsdk, not served): an order, the signed parameters the checkout is given. */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
