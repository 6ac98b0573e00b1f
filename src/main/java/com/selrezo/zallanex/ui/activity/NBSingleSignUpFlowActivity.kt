/*
 * Runs a sign-in screen where the user enters an email or phone number plus a password. onCreate
 * reads the screen variant and property extras, fills the header, wires the input listeners and
 * registers a connectivity receiver. The sign-in button, and the keyboard Done action, validate
 * both fields and hand the credentials to SignupLoginPresenter, which reports back through the
 * loader, success and error callbacks. The forgot-password link validates only the identifier,
 * sends a reset request and, on success, opens ForgotPasswordFlowActivity. validatePhoneInput also
 * records whether the identifier is an email or a phone number in loginVia, so it must run before
 * either request.
 */
package com.selrezo.zallanex.ui.activity

import android.app.ProgressDialog
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.hbb20.CountryCodePicker
import com.selrezo.zallanex.AppController
import com.selrezo.zallanex.R
import com.selrezo.zallanex.model.PropertyItem
import com.selrezo.zallanex.reciever.NetworkReceiver
import com.selrezo.zallanex.ui.fragment.DisguiseUserFragment
import com.selrezo.zallanex.utilities.ApiUrls
import com.selrezo.zallanex.utilities.AppUtils
import com.selrezo.zallanex.utilities.BaseApiRequest
import com.selrezo.zallanex.utilities.CrashlyticsLogger
import com.selrezo.zallanex.utilities.HybridScreen
import com.selrezo.zallanex.utilities.SignupLoginPresenter
import com.selrezo.zallanex.utilities.onTextChange

import kotlinx.android.synthetic.main.activity_nbsingle_sign_up_flow.*

import org.json.JSONObject

import zallanex.ui.activity.ForgotPasswordFlowActivity

/**
 * Acts as the presenter's callback, the network-change listener and the editor-action handler for
 * both input fields.
 */
class NBSingleSignUpFlowActivity : AppCompatActivity(), SignupLoginPresenter.SignupLoginCallback,
        NetworkReceiver.NetworkChangeListener,
        TextView.OnEditorActionListener {

    /**
     * Created in onCreate with this activity passed as both constructor arguments; touching it
     * before onCreate throws because it is lateinit.
     */
    private lateinit var signupLoginHelper: SignupLoginPresenter
    /**
     * Registered in initToastAndReceiver and unregistered in onDestroy; if registration never
     * happened, the unregister call throws and the exception is logged.
     */
    private lateinit var networkStateReceiver: NetworkReceiver
    private lateinit var loader: ProgressDialog
    /**
     * Offline banner, inflated once and then attached and detached as connectivity changes.
     */
    private lateinit var rlToastLayout: RelativeLayout
    private var propertyItem: PropertyItem? = null

    private val tag = NBSingleSignUpFlowActivity::class.java.simpleName
    private lateinit var disguiseUserFragment: DisguiseUserFragment
    private var isFirstAttempt = true
    private var phoneValue = ""
    /**
     * Replaced by the "NBLoginSignupEnum" extra when present; drives the header texts, the image
     * and the suffix of the analytics events.
     */
    private var loginSignupType = HybridScreen.DEFAULT
    /**
     * Empty until validatePhoneInput succeeds, then holds emailType or phoneType; forwarded to the
     * forgot-password screen.
     */
    private var loginVia = ""
    private var sellerId = ""
    /**
     * Overwritten by the "msg" of each forgot-password response and reused as the failure toast
     * text.
     */
    var errorMessage = "Something went wrong"

    companion object {
        /**
         * Tag values stored in loginVia to mark how the user identified themselves.
         */
        private var emailType = "EmailType"
        private var phoneType = "PhoneNumberType"
    }

    init {
        disguiseUserFragment = DisguiseUserFragment()
    }

    /**
     * Any exception from showing the message is logged, so a failing toast cannot crash the
     * screen.
     */
    override fun showError(errorMessage: String?) {
        try {
            showErrorMessage(errorMessage)
        } catch (e: Exception) {
            CrashlyticsLogger.logException(e)
        }
    }


    /**
     * Builds the target intent first, then fires a reset request for the identifier that is
     * currently typed; navigation happens only when the server answers with sts 1.
     */
    private fun sendForgotPasswordRequest() {
        val forgotPasswordIntent = Intent(this, ForgotPasswordFlowActivity::class.java)
        object : BaseApiRequest() {
            override fun onResponseString(response: String?) {
                try {
                    if (response != null) {
                        val json = JSONObject(response)
                        // "msg" is read before the status check so that a failed reset can show
                        // the server's own text; if the key is missing, the JSONException is
                        // caught and printed and no toast appears.
                        errorMessage = json.getString("msg")
                        if (json.getInt("sts") == 1) {
                            sellerId = json.getJSONObject("data").getString("sellerId")
                            CrashlyticsLogger.logInfo(
                                "tag", "otp sent success and sellerid=$sellerId")
                            forgotPasswordIntent.putExtra("loginvia", loginVia)
                            forgotPasswordIntent.putExtra("sellerId", sellerId)
                            forgotPasswordIntent.putExtra("msg", errorMessage)
                            // Passes the raw, untrimmed field text as the value to verify against.
                            forgotPasswordIntent.putExtra("verifywith",
                                et_signup_phone.text.toString())
                            startActivity(forgotPasswordIntent)
                            AppUtils.getInstance()
                                .recordEventWithExtras("nbhseller_forgot_password",
                                    "FORGOT_PASSWORD", HashMap())
                            // Returning here skips the error toast below, which runs only for a
                            // null response or a status other than 1.
                            return
                        }
                    }
                    AppUtils.getInstance().showErrorToast(errorMessage, context,
                        112)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }

            override fun onResponseJsonObject(response: JSONObject?) {

            }

            override fun handleError(error: VolleyError?) {
                error?.printStackTrace()
                // A null error is logged as the text "null".
                CrashlyticsLogger.logInfo("tag", error.toString())
                AppUtils.getInstance()
                    .showErrorToast("Something went wrong", this@NBSingleSignUpFlowActivity, 112)
            }

            override fun getURL(): String {
                // The username is URL-encoded, so an email containing "+" or "&" reaches the
                // server as typed.
                return ApiUrls.SELLER_OTP_RESET_URL + "?username=" + Uri.encode(et_signup_phone.text.toString())
            }

        }.sendStringRequest(0)
    }

    /**
     * Wires text watchers, editor actions, the country picker and the two buttons; must run after
     * setContentView because the synthetic views are looked up from the layout.
     */
    private fun initListeners() {
        et_signup_phone.onTextChange {
            it.toString()
            // Every keystroke resets the limit to 50 characters; when the text looks numeric,
            // configurePhoneInput then narrows it to 10 or 11.
            et_signup_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            tv_signup_errEmptyPhone.visibility = View.GONE

            // The country picker shows only while the input looks like a phone number, e.g.
            // "98765" shows it and "ab@c" hides it.
            if (it.isNotEmpty() && isValidPhoneNumber(it)) {
                ccp_signup.visibility = View.VISIBLE
                configurePhoneInput(et_signup_phone, ccp_signup,
                    ccp_signup.selectedCountryCode)
            } else {
                ccp_signup.visibility = View.GONE
            }
        }

        et_signup_pwd.onTextChange {
            til_signup_pwd.isErrorEnabled = false
        }

        et_signup_phone.setOnEditorActionListener(this)
        et_signup_pwd.setOnEditorActionListener(this)

        // Lets the picker read the carrier number straight from the identifier field.
        ccp_signup.registerCarrierNumberEditText(et_signup_phone)
        ccp_signup.setNumberAutoFormattingEnabled(false)
        ccp_signup.setExcludedCountries("aq")
        // countryCode is read as a numeric phone code to preselect the country. If it isn't
        // numeric, toInt throws, and the exception is logged so the screen still opens.
        if (!TextUtils.isEmpty(AppController.getInstance().countryCode)) {
            try {
                ccp_signup.setCountryForPhoneCode(
                    AppController.getInstance().countryCode.toInt())
                ccp_signup.imageViewFlag.setImageResource(
                    AppController.getInstance().countryFlagResId)
            } catch (e: Exception) {
                CrashlyticsLogger.logException(e)
            }
        }

        // Validation here also sets loginVia, which the reset request forwards, so it has to run
        // first.
        tv_forgot_pwd.setOnClickListener {
            val isValid = validatePhoneInput()
            if (isValid) {
                //call forgot api
                try {
                    sendForgotPasswordRequest()
                } catch (e: Exception) {
                    CrashlyticsLogger.logInfo(tag, "Something went wrong " + e)
                    AppUtils.getInstance()
                        .showErrorToast("Something went wrong", this, 112)
                }

            }
        }

        btn_signup.setOnClickListener {
            AppUtils.hideKeyboard(this)
            // The && stops at an invalid identifier, so the password error is shown only once the
            // identifier passes.
            val isValid = validatePhoneInput() && validatePasswordInput()
            if (isValid) {
                // Both values are trimmed; the OTP is empty and the flag false for password
                // sign-in.
                loginWithCredentials(et_signup_phone.text.toString().trim(),
                    "",
                    et_signup_pwd.text.toString().trim(), false)
            }
        }
    }

    /**
     * Shows the loader with the signing-in text before starting the presenter's login, so the user
     * sees progress while the request runs.
     */
    fun loginWithCredentials(phoneNumber: String,
            otp: String,
            password: String,
            isChecked: Boolean) {
        val msg = getString(R.string.signing_in)
        showLoader(msg)
        signupLoginHelper.login(phoneNumber, otp, password, isChecked)
    }

    override fun onDisguisedUser() {

    }

    /**
     * Records the success event, starts the disguise-state observer, opens HomeActivity and
     * finishes this screen so Back cannot return to it.
     */
    override fun onLoginSuccess() {
        try {
            trackEvent("SignIn_success-password-" + loginSignupType!!.from)
            AppUtils.getInstance().showGreyToast(getString(R.string.signed_in_successfully), this,
                Toast.LENGTH_SHORT)
            AppController.getInstance().observeDisguiseState()
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            CrashlyticsLogger.logException(e)
        }
    }

    /**
     * The banner is inflated against cl_signup_main only to get matching layout params and is not
     * attached yet; its height and top margin of 80 are raw pixels. The receiver listens for
     * connectivity broadcasts and drives attachToast and removeToast.
     */
    private fun initToastAndReceiver() {
        try {
            val inflater = layoutInflater
            rlToastLayout = inflater.inflate(R.layout.custome_toast,
                findViewById(R.id.cl_signup_main),
                false) as RelativeLayout
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 80)
            params.topMargin = 80
            rlToastLayout.layoutParams = params
            rlToastLayout.gravity = Gravity.CENTER_HORIZONTAL
            val textView: TextView = rlToastLayout.findViewById<View>(R.id.textToShow) as TextView
            textView.text = getString(R.string.no_internet_connection)
            networkStateReceiver = NetworkReceiver()
            networkStateReceiver.setListener(this)
            registerReceiver(networkStateReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } catch (e: Exception) {
            CrashlyticsLogger.logException(e)
        }
    }

    /**
     * An imageId of -1 means the variant has no bundled image, so the URL is loaded with Glide
     * instead; with neither set, the image view keeps its layout default.
     */
    fun setupHeader() {
        try {
            tv_signup_heading.setText(loginSignupType.heading)
            tv_signup_subheading.setText(loginSignupType.subHeading)
            btn_signup.setText(loginSignupType.callToAction)
            if (loginSignupType.imageId != -1) {
                iv_signup_pic.setImageResource(loginSignupType.imageId)
            } else if (loginSignupType.imageUrl != null) {
                Glide.with(this).load(loginSignupType.imageUrl).into(iv_signup_pic)
            }
        } catch (e: Exception) {
            CrashlyticsLogger.logException(e)
        }
    }

    /**
     * Detaching the banner from any current parent first avoids the IllegalStateException that
     * addView throws for a view that already has a parent, e.g. on repeated offline events.
     */
    override fun attachToast() {
        (rlToastLayout.parent as? ViewGroup)?.removeView(rlToastLayout)
        (findViewById<ConstraintLayout>(R.id.cl_signup_main) as ViewGroup).addView(rlToastLayout)
    }

    /**
     * Skipped while the activity is finishing, so no dialog is shown on a window that is being
     * torn down.
     */
    override fun showLoader(loadingMsg: String, cancelable: Boolean) {
        if (!isFinishing) {
            loader.setCancelable(cancelable)
            loader.setCanceledOnTouchOutside(cancelable)
            loader.setMessage(loadingMsg)
            loader.show()
        }
    }

    override fun hideLoader() {
        if (!isFinishing) {
            if (loader.isShowing()) {
                loader.dismiss()
            }
        }
    }

    /**
     * Finishes this activity and the activities below it in the task that share its affinity, so
     * Back leaves the flow instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        ActivityCompat.finishAffinity(this)
    }

    private var countDownTimer: CountDownTimer? = null


    /**
     * The whole setup is wrapped in one try, so a failure part way through is logged and leaves a
     * partly initialised screen. The loader and presenter are created before the listeners that
     * can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_nbsingle_sign_up_flow)
            loader = ProgressDialog(this)
            signupLoginHelper = SignupLoginPresenter(this, this)

            if (intent != null) {
                if (intent.hasExtra("NBLoginSignupEnum")) {
                    // A wrong extra type throws ClassCastException, which the outer catch logs.
                    loginSignupType =
                        intent.getSerializableExtra("NBLoginSignupEnum") as HybridScreen
                }
                if (intent.hasExtra("propertyItem")) {
                    propertyItem =
                        intent.getSerializableExtra("propertyItem") as PropertyItem
                }
            }
            CrashlyticsLogger.logWarning(tag, "loginSignupEnums $loginSignupType")
            trackEvent("UserDetailsPopup-" + loginSignupType!!.from)

            setupHeader()
            initListeners()
            initToastAndReceiver()
            iv_signup_close.visibility = View.INVISIBLE
            // Posted so that focus and the keyboard are requested after the field is laid out and
            // attached.
            et_signup_phone.post(Runnable {
                et_signup_phone.setFocusableInTouchMode(true)
                et_signup_phone.requestFocus()
                AppUtils.getInstance().showKeyboard(this, et_signup_phone)
            })
        } catch (e: Exception) {
            CrashlyticsLogger.logException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(networkStateReceiver)
        } catch (e: Exception) {
            CrashlyticsLogger.logException(e)
        }
        // Clears the stored deep link whenever this screen is destroyed.
        AppController.getInstance().deepLink = ""
    }

    override fun removeToast() {
        // Has no effect when the banner is not currently a child of the layout.
        cl_signup_main.removeView(rlToastLayout)
    }

    /**
     * Text view event handler for the layout
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val handled: Boolean
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                btn_signup.performClick()
                handled = true
            }

            else -> handled = false
        }
        return handled
    }

    /**
     * Cancels only when a timer has been set; otherwise this does nothing.
     */
    fun cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }

    }

    /**
     * A null or empty message falls back to the generic try-again string.
     */
    fun showErrorMessage(errorMessage: String?) {
        AppUtils.getInstance().showErrorToast(
            if (errorMessage == null || errorMessage.length == 0) getString(R.string.something_went_wrong_please_try_again_in_some_time) else errorMessage,
            this, 112)
    }

    /**
     * Checks only that the password is not empty and shows the error on the text input layout.
     */
    private fun validatePasswordInput(): Boolean {
        var isValid = true
        var error = ""
        if (et_signup_pwd.text.length == 0) {
            error = getString(R.string.pl_enter_your_password)
            isValid = false
        }
        if (!isValid) {
            til_signup_pwd.isErrorEnabled = true
            til_signup_pwd.error = error
        }
        return isValid
    }

    /**
     * isValidPhoneNumber picks the branch: numeric input is checked as a phone number, anything
     * else as an email. For country code 91 the number must also pass AppUtils' check. After that,
     * the input must be all digits, must not start with 0 and, outside 91, must have at least 4
     * digits. For example, "0123456789" with code 44 fails on the leading zero, "123" with code 1
     * fails on length, and "12345" with code 44 passes and sets loginVia to phoneType.
     */
    private fun validatePhoneInput(): Boolean {
        val isValidNumber = isValidPhoneNumber(et_signup_phone.text.toString())
        var isValid = true
        var error = ""
        if (isValidNumber) {
            if (et_signup_phone.text!!.isEmpty()) {
                isValid = false
                error = getString(R.string.pl_enter_mobile_number)
            } else if (ccp_signup.selectedCountryCode
                    .equals("91", ignoreCase = true)
                && !AppUtils.getInstance()
                    .isValidPhoneNumber(et_signup_phone.text.toString())
            ) {
                isValid = false
                error = getString(R.string.please_enter_10_digit_mobile_number)
            } else if (!Regex("[0-9]+").matches(
                    et_signup_phone.text.toString().trim()) || ((!ccp_signup.selectedCountryCode
                    .equals(
                        "91") && et_signup_phone.text.toString().trim().length < 4) || et_signup_phone.text.toString()
                    .trim().startsWith(
                        "0"))) {
                isValid = false
                error = getString(R.string.please_enter_valid_mobile_number)
            } else {
                loginVia = phoneType
            }
        } else {
            if (et_signup_phone.text!!.isEmpty()) {
                isValid = false
                error = getString(R.string.pl_enter_your_email)
            } else if (AppUtils.getInstance()
                    .isValidContact(et_signup_phone.text.toString())
            ) {
                isValid = true
                loginVia = emailType
            } else {
                isValid = false
                error = getString(R.string.pl_enter_valid_email)
            }
        }
        // The label is always made visible; after a successful check the error is empty, so it
        // shows no text.
        tv_signup_errEmptyPhone.visibility = View.VISIBLE
        tv_signup_errEmptyPhone.setText(error)
        et_signup_phone.requestFocus()
        return isValid
    }

    fun isValidPhoneNumber(text: String): Boolean {
        val regex = "^[+]?[0-9]+"
        return Regex(regex).matches(text.replace(" ", "").replace("\\+91", ""))
    }

    /**
     * Events fall into the "ContactOwner" category unless the caller names another one.
     */
    fun trackEvent(eventAction: String, eventCategory: String = "ContactOwner") {
        AppUtils.getInstance().recordSimpleEvent(eventCategory, eventAction)
    }


    /**
     * Re-applies the length limit whenever the user picks a country: 10 characters for code 91, 11
     * for any other code.
     */
    private class CountryChangeListener(
            private val picker: CountryCodePicker,
            private val editText: EditText) :
            CountryCodePicker.OnCountryChangeListener {
        override fun onCountrySelected() {
            if (picker.selectedCountryCode.equals("91", ignoreCase = true)) {
                editText.filters = arrayOf(InputFilter.LengthFilter(10))
            } else {
                editText.filters = arrayOf(InputFilter.LengthFilter(11))
            }
        }

    }

    /**
     * An explicit selectedCountryCode takes priority over the picker's current code; 91 gives a
     * limit of 10 and anything else 11. For example, "" with the picker on 91 gives 10, and "1"
     * gives 11. It runs on each numeric keystroke, so the country listener is re-installed each
     * time and replaces the previous one.
     */
    fun configurePhoneInput(editText: EditText,
            countryCodePicker: CountryCodePicker,
            selectedCountryCode: String) {

        CrashlyticsLogger.logDebug("Jordan",
            "initViews: " + countryCodePicker.selectedCountryCode)

        if (TextUtils.isEmpty(selectedCountryCode) && countryCodePicker.selectedCountryCode.equals("91",
                ignoreCase = true)) {
            editText.filters = arrayOf(InputFilter.LengthFilter(10))
        } else if (!TextUtils.isEmpty(selectedCountryCode) && selectedCountryCode.equals("91",
                ignoreCase = true)) {
            editText.filters = arrayOf(InputFilter.LengthFilter(10))
        } else {
            editText.filters = arrayOf(InputFilter.LengthFilter(11))
        }
        countryCodePicker.setExcludedCountries("aq")
        countryCodePicker.setOnCountryChangeListener(CountryChangeListener(countryCodePicker, editText))

    }


}
