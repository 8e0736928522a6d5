package com.app.jitya.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.app.jitya.interfaces.SmsListener;

/**
 * Receives incoming SMS (SMS_RECEIVED) and hands the message text to the listener bound by
 * VertificationActivity, which reads the verification code from it.
 */
public class SmsReceiver extends BroadcastReceiver {

    // Package-private: MySMSBroadcastReceiver hands SMS Retriever messages to the same listener.
    static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()) || mListener == null) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long SMS arrives in several parts; they are joined into one text.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        mListener.messageReceived(body.toString());
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
