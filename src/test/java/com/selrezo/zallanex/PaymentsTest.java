package com.selrezo.zallanex;

import static com.selrezo.zallanex.HybridWebTest.bridge;
import static com.selrezo.zallanex.HybridWebTest.clickDrawerItem;
import static com.selrezo.zallanex.HybridWebTest.event;
import static com.selrezo.zallanex.HybridWebTest.lastSentToPage;
import static com.selrezo.zallanex.PhoneSignupTest.startApp;
import static com.selrezo.zallanex.PhoneSignupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.criteo.events.TransactionConfirmationEvent;
import com.paytm.pgsdk.PaytmPGService;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.NBWebViewActivity;
import com.selrezo.zallanex.ui.fragment.HybridWebFragment;
import com.selrezo.zallanex.utilities.ApiUrls;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.ApiServer;

/** Payments a hybrid page starts (Paytm, Razorpay, UPI) and the payment web view, against the API stand-in's orders. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
    }

    private static void waitForPage(HomeActivity home, String sent) throws InterruptedException {
        waitFor(() -> sent.equals(lastSentToPage(home)));
    }

    @Test
    public void paytmAnswersUnpaidUnlessATestSaysThePaymentWentThroughAndTheApiTakesIt() throws Exception {
        server.orders.add("ORD-P1", "GOLD", "499");
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        // The page's first argument reaches Paytm's TXN_AMOUNT, the second CUST_ID and the plan's payment response
        page.initPaytm("499", "GOLD", "ORD-P1", false, false, "Gold plan");
        waitForPage(home, event("paymentFail", "ORD-P1"));
        assertEquals("ORD-P1", server.lastCall("api/v1/paytm/checksum/generate").param("ORDER_ID"));
        assertFalse(server.orders.orders.get("ORD-P1").paid);

        // A successful transaction of another amount: the API refuses its payment response
        ((WebView) home.findViewById(R.id.webView)).loadUrl("about:blank");
        PaytmPGService.setOutcome("TXN_SUCCESS");
        page.initPaytm("399", "GOLD", "ORD-P1", false, false, "Gold plan");
        waitForPage(home, event("paymentFail", "ORD-P1"));
        assertEquals("399", server.lastCall("api/v2/plan/payment/response").param("TXNAMOUNT"));
        assertFalse(server.orders.orders.get("ORD-P1").paid);

        PaytmPGService.setOutcome("TXN_SUCCESS");
        page.initPaytm("499", "GOLD", "ORD-P1", false, false, "Gold plan");
        waitForPage(home, event("paymentSuccess", "ORD-P1"));
        assertEquals("GOLD", server.lastCall("api/v2/plan/payment/response").param("planKey"));
        assertTrue(server.orders.orders.get("ORD-P1").paid);
        List<TransactionConfirmationEvent> purchases = AppController.getInstance().getCriteoTracker().events;
        assertEquals("ORD-P1", purchases.get(purchases.size() - 1).transactionId);
        assertEquals(499.0, purchases.get(purchases.size() - 1).amount, 0);
    }

    @Test
    public void razorpayCheckoutAnswersThePageWithItsErrorOrTheTestsSuccess() {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        page.initRazorPay("order_R1");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult checkout = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.razorpay.CheckoutActivity", checkout.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lastSentToPage(home).startsWith("javascript:window.mobile.dispatchEvent('paymentFail', "));

        page.initRazorPay("order_R1");
        ShadowLooper.idleMainLooper();
        checkout = shadowOf(home).getNextStartedActivityForResult();
        Intent paid = new Intent().putExtra("RESULT", "{\"razorpay_payment_id\":\"pay_T1\",\"razorpay_order_id\":\"order_R1\",\"razorpay_signature\":\"sig\"}");
        shadowOf(home).receiveResult(checkout.intent, Activity.RESULT_FIRST_USER, paid);
        assertEquals(event("paymentSuccess", "pay_T1"), lastSentToPage(home));
    }

    @Test
    public void upiAppsAnswerReachesThePage() {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        assertEquals("", page.initUPI("upi://pay?pa=seller@bank&am=499"));
        ShadowActivity.IntentForResult upi = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("upi://pay?pa=seller@bank&am=499", upi.intent.getDataString());
        shadowOf(home).receiveResult(upi.intent, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T9&Status=SUCCESS"));
        assertEquals(event("upiResponse", "txnId=T9&Status=SUCCESS"), lastSentToPage(home));
    }

    @Test
    public void paymentWebViewChecksTheOrderItsPageNames() throws Exception {
        server.orders.add("ORD-W1", "SILVER", "299");
        HomeActivity home = startApp(null);
        clickDrawerItem(home, "My Plan");
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NBWebViewActivity.class.getName(), next.intent.getComponent().getClassName());
        NBWebViewActivity web = Robolectric.buildActivity(NBWebViewActivity.class, next.intent).setup().get();
        WebView view = web.findViewById(R.id.nbpaymentwebView);
        assertEquals(ApiUrls.BASE_URL + "seller/plans", shadowOf(view).getLastLoadedUrl());

        String done = ApiUrls.BASE_URL + "seller/plans/done?nbpay=ORD-W1&from=gateway";
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, done));
        assertEquals(done, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastAdditionalHttpHeaders().containsKey("abc"));
        shadowOf(view).getWebViewClient().onPageFinished(view, done);
        ProgressDialog processing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(processing.isShowing());
        assertEquals(web.getString(R.string.processing_payment), shadowOf(processing).getMessage().toString());

        waitFor(web::isFinishing);
        assertEquals("api/v1/plan/order/ORD-W1", server.lastCall("api/v1/plan/order/ORD-W1").path);
        assertTrue(AppController.getInstance().paymentFailed);
        assertFalse(AppController.getInstance().paymentSucceeded);
    }

    @Test
    public void paymentWebViewLoadsItsPageAgainWhenRecreated() {
        HomeActivity home = startApp(null);
        clickDrawerItem(home, "My Plan");
        ActivityController<NBWebViewActivity> web = Robolectric.buildActivity(NBWebViewActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();
        web.recreate();
        assertEquals(ApiUrls.BASE_URL + "seller/plans", shadowOf((WebView) web.get().findViewById(R.id.nbpaymentwebView)).getLastLoadedUrl());
    }
}
