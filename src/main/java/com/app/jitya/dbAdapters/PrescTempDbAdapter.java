/*
 * Keeps reusable prescription templates in tbl_templates, keyed by id, with no link to a patient.
 * Saving walks the list and, for each template, opens a transaction on the DatabaseManager
 * connection, uses getID to pick insert or update, and commits before moving on. Reading returns
 * every template, and deletes remove one template or all of them.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.DatabaseManager;
import com.app.jitya.models.PrescripTempModel;

import java.util.ArrayList;
import java.util.List;

public class PrescTempDbAdapter {


    private PrescripTempModel tempModel;


    public PrescTempDbAdapter() {
        tempModel = new PrescripTempModel();
    }

    /**
     * Each template gets its own transaction, so a failure partway through leaves the templates
     * before it committed. The column names here are description and total_tablets, unlike desc
     * and totaltablets in tbl_presc.
     */
    public void insertOrUpdate(List<PrescripTempModel> prescripTempModels) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();

        for(PrescripTempModel tempModel: prescripTempModels) {
            sqLiteDatabase.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", tempModel.getId());
            contentValues.put("name", tempModel.getName());
            contentValues.put("medication", tempModel.getMedication());
            contentValues.put("days", tempModel.getDays());
            contentValues.put("medication", tempModel.getMedication());
            contentValues.put("days", tempModel.getDays());
            contentValues.put("food", tempModel.getFood());
            contentValues.put("dosage", tempModel.getDosage());
            contentValues.put("description", tempModel.getDescription());
            contentValues.put("total_tablets", tempModel.getTotalTablets());

            if (getID(tempModel.getId(), sqLiteDatabase) == -1) {
                sqLiteDatabase.insert("tbl_templates", null, contentValues);
            } else {
                sqLiteDatabase.update("tbl_templates", contentValues, "id = ?", new String[]{String.valueOf(tempModel.getId())});
            }
            // Each iteration commits its own row with setTransactionSuccessful and then
            // endTransaction before the next one begins.
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        }
    }

    // Returns the stored template id, or -1 when no row matches.
    private int getID(String prescId, SQLiteDatabase sqLiteDatabase) {
        Cursor cursor1 = sqLiteDatabase.query("tbl_templates", new String[]{"id"}, "id=?", new String[]{prescId}, null, null, null, null);
        try {
            if (cursor1.moveToFirst()) {
                return cursor1.getInt(cursor1.getColumnIndex("id"));
            }
            return -1;
        } finally {
            cursor1.close();
        }
    }

    /**
     * Loads every template with no filter and no ORDER BY, so the list follows whatever order
     * SQLite returns. An empty table gives an empty list.
     */
    public List<PrescripTempModel> getPrescTempList() {
        List<PrescripTempModel> lstTempPresc = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        Cursor cursor = sqLiteDatabase.query("tbl_templates", null,
                null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                PrescripTempModel tempModel = new PrescripTempModel();
                tempModel.setId(cursor.
                        getString(cursor.getColumnIndex("id")));
                tempModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                tempModel.setMedication(cursor.getString(cursor.getColumnIndex("medication")));
                tempModel.setDays(cursor.getString(cursor.getColumnIndex("days")));
                tempModel.setFood(cursor.getString(cursor.getColumnIndex("food")));
                tempModel.setDosage(cursor.getString(cursor.getColumnIndex("dosage")));
                tempModel.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                tempModel.setTotalTablets(cursor.getString(cursor.getColumnIndex("total_tablets")));

                lstTempPresc.add(tempModel);


            } while (cursor.moveToNext());

        }
        cursor.close();

        return lstTempPresc;
    }

    public void deletePresc(String id) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // It's a good practice to use parameter ?, instead of concatenate string
        sqLiteDatabase.delete("tbl_templates", "id = ?", new String[]{id});
    }

    /**
     * Clears tbl_templates entirely by passing a null where clause.
     */
    public void deletePresctiptions() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        sqLiteDatabase.delete("tbl_templates",null,null);
    }


}
