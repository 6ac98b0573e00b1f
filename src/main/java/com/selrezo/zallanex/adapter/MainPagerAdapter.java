package com.selrezo.zallanex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selrezo.zallanex.ui.fragment.ContactOwnerDoneFragment;
import com.selrezo.zallanex.ui.fragment.ContactOwnerOtpFragment;
import com.selrezo.zallanex.ui.fragment.ContactOwnerSignupFragment;
import com.selrezo.zallanex.ui.fragment.OtpLoginFragment;
import com.selrezo.zallanex.ui.fragment.SignupDoneFragment;
import com.selrezo.zallanex.ui.fragment.SignupFragment;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;

/**
 * Pager holding six fixed sign-up and contact-owner fragments, each created once in the
 * constructor.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    SignupFragment firstFragment;
    OtpLoginFragment secondFragment;
    SignupDoneFragment thirdFragment;
    ContactOwnerSignupFragment fourthFragment;
    ContactOwnerDoneFragment fifthFragment;
    ContactOwnerOtpFragment sixthFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        firstFragment = new SignupFragment();
        secondFragment = new OtpLoginFragment();
        thirdFragment = new SignupDoneFragment();
        fourthFragment = new ContactOwnerSignupFragment();
        fifthFragment = new ContactOwnerDoneFragment();
        sixthFragment = new ContactOwnerOtpFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Logs each page request at error level under a fixed tag.
        CrashlyticsLogger.logError("devuser", "getItem " +  position);
        switch (position) {
            case 0:
                return firstFragment;
            case 1:
                return secondFragment;
            case 2:
                return thirdFragment;
            case 3:
                return fourthFragment;
            // Positions 4 and 5 map to the sixth and fifth fields, so the OTP page comes before
            // the done page.
            case 4:
                return sixthFragment;
            case 5:
                return fifthFragment;
            // Positions outside 0 to 5 return null, so the count of six must match the switch.
            default:
                break;
        }
        return null;
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }
}
