/*
 * Runs the contact-owner signup as a series of fragment pages in a pager that swiping cannot move,
 * so pages change only through the goTo methods and refresh. Other classes read and write the
 * public fields, such as phoneNumber, the truecaller values and the conflict numbers. Fragments
 * register through the setters so that onActivityResult can reach them. A page listener keeps the
 * header text and the back and close icons in step with the current page and tells each page when
 * it is shown. The back key and both icons go through onBackPressed, which either asks to discard
 * typed input or applies refresh's per-page rules.
 */
package com.selrezo.zallanex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.adapter.MainPagerAdapter;
import com.selrezo.zallanex.callbacks.Closeable;
import com.selrezo.zallanex.callbacks.Refreshable;
import com.selrezo.zallanex.ui.fragment.ContactOwnerSignupFragment;
import com.selrezo.zallanex.ui.fragment.DisguiseUserFragment;
import com.selrezo.zallanex.ui.fragment.SignupFragment;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.CustomViewPagerNonSwipable;
import com.selrezo.zallanex.utilities.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Multi-page contact-owner signup flow in a pager that cannot be swiped. Pages: 0 phone, 1 verify,
 * 2 done, 3 email, 4 conflict, 5 contact done. Fragments register themselves through setters so
 * activity results can be passed on.
 */
public class NBOwnerContactSignupNewFlow extends AppCompatActivity implements View.OnClickListener,Refreshable {


    public CustomViewPagerNonSwipable pager;
    private MainPagerAdapter pagerAdapter;
    Closeable currentPage;
    LayoutInflater inflater;
    RelativeLayout mainLayout, toastLayout;
    ImageView closeButton,backButton;
    TextView headerText;
    Fragment  signupFragment, contactOwnerSignupFragment,otpFragment;
    /**
     * Public fields hold the flow's shared values; the truecaller values start as empty strings
     * rather than null.
     */
    public String phoneNumber, loginMethod, truecallerName ="",truecallerPhone ="", truecallerEmail ="";
    public String conflictMessage,oldNumber,newNumber;
    public boolean editable = false;
    public String showValue = "";
    /**
     * loginFlag holds the string "false", not a boolean, until a "login" extra replaces it.
     */
    public String loginFlag = "false",showFlag ="";
    /**
     * Coordinates are kept as strings that default to "0.0".
     */
    public String latitude= "0.0";
    public String longitude= "0.0";
    DisguiseUserFragment disguiseUserFragment  = new DisguiseUserFragment();
    /**
     * Static, so the opt-in choice is shared by every instance and outlives this activity.
     */
    public static boolean whatsAppOptIn = false;
    public String flowType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        AppUtils.getInstance().setStatusBarColor(this,getResources().getColor(R.color.status_bar_swati));

        setContentView(R.layout.contact_owner_signup_flow);
        // The "login" and "show" extras replace the defaults only when non-null, but "flow" is
        // checked with hasExtra, so a present extra holding null sets flowType to null.
        if (getIntent().getStringExtra("login")!=null){
             loginFlag = getIntent().getStringExtra("login");
        }
        if (getIntent().getStringExtra("show")!=null){
            showValue = getIntent().getStringExtra("show");
        }
        if (getIntent().hasExtra("flow")){
            flowType = getIntent().getStringExtra("flow");
        }
        Map<String, String> eventAttr = new HashMap<>();
        // The page-open event carries an empty attribute map, with the activity's class name as
        // its label.
        AppUtils.getInstance().recordEventWithExtras("nbhseller_page_open", getClass().getSimpleName(), eventAttr);
        initViews();
    }

    private void initViews() {
        mainLayout = findViewById(R.id.nb_main_layout2);
        pager = findViewById(R.id.pagerp);
        // With paging disabled, only setCurrentItem calls move the pager.
        pager.setPagingEnabled(false);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        inflater = getLayoutInflater();
        // Inflated with mainLayout only to resolve layout params and not attached; its height of
        // 80 is in pixels, not dp.
        toastLayout = (RelativeLayout) inflater.inflate(R.layout.custome_toast, mainLayout, false);
        toastLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        toastLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        closeButton = (ImageView) findViewById(R.id.ownerSignupFlowCross);
        backButton = (ImageView) findViewById(R.id.ownerSignupFlowBack);
        headerText = findViewById(R.id.headerText);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Matches the page 0 header in the page listener, since onPageSelected does not fire for
        // the page shown first.
        headerText.setText("Your contact  number is necessary for us to verify your identity to the owner.");
        initPagerListener();

    }


    public void setSignupFragment(Fragment signupFragment) {
        this.signupFragment = signupFragment;
    }


    public void setContactOwnerSignupFragment(Fragment contactOwnerSignupFragment){this.contactOwnerSignupFragment = contactOwnerSignupFragment;}

    @Override
    public void refresh() {
        // Back or refresh behaviour: pages 0, 2, 4 and 5 finish with RESULT_OK, page 3 returns to
        // page 0, and any other page (only 1) steps back one page.
        if(pager.getCurrentItem() == 2 || pager.getCurrentItem() == 4 || pager.getCurrentItem() == 5 || pager.getCurrentItem() == 0){
            setResult(RESULT_OK);
            finish();
        }
        else if(pager.getCurrentItem() == 3){
            goToFirstPage(false);
        }
        else
        pager.setCurrentItem(pager.getCurrentItem() -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashlyticsLogger.logError("deekshant", "SignupFlow onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // Results are passed on to the registered fragments. The casts assume signupFragment is a
        // SignupFragment and contactOwnerSignupFragment is a ContactOwnerSignupFragment.
        if (signupFragment != null) {
            ((SignupFragment) signupFragment).onActivityResult(requestCode, resultCode, data);
        }
        if (contactOwnerSignupFragment != null){
            ((ContactOwnerSignupFragment) contactOwnerSignupFragment).onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // On page 0 the adapter's item is cast to SignupFragment; if it holds a typed mobile
        // number, a discard confirmation is shown and the data is marked dirty instead of leaving.
        if (pager.getCurrentItem() == 0 && ((SignupFragment) pagerAdapter.getItem(pager.getCurrentItem())).hasMobileInput()) {
            AppUtils.getInstance().confirmDiscardChanges(this, this);
            AppUtils.getInstance().isDataDirty = true;
        } else {
            refresh();
        }
    }

    private void initPagerListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Sets the header and back/close buttons for the selected page, then calls onPageShown() on
            // that page. Every page is assumed to implement Closeable.
            @Override
            public void onPageSelected(int position) {
                CrashlyticsLogger.logError("deekshant", "onPageSelected position " + position);
                switch (position) {
                    case 0:
                        headerText.setText("Your contact  number is necessary for us to verify your identity to the owner.");
                        backButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        headerText.setText("Verify your details below to get in touch with the owner asap.");
                        backButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        break;
                    case  2:
                    case  5:
                        headerText.setText("Congratulations! Owner contacts will be sent to your mailbox soon.");
                        // Pages 2 and 5 hide the header and nothing here makes it visible again,
                        // so it stays hidden on other pages after that.
                        headerText.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        headerText.setText(" Your email id is required to send owner details to your mailbox.");
                        backButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        break;
                    case 4:
                        headerText.setText("Congratulations! Owner contacts will be sent to your mailbox soon.");
                        backButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                }
                currentPage = (Closeable) pagerAdapter.instantiateItem(pager, position);
                if (currentPage != null) {
                    currentPage.onPageShown();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The back and close icons in the header act as the back key.
        onBackPressed();
    }

    public void goToFirstPage(boolean fromConflict) {
        // The second argument is smoothScroll, so the pager animates to page 0 only when coming
        // from the conflict page; refresh passes false for an instant jump.
        pager.setCurrentItem(0, fromConflict);
        headerText.setText("Your contact  number is necessary for us to verify your identity to the owner.");
    }


    public void goToVerifyPage() {
        // The one-argument setCurrentItem scrolls smoothly; the header set here is the same text
        // onPageSelected sets for page 1.
        pager.setCurrentItem(1);
        headerText.setText("Verify your details below to get in touch with the owner asap.");
        Map<String, String> eventAttr = new HashMap<>();
        // The sign-in initiated event is recorded on every call, including repeat visits to the
        // verify page.
        AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "SignIn_Initiated", eventAttr);
        TranslateAnimation slide = new TranslateAnimation(500f, 0, 0, 0);
        slide.setDuration(200);
        slide.setFillAfter(true);

    }

    public void goToEmailPage() {
        // Jumps to the email page without animation and records the "newPhone" event.
        pager.setCurrentItem(3, false);
        Map<String, String> eventAttr = new HashMap<>();
        AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "newPhone", eventAttr);
        headerText.setText(" Your email id is required to send owner details to your mailbox.");
    }

    /**
     * Unlike the other goTo methods, it sets no header itself; onPageSelected's case 4 supplies
     * the text and shows the close icon.
     */
    public void goToConflictPage()
    {
        Map<String, String> eventAttr = new HashMap<>();
        AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "social_phone_mismatch", eventAttr);
        CrashlyticsLogger.logError("deekshant","goToFragConflict ---- ");
        // Smooth scroll to page 4, from which refresh finishes the activity with RESULT_OK.
        pager.setCurrentItem(4);
    }


    /**
     * otpFragment is stored, but onActivityResult forwards results only to the signup and
     * contact-owner fragments.
     */
    public void setOtpFragment(Fragment otpFragment) { this.otpFragment = otpFragment;

    }
}
