package com.app.jitya.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives SmsRetriever.SMS_RETRIEVED_ACTION for PhoneNumberVerifier. On success the retrieved
 * message goes to the listener bound through SmsReceiver.bindListener, which reads the
 * verification code from it, the same way as for an SMS read by SmsReceiver.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (message != null && SmsReceiver.mListener != null) {
                    SmsReceiver.mListener.messageReceived(message);
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                // The retriever waits at most five minutes for the message.
                Log.d("MySMSBroadcastReceiver", "SMS retriever timed out");
                break;
        }
    }
}
