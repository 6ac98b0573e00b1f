package com.selrezo.zallanex.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrezo.zallanex.callbacks.LifecycleListener;
import com.selrezo.zallanex.events.AppEvent;
import com.selrezo.zallanex.events.EventBus;
import com.selrezo.zallanex.events.EventSubscription;
import com.selrezo.zallanex.ui.fragment.DisguiseUserFragment;

/**
 * Shown when the server flags the signed-in account as disguised: it holds the disguise dialog and
 * closes with it, whether the number was changed, the account verified, the user logged out or the
 * flag cleared elsewhere.
 */
public class DisguiseActivity extends AppCompatActivity {
    private EventSubscription flagCleared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisguiseUserFragment dialog = (DisguiseUserFragment) getSupportFragmentManager().findFragmentByTag("DISGUISE");
        if (dialog == null) {
            dialog = new DisguiseUserFragment();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "DISGUISE");
        }
        dialog.setCallback(new LifecycleListener() {
            @Override
            public void onChangeNumber() {
                finish();
            }

            @Override
            public void onVerified() {
                finish();
            }

            @Override
            public void onLoggedOut() {
                finish();
            }
        });
        EventBus.register(flagCleared = new EventSubscription(AppEvent.HIDE_DISGUISE_POPUP, this::finish));
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(flagCleared);
        super.onDestroy();
    }
}
