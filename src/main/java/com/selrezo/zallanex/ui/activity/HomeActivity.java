package com.selrezo.zallanex.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.adapter.NavigationAdapter;
import com.selrezo.zallanex.callbacks.Dismissable;
import com.selrezo.zallanex.model.HeaderItem;
import com.selrezo.zallanex.model.NBMenuItem;
import com.selrezo.zallanex.model.NavigationItem;
import com.selrezo.zallanex.model.WebViewEvents;
import com.selrezo.zallanex.ui.fragment.GeneralWebViewFragment;
import com.selrezo.zallanex.ui.fragment.HybridWebFragment;
import com.selrezo.zallanex.ui.fragment.SellerDashboardFragment;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.HybridCache;
import com.selrezo.zallanex.utilities.HybridScreen;
import com.selrezo.zallanex.utilities.RazorPayHelper;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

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
        if (savedInstanceState == null) {
            HybridCache.startSync();
            showDashboard();
        }
        String deeplink = getIntent().getStringExtra("deeplink");
        if (!TextUtils.isEmpty(deeplink))
            openDeepLink(deeplink);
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
        getSupportFragmentManager().beginTransaction().replace(R.id.container, dashboard).commit();
    }

    public void showAppBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideAppBar() {
        toolbar.setVisibility(View.GONE);
    }

    /** A drawer item's address: relative ones are on the API's site. */
    private static String resolve(String action) {
        return URI.create(ApiUrls.BASE_URL).resolve(action).toString();
    }

    /** A web item in the in-app web view: one that returns at its deep links, else the payment one. */
    @Override
    public void openWebItem(NBMenuItem item) {
        AppController.getInstance().connectivityUrl = resolve(item.getAction());
        startActivityForResult(new Intent(this, item.getSupportDeeplink() ? GeneralWebViewFragment.class : NBWebViewActivity.class), WEB_REQUEST_CODE);
    }

    @Override
    public void openDirectItem(NBMenuItem item) {
        switch (item.getAction()) {
            case "dashboard":
                showDashboard();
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
}
