package com.app.jitya;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmReceiver extends BroadcastReceiver {
    private static PendingIntent alarmPendingIntent;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmJobIntentService.enqueueWork(context, intent);
    }

    /**
     * Without force, an alarm that is already set is left to repeat. Otherwise the previous alarm
     * is cancelled before a new one is set.
     */
    public static void setAlarm(boolean force, Context context) {
        if (!force && PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        cancelAlarm(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        // Request code 0 with no flags matches any earlier intent for this receiver. This is why
        // cancelAlarm can match the stored intent.
        alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
        // First run after one minute, then roughly every 30 minutes.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, 1800000L, alarmPendingIntent);
    }

    private static void cancelAlarm(Context context) {
        if (alarmPendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmPendingIntent);
        }
    }
}
