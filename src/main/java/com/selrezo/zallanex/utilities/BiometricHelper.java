package com.selrezo.zallanex.utilities;

import android.text.TextUtils;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.selrezo.zallanex.R;

/**
 * The device's biometric check (a fingerprint or face) before a page goes on.
 */
public class BiometricHelper {
    /**
     * The availability check and the prompt use the same authenticators, so a passing check
     * matches what the prompt allows.
     */
    private static final int AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK;

    /**
     * Shows the prompt and returns "": the callback gets its outcome. When the device can't
     * authenticate, returns why instead (NOT_ENROLLED, or NOT_AVAILABLE-&lt;status&gt;).
     */
    public static String authenticate(final FragmentActivity activity, final BiometricPrompt.AuthenticationCallback callback, String title, String subtitle) {
        int status = BiometricManager.from(activity).canAuthenticate(AUTHENTICATORS);
        if (status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
            return "NOT_ENROLLED";
        if (status != BiometricManager.BIOMETRIC_SUCCESS)
            return "NOT_AVAILABLE-" + status;
        // build() throws without negative button text unless device credentials are allowed, so
        // the cancel text is required here.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.unlock_to_continue) : title)
                .setSubtitle(subtitle)
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .setAllowedAuthenticators(AUTHENTICATORS)
                .build();
        // The prompt is made on the UI thread, so callers may be on another thread. The "" is
        // returned before the prompt shows.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new BiometricPrompt(activity, callback).authenticate(promptInfo);
            }
        });
        return "";
    }
}
