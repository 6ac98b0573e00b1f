package com.selrezo.zallanex.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the one-time code from the app's SMS through Google's SMS Retriever, which needs no SMS
 * permission (the app asks for none): startListening starts a retrieval, and Play services then
 * delivers the message to this receiver (manifest, SMS_RETRIEVED). The code, the first run of 4 to
 * 8 digits, goes to the screen waiting for it: a Message to otpHandler with "otp" in its data.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Takes the first run of 4 to 8 digits, e.g. "Code 123456, valid 10 min" gives 123456. A
     * longer run gives its first 8 digits, e.g. 1234567890 gives 12345678.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");
    public static Handler otpHandler;

    public static void startListening(Context context) {
        SmsRetriever.getClient(context).startSmsRetriever()
                .addOnFailureListener(CrashlyticsLogger::logException);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Ignores any other action and any intent without extras.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null)
            return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        String sms = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        // A timeout or any other failure status brings no message, so nothing is sent.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS || sms == null)
            return;
        Matcher code = CODE.matcher(sms);
        // Read once into a local, because the static field may change between the check and the
        // send.
        Handler handler = otpHandler;
        if (code.find() && handler != null) {
            Message message = handler.obtainMessage();
            message.getData().putString("otp", code.group());
            handler.sendMessage(message);
        }
    }
}
