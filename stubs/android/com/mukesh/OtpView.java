/*
 * Stand-in for the OtpView widget of com.mukesh (android-otpview-pinview, not served): the field
 * that takes a one-time code. The app only reads and sets its text, so an EditText does the work.
 */
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
