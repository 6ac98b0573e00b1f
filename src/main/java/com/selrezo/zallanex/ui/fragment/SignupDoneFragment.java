/*
 * Final page of the signup pager. OtpLoginFragment moves here after a successful login, and its
 * Done button closes the host activity.
 */
package com.selrezo.zallanex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.Closeable;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;

public class SignupDoneFragment extends Fragment implements Closeable {
    Button doneButton;
    NBOwnerContactSignupNewFlow activity;
    private View rootView;

    @Override
    public void onPageShown() {
        CrashlyticsLogger.logError("halvard", "fragmentBecameVisible 4");

    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host must be NBOwnerContactSignupNewFlow, because the Done handler calls finish on
        // this reference.
        this.activity = (NBOwnerContactSignupNewFlow) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.contact_owner_signupflow_frag4, container, false);
        doneButton = rootView.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the flow with whatever result is already set. A successful login on the
                // previous page has set RESULT_OK before showing this page.
                activity.finish();
            }
        });
        CrashlyticsLogger.logError("halvard", "ContactOwnerSignupFlowFragment4 oncreateView");

        return rootView;
    }


}
