/*
 * Stores and reads clinical notes in the SQLite table tbl_notes, one row per note keyed by its id
 * and tied to a patient through pid. Single saves go through the shared connection from
 * DatabaseManager and use getID to choose between insert and update. List saves open their own
 * JithyaSqliteHelper connection and rely on SQLite's replace-on-conflict inside one transaction.
 * Reads filter by pid and rebuild NotesModel objects column by column, and differ only in
 * ordering, row limits and error handling.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.NotesModel;

import java.util.ArrayList;
import java.util.List;

public class NotesDbAdapter {


    private NotesModel notesModel;


    public NotesDbAdapter() {
        notesModel = new NotesModel();
    }

    /**
     * Saves one note without a transaction. getID looks the id up first: a miss inserts a new row,
     * and a hit rewrites every column of the matching row, so any field the model returns as null
     * is written as NULL over the stored value.
     */
    public void insertOrUpdate(NotesModel notesModel) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", notesModel.getNotesId());
        contentValues.put("pid", notesModel.getPatientId());
        contentValues.put("complaints", notesModel.getChiefComp());
        contentValues.put("findings", notesModel.getFinidings());
        contentValues.put("diagnosis", notesModel.getDiagnosis());
        contentValues.put("date", notesModel.getDate());
        // The returned id is compared only against -1, so its value serves purely as a
        // found/not-found flag.
        if (getID(notesModel.getNotesId(), sqLiteDatabase) == -1) {
            sqLiteDatabase.insert("tbl_notes", null, contentValues);
        } else {
            sqLiteDatabase.update("tbl_notes", contentValues, "id = ?",
                    new String[]{String.valueOf(notesModel.getNotesId())});
        }
    }

    // Returns the stored id, or -1 when no row matches.
    private int getID(String id, SQLiteDatabase
            sqLiteDatabase) {
        // Only the id column is requested and no limit is passed; moveToFirst then reads just the
        // first match.
        Cursor cursor1 = sqLiteDatabase.query("tbl_notes",
                new String[]{"id"},
                "id=?",
                new String[]{id},
                null,
                null,
                null,
                null);
        // The finally block closes the cursor on both the found and the not-found return, and also
        // when reading the column throws.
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
     * Adds or replaces a batch of notes for one patient in a single transaction. Every row gets
     * patId as its pid, whatever patient id each model carries. Any exception is printed and
     * swallowed, so the caller receives no failure signal.
     */
    public void insertOrUpdate(List<NotesModel> notesModels, String patId,Context context) {

        try {

            JithyaSqliteHelper sqliteHelper = new JithyaSqliteHelper(context);
            sqliteHelper.openDataBase();


            sqliteHelper.myDataBase.setLockingEnabled(false);

            sqliteHelper.myDataBase.beginTransaction();
            for (NotesModel notesModel : notesModels) {


                ContentValues contentValues = new ContentValues();
                contentValues.put("pid", patId);
                contentValues.put("id", notesModel.getNotesId());
                contentValues.put("complaints", notesModel.getChiefComp());
                contentValues.put("findings", notesModel.getFinidings());
                contentValues.put("diagnosis", notesModel.getDiagnosis());
                contentValues.put("date", notesModel.getDate());
                // With CONFLICT_REPLACE, a row that clashes with a unique key on the table deletes
                // the old row and inserts this one, so two models sharing id 7 leave one row
                // holding the later model's values. The "id" nullColumnHack only applies to an
                // empty ContentValues, which cannot happen here because six columns are always
                // put.
                sqliteHelper.myDataBase.insertWithOnConflict("tbl_notes", "id", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
               }
            // Marking success before endTransaction is what commits the batch; without it
            // endTransaction would roll every insert back.
            sqliteHelper.myDataBase.setTransactionSuccessful();
            sqliteHelper.myDataBase.endTransaction();
            sqliteHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns at most five notes for the patient, newest first, using "date DESC" with limit "5".
     * A patient with no notes gives an empty list, never null.
     */
    public List<NotesModel> getNotesModels(String pid) {
        List<NotesModel> lstNotesModel = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        Cursor cursor = sqLiteDatabase.query("tbl_notes", null,
                "pid=?", new String[]{pid}, null,
                null, "date DESC","5");

        // moveToFirst is false on an empty result, which skips the do-while; otherwise its body
        // would read from an invalid row.
        if (cursor.moveToFirst()) {
            do {
                NotesModel notesModel = new NotesModel();
                notesModel.setPatientId(cursor.
                        getString(cursor.getColumnIndex("pid")));
                notesModel.setNotesId(cursor.
                        getString(cursor.getColumnIndex("id")));
                notesModel.setChiefComp(cursor.
                        getString(cursor.getColumnIndex("complaints")));
                notesModel.setFinidings(cursor.
                        getString(cursor.getColumnIndex("findings")));
                notesModel.setDiagnosis(cursor.
                        getString(cursor.getColumnIndex("diagnosis")));
                notesModel.setDate(cursor.
                        getString(cursor.getColumnIndex("date")));

                lstNotesModel.add(notesModel);


            } while (cursor.moveToNext());

        }

        cursor.close();
        return lstNotesModel;
    }


    /**
     * Returns every note for the patient with no row limit, ordered by date in the given
     * direction. date is appended after "date " in the ORDER BY, so it must be ASC or DESC. An
     * empty result gives an empty list, while any exception, such as an invalid ordering word,
     * gives null, so callers must handle both.
     */
    public List<NotesModel> getNotesModelsShortBy(String pid,
                                                  String date) {

        try {
            List<NotesModel> lstNotesModel = new ArrayList<>();

            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                    openDatabase();
            Cursor cursor = sqLiteDatabase.query("tbl_notes", null,
                    "pid=?", new String[]{pid}, null,
                    null, "date "+date);

            if (cursor.moveToFirst()) {
                do {
                    NotesModel notesModel = new NotesModel();
                    notesModel.setPatientId(cursor.
                            getString(cursor.getColumnIndex("pid")));
                    notesModel.setNotesId(cursor.
                            getString(cursor.getColumnIndex("id")));
                    notesModel.setChiefComp(cursor.
                            getString(cursor.getColumnIndex("complaints")));
                    notesModel.setFinidings(cursor.
                            getString(cursor.getColumnIndex("findings")));
                    notesModel.setDiagnosis(cursor.
                            getString(cursor.getColumnIndex("diagnosis")));
                    notesModel.setDate(cursor.
                            getString(cursor.getColumnIndex("date")));

                    lstNotesModel.add(notesModel);


                } while (cursor.moveToNext());

            }


            cursor.close();
            return lstNotesModel;
        }catch(Exception e){
            return null;
        }


    }

    public void deleteNote(String id) {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // It's a good practice to use parameter ?, instead of concatenate string
        sqLiteDatabase.delete("tbl_notes",
                "id = ?", new String[]{id});
    }

    /**
     * Passing null as the where clause deletes every row in tbl_notes, for all patients.
     */
    public void deleteNotes() {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        sqLiteDatabase.delete("tbl_notes",
                null, null);
    }


    /**
     * Pages through the patient's notes ten at a time. limit is used as the offset in SQLite's
     * "offset,count" form, so limit 20 builds "20,10" and returns rows 21 to 30. The order comes
     * from date, which must be ASC or DESC.
     */
    public List<NotesModel> getNotesModels(String pid, int limit,
                                              String date) {

        List<NotesModel> lstNotesModel = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        Cursor cursor = sqLiteDatabase.query("tbl_notes", null,
                "pid=?", new String[]{pid}, null,
                null, "date "+date,limit+",10");

        if (cursor.moveToFirst()) {
            do {
                NotesModel notesModel = new NotesModel();
                notesModel.setPatientId(cursor.
                        getString(cursor.getColumnIndex("pid")));
                notesModel.setNotesId(cursor.
                        getString(cursor.getColumnIndex("id")));
                notesModel.setChiefComp(cursor.
                        getString(cursor.getColumnIndex("complaints")));
                notesModel.setFinidings(cursor.
                        getString(cursor.getColumnIndex("findings")));
                notesModel.setDiagnosis(cursor.
                        getString(cursor.getColumnIndex("diagnosis")));
                notesModel.setDate(cursor.
                        getString(cursor.getColumnIndex("date")));

                lstNotesModel.add(notesModel);


            } while (cursor.moveToNext());

        }

        cursor.close();
        return lstNotesModel;
    }

}
