/*
 * Holds process-wide state. On startup it keeps the application context and hands one
 * JithyaSqliteHelper to DatabaseManager. It also stores a pending-notification counter that
 * receivers read and increment.
 */
package com.app.jitya;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class JithyaNextApp extends Application {
    private static final String PROPERTY_ID = "UA-00000000-0";
    private static Context context;
    private static JithyaSqliteHelper dbHelper;
    /**
     * Static and held only in memory, so it starts at 0 in each new process.
     */
    private static int pendingNotificationsCount;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        dbHelper = new JithyaSqliteHelper(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex files are installed before the
        // database setup there runs.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return context;
    }

    public static int getPendingNotificationsCount() {
        return pendingNotificationsCount;
    }

    public static void setPendingNotificationsCount(int count) {
        pendingNotificationsCount = count;
    }
}
