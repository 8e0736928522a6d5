/*
 * A service that, when created, registers a receiver for screen-off broadcasts on itself; the
 * receiver's onReceive is empty, so the broadcasts trigger nothing. Binding is refused by
 * returning null.
 */
package com.app.jitya.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MyBroadcastService extends Service {

    private static BroadcastReceiver m_ScreenOffReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenOffReceiver();
    }

    private void registerScreenOffReceiver() {
        m_ScreenOffReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // Screen-off broadcasts reach only receivers registered at runtime, which is why the
        // receiver is registered here rather than declared statically.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(m_ScreenOffReceiver, filter);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
