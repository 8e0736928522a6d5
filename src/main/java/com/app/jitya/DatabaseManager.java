package com.app.jitya;

import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide holder of the one JithyaSqliteHelper whose database the adapters share. Opens are
 * counted against closes, and the database is closed only when the last holder has closed it, so
 * one caller's closeDatabase does not close the database under another.
 */
public class DatabaseManager {

    /**
     * Null until initializeInstance runs; the call services test it before initialising.
     */
    public static DatabaseManager instance;

    private final JithyaSqliteHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    private DatabaseManager(JithyaSqliteHelper helper) {
        mDatabaseHelper = helper;
    }

    /**
     * Only the first call takes effect; later calls (each screen passes a new helper) keep the
     * helper already in use, so databases handed out earlier stay valid.
     */
    public static synchronized void initializeInstance(JithyaSqliteHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    /**
     * Counts one more holder. The helper hands back its open database, reopening it if it was
     * closed.
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        mDatabase = mDatabaseHelper.getWritableDatabase();
        return mDatabase;
    }

    /**
     * Counts one holder less and closes the database when none is left. A close with no open
     * holder is ignored.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter == 0) {
            return;
        }
        mOpenCounter--;
        if (mOpenCounter == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }
}
