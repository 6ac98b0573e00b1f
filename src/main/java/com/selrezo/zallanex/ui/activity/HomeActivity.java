package com.selrezo.zallanex.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.adapter.NavigationAdapter;
import com.selrezo.zallanex.callbacks.Dismissable;
import com.selrezo.zallanex.model.City;
import com.selrezo.zallanex.model.HeaderItem;
import com.selrezo.zallanex.model.NBMenuItem;
import com.selrezo.zallanex.model.NavigationItem;
import com.selrezo.zallanex.model.WebViewEvents;
import com.selrezo.zallanex.ui.fragment.CustomerReviewsFragment;
import com.selrezo.zallanex.ui.fragment.GeneralWebViewFragment;
import com.selrezo.zallanex.ui.fragment.HouseTypeFragment;
import com.selrezo.zallanex.ui.fragment.HybridWebFragment;
import com.selrezo.zallanex.ui.fragment.MoveDateFragment;
import com.selrezo.zallanex.ui.fragment.PackerMoverFaqFragment;
import com.selrezo.zallanex.ui.fragment.PackerMoverHeaderFragment;
import com.selrezo.zallanex.ui.fragment.PackersTipsFragment;
import com.selrezo.zallanex.ui.fragment.PaymentSummaryFragment;
import com.selrezo.zallanex.ui.fragment.SellerDashboardFragment;
import com.selrezo.zallanex.ui.fragment.TestimonialsFragment;
import com.selrezo.zallanex.ui.fragment.ZallaNexQuoteFragment;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.HybridCache;
import com.selrezo.zallanex.utilities.HybridScreen;
import com.selrezo.zallanex.utilities.RazorPayHelper;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: a toolbar, the content (the seller dashboard) and the navigation drawer built
 * from the menu in SharedPrefs. It also starts the sync of the hybrid screens' file cache.
 */
public class HomeActivity extends AppCompatActivity implements NavigationAdapter.ActionListener, Dismissable, PaymentResultWithDataListener {
    private static final int LOGIN_REQUEST_CODE = 2;
    private static final int WEB_REQUEST_CODE = 3;
    private static final int PROFILE_REQUEST_CODE = 4;
    public DrawerLayout drawerLayout;
    private RecyclerView navigationList;
    private Toolbar toolbar;

    /* Packers and movers booking
    ================================================================================ */
    public static final int STEP_PNM_ENTER_QUOTE_1 = 1;
    /** The steps' screens; bookingStep n restores to the n-th of them (popQuoteFragments). */
    private static final String[] BOOKING_STEPS = {ZallaNexQuoteFragment.TAG, HouseTypeFragment.TAG, MoveDateFragment.TAG};
    /**
     * 0 before the booking starts, STEP_PNM_ENTER_QUOTE_1 on the quote, 2 once the quote is filled in
     * (house type and move date restore from lastBookingData), 3 once the moving cost is quoted (the
     * steps restore from getQuoteParams()).
     */
    public int bookingStep = 0;
    /** The quote params of the booking last closed or paid, restored by the next booking. */
    public Map<String, String> lastBookingData = new HashMap<>();
    private final Map<String, String> quoteParams = new HashMap<>();
    public GoogleApiClient googleApiClient;
    public Spinner citySpinner;
    public EditText fromInput, toInput;
    public double fromLatitude, fromLongitude, toLatitude, toLongitude;
    public TextView nextButton, payText;
    public View payLayout;
    private View bookingLayout, bookingHome;
    private ProgressDialog paymentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
        navigationList = findViewById(R.id.navigation_list);
        navigationList.setLayoutManager(new LinearLayoutManager(this));
        showNavigationItems();
        bindBookingViews();
        if (savedInstanceState == null) {
            HybridCache.startSync();
            showDashboard();
        }
        // A push's link opens inside the app, on the hybrid screen for its address.
        String deeplink = getIntent().getStringExtra("deeplink");
        if (!TextUtils.isEmpty(deeplink))
            HybridGenericActivity.launch(this, resolve(deeplink), null);
    }

    private void showNavigationItems() {
        List<NavigationItem> items = new ArrayList<>();
        items.add(new HeaderItem());
        items.addAll(SharedPrefs.getNavigationMenuItems());
        navigationList.setAdapter(new NavigationAdapter(items, this));
    }

    /** The seller dashboard: the intent's "url" if it has one, else the one of the settings. */
    private void showDashboard() {
        HybridWebFragment dashboard = new SellerDashboardFragment();
        dashboard.setArguments(getIntent().getExtras());
        bookingLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, dashboard).commit();
    }

    /** The packers-and-movers booking, in place of the dashboard page, with the toolbar that the page may hide. */
    private void showBooking() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.container);
        if (content != null)
            getSupportFragmentManager().beginTransaction().remove(content).commit();
        bookingLayout.setVisibility(View.VISIBLE);
        showAppBar();
        showBookingPanels();
    }

    public void showAppBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideAppBar() {
        toolbar.setVisibility(View.GONE);
    }

    /** A drawer item's or a push's address: relative ones are on the API's site. */
    private static String resolve(String action) {
        return URI.create(ApiUrls.BASE_URL).resolve(action).toString();
    }

    /** A web item in the in-app web view: one that returns at its deep links, else the payment one. */
    @Override
    public void openWebItem(NBMenuItem item) {
        AppController.getInstance().webPageUrl = resolve(item.getAction());
        startActivityForResult(new Intent(this, item.getSupportDeeplink() ? GeneralWebViewFragment.class : NBWebViewActivity.class), WEB_REQUEST_CODE);
    }

    @Override
    public void openDirectItem(NBMenuItem item) {
        switch (item.getAction()) {
            case "dashboard":
                showDashboard();
                break;
            case "packers_movers":
                showBooking();
                break;
            case "login":
                AppUtils.startSignupByVersion(this, LOGIN_REQUEST_CODE, null, HybridScreen.DEFAULT);
                break;
            case "profile":
                startActivityForResult(new Intent(this, NBMyProfileActivity.class), PROFILE_REQUEST_CODE);
                break;
            default:
                openDeepLink(item.getAction());
        }
    }

    @Override
    public void openDeepLink(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void openHybridItem(NBMenuItem item) {
        HybridGenericActivity.launch(this, resolve(item.getAction()), item.getTitle());
    }

    /**
     * Back from the sign-up flow signed in: the account's disguise flag is watched from now on.
     * After a login or the profile (a logout) the drawer shows who is signed in. A login's result
     * also reaches the dashboard page, which may have asked for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK)
            AppController.getInstance().observeDisguiseState();
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.container);
        if (requestCode == LOGIN_REQUEST_CODE && content != null)
            content.onActivityResult(requestCode, resultCode, data);
        showNavigationItems();
    }

    /** Razorpay's checkout answers here: the payment a page started gets it. */
    @Override
    public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
        RazorPayHelper.onPaymentSuccess(paymentId, paymentData);
    }

    @Override
    public void onPaymentError(int code, String description, PaymentData paymentData) {
        RazorPayHelper.onPaymentError(code, description, paymentData);
    }

    /** Back closes the drawer; while the dashboard page takes the back press, it goes to the page. */
    @Override
    public void onBackPressed() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.container);
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (content instanceof HybridWebFragment && !((HybridWebFragment) content).nativeBackEnabled)
            ((HybridWebFragment) content).dispatchLifecycleEvent(WebViewEvents.BACK);
        else
            super.onBackPressed();
    }

    @Override
    public void onNavigationDone() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** The header is the signed-in user's profile, or the way to sign in. */
    @Override
    public void onHeaderClicked() {
        if (SharedPrefs.isLoggedIn())
            startActivityForResult(new Intent(this, NBMyProfileActivity.class), PROFILE_REQUEST_CODE);
        else
            AppUtils.startSignupByVersion(this, LOGIN_REQUEST_CODE, null, HybridScreen.DEFAULT);
    }

    /** Called after a login from a page: the drawer shows the signed-in user. */
    @Override
    public void dismiss() {
        showNavigationItems();
        onNavigationDone();
    }

    private void bindBookingViews() {
        bookingLayout = findViewById(R.id.packers_movers_layout);
        bookingHome = findViewById(R.id.sv_packers_home);
        citySpinner = findViewById(R.id.sp_home_city);
        fromInput = findViewById(R.id.edt_home_from);
        toInput = findViewById(R.id.edt_home_to);
        nextButton = findViewById(R.id.btn_next);
        payLayout = findViewById(R.id.ll_pay);
        payText = findViewById(R.id.tv_pay);
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();

        List<String> cities = SharedPrefs.getCityNamesByCategory(City.Category.PACKERS_MOVERS);
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, R.layout.view_pnm_spinner_item_new, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setSelection(Math.max(0, cities.indexOf(SharedPrefs.getSelectedCity().getName())));
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPrefs.saveSelectedCity(SharedPrefs.getSupportedCityByName(cities.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        nextButton.setOnClickListener(view -> nextBookingStep());
        payLayout.setOnClickListener(view -> payBooking());
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
            bookingHome.setVisibility(home ? View.VISIBLE : View.GONE);
            if (home) {
                bookingStep = 0;
                nextButton.setText("Get Quote");
                nextButton.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
            }
        });
    }

    /** The booking home's panels, added once; the reviews and tips carousels get the home's arrows. */
    private void showBookingPanels() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_pnm_header) != null)
            return;
        PackersTipsFragment tips = new PackersTipsFragment();
        tips.setArrowButtons(findViewById(R.id.img_tips_next), findViewById(R.id.img_tips_prev));
        CustomerReviewsFragment reviews = new CustomerReviewsFragment();
        reviews.setArrowButtons(findViewById(R.id.img_reviews_next), findViewById(R.id.img_reviews_prev));
        getSupportFragmentManager().beginTransaction().add(R.id.fl_pnm_header, new PackerMoverHeaderFragment())
                .add(R.id.fl_pnm_tips, tips).add(R.id.fl_pnm_reviews, reviews)
                .add(R.id.fl_pnm_testimonials, new TestimonialsFragment()).add(R.id.fl_pnm_faq, new PackerMoverFaqFragment()).commit();
    }

    private void showBookingStep(Fragment step, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.booking_container, step, tag).addToBackStack(tag).commit();
    }

    /** The next button: checks the step shown, adds its answers to the quote params and moves on. */
    private void nextBookingStep() {
        Fragment step = getSupportFragmentManager().findFragmentById(R.id.booking_container);
        if (step instanceof ZallaNexQuoteFragment) {
            ZallaNexQuoteFragment quote = (ZallaNexQuoteFragment) step;
            if (quote.validateForm()) {
                quote.putQuoteParams(quoteParams);
                fromInput.setText(quoteParams.get("fromPlace"));
                toInput.setText(quoteParams.get("toPlace"));
                fromLatitude = Double.parseDouble(quoteParams.get("fromLatitude"));
                fromLongitude = Double.parseDouble(quoteParams.get("fromLongitude"));
                toLatitude = Double.parseDouble(quoteParams.get("toLatitude"));
                toLongitude = Double.parseDouble(quoteParams.get("toLongitude"));
                bookingStep = Math.max(bookingStep, 2);
                showBookingStep(new HouseTypeFragment(), HouseTypeFragment.TAG);
            }
        } else if (step instanceof HouseTypeFragment) {
            HouseTypeFragment houseType = (HouseTypeFragment) step;
            if (houseType.validateSelection()) {
                houseType.putHouseType(quoteParams);
                showBookingStep(new MoveDateFragment(), MoveDateFragment.TAG);
            }
        } else if (step instanceof MoveDateFragment) {
            ((MoveDateFragment) step).putMovementDate(quoteParams);
            requestQuote();
        } else {
            bookingStep = STEP_PNM_ENTER_QUOTE_1;
            showBookingStep(new ZallaNexQuoteFragment(), ZallaNexQuoteFragment.TAG);
        }
    }

    /** Asks the server for the moving cost of the quote params and shows it in the payment summary. */
    private void requestQuote() {
        postBookingRequest(ApiUrls.PACKERS_MOVERS_QUOTE_URL, quoteParams, "Getting the moving cost...",
                "Could not get the moving cost, please try again.", data -> {
                    Bundle args = new Bundle();
                    args.putString("data", data.toString());
                    PaymentSummaryFragment summary = new PaymentSummaryFragment();
                    summary.setArguments(args);
                    bookingStep = 3;
                    showBookingStep(summary, PaymentSummaryFragment.TAG);
                });
    }

    /**
     * Sends the booking (the quote params, the summary's choices and its advance) to the server, which
     * answers the order of the advance; the advance is paid with Razorpay's checkout.
     */
    private void payBooking() {
        PaymentSummaryFragment summary = (PaymentSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.booking_container);
        HashMap<String, String> params = new HashMap<>(quoteParams);
        summary.fillRequestParams(params);
        params.put("advanceAmount", String.valueOf(summary.advanceAmount));
        postBookingRequest(ApiUrls.PACKERS_MOVERS_BOOKING_URL, params, "Booking your move...",
                "Could not book the move, please try again.", data -> payAdvance(data.getString("orderId"), params));
    }

    private interface DataListener {
        void onData(JSONObject data) throws JSONException;
    }

    /** Posts params with the progress dialog up; the answer's "data" goes on, a failure is told in a toast. */
    private void postBookingRequest(String url, Map<String, String> params, String progress, String failure, DataListener listener) {
        paymentDialog = ProgressDialog.show(this, null, progress);
        new BaseApiRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                return params;
            }

            @Override
            public void onResponseString(String response) {
                try {
                    listener.onData(new JSONObject(response).getJSONObject("data"));
                } catch (JSONException e) {
                    handleError(new VolleyError(e));
                }
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {
            }

            @Override
            public void handleError(VolleyError error) {
                super.handleError(error);
                dismissPaymentDialog();
                AppUtils.getInstance().showErrorToast(failure, HomeActivity.this, 112);
            }
        }.sendStringRequest(Request.Method.POST);
    }

    /** Only a paid advance thanks with the booking's params and closes the steps; else the summary stays. */
    private void payAdvance(String orderId, HashMap<String, String> params) {
        RazorPayHelper.start(this, orderId, new RazorPayHelper.OnResultListener() {
            @Override
            public void onPaymentError(int code, String description, PaymentData paymentData) {
                dismissPaymentDialog();
                AppUtils.getInstance().showErrorToast("The advance was not paid, please try again.", HomeActivity.this, 112);
            }

            @Override
            public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
                dismissPaymentDialog();
                startActivity(new Intent(HomeActivity.this, ZallaNexThankYouActivity.class).putExtra("params", params));
                closeFragmentsAndReset();
            }
        });
    }

    public Map<String, String> getQuoteParams() {
        return quoteParams;
    }

    /** Back to the step that bookingStep names, closing the steps opened after it. */
    public void popQuoteFragments() {
        getSupportFragmentManager().popBackStack(BOOKING_STEPS[bookingStep - 1], 0);
    }

    /** Closes every step; the quote params are kept as lastBookingData for the next booking. */
    public void closeFragmentsAndReset() {
        if (!quoteParams.isEmpty())
            lastBookingData = new HashMap<>(quoteParams);
        quoteParams.clear();
        getSupportFragmentManager().popBackStack(ZallaNexQuoteFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void dismissPaymentDialog() {
        if (paymentDialog != null && paymentDialog.isShowing())
            paymentDialog.dismiss();
    }

    public void hideKeyboard() {
        AppUtils.hideKeyboard(this);
    }
}
