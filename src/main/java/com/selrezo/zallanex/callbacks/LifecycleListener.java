package com.selrezo.zallanex.callbacks;

/**
 * The outcomes of the disguised-account dialog: a number change chosen, the account verified, or
 * the user logged out.
 */
public interface LifecycleListener {
    void onChangeNumber();

    void onVerified();

    void onLoggedOut();
}
