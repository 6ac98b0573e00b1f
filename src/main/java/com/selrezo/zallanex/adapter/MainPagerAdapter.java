/*
 * Supplies a ViewPager with six fixed pages: signup, OTP login, signup done, and the contact-owner
 * signup, OTP and done steps. All six fragments are created once and reused. getItemPosition tells
 * the pager to treat every page as changed whenever notifyDataSetChanged runs.
 */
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

public class MainPagerAdapter extends FragmentPagerAdapter {
    SignupFragment signupFragment;
    OtpLoginFragment otpLoginFragment;
    SignupDoneFragment signupDoneFragment;
    ContactOwnerSignupFragment contactOwnerSignupFragment;
    ContactOwnerDoneFragment contactOwnerDoneFragment;
    ContactOwnerOtpFragment contactOwnerOtpFragment;

    /**
     * Every page fragment is built up front, even if the pager never shows it.
     */
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        signupFragment = new SignupFragment();
        otpLoginFragment = new OtpLoginFragment();
        signupDoneFragment = new SignupDoneFragment();
        contactOwnerSignupFragment = new ContactOwnerSignupFragment();
        contactOwnerDoneFragment = new ContactOwnerDoneFragment();
        contactOwnerOtpFragment = new ContactOwnerOtpFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Logs each page request at error level under the tag "devuser".
        CrashlyticsLogger.logError("devuser", "getItem " +  position);
        switch (position) {
            case 0:
                return signupFragment;
            case 1:
                return otpLoginFragment;
            case 2:
                return signupDoneFragment;
            case 3:
                return contactOwnerSignupFragment;
            // The OTP page (4) comes before the done page (5).
            case 4:
                return contactOwnerOtpFragment;
            case 5:
                return contactOwnerDoneFragment;
            default:
                break;
        }
        // Positions outside 0 to 5 fall out of the switch and return null; getCount of 6 keeps the
        // pager inside that range.
        return null;
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return POSITION_NONE;
    }
}
