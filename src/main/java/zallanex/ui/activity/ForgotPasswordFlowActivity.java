/*
 * Runs a seller password reset on one screen in two stages: a six-character code form, then a
 * new-password form. onCreate reads the seller id, the username to verify and a subtitle message
 * from the launching intent. It then shows the code form and starts a one-minute countdown, after
 * which a resend link may appear. Verifying sends sellerId and the typed code; on success
 * otpVerified is set and the password form replaces the code form. changePassword then sends
 * sellerId, the stored code and the new password, and finishes the activity on success. The fields
 * are shared state that the request callbacks read later, and views are fetched through
 * findCachedViewById.
 */
package zallanex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ForgotPasswordFlowActivity extends AppCompatActivity {
    /**
     * Created lazily by findCachedViewById; maps view ids to the views already looked up.
     */
    private HashMap viewCache;
    /**
     * Each string field starts empty and keeps that value when readIntentExtras does not find all
     * four extras.
     */
    private String loginVia = "";
    private String verifyWith ="";
    /**
     * Comes from the intent and may be replaced by a successful resend; the verify URL and the
     * change-password params both read it when their requests are built.
     */
    private String sellerId = "";
    private String message = "";
    /**
     * Filled when a six-character code is submitted and sent again unchanged in the
     * change-password params, so it must hold the code that was verified.
     */
    private String otp = "";
    /**
     * Counts how many more countdown ends may reveal the resend link; starting at 2 gives the user
     * two resends (traced at updateResendTimer).
     */
    private int resendAttemptsLeft = 2;
    /**
     * 1 * 60 * 1000 = 60000 ms, one minute per countdown; it is static, so every instance shares
     * it.
     */
    private static long resendTimeoutMillis =  1 * 60 * 1000;
    /**
     * Set once the server accepts the code; updateResendTimer reads it so that a countdown ending
     * after the form switch does not bring the resend link back.
     */
    private boolean otpVerified = false;
    public static final ForgotPasswordFlowActivity.Companion Companion = new ForgotPasswordFlowActivity.Companion(null);

    /**
     * The order matters: the extras must be in the fields before setupViews writes message into
     * the subtitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forgot_password_flow);
        this.readIntentExtras();
        this.setupViews();
        this.setupVerifyOtpButton();
    }

    /**
     * Copies the four extras only when every one of them is non-null; if any is missing, none is
     * copied. Any exception is logged and swallowed, so the screen still opens with empty values.
     */
    private final void readIntentExtras() {
        try {
            if (this.getIntent() != null) {
                Intent intent = this.getIntent();
                Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
                if (intent.getExtras() != null && this.getIntent().getStringExtra("loginvia") != null && this.getIntent().getStringExtra("verifywith") != null && this.getIntent().getStringExtra("sellerId") != null && this.getIntent().getStringExtra("msg") != null) {
                    String extra = this.getIntent().getStringExtra("loginvia");
                    if (extra == null)
                        Intrinsics.throwNpe();

                    this.loginVia = extra;
                    extra = this.getIntent().getStringExtra("verifywith");
                    if (extra == null)
                        Intrinsics.throwNpe();

                    this.verifyWith = extra;
                    extra = this.getIntent().getStringExtra("sellerId");
                    if (extra == null)
                        Intrinsics.throwNpe();

                    this.sellerId = extra;
                    extra = this.getIntent().getStringExtra("msg");
                    if (extra == null)
                        Intrinsics.throwNpe();

                    this.message = extra;
                    CrashlyticsLogger.logInfo("TAG", this.loginVia + "\n " + this.verifyWith + " \n " + this.sellerId);
                }
            }
        } catch (Exception e) {
            CrashlyticsLogger.logInfo("TAG", "Bundle Data Exception " + e);
        }

    }

    /**
     * Wires the back arrow, the change-password button and the resend link, then puts the screen
     * into its code-entry state.
     */
    private final void setupViews() {
        ((AppCompatImageView)this.findCachedViewById(R.id.imgBack)).setOnClickListener((new OnClickListener() {
            @Override
            public final void onClick(View it) {
                ForgotPasswordFlowActivity.this.onBackPressed();
            }
        }));
        this.showOtpForm();
        // showOtpForm makes the resend link visible, so resetResendTimer has to run after it to
        // hide the link again while the countdown runs.
        this.resetResendTimer();
        this.startCountDownTimer();
        TextView tv_subtitle = (TextView)this.findCachedViewById(R.id.tv_subtitle);
        Intrinsics.checkExpressionValueIsNotNull(tv_subtitle, "tv_subtitle");
        tv_subtitle.setText(this.message);
        ((Button)this.findCachedViewById(R.id.btn_Change_Pwd)).setOnClickListener((new OnClickListener() {
            @Override
            public final void onClick(View it) {
                ForgotPasswordFlowActivity.this.changePassword();
            }
        }));
        ((TextView)this.findCachedViewById(R.id.tv_resend_otp)).setOnClickListener((new OnClickListener() {
            @Override
            public final void onClick(View it) {
                ForgotPasswordFlowActivity.this.resendOtp();
            }
        }));
    }
    /**
     * Shows the countdown text and hides the resend link; INVISIBLE keeps the link's space in the
     * layout, unlike GONE.
     */
    private final void resetResendTimer() {
        TextView textViewOTPResendTimer = (TextView)this.findCachedViewById(R.id.textViewOTPResendTimer);
        Intrinsics.checkExpressionValueIsNotNull(textViewOTPResendTimer, "textViewOTPResendTimer");
        textViewOTPResendTimer.setVisibility(View.VISIBLE);
        TextView tv_resend_otp = (TextView)this.findCachedViewById(R.id.tv_resend_otp);
        Intrinsics.checkExpressionValueIsNotNull(tv_resend_otp, "tv_resend_otp");
        tv_resend_otp.setVisibility(View.INVISIBLE);
    }

    /**
     * The countdown restarts before the request is sent, so the link is hidden at once and the
     * request's outcome does not affect the timer.
     */
    private final void resendOtp() {
        this.resetResendTimer();
        this.startCountDownTimer();
        (new BaseApiRequest() {
            @Override
            public String getURL() {
                // Uri.encode escapes verifyWith, so characters such as '@' or '+' in the username
                // reach the server intact.
                return ApiUrls.SELLER_OTP_RESET_URL + "?username=" + Uri.encode(verifyWith);
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {
            }

            @Override
            public void onResponseString(String response) {
                // Fallback text, shown only when the response body is null.
                String message = "Something went wrong";

                try {
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        String msg = json.getString("msg");
                        Intrinsics.checkExpressionValueIsNotNull(msg, "json.getString(\"msg\")");
                        // An sts of 1 means success; any other value shows the server's msg as an
                        // error toast.
                        if (json.getInt("sts") == 1) {
                            // The returned id replaces the one from the intent, so the next verify
                            // request uses the id the server just sent.
                            sellerId = json.getJSONObject("data").getString("sellerId");
                            Intrinsics.checkExpressionValueIsNotNull(sellerId, "json.getJSONObject(\"data\").getString(\"sellerId\")");
                            CrashlyticsLogger.logInfo("tag", "otp sent success and sellerid=" + sellerId);
                            AppUtils.getInstance().showGreyToast(msg, getContext(), 112);
                        } else {
                            AppUtils.getInstance().showErrorToast(msg, getContext(), 112);
                        }
                    } else {
                        AppUtils.getInstance().showErrorToast(message, getContext(), 112);
                    }
                } catch (Exception e) {
                    // JSON errors here (a missing msg, sts or data.sellerId, or a body that is not
                    // JSON) are only printed and no toast is shown, unlike the verify and
                    // change-password callbacks, which rethrow them.
                    e.printStackTrace();
                }

            }

            @Override
            public void handleError(VolleyError error) {
                // error may be null; String.valueOf below then logs "null", and the generic toast
                // is still shown.
                if (error != null) {
                    error.printStackTrace();
                }

                CrashlyticsLogger.logInfo("tag", String.valueOf(error));
                AppUtils.getInstance().showErrorToast("Something went wrong", ForgotPasswordFlowActivity.this, 112);
            }
        }).sendStringRequest(0);
    }

    /**
     * Counts down resendTimeoutMillis in one-second ticks, updating the timer text, and calls
     * updateResendTimer when it ends.
     */
    private final void startCountDownTimer() {
        (new CountDownTimer(resendTimeoutMillis, 1000L) {
            // Integer division truncates to whole seconds, so 45300 ms left shows "Resend in
            // 0:45s".
            @Override
            public void onTick(long milisLeft) {
                ((TextView)findCachedViewById(R.id.textViewOTPResendTimer)).setText("Resend in 0:" + milisLeft / 1000 + "s");
            }

            @Override
            public void onFinish() {
                updateResendTimer();
            }
        }).start();
    }

    /**
     * Runs at the end of each countdown. With resendAttemptsLeft starting at 2, the first end
     * finds 2, shows the link and leaves 1. After one resend, the next end shows the link and
     * leaves 0. After the second resend, the end finds 0 and keeps the link hidden.
     */
    private final void updateResendTimer() {
        if (this.resendAttemptsLeft > 0) {
            TextView textViewOTPResendTimer = (TextView)this.findCachedViewById(R.id.textViewOTPResendTimer);
            Intrinsics.checkExpressionValueIsNotNull(textViewOTPResendTimer, "textViewOTPResendTimer");
            textViewOTPResendTimer.setVisibility(View.GONE);
            TextView tv_resend_otp = (TextView)this.findCachedViewById(R.id.tv_resend_otp);
            Intrinsics.checkExpressionValueIsNotNull(tv_resend_otp, "tv_resend_otp");
            // Once a code is verified the link stays INVISIBLE, so a countdown that ends behind
            // the password form cannot show it.
            tv_resend_otp.setVisibility(this.otpVerified ? View.INVISIBLE : View.VISIBLE);
            --this.resendAttemptsLeft;
        } else {
            // With no attempts left, both the timer text and the link are hidden; a hidden link
            // takes no clicks, so no further countdown starts.
            TextView textViewOTPResendTimer = (TextView)this.findCachedViewById(R.id.textViewOTPResendTimer);
            Intrinsics.checkExpressionValueIsNotNull(textViewOTPResendTimer, "textViewOTPResendTimer");
            textViewOTPResendTimer.setVisibility(View.GONE);
            TextView tv_resend_otp = (TextView)this.findCachedViewById(R.id.tv_resend_otp);
            Intrinsics.checkExpressionValueIsNotNull(tv_resend_otp, "tv_resend_otp");
            tv_resend_otp.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Attaches the verify handler: it accepts exactly six characters, stores them in otp and asks
     * the server to validate them against sellerId.
     */
    private final void setupVerifyOtpButton() {
        ((Button)this.findCachedViewById(R.id.btn_verify_otp)).setOnClickListener((new OnClickListener() {
            @Override
            public final void onClick(View it) {
                EditText et_otp_verify = (EditText)findCachedViewById(R.id.et_otp_verify);
                Intrinsics.checkExpressionValueIsNotNull(et_otp_verify, "et_otp_verify");
                // Together with the check below, this accepts only a length of exactly six, so
                // "12345" or "1234567" falls through to the error toast at the end. Only the
                // length is tested.
                if (et_otp_verify.getText().length() >= 6) {
                    et_otp_verify = (EditText)findCachedViewById(R.id.et_otp_verify);
                    Intrinsics.checkExpressionValueIsNotNull(et_otp_verify, "et_otp_verify");
                    if (et_otp_verify.getText().length() <= 6) {
                        et_otp_verify = (EditText)findCachedViewById(R.id.et_otp_verify);
                        Intrinsics.checkExpressionValueIsNotNull(et_otp_verify, "et_otp_verify");
                        // Stored in the field because getURL runs later and changePassword sends
                        // the same value.
                        otp = et_otp_verify.getText().toString();
                        (new BaseApiRequest() {
                            @Override
                            public String getURL() {
                                // Combines the current sellerId, which a resend may have updated,
                                // with the code just stored.
                                return ApiUrls.SELLER_OTP_VALIDATE_URL + "?sellerId=" + sellerId + "&otp=" + otp;
                            }

                            @Override
                            public void onResponseJsonObject(JSONObject response) {
                            }

                            @Override
                            public void onResponseString(String response) {
                                String message = "Something went wrong";
                                try {
                                    if (response != null) {
                                        JSONObject json = new JSONObject(response);
                                        // An sts of 1 means the code is accepted; otherwise the
                                        // server's msg is shown and the code form stays for
                                        // another try.
                                        if (json.getInt("sts") == 1) {
                                            CrashlyticsLogger.logInfo("tag", "otp verified success and sellerid=" + sellerId);
                                            AppUtils.getInstance().showGreyToast("otp verified successfully", getContext(), 112);
                                            // Set before the form swap, so updateResendTimer
                                            // already sees the code as verified.
                                            otpVerified = true;
                                            showResetPasswordView();
                                        } else {
                                            CrashlyticsLogger.logInfo("tag", "otp verification failed");
                                            AppUtils.getInstance().showErrorToast(json.getString("msg"), getContext(), 112);
                                        }
                                    } else {
                                        CrashlyticsLogger.logInfo("tag", "otp verification failed");
                                        AppUtils.getInstance().showErrorToast(message, getContext(), 112);
                                    }
                                } catch (Throwable t) {
                                    // Parse failures, such as a missing sts or a body that is not
                                    // JSON, leave the callback as unchecked throwables instead of
                                    // showing a toast.
                                    throw rethrow(t);
                                }

                            }

                            // rethrows a checked exception without declaring it
                            @SuppressWarnings("unchecked")
                            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                throw (T) thrown;
                            }
                        }).sendStringRequest(0);
                        // Returning here skips the invalid-length toast below, which every other
                        // path through the handler reaches.
                        return;
                    }
                }

                AppUtils.getInstance().showErrorToast("Please enter valid 6 digit code", ForgotPasswordFlowActivity.this, 112);
            }
        }));
    }

    /**
     * Replaces the intent's message in the subtitle with the reset-password string, then shows the
     * password form.
     */
    private final void showResetPasswordView() {
        TextView tv_subtitle = (TextView)this.findCachedViewById(R.id.tv_subtitle);
        Intrinsics.checkExpressionValueIsNotNull(tv_subtitle, "tv_subtitle");
        tv_subtitle.setText(this.getString(R.string.reset_password));
        this.showPasswordForm();
    }

    /**
     * Shows the code field, resend link and verify button, and hides the two password fields and
     * the change button; showPasswordForm does the inverse.
     */
    private final void showOtpForm() {
        TextInputLayout otp_verify = (TextInputLayout)this.findCachedViewById(R.id.otp_verify);
        Intrinsics.checkExpressionValueIsNotNull(otp_verify, "otp_verify");
        otp_verify.setVisibility(View.VISIBLE);
        TextView tv_resend_otp = (TextView)this.findCachedViewById(R.id.tv_resend_otp);
        Intrinsics.checkExpressionValueIsNotNull(tv_resend_otp, "tv_resend_otp");
        tv_resend_otp.setVisibility(View.VISIBLE);
        Button btn_verify_otp = (Button)this.findCachedViewById(R.id.btn_verify_otp);
        Intrinsics.checkExpressionValueIsNotNull(btn_verify_otp, "btn_verify_otp");
        btn_verify_otp.setVisibility(View.VISIBLE);
        TextInputLayout til_new_pwd = (TextInputLayout)this.findCachedViewById(R.id.til_new_pwd);
        Intrinsics.checkExpressionValueIsNotNull(til_new_pwd, "til_new_pwd");
        til_new_pwd.setVisibility(View.GONE);
        TextInputLayout til_confirm_pwd = (TextInputLayout)this.findCachedViewById(R.id.til_confirm_pwd);
        Intrinsics.checkExpressionValueIsNotNull(til_confirm_pwd, "til_confirm_pwd");
        til_confirm_pwd.setVisibility(View.GONE);
        Button btn_Change_Pwd = (Button)this.findCachedViewById(R.id.btn_Change_Pwd);
        Intrinsics.checkExpressionValueIsNotNull(btn_Change_Pwd, "btn_Change_Pwd");
        btn_Change_Pwd.setVisibility(View.GONE);
    }

    /**
     * Hides the whole code stage, including the countdown text, and shows the two password fields
     * and the change button.
     */
    private final void showPasswordForm() {
        TextInputLayout otp_verify = (TextInputLayout)this.findCachedViewById(R.id.otp_verify);
        Intrinsics.checkExpressionValueIsNotNull(otp_verify, "otp_verify");
        otp_verify.setVisibility(View.GONE);
        TextView tv_resend_otp = (TextView)this.findCachedViewById(R.id.tv_resend_otp);
        Intrinsics.checkExpressionValueIsNotNull(tv_resend_otp, "tv_resend_otp");
        tv_resend_otp.setVisibility(View.GONE);
        Button btn_verify_otp = (Button)this.findCachedViewById(R.id.btn_verify_otp);
        Intrinsics.checkExpressionValueIsNotNull(btn_verify_otp, "btn_verify_otp");
        btn_verify_otp.setVisibility(View.GONE);
        TextView tv_resend_otp2 = (TextView)this.findCachedViewById(R.id.tv_resend_otp);
        Intrinsics.checkExpressionValueIsNotNull(tv_resend_otp2, "tv_resend_otp");
        tv_resend_otp2.setVisibility(View.GONE);
        TextView textViewOTPResendTimer = (TextView)this.findCachedViewById(R.id.textViewOTPResendTimer);
        Intrinsics.checkExpressionValueIsNotNull(textViewOTPResendTimer, "textViewOTPResendTimer");
        textViewOTPResendTimer.setVisibility(View.GONE);
        TextInputLayout til_new_pwd = (TextInputLayout)this.findCachedViewById(R.id.til_new_pwd);
        Intrinsics.checkExpressionValueIsNotNull(til_new_pwd, "til_new_pwd");
        til_new_pwd.setVisibility(View.VISIBLE);
        TextInputLayout til_confirm_pwd = (TextInputLayout)this.findCachedViewById(R.id.til_confirm_pwd);
        Intrinsics.checkExpressionValueIsNotNull(til_confirm_pwd, "til_confirm_pwd");
        til_confirm_pwd.setVisibility(View.VISIBLE);
        Button btn_Change_Pwd = (Button)this.findCachedViewById(R.id.btn_Change_Pwd);
        Intrinsics.checkExpressionValueIsNotNull(btn_Change_Pwd, "btn_Change_Pwd");
        btn_Change_Pwd.setVisibility(View.VISIBLE);
    }

    /**
     * Sends nothing unless validatePasswordInputs passes; the request carries sellerId, the stored
     * otp and the new password.
     */
    private final void changePassword() {
        if (this.validatePasswordInputs()) {
            (new BaseApiRequest() {
                @Override
                public String getURL() {
                    return ApiUrls.SELLER_CHANGE_PASSWORD_URL;
                }

                // The new password goes in the POST body, with the seller id and the verified code
                // that allow the reset.
                @Override
                public Map<String, String> getAdditionalParams() {
                    // Adds to whatever params the base request supplies rather than replacing
                    // them.
                    Map<String, String> params = super.getAdditionalParams();
                    params.put("sellerId", sellerId);
                    params.put("otp", otp);
                    // The password is read from the field when the params are built, not when
                    // validation ran.
                    params.put("password", ((EditText)findCachedViewById(R.id.et_new_pwd)).getText().toString());
                    return params;
                }

                @Override
                public void onResponseJsonObject(JSONObject response) {
                }

                @Override
                public void onResponseString(String response) {
                    String message = "Something went wrong";

                    try {
                        if (response != null) {
                            JSONObject json = new JSONObject(response);
                            String msg = json.getString("msg");
                            // On sts 1 the change is logged and recorded as an event, a toast is
                            // shown and finish() closes the activity; any other sts shows the
                            // server's msg.
                            if (json.getInt("sts") == 1) {
                                CrashlyticsLogger.logInfo("tag", "Successfully changed the password");
                                AppUtils.getInstance().recordEventWithExtras("nbhseller_password_changed", "PASSWORD_CHANGED", new HashMap());
                                AppUtils.getInstance().showGreyToast("Password changed successfully", getContext(), 112);
                                ForgotPasswordFlowActivity.this.finish();
                            } else {
                                AppUtils.getInstance().showErrorToast(msg, getContext(), 112);
                            }
                        } else {
                            AppUtils.getInstance().showErrorToast(message, getContext(), 112);
                        }
                    } catch (Throwable t) {
                        // As in the verify callback, a malformed response escapes as an unchecked
                        // throwable rather than producing a toast.
                        throw rethrow(t);
                    }

                }

                // rethrows a checked exception without declaring it
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            }).sendStringRequest(1);
        }
    }

    /**
     * Returns true only when the new password has at least six characters and the confirmation
     * matches it exactly; otherwise it shows a toast and sets an error on the affected fields.
     */
    private final boolean validatePasswordInputs() {
        EditText et_new_pwd = (EditText)this.findCachedViewById(R.id.et_new_pwd);
        Intrinsics.checkExpressionValueIsNotNull(et_new_pwd, "et_new_pwd");
        // Length is checked first, so "abc12" (5 chars) gets the length error with no comparison
        // made, while "abc123" confirmed as "abc124" passes here and fails the match.
        if (et_new_pwd.getText().toString().length() >= 6) {
            EditText et_confirm_pwd = (EditText)this.findCachedViewById(R.id.et_confirm_pwd);
            Intrinsics.checkExpressionValueIsNotNull(et_confirm_pwd, "et_confirm_pwd");
            String confirmPwd = et_confirm_pwd.getText().toString();
            et_new_pwd = (EditText)this.findCachedViewById(R.id.et_new_pwd);
            Intrinsics.checkExpressionValueIsNotNull(et_new_pwd, "et_new_pwd");
            // Intrinsics.areEqual compares the strings by content, so case and trailing spaces
            // both count.
            if (Intrinsics.areEqual(confirmPwd, et_new_pwd.getText().toString())) {
                return true;
            } else {
                // A mismatch shows one toast and marks both password fields with the same error.
                AppUtils.getInstance().showErrorToast("Passwords do not match", this, 112);
                ((TextInputLayout)this.findCachedViewById(R.id.til_confirm_pwd)).setError("Password do not match");
                ((TextInputLayout)this.findCachedViewById(R.id.til_new_pwd)).setError("Password do not match");
                return false;
            }
        } else {
            AppUtils.getInstance().showErrorToast("Password length must be at least 6 characters", this, 112);
            ((TextInputLayout)this.findCachedViewById(R.id.til_new_pwd)).setError("Password length at least 6 characters");
            return false;
        }
    }

    /**
     * Looks a view up once and reuses it from viewCache afterwards; the int id is boxed to serve
     * as the map key.
     */
    public View findCachedViewById(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(resId);
        // A null lookup result is stored, but it reads back as null, so an id that is not found is
        // searched again on every call.
        if (view == null) {
            view = this.findViewById(resId);
            this.viewCache.put(resId, view);
        }

        return view;
    }

    /**
     * Holds no state or methods of its own; the single static Companion instance is built through
     * the marker constructor, which only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
