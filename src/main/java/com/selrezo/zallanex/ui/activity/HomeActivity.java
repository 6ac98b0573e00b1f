package com.selrezo.zallanex.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.adapter.NavigationAdapter;
import com.selrezo.zallanex.callbacks.Dismissable;
import com.selrezo.zallanex.model.HeaderItem;
import com.selrezo.zallanex.model.NBMenuItem;
import com.selrezo.zallanex.model.NavigationItem;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.HybridScreen;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar, the content and the navigation drawer built from the menu in
 * SharedPrefs.
 */
public class HomeActivity extends AppCompatActivity implements NavigationAdapter.ActionListener, Dismissable {
    private static final int LOGIN_REQUEST_CODE = 2;
    public DrawerLayout drawerLayout;
    private RecyclerView navigationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
        navigationList = findViewById(R.id.navigation_list);
        navigationList.setLayoutManager(new LinearLayoutManager(this));
        showNavigationItems();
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

    @Override
    public void openWebItem(NBMenuItem item) {
        openDeepLink(item.getAction());
    }

    @Override
    public void openDirectItem(NBMenuItem item) {
        switch (item.getAction()) {
            case "login":
                AppUtils.startSignupByVersion(this, LOGIN_REQUEST_CODE, null, HybridScreen.DEFAULT);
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
        openDeepLink(item.getAction());
    }

    /** Back from the sign-up flow signed in: the account's disguise flag is watched from now on. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK)
            AppController.getInstance().observeDisguiseState();
    }

    @Override
    public void onNavigationDone() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onHeaderClicked() {
    }

    /** Called after a login from a page: the drawer shows the signed-in user. */
    @Override
    public void dismiss() {
        showNavigationItems();
        onNavigationDone();
    }
}
