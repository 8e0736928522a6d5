/*
 * On creation, the service makes an SMS receiver if it has none, gets an SmsRetriever client and
 * builds an IntentFilter for SMS_RETRIEVED_ACTION. onStartCommand reads the incoming-number extra
 * when the intent's action matches ACTION_VERIFY. onDestroy unregisters the receiver from the
 * application context and clears the field. Binding is refused by returning null.
 */
package com.app.jitya.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

public class PhoneNumberVerifier extends Service {
    private SmsRetrieverClient smsRetrieverClient;
    private MySMSBroadcastReceiver smsReceiver;

    private static final String ACTION_VERIFY = "com.google.samples.smartlock.sms_verify.action.verify";
    @Override
    public void onCreate() {
        super.onCreate();
        if (smsReceiver ==null) {
            smsReceiver = new MySMSBroadcastReceiver();
        }
        smsRetrieverClient = SmsRetriever.getClient(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Comparing from the constant gives false for an intent with a null action instead of
        // throwing.
        if (ACTION_VERIFY.equals(intent.getAction()))
        {
           String phoneNumbeer = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        }
        // The base Service implementation returns START_STICKY for apps targeting modern SDK
        // levels, so the system may recreate this service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
