/*
 * Keeps a local SQLite copy of appointments in the dashboardapps table: lists of Appointments
 * models are written in, and rows are read back as fresh Appointments objects for one raw date,
 * for all dates, or as a patient's history. There are two write paths. insertOrUpdate looks up
 * each appid and then inserts or updates. insertAppOrUpdate uses one transaction with
 * replace-on-conflict. They differ in whether columns left out of the values, such as the stored
 * profile image, keep their old contents. Every DatabaseManager.openDatabase() call here is
 * followed by closeDatabase() on its normal path, and insertAppOrUpdate opens its own helper
 * instead.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.DelAppointmentsModel;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppoinmentDbAdapter {


    /**
     * Each constant from here down names a column of this table, and every query, selection and
     * ContentValues key uses them. A renamed column must therefore change here only, and the
     * string must match the table's column name exactly.
     */
    private static final String SQL_LITE_TABLE_APPOINTMENTS = "dashboardapps";
    private static final String APP_ID = "appid";
    private static final String PATIENT_ID = "patientid";
    private static final String PNAME = "pname";
    private static final String PMOBILE = "pmobile";
    private static final String PROFILEID = "profileid";
    private static final String JIITYAID = "jithyaid";
    private static final String DOCID = "docid";
    private static final String DOCNAME = "docname";
    private static final String DATE = "date";
    private static final String RAW_DATE = "rawdate";
    private static final String TIME = "time";
    private static final String STATUS = "status";
    private static final String IMG_URL = "imgUrl";
    private static final String WAITING_STAAT = "waitingStart";
    private static final String WAITING_ENDS = "waiting_end";
    private static final String PROGRESS_STARTS = "progressStart";
    private static final String PROGRESS_END = "progressEnd";
    private static final String END_TIME = "endTime";
    private static final String TREATMENT = "treatments";
    /**
     * Holds the JPEG bytes of a profile picture. Only updateProfileImage puts this key, so both
     * bulk writers leave it out of their values.
     */
    private static final String PROFILE_IMG = "profileimg";
    private static final String CALENDER_EVE_ID = "calendarEveId";
    JithyaSqliteHelper jithyaSqliteHelper;
    private Appointments appointments;

    public AppoinmentDbAdapter(Context context) {
        jithyaSqliteHelper = new JithyaSqliteHelper(context);

    }

    public AppoinmentDbAdapter() {
        appointments = new Appointments();
    }

    /**
     * Upserts each appointment by appid using the shared database from DatabaseManager. Every
     * mapped column is written except profileimg.
     */
    public void insertOrUpdate(List<Appointments> appointmentsList) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            for (final Appointments appointments : appointmentsList) {

                ContentValues values = new ContentValues();

                values.put(APP_ID, appointments.getAppid());
                values.put(PATIENT_ID, appointments.getPatientid());
                values.put(PNAME, appointments.getPname());
                values.put(PMOBILE, appointments.getPmobile());
                values.put(PROFILEID, appointments.getProfileid());
                values.put(JIITYAID, appointments.getJityaid());
                values.put(DOCID, appointments.getDocid());
                values.put(DOCNAME, appointments.getDocname());
                values.put(DATE, appointments.getDate());
                values.put(RAW_DATE, appointments.getRawdate());
                values.put(TIME, appointments.getTime());
                values.put(STATUS, appointments.getStatus());
                values.put(WAITING_STAAT, appointments.getWaitingStart());
                values.put(WAITING_ENDS, appointments.getWaitingEnd());
                values.put(PROGRESS_STARTS, appointments.getProgressStart());
                values.put(PROGRESS_END, appointments.getProgressEnd());
                values.put(END_TIME, appointments.getEndTime());
                values.put(TREATMENT, appointments.getTreatments());
                values.put(IMG_URL, appointments.getImageNewUrl());
                // The calendar event id is written here and by insertAppOrUpdate, but
                // updateProfileImage leaves it out.
                values.put(CALENDER_EVE_ID, appointments.getCalendarEveId());

                // getID gives -1 when no row has this appid, so a new appointment is inserted.
                // Otherwise the existing row is updated in place. Because profileimg is absent
                // from values, an update keeps any picture already stored.
                if (getID(appointments.getAppid(), database) == -1) {
                    database.insert(SQL_LITE_TABLE_APPOINTMENTS, null, values);
                } else {

                    database.update(SQL_LITE_TABLE_APPOINTMENTS, values, "appid = ?", new String[]{String.valueOf(appointments.getAppid())});
                }
            }
        } catch (Exception ex) {

        } finally {
            // Runs after the loop ends or after an exception stops it part way. Rows written
            // before the exception stay written, since there is no transaction here.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /* Checks if the appointment already exists in database
     * Returns the appointment ID if exists
     *         -1 if not exists
     */
    private int getID(String appId, SQLiteDatabase database) {
        Cursor cursor = database.query(SQL_LITE_TABLE_APPOINTMENTS,
                new String[]{APP_ID},
                APP_ID + "=?",
                new String[]{appId},
                null, null, null, null);
        try {
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                // The value is read back with getInt. Callers only compare it with -1, so only the
                // found or not-found outcome matters to them.
                return cursor.getInt(cursor.getColumnIndex(APP_ID));
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every stored appointment, with all twenty mapped fields including calendarEveId. If
     * the table is empty the list is empty, never null.
     */
    public List<Appointments> getAppointments() {


        List<Appointments> list = new ArrayList<>();

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // A null column list selects all columns. The "date,time" order compares the stored
        // strings: rows are ordered by the date text, and the time text breaks ties within one
        // date.
        Cursor cursor = database.query(SQL_LITE_TABLE_APPOINTMENTS, null, null,
                null, null, null, "date,time");
        if (cursor.moveToFirst()) {
            do {

                Appointments appointments = new Appointments();

                appointments.setAppid(cursor.getString(cursor.getColumnIndex(APP_ID)));
                appointments.setPatientid(cursor.getString(cursor.getColumnIndex(PATIENT_ID)));
                appointments.setPname(cursor.getString(cursor.getColumnIndex(PNAME)));
                appointments.setPmobile(cursor.getString(cursor.getColumnIndex(PMOBILE)));
                appointments.setProfileid(cursor.getString(cursor.getColumnIndex(PROFILEID)));
                appointments.setJityaid(cursor.getString(cursor.getColumnIndex(JIITYAID)));
                appointments.setDocid(cursor.getString(cursor.getColumnIndex(DOCID)));
                appointments.setDocname(cursor.getString(cursor.getColumnIndex(DOCNAME)));
                appointments.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                appointments.setRawdate(cursor.getString(cursor.getColumnIndex(RAW_DATE)));
                appointments.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
                appointments.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                appointments.setWaitingStart(cursor.getString(cursor.getColumnIndex(WAITING_STAAT)));
                appointments.setWaitingEnd(cursor.getString(cursor.getColumnIndex(WAITING_ENDS)));
                appointments.setProgressStart(cursor.getString(cursor.getColumnIndex(PROGRESS_STARTS)));
                appointments.setProgressEnd(cursor.getString(cursor.getColumnIndex(PROGRESS_END)));
                appointments.setEndTime(cursor.getString(cursor.getColumnIndex(END_TIME)));
                appointments.setTreatments(cursor.getString(cursor.getColumnIndex(TREATMENT)));
                appointments.setImageNewUrl(cursor.getString(cursor.getColumnIndex(IMG_URL)));
                appointments.setCalendarEveId(cursor.getString(cursor.getColumnIndex(CALENDER_EVE_ID)));

                list.add(appointments);
            } while (cursor.moveToNext());


        }
        // Both releases happen only on this normal path, after the whole cursor has been read.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * Same row mapping as getAppointments(), but only rows whose rawdate equals the argument
     * exactly, with the same date-then-time order.
     */
    public List<Appointments> getAppointments(String rawDate) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        List<Appointments> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Matching is string equality. A rawDate written in a different format from the stored
            // one returns an empty list.
            cursor = database.query(SQL_LITE_TABLE_APPOINTMENTS, null, "rawdate=?",
                    new String[]{rawDate}, null, null, "date,time");

            if (cursor.moveToFirst()) {
                do {

                    Appointments appointments = new Appointments();

                    appointments.setAppid(cursor.getString(cursor.getColumnIndex(APP_ID)));
                    appointments.setPatientid(cursor.getString(cursor.getColumnIndex(PATIENT_ID)));
                    appointments.setPname(cursor.getString(cursor.getColumnIndex(PNAME)));
                    appointments.setPmobile(cursor.getString(cursor.getColumnIndex(PMOBILE)));
                    appointments.setProfileid(cursor.getString(cursor.getColumnIndex(PROFILEID)));
                    appointments.setJityaid(cursor.getString(cursor.getColumnIndex(JIITYAID)));
                    appointments.setDocid(cursor.getString(cursor.getColumnIndex(DOCID)));
                    appointments.setDocname(cursor.getString(cursor.getColumnIndex(DOCNAME)));
                    appointments.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                    appointments.setRawdate(cursor.getString(cursor.getColumnIndex(RAW_DATE)));
                    appointments.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
                    appointments.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                    appointments.setWaitingStart(cursor.getString(cursor.getColumnIndex(WAITING_STAAT)));
                    appointments.setWaitingEnd(cursor.getString(cursor.getColumnIndex(WAITING_ENDS)));
                    appointments.setProgressStart(cursor.getString(cursor.getColumnIndex(PROGRESS_STARTS)));
                    appointments.setProgressEnd(cursor.getString(cursor.getColumnIndex(PROGRESS_END)));
                    appointments.setEndTime(cursor.getString(cursor.getColumnIndex(END_TIME)));
                    appointments.setTreatments(cursor.getString(cursor.getColumnIndex(TREATMENT)));
                    appointments.setImageNewUrl(cursor.getString(cursor.getColumnIndex(IMG_URL)));
                    appointments.setCalendarEveId(cursor.getString(cursor.getColumnIndex(CALENDER_EVE_ID)));

                    list.add(appointments);


                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // On a failure part way through the cursor, the rows already mapped are returned, so
            // the caller may get a partial list rather than an error.
            return list;
        } finally {
            // The finally block runs for both the normal and the exception return, so the cursor
            // and the database are released either way.
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * Deletes one row per entry whose appid equals the entry's getId(). An id with no matching row
     * deletes nothing.
     */
    public void deleteAppointments(List<DelAppointmentsModel> delAppointments) {
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            for (DelAppointmentsModel delAppointment : delAppointments) {
                // Each delete is its own statement with no transaction. An exception after some
                // deletes leaves those rows removed and the remaining ids untouched.
                database.delete(SQL_LITE_TABLE_APPOINTMENTS, "appid = ?", new String[]{delAppointment.getId()});

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * A null where-clause removes every row in the table.
     */
    public void deleteAppointments() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.delete(SQL_LITE_TABLE_APPOINTMENTS, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Stores a picture for an existing appointment. The bitmap is encoded as JPEG, and the row's
     * other columns are rewritten from the model in the same update.
     */
    public void updateProfileImage(Bitmap bmp, Appointments appointments) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest byte array. The whole encoded
        // image is held in memory before the update.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        // These puts overwrite the row's text columns with the model's current values.
        // calendarEveId is not among them and keeps its stored value.
        values.put(APP_ID, appointments.getAppid());
        values.put(PATIENT_ID, appointments.getPatientid());
        values.put(PNAME, appointments.getPname());
        values.put(PMOBILE, appointments.getPmobile());
        values.put(PROFILEID, appointments.getProfileid());
        values.put(JIITYAID, appointments.getJityaid());
        values.put(DOCID, appointments.getDocid());
        values.put(DOCNAME, appointments.getDocname());
        values.put(DATE, appointments.getDate());
        values.put(RAW_DATE, appointments.getRawdate());
        values.put(TIME, appointments.getTime());
        values.put(STATUS, appointments.getStatus());
        values.put(WAITING_STAAT, appointments.getWaitingStart());
        values.put(WAITING_ENDS, appointments.getWaitingEnd());
        values.put(PROGRESS_STARTS, appointments.getProgressStart());
        values.put(PROGRESS_END, appointments.getProgressEnd());
        values.put(END_TIME, appointments.getEndTime());
        values.put(TREATMENT, appointments.getTreatments());
        values.put(IMG_URL, appointments.getImageNewUrl());
        values.put(PROFILE_IMG, byteArray);

        // update only changes a row that already has this appid. If none exists, nothing is
        // inserted and the picture is not stored.
        database.update(SQL_LITE_TABLE_APPOINTMENTS, values, "appid = ?", new String[]{appointments.getAppid()});

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns null when no row has this appid or when that row has no picture. Otherwise it
     * returns whatever getImage decodes from the stored bytes.
     */
    public Bitmap getProfileImage(String appId) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(SQL_LITE_TABLE_APPOINTMENTS, null, APP_ID + "=?",
                new String[]{appId}, null, null, null);
        Bitmap bitmap = null;
        if (cursor.moveToFirst()) {
            byte[] blob = cursor.getBlob(cursor.getColumnIndex(PROFILE_IMG));
            if (blob != null) {
                bitmap = getImage(blob);
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return bitmap;

    }

    /**
     * The array must not be null, because image.length is read directly.
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
     */
    public static Bitmap getImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Removes the rows with this appid. An exception from opening or deleting is swallowed, and
     * closeDatabase still runs in finally.
     */
    public void deleteAppointment(String appId) {

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            database.delete(SQL_LITE_TABLE_APPOINTMENTS, APP_ID + "=?", new String[]{appId});
        } catch (Exception e) {

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns at most five of the patient's appointments, newest rawdate first. It returns null,
     * not an empty list, if anything fails, so callers must check for null.
     */
    public List<Appointments> getAppointmenstHistory(String patietntId) {


        Cursor cursor = null;
        List<Appointments> list = null;

        try {
            list = new ArrayList<>();
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // The limit argument "5" caps the row count. "rawdate DESC" compares the stored
            // strings, so "newest" holds only if rawdate text sorts in date order.
            cursor = database.query(SQL_LITE_TABLE_APPOINTMENTS, null, PATIENT_ID + "=?", new String[]{patietntId},
                    null, null, "rawdate DESC", "5");
            if (cursor.moveToFirst()) {
                do {

                    Appointments appointments = new Appointments();

                    appointments.setAppid(cursor.getString(cursor.getColumnIndex(APP_ID)));
                    appointments.setPatientid(cursor.getString(cursor.getColumnIndex(PATIENT_ID)));
                    appointments.setPname(cursor.getString(cursor.getColumnIndex(PNAME)));
                    appointments.setPmobile(cursor.getString(cursor.getColumnIndex(PMOBILE)));
                    appointments.setProfileid(cursor.getString(cursor.getColumnIndex(PROFILEID)));
                    appointments.setJityaid(cursor.getString(cursor.getColumnIndex(JIITYAID)));
                    appointments.setDocid(cursor.getString(cursor.getColumnIndex(DOCID)));
                    appointments.setDocname(cursor.getString(cursor.getColumnIndex(DOCNAME)));
                    appointments.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                    appointments.setRawdate(cursor.getString(cursor.getColumnIndex(RAW_DATE)));
                    appointments.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
                    appointments.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                    appointments.setWaitingStart(cursor.getString(cursor.getColumnIndex(WAITING_STAAT)));
                    appointments.setWaitingEnd(cursor.getString(cursor.getColumnIndex(WAITING_ENDS)));
                    appointments.setProgressStart(cursor.getString(cursor.getColumnIndex(PROGRESS_STARTS)));
                    appointments.setProgressEnd(cursor.getString(cursor.getColumnIndex(PROGRESS_END)));
                    appointments.setEndTime(cursor.getString(cursor.getColumnIndex(END_TIME)));
                    appointments.setTreatments(cursor.getString(cursor.getColumnIndex(TREATMENT)));
                    // calendarEveId is not read in this mapping, so the returned models keep
                    // whatever a new Appointments holds for it.
                    appointments.setImageNewUrl(cursor.getString(cursor.getColumnIndex(IMG_URL)));

                    list.add(appointments);


                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Any partial list is dropped here, and finally still closes the cursor and the
            // database.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }


    /**
     * Bulk write that bypasses DatabaseManager. It opens its own helper, inserts every appointment
     * inside one transaction, and closes the helper when done.
     */
    public void insertAppOrUpdate(List<Appointments> appointmentsList, Context context) {

        try {
            // This local helper shadows the field of the same name. Only this instance's
            // myDataBase is used below.
            JithyaSqliteHelper jithyaSqliteHelper = new JithyaSqliteHelper(context);
            jithyaSqliteHelper.openDataBase();
            jithyaSqliteHelper.myDataBase.setLockingEnabled(false);
            // With one transaction all rows are committed together at endTransaction, instead of
            // one commit per insert.
            jithyaSqliteHelper.myDataBase.beginTransaction();
            for (final Appointments appointments : appointmentsList) {

                ContentValues values = new ContentValues();

                values.put(APP_ID, appointments.getAppid());
                values.put(PATIENT_ID, appointments.getPatientid());
                values.put(PNAME, appointments.getPname());
                values.put(PMOBILE, appointments.getPmobile());
                values.put(PROFILEID, appointments.getProfileid());
                values.put(JIITYAID, appointments.getJityaid());
                values.put(DOCID, appointments.getDocid());
                values.put(DOCNAME, appointments.getDocname());
                values.put(DATE, appointments.getDate());
                values.put(RAW_DATE, appointments.getRawdate());
                values.put(TIME, appointments.getTime());
                values.put(STATUS, appointments.getStatus());
                values.put(WAITING_STAAT, appointments.getWaitingStart());
                values.put(WAITING_ENDS, appointments.getWaitingEnd());
                values.put(PROGRESS_STARTS, appointments.getProgressStart());
                values.put(PROGRESS_END, appointments.getProgressEnd());
                values.put(END_TIME, appointments.getEndTime());
                values.put(TREATMENT, appointments.getTreatments());
                values.put(IMG_URL, appointments.getImageNewUrl());
                values.put(CALENDER_EVE_ID, appointments.getCalendarEveId());

                // APP_ID is the null-column hack, used only when values is empty, which never
                // happens here. With CONFLICT_REPLACE, an insert that breaks a uniqueness
                // constraint deletes the clashing row and inserts this one. Columns absent from
                // values, such as profileimg, then go back to their defaults instead of being
                // kept.
                jithyaSqliteHelper.myDataBase.insertWithOnConflict(SQL_LITE_TABLE_APPOINTMENTS, APP_ID, values, SQLiteDatabase.CONFLICT_REPLACE);

            }

            // Marking success before endTransaction is what makes endTransaction commit rather
            // than roll back.
            jithyaSqliteHelper.myDataBase.setTransactionSuccessful();
            jithyaSqliteHelper.myDataBase.endTransaction();
            jithyaSqliteHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        }


    }

    /**
     * Unlike getAppointmenstHistory, this returns all of the patient's appointments with no row
     * limit, newest rawdate first, and an empty list when there are none. calendarEveId is not
     * mapped.
     */
    public List<Appointments> getAppHistory(String patientId, int from) {


        List<Appointments> list = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(
                SQL_LITE_TABLE_APPOINTMENTS,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                PATIENT_ID + "=?",              // The columns for the WHERE clause
                new String[]{patientId},          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "rawdate DESC"               // The sort order
        );
        if (cursor.moveToFirst()) {
            do {

                Appointments appointments = new Appointments();

                appointments.setAppid(cursor.getString(cursor.getColumnIndex(APP_ID)));
                appointments.setPatientid(cursor.getString(cursor.getColumnIndex(PATIENT_ID)));
                appointments.setPname(cursor.getString(cursor.getColumnIndex(PNAME)));
                appointments.setPmobile(cursor.getString(cursor.getColumnIndex(PMOBILE)));
                appointments.setProfileid(cursor.getString(cursor.getColumnIndex(PROFILEID)));
                appointments.setJityaid(cursor.getString(cursor.getColumnIndex(JIITYAID)));
                appointments.setDocid(cursor.getString(cursor.getColumnIndex(DOCID)));
                appointments.setDocname(cursor.getString(cursor.getColumnIndex(DOCNAME)));
                appointments.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                appointments.setRawdate(cursor.getString(cursor.getColumnIndex(RAW_DATE)));
                appointments.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
                appointments.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
                appointments.setWaitingStart(cursor.getString(cursor.getColumnIndex(WAITING_STAAT)));
                appointments.setWaitingEnd(cursor.getString(cursor.getColumnIndex(WAITING_ENDS)));
                appointments.setProgressStart(cursor.getString(cursor.getColumnIndex(PROGRESS_STARTS)));
                appointments.setProgressEnd(cursor.getString(cursor.getColumnIndex(PROGRESS_END)));
                appointments.setEndTime(cursor.getString(cursor.getColumnIndex(END_TIME)));
                appointments.setTreatments(cursor.getString(cursor.getColumnIndex(TREATMENT)));
                appointments.setImageNewUrl(cursor.getString(cursor.getColumnIndex(IMG_URL)));

                list.add(appointments);


            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }
}
