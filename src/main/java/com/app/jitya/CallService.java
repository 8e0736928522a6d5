/*
 * A started service with no work of its own: it cannot be bound, it sends a broadcast whenever it
 * is destroyed, and when its task is removed it schedules its own restart through AlarmManager.
 */
package com.app.jitya;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class CallService extends Service {
    private static boolean stopTask = false;

    /**
     * The context argument is ignored; the system creates the service through the no-argument
     * constructor.
     */
    public CallService(Context applicationContext) {
    }

    public CallService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the base Service result, so the platform default decides whether the service is
        // restarted after being killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        // The broadcast is sent on every destroy, whatever caused it.
        sendBroadcast(new Intent("com.android.ServiceStopped"));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Restart this service one second after the task is removed.
        Intent restartServiceIntent = new Intent(getApplicationContext(), getClass());
        restartServiceIntent.setPackage(getPackageName());
        // Request code 1 keeps it apart from other service intents.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so a sleeping device runs the restart only
        // when it next wakes; FLAG_ONE_SHOT lets the pending intent be sent once.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes binding fail, so the service can only be started.
        return null;
    }
}
