package com.app.jitya.fragments;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.util.Log;

/**
 * Started right before a document is handed to PrintManager. It polls this app's print jobs and
 * stops itself once none is waiting or printing any more (completed, failed or cancelled).
 */
public class PrintJobMonitorService extends Service implements Runnable {

    private static final String TAG = "PrintJobMonitorService";
    private static final long POLL_PERIOD = 3000;

    private PrintManager printManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The first poll only sees jobs created after the service started, so the service waits at
     * least one more period before it concludes that nothing is printing.
     */
    private boolean sawJob = false;
    private int idlePolls = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        handler.postDelayed(this, POLL_PERIOD);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Another print while the service runs restarts the idle count.
        idlePolls = 0;
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        boolean active = false;
        if (printManager != null) {
            for (PrintJob job : printManager.getPrintJobs()) {
                PrintJobInfo info = job.getInfo();
                if (info == null) {
                    continue;
                }
                int state = info.getState();
                Log.d(TAG, info.getLabel() + " state " + state);
                if (state == PrintJobInfo.STATE_CREATED || state == PrintJobInfo.STATE_QUEUED
                        || state == PrintJobInfo.STATE_STARTED || state == PrintJobInfo.STATE_BLOCKED) {
                    active = true;
                    sawJob = true;
                }
            }
        }
        if (active) {
            idlePolls = 0;
        } else {
            idlePolls++;
        }
        if (!active && (sawJob || idlePolls > 1)) {
            stopSelf();
        } else {
            handler.postDelayed(this, POLL_PERIOD);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
