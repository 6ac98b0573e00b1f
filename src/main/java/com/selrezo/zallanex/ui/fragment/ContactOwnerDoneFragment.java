/*
 * Final page of the owner-contact signup pager, shown after the contact request is posted. It
 * inflates the completion layout with the keyboard hidden, and its one button closes the host flow
 * activity that onAttach stores.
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

public class ContactOwnerDoneFragment extends Fragment implements Closeable {
    Button doneButton;
    /**
     * Set in onAttach by a cast, so attaching this fragment to any other activity type throws
     * ClassCastException.
     */
    NBOwnerContactSignupNewFlow signupFlow;
    private View rootView;

    @Override
    public void onPageShown() {
        CrashlyticsLogger.logError("jordan", "fragmentBecameVisible 6");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        signupFlow = (NBOwnerContactSignupNewFlow) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden on entry and pans rather than resizes if it opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rootView = inflater.inflate(R.layout.contact_owner_signupflow_frag6, container, false);
        doneButton = (Button) rootView.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set here, so the caller receives whatever result the flow set
                // earlier, or RESULT_CANCELED if none was set.
                signupFlow.finish();
            }
        });
        return rootView;
    }
}
