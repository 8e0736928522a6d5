/*
 * Keeps the clinic's doctor list in the doctors table and turns rows back into Doctors models.
 * There are two write paths. buildInsertOrUpdate hands a short set of columns for each doctor to a
 * JithyaSqliteHelper supplied by the caller. insertOrUpdate writes the full set of columns through
 * the shared DatabaseManager handle, updating rows whose id already exists. The read methods
 * return the whole list sorted by name, the first doctor alone, or one doctor's appointment color.
 * Exceptions inside any try block never reach the caller: writes stop silently, and reads return
 * null or a fallback value.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.Doctors;

import java.util.ArrayList;
import java.util.List;

public class DoctorsDbAdatper {
    private Doctors doctors = new Doctors();
    /**
     * Set only by the Context constructor; buildInsertOrUpdate uses its own parameter of the same
     * name instead of this field.
     */
    JithyaSqliteHelper jithyaSqliteHelper;

    public DoctorsDbAdatper(Context context) {
        jithyaSqliteHelper = new JithyaSqliteHelper(context);

    }

    public DoctorsDbAdatper() {

    }

    /**
     * Writes only id, name, number, email and color for each doctor and leaves the
     * insert-or-update decision to the helper's insertDoctors, keyed by the doctor id. An
     * exception stops the loop silently, and doctors handled before it stay written.
     */
    public void buildInsertOrUpdate(List<Doctors> doctors, JithyaSqliteHelper jithyaSqliteHelper) {
        try {
            for (Doctors doctors1 : doctors) {
                ContentValues values = new ContentValues();
                values.put("id", doctors1.getId());
                values.put("name", doctors1.getName());
                values.put("number", doctors1.getNumber());
                values.put("email", doctors1.getEmail());
                values.put("color", doctors1.getAppmnttColor());
                values.put("color", doctors1.getAppmnttColor());
                jithyaSqliteHelper.insertDoctors(doctors1.getId(), values);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Upserts each doctor by id with no surrounding transaction, so each row is written on its
     * own. If one fails, the loop ends quietly: earlier doctors remain saved and later ones are
     * skipped.
     */
    public void insertOrUpdate(List<Doctors> doctors) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (Doctors doctors1 : doctors) {
                ContentValues values = new ContentValues();
                values.put("id", doctors1.getId());
                values.put("name", doctors1.getName());
                values.put("number", doctors1.getNumber());
                values.put("email", doctors1.getEmail());
                values.put("color", doctors1.getAppmnttColor());
                values.put("category", doctors1.getCategory());
                values.put("gender", doctors1.getGender());
                values.put("speciality", doctors1.getSpeciality());
                values.put("timing", doctors1.getTiming());
                values.put("experience", doctors1.getExperience());
                values.put("qualification", doctors1.getQualification());
                values.put("unavailabledays", doctors1.getUnavailabledays());
                values.put("filename", doctors1.getFilename());
                values.put("fees", doctors1.getFees());
                int id = 0;
                // getID yields 0 when reading the cursor throws, and since 0 is not -1, such a
                // doctor takes the update branch.
                id = getID(doctors1.getId(), db);

                if ((id) == -1) {
                    db.insert("doctors", null, values);
                } else {
                    db.update("doctors", values, "id = ?",
                            new String[]{String.valueOf(doctors1.getId())});
                }
            }
        } catch (Exception e) {

        }

    }


    /**
     * Returns the stored id read as an int when found, -1 when absent, and 0 if reading the cursor
     * throws. The finally block closes the cursor on all three paths.
     */
    private int getID(String id, SQLiteDatabase db) {
        Cursor c = db.query("doctors", new String[]{"id"},
                "id=?", new String[]{id}, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                int index = c.getColumnIndex("id");
                return c.getInt(index);
            } else {
                return -1;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            c.close();
        }

    }

    /**
     * Returns every doctor sorted by name with COLLATE NOCASE, which SQLite applies as a
     * case-insensitive comparison of ASCII letters. An empty table gives an empty list, and any
     * exception gives null.
     */
    public List<Doctors> getDoctors() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            List<Doctors> docList = new ArrayList<>();
            String selectQuery = "SELECT * FROM doctors ORDER BY name COLLATE NOCASE;";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Doctors doctors = new Doctors();
                    doctors.setId((cursor.getString(cursor.getColumnIndex("id"))));
                    doctors.setName(cursor.getString(cursor.getColumnIndex("name")));
                    doctors.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                    doctors.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    doctors.setAppmnttColor(cursor.getString(cursor.getColumnIndex("color")));
                    // gender is stored by insertOrUpdate but not read back, so models from this
                    // list have no gender set.
                    doctors.setTiming(cursor.getString(cursor.getColumnIndex("timing")));
                    doctors.setUnavailabledays(cursor.getString(cursor.getColumnIndex("unavailabledays")));
                    doctors.setFees(cursor.getString(cursor.getColumnIndex("fees")));
                    doctors.setQualification(cursor.getString(cursor.getColumnIndex("qualification")));
                    doctors.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                    doctors.setExperience(cursor.getString(cursor.getColumnIndex("experience")));
                    doctors.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    doctors.setSpeciality(cursor.getString(cursor.getColumnIndex("speciality")));

                    docList.add(doctors);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return docList;


        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes only the doctor whose id equals drid.
     */
    public void deleteDoctor(String drid) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("doctors", "id = ?",
                new String[]{drid});
    }

    /**
     * Deletes every doctor row.
     */
    public void deleteDoc() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("doctors", null, null);
    }

    /**
     * Returns the color column for the given doctor id, or null when no doctor matches or the read
     * throws; the finally block closes the cursor either way.
     */
    public String getDocAppColor(String doctorId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String docAppColor = null;
        String selectQuery = "SELECT color FROM doctors WHERE id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(doctorId)});
        try {
            if (cursor.moveToFirst()) {
                docAppColor = (cursor.getString(cursor.getColumnIndex("color")));
            }
            return docAppColor;

        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The query allows up to five rows, but the returned list holds at most one doctor, the first
     * by name. It is empty when the table is empty and null only on an exception.
     */
    public List<Doctors> getDoctorsifExist() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            List<Doctors> docList = new ArrayList<>();
            String selectQuery = "SELECT * FROM doctors ORDER BY name COLLATE NOCASE LIMIT 0,5;";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // only the first row is read
            if (cursor.moveToFirst()) {

                Doctors doctors = new Doctors();
                doctors.setId((cursor.getString(cursor.getColumnIndex("id"))));
                doctors.setName(cursor.getString(cursor.getColumnIndex("name")));
                doctors.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                doctors.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                doctors.setAppmnttColor(cursor.getString(cursor.getColumnIndex("color")));
                doctors.setTiming(cursor.getString(cursor.getColumnIndex("timing")));
                doctors.setUnavailabledays(cursor.getString(cursor.getColumnIndex("unavailabledays")));
                doctors.setFees(cursor.getString(cursor.getColumnIndex("fees")));
                doctors.setQualification(cursor.getString(cursor.getColumnIndex("qualification")));
                doctors.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                doctors.setExperience(cursor.getString(cursor.getColumnIndex("experience")));
                doctors.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                doctors.setSpeciality(cursor.getString(cursor.getColumnIndex("speciality")));

                docList.add(doctors);
            }
            cursor.close();

            return docList;


        } catch (Exception e) {
            return null;
        }
    }

}
