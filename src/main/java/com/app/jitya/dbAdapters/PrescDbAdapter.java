/*
 * Stores prescriptions in tbl_presc, one row per prescid tied to a patient by pid, with the date
 * converted through formatDateTime before it is written. Single saves use the DatabaseManager
 * connection inside a transaction, with getID picking insert or update. Batch saves open a
 * JithyaSqliteHelper connection, force every row's pid to the given patient and replace clashing
 * rows in one transaction. Three readers rebuild PrescriptionModel objects from the same eleven
 * columns and differ only in ordering and in how many rows they return; deletes remove one
 * prescription by prescid or clear the table.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.PrescriptionModel;

import java.util.ArrayList;
import java.util.List;

public class PrescDbAdapter {


    private PrescriptionModel prescriptionModel;


    public PrescDbAdapter() {
        prescriptionModel = new PrescriptionModel();
    }

    /**
     * Saves one prescription inside a transaction. The date is passed through formatDateTime
     * before storing, then getID decides whether to insert a new row or update the row with the
     * same prescid, overwriting all eleven columns.
     */
    public void insertOrUpdate(PrescriptionModel prescriptionModel, Context context) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        sqLiteDatabase.beginTransaction();

        formatDateTime(context, prescriptionModel.getDate());
        ContentValues contentValues = new ContentValues();
        contentValues.put("pid", prescriptionModel.getPatientId());
        // The stored date is the converted form, not the model's raw value, so readers that order
        // by date sort the converted values.
        contentValues.put("date", formatDateTime(context, prescriptionModel.getDate()));
        contentValues.put("prescid", prescriptionModel.
                getPrescId());
        contentValues.put("treatname", prescriptionModel.
                getTreatmentName());
        contentValues.put("docname", prescriptionModel.
                getDocName());
        contentValues.put("medication", prescriptionModel.getMedication());
        contentValues.put("days", prescriptionModel.getDays());
        contentValues.put("food", prescriptionModel.getFood());
        contentValues.put("dosage", prescriptionModel.getDosage());
        contentValues.put("desc", prescriptionModel.getDescription());
        contentValues.put("totaltablets", prescriptionModel.getTotalTablets());

        if (getID(prescriptionModel.getPrescId(), sqLiteDatabase) == -1) {
            sqLiteDatabase.insert("tbl_presc", null, contentValues);
        } else {
            sqLiteDatabase.update("tbl_presc", contentValues,
                    "prescid = ?",
                    new String[]{String.valueOf(prescriptionModel.getPrescId())});
        }
        // setTransactionSuccessful must come before endTransaction, or the insert or update is
        // rolled back.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    // Returns the stored prescription id, or -1 when no row matches.
    private int getID(String prescId, SQLiteDatabase sqLiteDatabase) {
        // Only prescid is fetched for the given id, and only the first matching row is read.
        Cursor cursor1 = sqLiteDatabase.query("tbl_presc",
                new String[]{"prescid"},
                "prescid=?",
                new String[]{prescId},
                null,
                null,
                null,
                null);
        int id = -1;
        if (cursor1.moveToFirst()) {
            // The id is read with getInt; callers use it only as a found/not-found test against
            // -1.
            id = cursor1.getInt(cursor1.getColumnIndex("prescid"));
        }
        cursor1.close();
        return id;
    }


    /**
     * Returns up to five prescriptions for the patient, newest first by stored date. The limit
     * string "5" caps the rows, and an unknown pid yields an empty list.
     */
    public List<PrescriptionModel> getPrescriptionList(String pid) {
        List<PrescriptionModel> lstPrescModel = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        Cursor cursor = sqLiteDatabase.query("tbl_presc", null,
                "pid=?",
                new String[]{pid}, null, null, "date DESC","5");

        // An empty cursor makes moveToFirst false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                PrescriptionModel prescriptionModel = new PrescriptionModel();
                prescriptionModel.setPatientId(cursor.
                        getString(cursor.getColumnIndex("pid")));
                prescriptionModel.setPrescId(cursor.
                        getString(cursor.getColumnIndex("prescid")));
                prescriptionModel.setTreatmentName(cursor.
                        getString(cursor.getColumnIndex("treatname")));
                prescriptionModel.setDocName(cursor.
                        getString(cursor.getColumnIndex("docname")));
                prescriptionModel.setMedication(cursor.
                        getString(cursor.getColumnIndex("medication")));
                prescriptionModel.setDays(cursor.
                        getString(cursor.getColumnIndex("days")));
                prescriptionModel.setFood(cursor.
                        getString(cursor.getColumnIndex("food")));
                prescriptionModel.setDosage(cursor.
                        getString(cursor.getColumnIndex("dosage")));
                prescriptionModel.setDescription(cursor.
                        getString(cursor.getColumnIndex("desc")));
                prescriptionModel.setTotalTablets(cursor.
                        getString(cursor.getColumnIndex("totaltablets")));

                prescriptionModel.setDate(cursor.
                        getString(cursor.getColumnIndex("date")));


                lstPrescModel.add(prescriptionModel);


            } while (cursor.moveToNext());

        }

        cursor.close();
        return lstPrescModel;
    }


    /**
     * Pages through the patient's prescriptions ten at a time. An offset of 10 builds "10,10"
     * and returns rows 11 to 20. order is appended to the ORDER BY and must be an
     * order keyword such as ASC or DESC.
     */
    public List<PrescriptionModel> getPrescriptionList(String pid, int offset,
                                           String order) {
        List<PrescriptionModel> lstPrescModel = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        // The ORDER BY is built as "date " plus order, and the limit as offset plus ",10"; SQLite
        // reads the first number as rows to skip and the second as rows to return.
        Cursor cursor = sqLiteDatabase.query("tbl_presc", null,
                "pid=?",
                new String[]{pid},
                null,
                null,
                "date "+order,
                offset+",10");

        if (cursor.moveToFirst()) {
            do {
                PrescriptionModel prescriptionModel = new PrescriptionModel();
                prescriptionModel.setPatientId(cursor.
                        getString(cursor.getColumnIndex("pid")));
                prescriptionModel.setPrescId(cursor.
                        getString(cursor.getColumnIndex("prescid")));
                prescriptionModel.setTreatmentName(cursor.
                        getString(cursor.getColumnIndex("treatname")));
                prescriptionModel.setDocName(cursor.
                        getString(cursor.getColumnIndex("docname")));
                prescriptionModel.setMedication(cursor.
                        getString(cursor.getColumnIndex("medication")));
                prescriptionModel.setDays(cursor.
                        getString(cursor.getColumnIndex("days")));
                prescriptionModel.setFood(cursor.
                        getString(cursor.getColumnIndex("food")));
                prescriptionModel.setDosage(cursor.
                        getString(cursor.getColumnIndex("dosage")));
                prescriptionModel.setDescription(cursor.
                        getString(cursor.getColumnIndex("desc")));
                prescriptionModel.setTotalTablets(cursor.
                        getString(cursor.getColumnIndex("totaltablets")));

                prescriptionModel.setDate(cursor.
                        getString(cursor.getColumnIndex("date")));



                lstPrescModel.add(prescriptionModel);


            } while (cursor.moveToNext());

        }

        cursor.close();
        return lstPrescModel;
    }

    /**
     * Returns all of the patient's prescriptions in the order set by order, which is appended to
     * ORDER BY and must be ASC or DESC. Unlike the notes version, exceptions are not caught here
     * and reach the caller.
     */
    public List<PrescriptionModel> getPrescriptionListShorby(String pid, String order) {
        List<PrescriptionModel> lstPrescModel = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        // No limit argument is passed, so every matching row is returned.
        Cursor cursor = sqLiteDatabase.query("tbl_presc", null,
                "pid=?",
                new String[]{pid}, null, null, "date "+order);

        if (cursor.moveToFirst()) {
            do {
                PrescriptionModel prescriptionModel = new PrescriptionModel();
                prescriptionModel.setPatientId(cursor.
                        getString(cursor.getColumnIndex("pid")));
                prescriptionModel.setPrescId(cursor.
                        getString(cursor.getColumnIndex("prescid")));
                prescriptionModel.setTreatmentName(cursor.
                        getString(cursor.getColumnIndex("treatname")));
                prescriptionModel.setDocName(cursor.
                        getString(cursor.getColumnIndex("docname")));
                prescriptionModel.setMedication(cursor.
                        getString(cursor.getColumnIndex("medication")));
                prescriptionModel.setDays(cursor.
                        getString(cursor.getColumnIndex("days")));
                prescriptionModel.setFood(cursor.
                        getString(cursor.getColumnIndex("food")));
                prescriptionModel.setDosage(cursor.
                        getString(cursor.getColumnIndex("dosage")));
                prescriptionModel.setDescription(cursor.
                        getString(cursor.getColumnIndex("desc")));
                prescriptionModel.setTotalTablets(cursor.
                        getString(cursor.getColumnIndex("totaltablets")));

                prescriptionModel.setDate(cursor.
                        getString(cursor.getColumnIndex("date")));


                lstPrescModel.add(prescriptionModel);


            } while (cursor.moveToNext());

        }

        cursor.close();
        return lstPrescModel;
    }


    /**
     * Writes a batch of prescriptions for one patient in a single transaction. Each row's pid is
     * set to patId rather than the model's own patient id, and each date is converted with
     * formatDateTime.
     */
    public void insertOrUpdate(List<PrescriptionModel> prescriptionModels, String patId,
                               Context context) {
        // The catch block is empty, so any exception, from opening the helper to an insert, ends
        // the method silently and the caller cannot tell the batch failed.
        try {
            JithyaSqliteHelper sqliteHelper = new JithyaSqliteHelper(context);
            sqliteHelper.openDataBase();


            sqliteHelper.myDataBase.setLockingEnabled(false);

            sqliteHelper.myDataBase.beginTransaction();

            for (PrescriptionModel prescriptionModel : prescriptionModels) {
                ContentValues contentValues = new ContentValues();
                formatDateTime(context, prescriptionModel.getDate());
                contentValues.put("pid", patId);
                contentValues.put("date", formatDateTime(context, prescriptionModel.getDate()));
                contentValues.put("prescid", prescriptionModel.
                        getPrescId());
                contentValues.put("treatname", prescriptionModel.
                        getTreatmentName());
                contentValues.put("docname", prescriptionModel.
                        getDocName());
                contentValues.put("medication", prescriptionModel.getMedication());
                contentValues.put("days", prescriptionModel.getDays());
                contentValues.put("food", prescriptionModel.getFood());
                contentValues.put("dosage", prescriptionModel.getDosage());
                contentValues.put("desc", prescriptionModel.
                        getDescription());
                contentValues.put("totaltablets", prescriptionModel.
                        getTotalTablets());

                // With CONFLICT_REPLACE, a row whose unique key clashes replaces the stored row,
                // so a prescid repeated in the list leaves the later model's values. The "prescid"
                // nullColumnHack only matters for an empty ContentValues, which never occurs here.
                sqliteHelper.myDataBase.insertWithOnConflict("tbl_presc",
                        "prescid",
                        contentValues, SQLiteDatabase.CONFLICT_REPLACE);

            }
            // Committing requires setTransactionSuccessful before endTransaction; afterwards the
            // helper opened above is closed.
            sqliteHelper.myDataBase.setTransactionSuccessful();
            sqliteHelper.myDataBase.endTransaction();
            sqliteHelper.close();
        }catch (Exception e){

        }
    }

    /**
     * Converts a date string for storage by delegating to ApiServiceFactory.changeDateToMysql and
     * returning its result unchanged. Both save paths call it, so every stored prescription date
     * has passed through this conversion.
     */
    public static String formatDateTime(Context context, String timeToFormat) {

        String finalDateTime = "";
        finalDateTime = ApiServiceFactory.changeDateToMysql(timeToFormat
                );
        return finalDateTime;

    }

    /**
     * Removes only the prescription whose prescid matches; an id that matches nothing deletes
     * nothing.
     */
    public void deletePresc(String prescId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // It's a good practice to use parameter ?, instead of concatenate string
        sqLiteDatabase.delete("tbl_presc", "prescid = ?", new String[]{prescId});
    }

    /**
     * Null where arguments delete every prescription in tbl_presc, for all patients.
     */
    public void deletePresctiptions() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        sqLiteDatabase.delete("tbl_presc",null,null);
    }

}
