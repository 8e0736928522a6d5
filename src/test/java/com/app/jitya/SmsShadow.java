package com.app.jitya;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The host's part: a phone with a SIM that sends SMS. Robolectric's device has no SMS service, so
 * SmsManager cannot tell its subscription and throws "Sms is not supported"; a phone's tells it.
 */
@Implements(SmsManager.class)
public class SmsShadow extends ShadowSmsManager {

    @Implementation
    protected int getSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }
}
