package com.selrezo.zallanex;

import static com.selrezo.zallanex.PhoneSignupTest.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.selrezo.zallanex.events.AppEvent;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.events.EventBus;
import com.selrezo.zallanex.events.EventSubscription;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.SplashActivity;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private HomeActivity startApp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen starts HomeActivity rather than showing it. Home is then built from
        // that same intent, so whatever the splash put in it carries over.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        drawer(home);
        return home;
    }

    private View row(HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.navigation_list);
        // Only rows that are laid out are children of the list, so a title further down than the
        // visible part fails here.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvMenuText);
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no drawer row " + title);
    }

    @Test
    public void launcherOpensHomeWithTheMenuInTheDrawer() {
        // The running application must be the instance AppController hands out, because the other
        // tests reach its state only through getInstance().
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        HomeActivity home = startApp();

        RecyclerView list = home.findViewById(R.id.navigation_list);
        // The adapter has one header row (the user name) ahead of the stored menu items.
        assertEquals(1 + SharedPrefs.getNavigationMenuItems().size(), list.getAdapter().getItemCount());
        assertEquals("LOGIN/SIGNUP", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        row(home, "Dashboard");
        row(home, "Packers & Movers");
    }

    @Test
    public void drawerItemsReachTheirListenerMethods() {
        HomeActivity home = startApp();

        row(home, "Rate the app").performClick();
        assertEquals("market://details?id=com.selrezo.zallanex", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationChannelsApplyOnlyANewerPayload() {
        AppController app = AppController.getInstance();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.createNotificationChannels("{\"updatedTimeStamp\":1700000000001,\"createChannelList\":[{\"name\":\"Offers\",\"channelId\":\"offers\"}]}");
        assertNotNull(manager.getNotificationChannel("offers"));

        // One payload can both delete and create channels: 'offers' goes and 'leads' comes.
        app.createNotificationChannels("{\"updatedTimeStamp\":1700000000002,\"deleteChannelList\":[\"offers\"],\"createChannelList\":[{\"name\":\"Leads\",\"channelId\":\"leads\"}]}");
        assertNull(manager.getNotificationChannel("offers"));
        assertNotNull(manager.getNotificationChannel("leads"));

        // A payload whose timestamp isn't newer than the last applied one is ignored whole, so
        // 'old' never appears.
        app.createNotificationChannels("{\"updatedTimeStamp\":1700000000001,\"createChannelList\":[{\"name\":\"Old\",\"channelId\":\"old\"}]}");
        assertNull(manager.getNotificationChannel("old"));
    }

    @Test
    public void afterLoginSignsInWithTheStoredTokenOrRecordsItsAbsence() {
        AppController app = AppController.getInstance();
        SharedPrefs.setPropertyRegId("registered");

        // With no stored Firebase token, AFTER_LOGIN records a failed-auth hit tagged with its
        // source instead of signing in.
        app.runHooks(BackgroundTask.AFTER_LOGIN);
        Map<String, String> hit = AppController.propertyTracker.hits.get(AppController.propertyTracker.hits.size() - 1);
        assertEquals("FAILED_FIREBASE_AUTH", hit.get("&ea"));
        assertEquals("AFTER_LOGIN_EMPTY_TOKEN", hit.get("src"));

        int hits = AppController.propertyTracker.hits.size();
        SharedPrefs.saveFirebaseAuthToken("custom-token");
        app.runHooks(BackgroundTask.AFTER_LOGIN);
        // Sign-in finishes on the main looper. Until it is idled, the token isn't set.
        ShadowLooper.idleMainLooper();
        assertEquals("custom-token", FirebaseAuth.getInstance().getCurrentToken());
        // A successful sign-in must add no tracking hit.
        assertEquals(hits, AppController.propertyTracker.hits.size());
    }

    @Test
    public void handlersThatUnregisterThemselvesAllHearTheEvent() {
        List<EventSubscription> handled = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The one-slot array lets the handler refer to its own subscription, which is assigned
            // only after the lambda is made.
            EventSubscription[] subscription = new EventSubscription[1];
            EventBus.register(subscription[0] = new EventSubscription(AppEvent.USER_LOGGED_IN, () -> {
                handled.add(subscription[0]);
                EventBus.unregister(subscription[0]);
            }));
        }

        // Each handler unregisters itself while fire() is running. Both must still run, so a
        // change to the list mid-fire must not skip the next handler.
        EventBus.fire(AppEvent.USER_LOGGED_IN);
        assertEquals(2, handled.size());
    }
}
