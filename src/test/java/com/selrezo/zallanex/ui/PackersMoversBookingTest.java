package com.selrezo.zallanex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.roomorama.caldroid.CaldroidFragment;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.adapter.GooglePlacesAdapter;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.PackerMoverTermsConditionsActivity;
import com.selrezo.zallanex.ui.activity.SplashActivity;
import com.selrezo.zallanex.ui.activity.ZallaNexThankYouActivity;
import com.selrezo.zallanex.ui.fragment.HouseTypeFragment;
import com.selrezo.zallanex.ui.fragment.HybridWebFragment;
import com.selrezo.zallanex.ui.fragment.MoveDateFragment;
import com.selrezo.zallanex.ui.fragment.PaymentSummaryFragment;
import com.selrezo.zallanex.ui.fragment.ZallaNexQuoteFragment;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubs.ApiServer;
import stubs.OrderApi;
import stubs.PackersApi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackersMoversBookingTest.ThreadedFilter.class)
public class PackersMoversBookingTest {
    /**
     * Robolectric's Filter filters on the calling thread; the autocomplete adapter blocks its filter
     * thread until the server's answer arrives on the main thread, so the suggestions are filtered
     * on Android's own worker thread here.
     */
    @Implements(Filter.class)
    public static class ThreadedFilter {
        @RealObject
        private Filter filter;

        @Implementation
        public void filter(CharSequence constraint, Filter.FilterListener listener) {
            // Calls the framework's own Filter.filter, so performFiltering runs on Android's
            // filter worker thread and the results come back through a main-looper message that
            // idleUntil pumps.
            reflector(FilterReflector.class, filter).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    private HomeActivity home;

    /**
     * Starts the app from its launcher and opens the booking from the drawer, after the dashboard page
     * hid the toolbar. Spinners report a selection once it is laid out, as on a device, not also when it is set.
     */
    @Before
    public void openBookingFromTheDrawer() throws Exception {
        // The property has to be set before any activity is built, or the spinners keep
        // Robolectric's default of reporting a selection as soon as it is set.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Later calls to start with the same URL are how the tests read the calls this server
        // recorded.
        ApiServer.start(ApiUrls.BASE_URL);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // HomeActivity gets the intent the splash started, so it sees the same extras as after a
        // real launch.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((HybridWebFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).toggleActionBar(false);
        ShadowLooper.idleMainLooper();
        RecyclerView drawer = home.findViewById(R.id.navigation_list);
        // A RecyclerView has no row views until it is measured and laid out. Only rows that fit in
        // these 4000 px become children that the loop can search.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 800, 4000);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView title = drawer.getChildAt(i).findViewById(R.id.tvMenuText);
            // There is no break, so every row titled this way is clicked.
            if (title != null && title.getText().toString().equals("Packers & Movers"))
                drawer.getChildAt(i).performClick();
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.packers_movers_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar).getVisibility());
    }

    @After
    public void restoreSpinners() {
        // Cleared so that test classes run later in the same JVM keep the default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1500 times with a 10 ms real sleep, about 15 s in all. The sleep gives the
        // filter thread time to run between main-looper idles.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment step() {
        // Pending fragment transactions commit only when the main looper runs, so the looper is
        // idled before the container is read.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.booking_container);
    }

    /** The text of a view of the step shown. */
    private String text(int id) {
        return ((TextView) home.findViewById(R.id.booking_container).findViewById(id)).getText().toString();
    }

    /** Types into a locality field and picks the first suggestion from its drop-down. */
    private void pickLocality(int field, String typed) throws InterruptedException {
        AutoCompleteTextView view = home.findViewById(field);
        view.requestFocus();
        view.setText(typed);
        // Suggestions arrive asynchronously, so this waits until the filter has published them to
        // the adapter.
        idleUntil(() -> view.getAdapter().getCount() > 0);
        view.showDropDown(); // shown by itself where the window has focus
        ShadowLooper.idleMainLooper();
        // Selecting row 0 and completing does what a tap on the first suggestion would do.
        view.setListSelection(0);
        view.performCompletion();
        ShadowLooper.idleMainLooper();
    }

    /** A last booking from Koramangala (2nd floor) to Indiranagar (3rd floor, with a lift). */
    private static Map<String, String> lastBooking() {
        Map<String, String> last = new HashMap<>();
        last.put("fromLatitude", "12.9352");
        last.put("fromLongitude", "77.6245");
        last.put("toLatitude", "12.9784");
        last.put("toLongitude", "77.6408");
        last.put("fromPlace", "Koramangala, Bengaluru");
        last.put("toPlace", "Indiranagar, Bengaluru");
        last.put("fromFloor", "2");
        last.put("toFloor", "3");
        last.put("fromLift", "false");
        last.put("toLift", "true");
        last.put("city", "BANGALORE");
        return last;
    }

    /** Step 1 as restored from the last booking, then on to step 2. */
    private void quoteFrom(Map<String, String> last) {
        // Must be set before Next is pressed, because step 1 restores its fields from it when it
        // opens.
        home.lastBookingData = last;
        home.nextButton.performClick();
        assertTrue(step() instanceof ZallaNexQuoteFragment);
        assertEquals("Indiranagar, Bengaluru", text(R.id.actv_moving_to));
        assertTrue(((CompoundButton) home.findViewById(R.id.cb_to_lift)).isChecked());
        home.nextButton.performClick();
    }

    private void chooseHouseType() {
        assertTrue(step() instanceof HouseTypeFragment);
        home.findViewById(R.id.rb_2bhk).performClick();
        home.findViewById(R.id.cb_2bhk_heavy).performClick();
        home.nextButton.performClick();
    }

    /** The Caldroid calendar of the move date step shown (the last one added). */
    private CaldroidFragment calendar() {
        CaldroidFragment calendar = null;
        // Going back to edit can leave more than one Caldroid fragment, so the last one found is
        // kept.
        for (Fragment fragment : step().getParentFragmentManager().getFragments())
            if (fragment instanceof CaldroidFragment) calendar = (CaldroidFragment) fragment;
        return calendar;
    }

    /** Picks the first offer date of next month (a weekday from the 6th) on the Caldroid calendar. */
    private Date pickOfferDate() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, 1);
        date.set(Calendar.DAY_OF_MONTH, 6);
        // For example, when the 6th is a Saturday, the 8th (a Monday) is picked.
        while (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            date.add(Calendar.DAY_OF_MONTH, 1);
        // The listener is called directly with no cell view, instead of tapping a cell of the
        // calendar grid.
        calendar().getCaldroidListener().onSelectDate(date.getTime(), null);
        return date.getTime();
    }

    private Date reachSummary() throws InterruptedException {
        quoteFrom(lastBooking());
        chooseHouseType();
        Date date = pickOfferDate();
        home.nextButton.performClick();
        idleUntil(() -> step() instanceof PaymentSummaryFragment);
        return date;
    }

    @Test
    public void quoteSuggestsLocalitiesAndRefusesOneOutsideTheCity() throws Exception {
        home.nextButton.performClick();
        assertTrue(step() instanceof ZallaNexQuoteFragment);
        assertEquals("Moving within Bangalore", text(R.id.tv_header));

        pickLocality(R.id.actv_moving_from, "Kora");
        assertEquals("Koramangala, Bengaluru, Karnataka, India", text(R.id.actv_moving_from));
        // The locality service receives the city in lower case, while the quote parameters below
        // carry it as "BANGALORE".
        assertEquals("bangalore", ApiServer.start(ApiUrls.BASE_URL).lastCall("api/v1/localities/autocomplete").param("city"));
        pickLocality(R.id.actv_moving_to, "Tumak");
        // A suggestion outside the selected city is not kept; the field is cleared and a toast is
        // shown.
        assertEquals("", text(R.id.actv_moving_to));
        assertEquals("Select a locality within the city.", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.edt_from_floor_no)).setText("2");
        home.nextButton.performClick();
        assertEquals("Destination location cannot be empty", ((TextView) home.findViewById(R.id.actv_moving_to)).getError().toString());

        pickLocality(R.id.actv_moving_to, "Indira");
        ((EditText) home.findViewById(R.id.edt_to_floor_no)).setText("3");
        home.nextButton.performClick();
        assertTrue(step() instanceof HouseTypeFragment);
        assertEquals("12.9784", home.getQuoteParams().get("toLatitude"));
        assertEquals("BANGALORE", home.getQuoteParams().get("city"));
    }

    @Test
    public void placesSuggestWhenTheLocalityServiceHasNone() throws Exception {
        home.nextButton.performClick();
        step();
        pickLocality(R.id.actv_moving_from, "Manyata Tech");
        assertEquals("Manyata Tech Park, Nagavara, Bengaluru, Karnataka, India", text(R.id.actv_moving_from));
    }

    @Test
    public void localityServiceSuggestsAPlaceByItsNameAlone() throws Exception {
        home.nextButton.performClick();
        step();
        pickLocality(R.id.actv_moving_from, "Electronic");
        assertEquals("Electronic City", text(R.id.actv_moving_from));
    }

    /** The suggestions shown change on the main thread with their notice, not on the filter's thread. */
    @Test
    public void filteringLeavesTheShownSuggestionsUntilPublished() throws Exception {
        home.nextButton.performClick();
        step();
        // performFiltering is protected, so reflection is the only way to call it.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        for (ArrayAdapter<?> adapter : new ArrayAdapter<?>[]{(ArrayAdapter<?>) ((AutoCompleteTextView) home.findViewById(R.id.actv_moving_from)).getAdapter(),
                new GooglePlacesAdapter(home, R.layout.autocomplate_list_item, home.googleApiClient)}) {
            Filter filter = adapter.getFilter();
            int[] found = {-1};
            // Runs on a separate thread, as the framework's filter thread would.
            new Thread(() -> {
                try {
                    Object results = performFiltering.invoke(filter, "Kora");
                    // FilterResults is a protected nested class, so its public count field is read
                    // reflectively.
                    found[0] = results.getClass().getField("count").getInt(results);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            idleUntil(() -> found[0] >= 0);
            assertEquals(1, found[0]);
            // One match was found, but the adapter must still show nothing, because only
            // publishResults on the main thread changes what is shown.
            assertEquals(0, adapter.getCount());
        }
    }

    @Test
    public void aNewCityNeedsItsPlacesPicked() throws Exception {
        home.lastBookingData = lastBooking();
        home.nextButton.performClick();
        step();
        Spinner city = home.findViewById(R.id.sp_city);
        // With real spinner selection, the listener fires only on the layout that step() triggers
        // below.
        city.setSelection(((ArrayAdapter<String>) city.getAdapter()).getPosition("Mumbai"));
        step();
        // Changing the city clears the place restored from the last booking.
        assertEquals("", text(R.id.actv_moving_from));
        ((EditText) home.findViewById(R.id.actv_moving_from)).setText("Andheri West");
        ((EditText) home.findViewById(R.id.actv_moving_to)).setText("Bandra West");
        home.nextButton.performClick();
        assertEquals("Invalid location", ((TextView) home.findViewById(R.id.actv_moving_from)).getError().toString());
    }

    @Test
    public void houseTypeIsRequiredAndChosen() throws Exception {
        quoteFrom(lastBooking());
        assertTrue(step() instanceof HouseTypeFragment);
        home.nextButton.performClick();
        assertEquals("Please select house type", ShadowToast.getTextOfLatestToast());
        assertTrue(step() instanceof HouseTypeFragment);

        chooseHouseType();
        assertTrue(step() instanceof MoveDateFragment);
        // 2BHK with heavy items is sent as BHK2_5; the restore test below maps BHK1_5 back to 1BHK
        // with heavy items.
        assertEquals("BHK2_5", home.getQuoteParams().get("houseType"));
    }

    @Test
    public void houseTypeAndMoveDateRestoreTheLastBooking() throws Exception {
        Map<String, String> last = lastBooking();
        last.put("houseType", "BHK1_5");
        // The restored date is shown as "12 March 2031" and is sent back unchanged in yyyy-MM-dd
        // form.
        last.put("movementDate", "2031-03-12");
        quoteFrom(last);
        assertTrue(step() instanceof HouseTypeFragment);
        assertTrue(((CompoundButton) home.findViewById(R.id.rb_1bhk)).isChecked());
        assertTrue(((CompoundButton) home.findViewById(R.id.cb_1bhk_heavy)).isChecked());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.fl_flat_type_container)).getChildCount());

        home.nextButton.performClick();
        assertTrue(step() instanceof MoveDateFragment);
        assertEquals("12 March 2031", text(R.id.tv_selected_date));
        home.nextButton.performClick();
        idleUntil(() -> step() instanceof PaymentSummaryFragment);
        ApiServer.Call quote = ApiServer.start(ApiUrls.BASE_URL).lastCall("api/v1/packers-movers/quote");
        assertEquals("BHK1_5", quote.param("houseType"));
        assertEquals("2031-03-12", quote.param("movementDate"));
    }

    @Test
    public void moveDateTakesAnOfferDate() throws Exception {
        quoteFrom(lastBooking());
        chooseHouseType();
        assertTrue(step() instanceof MoveDateFragment);
        assertEquals("Get Moving Cost", home.nextButton.getText().toString());
        Date date = pickOfferDate();
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(date), text(R.id.tv_selected_date));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_check).getVisibility());

        home.nextButton.performClick();
        idleUntil(() -> step() instanceof PaymentSummaryFragment);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date),
                ApiServer.start(ApiUrls.BASE_URL).lastCall("api/v1/packers-movers/quote").param("movementDate"));
    }

    @Test
    public void summaryTotalsTheQuoteWithAndWithoutAddOns() throws Exception {
        Date date = reachSummary();
        // The advance is 5% of the base total: 450 of 9,000.
        assertEquals("₹9,000.00", text(R.id.tv_total));
        assertEquals("Pay ₹450.00 Advance", home.payText.getText().toString());
        assertEquals("Offer date: you save ₹500.00", text(R.id.tv_offer_desc));

        home.findViewById(R.id.cb_carpentry).performClick();
        // Carpentry adds 600 to the total but only 60 to the advance, so 510 is not 5% of 9,600.
        assertEquals("₹9,600.00", text(R.id.tv_total));
        assertEquals("Pay ₹510.00 Advance", home.payText.getText().toString());

        home.findViewById(R.id.tv_edit).performClick();
        assertTrue(step() instanceof MoveDateFragment);
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(date), text(R.id.tv_selected_date));
        // Caldroid numbers months from 1 and Calendar from 0, so this is today's month, not the
        // month of the picked date.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, calendar().getMonth());
    }

    @Test
    public void summaryShowsTheBasePriceWithOffersOff() throws Exception {
        // Set before reaching the summary, which reads it when it is shown. With offers off, the
        // base price is shown without paise.
        SharedPrefs.setBooleanPref("show_pnm_offer", false);
        reachSummary();
        assertEquals("₹9,000", text(R.id.tv_base_price));
    }

    /** Pay: the booking goes to the server, whose order of the advance opens Razorpay's checkout, which answers. */
    private void payAnswered(int result, Intent data) throws InterruptedException {
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // the app's earlier starts
        home.payLayout.performClick();
        // The advance order is fetched from the server first, so the checkout starts only after
        // that call returns.
        idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult checkout = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.razorpay.CheckoutActivity", checkout.intent.getComponent().getClassName());
        // Feeds the checkout's answer back to the activity, as the platform would.
        shadowOf(home).receiveResult(checkout.intent, result, data);
        ShadowLooper.idleMainLooper();
        // The progress dialog is closed whatever the checkout answered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void payingThanksWithTheBookingItsTermsAndDetails() throws Exception {
        reachSummary();
        // RESULT_FIRST_USER with a RESULT payload is the paid answer here; the cancel test uses
        // RESULT_CANCELED with no data.
        payAnswered(Activity.RESULT_FIRST_USER, new Intent().putExtra("RESULT", "{\"razorpay_payment_id\":\"pay_B1\",\"razorpay_signature\":\"sig\"}"));
        Intent thanks = shadowOf(home).getNextStartedActivity();
        // After paying, no booking step is left in the container.
        assertNull(step());
        String token = ((Map<String, String>) thanks.getSerializableExtra("params")).get("identifierToken");
        assertEquals("BHK2_5", PackersApi.bookings.get(token).get("houseType"));
        // The advance order is stored under "order_" followed by the booking's identifier token.
        OrderApi.Order advance = ApiServer.start(ApiUrls.BASE_URL).orders.orders.get("order_" + token);
        // The same 450 that the summary asked for as the advance.
        assertEquals("450.0", advance.amount);
        ZallaNexThankYouActivity thankYou = Robolectric.buildActivity(ZallaNexThankYouActivity.class, thanks).setup().get();
        assertEquals("₹9,000", ((TextView) thankYou.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("Flat ₹500 Off", ((TextView) thankYou.findViewById(R.id.tv_offer_desc)).getText().toString());

        thankYou.findViewById(R.id.ll_toggle_details).performClick();
        assertEquals(View.VISIBLE, thankYou.findViewById(R.id.ll_details).getVisibility());
        thankYou.findViewById(R.id.ll_tnc).performClick();
        PackerMoverTermsConditionsActivity terms = Robolectric.buildActivity(PackerMoverTermsConditionsActivity.class,
                shadowOf(thankYou).getNextStartedActivity()).setup().get();
        assertEquals("Terms And Conditions", terms.getSupportActionBar().getTitle().toString());
        thankYou.findViewById(R.id.btn_pay_rent).performClick();
        assertTrue(shadowOf(thankYou).getNextStartedActivity().getDataString().endsWith("/pay_rent"));
    }

    @Test
    public void aCancelledAdvanceKeepsTheSummary() throws Exception {
        reachSummary();
        payAnswered(Activity.RESULT_CANCELED, null);
        assertTrue(step() instanceof PaymentSummaryFragment);
        assertEquals("The advance was not paid, please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** The booking home's panel in the given container, laid out. */
    private <T extends View> T panel(int container, int id) {
        // Idles only 100 ms of the clock, enough to lay the panels out but well short of the
        // banner's first turn after 3.8 s.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return home.findViewById(container).findViewById(id);
    }

    @Test
    public void bannerTurnsItsPagesByItself() {
        ViewPager banner = panel(R.id.fl_pnm_header, R.id.view_pager);
        ShadowLooper.idleMainLooper(3800, TimeUnit.MILLISECONDS);
        // The first turn comes after more than 3.8 s but within 4.1 s of idling after the layout.
        assertEquals(0, banner.getCurrentItem());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, banner.getCurrentItem());

        long rested = 0;
        // Advances the clock in 100 ms steps for up to 60 s, so rested measures how long page 1
        // stays up, to within 100 ms.
        for (; banner.getCurrentItem() == 1 && rested < 60000; rested += 100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, banner.getCurrentItem());
        assertTrue(rested >= 1500);
    }

    @Test
    public void tipOpensItsArticleInACustomTab() {
        ViewPager tips = panel(R.id.fl_pnm_tips, R.id.view_pager);
        tips.getChildAt(0).performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals("https://www.movinghub.example/blog/packers-and-movers-for-intercity/?utm_source=PackersnMovers&utm_medium=app", article.getDataString());
        // The session extra marks the intent as a Custom Tab rather than a plain view intent.
        assertTrue(article.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void reviewArrowsTurnThePages() {
        ViewPager reviews = panel(R.id.fl_pnm_reviews, R.id.vp_testimonials);
        home.findViewById(R.id.img_reviews_next).performClick();
        assertEquals(1, reviews.getCurrentItem());
        // Prev becomes enabled once the pager has left the first page.
        assertTrue(home.findViewById(R.id.img_reviews_prev).isEnabled());
        home.findViewById(R.id.img_reviews_prev).performClick();
        assertEquals(0, reviews.getCurrentItem());
    }

    @Test
    public void faqAnswerExpandsOnTap() {
        RecyclerView faq = panel(R.id.fl_pnm_faq, R.id.rv_faq_list);
        View question = faq.getChildAt(0);
        question.findViewById(R.id.tv_header).performClick();
        TextView answer = question.findViewById(R.id.tv_content);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("The token is to confirm the slot bookings"));
    }
}
