package com.app.jitya;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class AlarmJobIntentService extends JobIntentService {
    private static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        // Hands the work to a background job so rescheduling runs off the broadcast thread. All
        // callers share job ID 1.
        JobIntentService.enqueueWork(context, AlarmJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Sets the repeating alarm again only if it is no longer set.
        AlarmReceiver.setAlarm(false, getApplicationContext());
        stopSelf();
    }
}
