/*
 * Stores and reads treatment case-sheet rows for patients in the tbl_casesheet SQLite table,
 * mapping each row to and from a CaseSheetModel. Writes go one of two ways. One record at a time
 * goes through the shared DatabaseManager database, looking the row up by casshid first. A batch
 * goes through a new JithyaSqliteHelper connection that replaces rows inside one transaction.
 * Dates pass through ApiServiceFactory.changeDateToMysql before storage, and every read filters by
 * patient id (pid) and sorts on that stored date column, differing only in direction, row limit
 * and offset.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.CaseSheetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens its own database handle and works only on its arguments and the table.
 */
public class CaseSheetDbAdapter {

    private CaseSheetModel caseSheetModel = new CaseSheetModel();

    public CaseSheetDbAdapter() {

    }

    /**
     * Upserts one case sheet keyed on casshid. The existence check and the write run inside one
     * transaction on the shared database, so they are committed together.
     */
    public void insertOrUpdate(CaseSheetModel caseSheetModel) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        // The converted date, not the model's original string, is what gets stored and what the
        // list queries later sort on.
        String date = ApiServiceFactory.changeDateToMysql(caseSheetModel.getDate());
        values.put("pid", caseSheetModel.getPid());
        values.put("casshid", caseSheetModel.getId());
        values.put("tname", caseSheetModel.getTname());
        values.put("tId", caseSheetModel.gettId());
        values.put("tcost", caseSheetModel.getTcost());
        values.put("tdocname", caseSheetModel.getTdocname());
        values.put("tquantity", caseSheetModel.getTquantity());
        values.put("tdiscount", caseSheetModel.getTdiscount());
        values.put("date", date);
        values.put("tstatus", caseSheetModel.getTstatus());
        values.put("desc", caseSheetModel.getDescription());
        values.put("tdocid", caseSheetModel.getTdocid());
        values.put("tamount", caseSheetModel.getAmount());
        values.put("time", caseSheetModel.getTime());
        int id = 0;
        // The result only signals presence here: -1 means no row has this casshid, and any other
        // value sends the record to the update branch.
        id = getID(caseSheetModel.getId(), db);

        if ((id) == -1) {
            db.insert("tbl_casesheet", null, values);
        } else {
            db.update("tbl_casesheet", values, "casshid = ?",
                    new String[]{String.valueOf(caseSheetModel.getId())});
        }
        // Marking success before endTransaction commits the insert or update; without it,
        // endTransaction would roll the write back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads casshid as an int from the first matching row, or returns -1 when nothing matches; the
     * cursor is closed on both paths before returning.
     */
    private int getID(String id, SQLiteDatabase db) {
        Cursor c = db.query("tbl_casesheet", new String[]{"casshid"}, " casshid = ?",
                new String[]{id}, null, null, null, null);
        int result;
        if (c.moveToFirst()) {
            int index = c.getColumnIndex("casshid");
            result = c.getInt(index);
        } else {
            result = -1;
        }
        c.close();
        return result;
    }

    /**
     * Returns at most five case sheets for the patient, newest date first, because the limit
     * argument is the string 5. An unknown pid yields an empty list, not null.
     */
    public List<CaseSheetModel> getCaseSheetList(String pid) {
        List<CaseSheetModel> caseSheetModels = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("tbl_casesheet",
                null,
                "pid=?",
                new String[]{pid}, null, null,
                "date DESC",
                "5");

        // moveToFirst is false on an empty result, which skips the do-while that would otherwise
        // read a row that does not exist.
        if (cursor.moveToFirst()) {
            do {
                CaseSheetModel caseSheetModel = new CaseSheetModel();
                // Columns are read by name, so their position in the table does not matter. tId is
                // stored by the insert methods but is not copied back into the model here.
                caseSheetModel.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                caseSheetModel.setTname(cursor.getString(cursor.getColumnIndex("tname")));
                caseSheetModel.setTdocname(cursor.getString(cursor.getColumnIndex("tdocname")));
                caseSheetModel.setId(cursor.getString(cursor.getColumnIndex("casshid")));
                caseSheetModel.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
                caseSheetModel.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
                caseSheetModel.setDate(cursor.getString(cursor.getColumnIndex("date")));
                caseSheetModel.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
                caseSheetModel.setTstatus(cursor.getString(cursor.getColumnIndex("tstatus")));
                caseSheetModel.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                caseSheetModel.setTdocid(cursor.getString(cursor.getColumnIndex("tdocid")));
                caseSheetModel.setAmount(cursor.getString(cursor.getColumnIndex("tamount")));
                caseSheetModel.setTime(cursor.getString(cursor.getColumnIndex("time")));
                caseSheetModels.add(caseSheetModel);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return caseSheetModels;
    }

    /**
     * Returns up to ten case sheets for the patient, ordered by date in the direction given by
     * listStatus. pageNo goes straight in as the row offset of the "offset,count" limit, so 0
     * returns rows 1 to 10, 10 returns rows 11 to 20, and 1 would start at row 2.
     */
    public List<CaseSheetModel> getCaseSheetList(String pid, int pageNo, String listStatus) {

        List<CaseSheetModel> caseSheetModels = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // listStatus is appended to the ORDER BY text as given, so it must be a sort direction
        // such as ASC or DESC for the query to be valid.
        Cursor cursor = db.query("tbl_casesheet",
                null,
                "pid=?",
                new String[]{pid}, null, null,
                "date " + listStatus,
                (pageNo) + "," + "10");

        if (cursor.moveToFirst()) {
            do {
                CaseSheetModel caseSheetModel = new CaseSheetModel();
                caseSheetModel.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                caseSheetModel.setTname(cursor.getString(cursor.getColumnIndex("tname")));
                caseSheetModel.setTdocname(cursor.getString(cursor.getColumnIndex("tdocname")));
                caseSheetModel.setId(cursor.getString(cursor.getColumnIndex("casshid")));
                caseSheetModel.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
                caseSheetModel.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
                caseSheetModel.setDate(cursor.getString(cursor.getColumnIndex("date")));
                caseSheetModel.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
                caseSheetModel.setTstatus(cursor.getString(cursor.getColumnIndex("tstatus")));
                caseSheetModel.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                caseSheetModel.setTdocid(cursor.getString(cursor.getColumnIndex("tdocid")));
                caseSheetModel.setAmount(cursor.getString(cursor.getColumnIndex("tamount")));
                caseSheetModel.setTime(cursor.getString(cursor.getColumnIndex("time")));
                caseSheetModels.add(caseSheetModel);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return caseSheetModels;
    }


    /**
     * Uses the same row mapping as the paged version but has no limit, so it returns every case
     * sheet for the patient in the date order listStatus selects.
     */
    public List<CaseSheetModel> getCaseSheetListDateSel(String pid, String listStatus) {

        List<CaseSheetModel> caseSheetModels = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query("tbl_casesheet",
                null,
                "pid=?",
                new String[]{pid}, null, null,
                "date " + listStatus);

        if (cursor.moveToFirst()) {
            do {
                CaseSheetModel caseSheetModel = new CaseSheetModel();
                caseSheetModel.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                caseSheetModel.setTname(cursor.getString(cursor.getColumnIndex("tname")));
                caseSheetModel.setTdocname(cursor.getString(cursor.getColumnIndex("tdocname")));
                caseSheetModel.setId(cursor.getString(cursor.getColumnIndex("casshid")));
                caseSheetModel.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
                caseSheetModel.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
                caseSheetModel.setDate(cursor.getString(cursor.getColumnIndex("date")));
                caseSheetModel.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
                caseSheetModel.setTstatus(cursor.getString(cursor.getColumnIndex("tstatus")));
                caseSheetModel.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                caseSheetModel.setTdocid(cursor.getString(cursor.getColumnIndex("tdocid")));
                caseSheetModel.setAmount(cursor.getString(cursor.getColumnIndex("tamount")));
                caseSheetModel.setTime(cursor.getString(cursor.getColumnIndex("time")));
                caseSheetModels.add(caseSheetModel);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return caseSheetModels;
    }


    /**
     * Batch write for one patient: every model is stored under the pid argument, not the pid
     * inside the model. All rows go into one transaction on a new JithyaSqliteHelper connection
     * rather than the shared DatabaseManager one.
     */
    public void insertOrUpdate(List<CaseSheetModel> cases, String pid, Context context) {
        try {
            JithyaSqliteHelper jithyaSqliteHelper = new JithyaSqliteHelper(context);
            jithyaSqliteHelper.openDataBase();
            jithyaSqliteHelper.myDataBase.setLockingEnabled(false);
            jithyaSqliteHelper.myDataBase.beginTransaction();
            for (CaseSheetModel caseSheetModel : cases) {
                String date = ApiServiceFactory.changeDateToMysql(caseSheetModel.getDate());
                ContentValues values = new ContentValues();
                values.put("pid", pid);
                values.put("casshid", caseSheetModel.getId());
                values.put("tname", caseSheetModel.getTname());
                values.put("tId", caseSheetModel.gettId());
                values.put("tcost", caseSheetModel.getTcost());
                values.put("tdocname", caseSheetModel.getTdocname());
                values.put("tquantity", caseSheetModel.getTquantity());
                values.put("tdiscount", caseSheetModel.getTdiscount());
                values.put("date", date);
                values.put("tstatus", caseSheetModel.getTstatus());
                values.put("desc", caseSheetModel.getDescription());
                values.put("tdocid", caseSheetModel.getTdocid());
                values.put("tamount", caseSheetModel.getAmount());
                values.put("time", caseSheetModel.getTime());
                // CONFLICT_REPLACE makes SQLite delete any existing row that clashes with these
                // values on a unique or primary-key constraint and then insert this one. When such
                // a constraint covers casshid, resending a case sheet replaces it; otherwise this
                // is a plain insert.
                jithyaSqliteHelper.myDataBase.insertWithOnConflict("tbl_casesheet", "casshid", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            jithyaSqliteHelper.myDataBase.setTransactionSuccessful();
            jithyaSqliteHelper.myDataBase.endTransaction();
            jithyaSqliteHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the case sheet whose casshid equals caseId; when no row matches, nothing is deleted.
     */
    public void deleteCaseSheet(String caseId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        db.delete("tbl_casesheet", "casshid = ?",
                new String[]{caseId});

    }

    /**
     * A null where clause removes every row in tbl_casesheet for all patients.
     */
    public void deleteCaseSheets() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("tbl_casesheet", null, null);
    }

}
