/*
 * Starts and stops MyCallerIntentService as the phone's call state changes. On ringing, if the
 * stored setting is "ON", it creates the database singleton if needed and starts the service with
 * the number in the "incomingNumber" extra. On idle it stops the service only when the last state
 * was not ringing. Off-hook changes nothing, and any other state stops the service. The static
 * phoneRinging flag carries the last ringing state across events and listener instances.
 */
package com.app.jitya.services;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;

public class JithyaPhoneStateLisnter extends PhoneStateListener {
    private Context mContext;
    /**
     * Static, so all listener instances share it: set true on every ringing event and false on
     * every idle event.
     */
    public static Boolean phoneRinging = false;
    private View view;

    public JithyaPhoneStateLisnter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("DEBUG", "IDLE");
                try {
                    // An outgoing call (OFFHOOK then IDLE) stops the service. An incoming one
                    // (RINGING, maybe OFFHOOK, then IDLE) leaves it running so its overlay timer
                    // can finish, and only resets the flag.
                    if (phoneRinging == false) {
                        Intent i = new Intent(mContext, MyCallerIntentService.class);
                        mContext.stopService(i);
                    }
                }catch (Exception e){

                }
                // Reset after the check, so the next idle event with no ringing in between will
                // stop the service.
                phoneRinging = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("DEBUG", "OFFHOOK");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                try {
                    Log.d("DEBUG", "RINGING");
                    String settingsIsON = ApiServiceFactory.getSettingPreferences(mContext);
                    if (settingsIsON != null && settingsIsON.equals("ON")) {

                        if (DatabaseManager.instance == null) {
                            new JithyaSqliteHelper(mContext);
                            DatabaseManager.initializeInstance(new JithyaSqliteHelper(mContext));
                        }

                        Intent i = new Intent(mContext, MyCallerIntentService.class);
                        i.putExtra("incomingNumber", incomingNumber);
                        // If the service is already running, startService only delivers another
                        // onStartCommand with this intent.
                        mContext.startService(i);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Set even when the setting is off or starting the service failed.
                phoneRinging = true;
                break;

            // Reached only for state values other than the three constants above.
            default:
                Intent i = new Intent(mContext, MyCallerIntentService.class);
                mContext.stopService(i);
                break;
        }
    }
}
