/*
 * Stores and reads patient rows in the SQLite "patients" table, converting between PatientModel
 * objects and ContentValues or Cursor rows. Most methods take the shared database from
 * DatabaseManager.getInstance().openDatabase() and hand it back with closeDatabase() when done, so
 * those two calls come in pairs; bulkInsertOrUpdate instead goes through a JithyaSqliteHelper the
 * caller passes in. Writes arrive as lists of models (insertOrUpdate upserts by patientid,
 * deletePatients removes by id) or as a single profile update that also stores a JPEG blob. Reads
 * build fresh PatientModel objects column by column: by patientid, by mobile number, in pages of
 * ten, or through prefix and label searches assembled from the public column-name fields.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.DelPatientsModel;
import com.app.jitya.models.PatientModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds its own context, helper and column-name fields, and only getImage is static,
 * so adapters made with different constructors behave differently in bulkInsertOrUpdate and
 * getifJithyaUser.
 */
public class PatientDbAdapter {
    /**
     * Fallback model that getifJithyaUser returns when its query throws; the first two
     * constructors set it and the two-argument one leaves it null.
     */
    private PatientModel patientModel;
    public Context mContext;
    /**
     * Filled only in bulkInsertOrUpdate by casting mContext; if mContext is another kind of
     * Context the cast throws inside that method's try, and the whole batch is skipped.
     */
    DashboardActivity dashboardActivity;
    SQLiteOpenHelper sqLiteOpenHelper;
    /**
     * These names feed the raw SQL in read, searchPatientConn and readFilterbyLabels; every other
     * method spells "patients" and its columns literally, so changing a value here changes only
     * those three queries.
     */
    public String tableName = "patients";
    public String fieldObjectId = "patientid";
    public String fieldObjectName = "name";
    public String fieldObjectLabel = "label";

    /**
     * Sets the fallback model but no context, so bulkInsertOrUpdate skips the activity cast.
     */
    public PatientDbAdapter(){
        patientModel = new PatientModel();
    }
    /**
     * The context is kept for bulkInsertOrUpdate, which casts it to DashboardActivity.
     */
    public PatientDbAdapter(Context context){
        patientModel = new PatientModel();
        mContext = context;

    }
    /**
     * Leaves patientModel and mContext null, so getifJithyaUser's error path returns null and
     * bulkInsertOrUpdate skips the cast.
     */
    public PatientDbAdapter(Context context,String s){
        sqLiteOpenHelper = new JithyaSqliteHelper(context);
    }

    /**
     * Copies each model's 17 core columns into ContentValues and hands them, with its patientid,
     * to the helper's insertPatients; allergies, history, occupation and the phone columns are not
     * written on this path. Any exception ends the loop and is only printed.
     */
    public void bulkInsertOrUpdate(List<PatientModel> patientModels, JithyaSqliteHelper jithyaSqliteHelper){
        // Called before the try block, so anything it throws reaches the caller instead of being
        // printed.
        jithyaSqliteHelper.openDataBase();
        try {
        if (mContext !=null){
            dashboardActivity = (DashboardActivity) mContext;
        }
            // One insertPatients call per model, in list order; an exception part way leaves the
            // earlier calls already made and skips the rest.
            for (PatientModel patient : patientModels
            ) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("patientid", patient.getPatientid());
                contentValues.put("jithyaid", patient.getJityaid());
                contentValues.put("profileid",patient.getProfileid());
                contentValues.put("age",patient.getAge());
                contentValues.put("bgroup",patient.getBgroup());
                contentValues.put("dob",patient.getDob());
                contentValues.put("sex",patient.getSex());
                contentValues.put("malert",patient.getMalert());
                contentValues.put("premainder",patient.getPremainder());
                contentValues.put("address1",patient.getAddress1());
                contentValues.put("address2",patient.getAddress2());
                contentValues.put("city",patient.getCity());
                contentValues.put("email",patient.getEmail());
                // The model's mobile value goes into the "number" column, which getifJithyaUser
                // and the searches match against.
                contentValues.put("number",patient.getMobile());
                contentValues.put("name",patient.getName());
                contentValues.put("imgurl",patient.getImgUrl());
                contentValues.put("label",patient.getLabel());
                jithyaSqliteHelper.insertPatients(patient.getPatientid(),contentValues);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Upserts each model through one database handle: getID decides whether the patientid already
     * has a row, then the row is inserted or updated with 24 columns. Rows are written one at a
     * time without a transaction, so an exception stops the loop with earlier rows already saved,
     * and finally returns the handle to DatabaseManager.
     */
    public void insertOrUpdate(List<PatientModel> models) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (PatientModel patient : models
            ) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("patientid", patient.getPatientid());
                contentValues.put("jithyaid", patient.getJityaid());
                contentValues.put("profileid",patient.getProfileid());
                contentValues.put("age",patient.getAge());
                contentValues.put("bgroup",patient.getBgroup());
                contentValues.put("dob",patient.getDob());
                contentValues.put("sex",patient.getSex());
                contentValues.put("malert",patient.getMalert());
                contentValues.put("premainder",patient.getPremainder());
                contentValues.put("address1",patient.getAddress1());
                contentValues.put("address2",patient.getAddress2());
                contentValues.put("city",patient.getCity());
                contentValues.put("email",patient.getEmail());
                contentValues.put("number",patient.getMobile());
                contentValues.put("name",patient.getName());
                contentValues.put("imgurl",patient.getImgUrl());
                // A single label keeps no comma; several labels stay comma separated
                String charcterToBeRemoved = "";
                try {
                    if ( patient.getLabel().contains(",")) {
                        String[] labelArray = patient.getLabel().split(",");
                        // Worked cases: "vip," splits to ["vip"] because split drops trailing
                        // empty strings, so the commas are stripped to "vip"; "vip,gold" splits
                        // into two parts and is stored unchanged.
                        if (labelArray.length > 1) {
                            charcterToBeRemoved = patient.getLabel();
                        } else {
                            charcterToBeRemoved = patient.getLabel().replace(",","");
                        }
                    }else {
                        charcterToBeRemoved = patient.getLabel();
                    }
                }catch (Exception e){}
                contentValues.put("label", charcterToBeRemoved);
                contentValues.put("allergies",patient.getAllergies());
                contentValues.put("mobile1",patient.getMobile1());
                contentValues.put("mhistory",patient.getMhistory());
                contentValues.put("occupation",patient.getOccupation());
                contentValues.put("dhistory",patient.getDhistory());
                contentValues.put("phone",patient.getPhone());
                contentValues.put("phone1",patient.getPhone1());
                // getID answers -1 both for no matching row and for a failed query, so a query
                // error leads to an insert attempt.
                if (getID(patient.getPatientid(), sqLiteDatabase) == -1) {
                    sqLiteDatabase.insert("patients", null, contentValues);
                } else {
                    // update writes only the columns present in contentValues, so a profileimg
                    // stored by updateProfileImage survives this update.
                    sqLiteDatabase.update("patients", contentValues,
                            "patientid = ?", new String[]{String.valueOf(patient.getPatientid())});
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when a row throws, keeping this method's openDatabase matched by exactly
            // one closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Reports whether a row with this patientid exists: the stored id read as an int, or -1 when
     * no row matches or the query throws. The only caller here compares the result with -1, so the
     * number serves as found versus not found.
     */
    private int getID(String jityaId, SQLiteDatabase sqLiteDatabase) {
        int id = -1;
        Cursor cursor = null;
        try {

            cursor = sqLiteDatabase.query("patients", new String[]{"patientid"},
                    "patientid=?",
                    new String[]{jityaId}, null, null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("patientid"));
                // Closed by hand on each return path because the method has no finally block.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return id;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The printed exception is the only trace; the caller sees the same -1 as for a
            // missing row.
            return -1;
        }
        return id;
    }

    /**
     * Returns the first page: at most ten rows, ordered by patientid descending. The list is empty
     * when the table has no rows and null when the query or any column read throws.
     */
    public List<PatientModel> getPatients() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            List<PatientModel> patientModels;
            PatientModel model;
            Cursor cursor = null;
            try {
                patientModels = new ArrayList<>();
                // The limit string "10" becomes LIMIT 10, so at most ten models are built.
                cursor = sqLiteDatabase.query("patients", null, null, null, null,
                        null, "patientid DESC","10");
                // The null check plus moveToFirst leaves the list empty rather than null when
                // nothing is found.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        model = new PatientModel();
                        model.setPatientid(cursor.getString(cursor.getColumnIndex("patientid")));
                        model.setJityaid(cursor.getString(cursor.getColumnIndex("jithyaid")));
                        model.setAge(cursor.getString(cursor.getColumnIndex("age")));
                        model.setMobile(cursor.getString(cursor.getColumnIndex("number")));
                        model.setBgroup(cursor.getString(cursor.getColumnIndex("bgroup")));
                        model.setPremainder(cursor.getString(cursor.getColumnIndex("premainder")));
                        model.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                        model.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                        model.setCity(cursor.getString(cursor.getColumnIndex("city")));
                        model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        model.setDob(cursor.getString(cursor.getColumnIndex("dob")));
                        model.setName(cursor.getString(cursor.getColumnIndex("name")));
                        model.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                        model.setProfileid(cursor.getString(cursor.getColumnIndex("profileid")));
                        model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        model.setDhistory(cursor.getString(cursor.getColumnIndex("dhistory")));
                        model.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
                        model.setMhistory(cursor.getString(cursor.getColumnIndex("mhistory")));
                        model.setOccupation(cursor.getString(cursor.getColumnIndex("occupation")));
                        model.setAllergies(cursor.getString(cursor.getColumnIndex("allergies")));
                        model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                        model.setPhone1(cursor.getString(cursor.getColumnIndex("phone1")));
                        patientModels.add(model);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning from inside the inner try still runs both finally blocks, closing the
                // cursor first and then the database.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return patientModels;
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Pages through the table: count is how many rows to skip, not how many to return. Each page
     * holds up to ten rows in patientid descending order; null on failure.
     */
    public List<PatientModel> getPatients(int count) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        List<PatientModel> patientModels;
        PatientModel model;
        try {
            Cursor cursor = null;
            try {
                patientModels = new ArrayList<>();
                cursor = sqLiteDatabase.query("patients", null, null, null, null,
                        null, "patientid DESC", ""+count+","+"10");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        model = new PatientModel();
                        model.setPatientid(cursor.getString(cursor.getColumnIndex("patientid")));
                        model.setJityaid(cursor.getString(cursor.getColumnIndex("jithyaid")));
                        model.setAge(cursor.getString(cursor.getColumnIndex("age")));
                        model.setMobile(cursor.getString(cursor.getColumnIndex("number")));
                        model.setBgroup(cursor.getString(cursor.getColumnIndex("bgroup")));
                        model.setPremainder(cursor.getString(cursor.getColumnIndex("premainder")));
                        model.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                        model.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                        model.setCity(cursor.getString(cursor.getColumnIndex("city")));
                        model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        model.setDob(cursor.getString(cursor.getColumnIndex("dob")));
                        model.setName(cursor.getString(cursor.getColumnIndex("name")));
                        model.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                        model.setProfileid(cursor.getString(cursor.getColumnIndex("profileid")));
                        model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        model.setDhistory(cursor.getString(cursor.getColumnIndex("dhistory")));
                        model.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
                        model.setMhistory(cursor.getString(cursor.getColumnIndex("mhistory")));
                        model.setOccupation(cursor.getString(cursor.getColumnIndex("occupation")));
                        model.setAllergies(cursor.getString(cursor.getColumnIndex("allergies")));
                        model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                        model.setPhone1(cursor.getString(cursor.getColumnIndex("phone1")));
                        patientModels.add(model);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return patientModels;
    }

    /**
     * Returns every row as a list, highest patientid first, with only the fifteen core fields set;
     * there is no row limit and no try block, so a query error reaches the caller.
     */
    public List<PatientModel> getPatientsCount() {
        List<PatientModel> patientModels = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        PatientModel model;
        Cursor cursor = sqLiteDatabase.query("patients", null, null, null,
                null, null, "patientid DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                model = new PatientModel();
                model.setPatientid(cursor.getString(cursor.getColumnIndex("patientid")));
                model.setJityaid(cursor.getString(cursor.getColumnIndex("jithyaid")));
                model.setAge(cursor.getString(cursor.getColumnIndex("age")));
                model.setMobile(cursor.getString(cursor.getColumnIndex("number")));
                model.setBgroup(cursor.getString(cursor.getColumnIndex("bgroup")));
                model.setPremainder(cursor.getString(cursor.getColumnIndex("premainder")));
                model.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                model.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                model.setCity(cursor.getString(cursor.getColumnIndex("city")));
                model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                model.setDob(cursor.getString(cursor.getColumnIndex("dob")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                model.setProfileid(cursor.getString(cursor.getColumnIndex("profileid")));
                model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                patientModels.add(model);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return patientModels;
    }

    /**
     * Runs one delete per DelPatientsModel id, each as its own statement; an id with no row
     * deletes nothing, and an empty list just opens and closes the database.
     */
    public void deletePatients(List<DelPatientsModel> models){
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        for (DelPatientsModel patientsModels : models
        ) {
            sqLiteDatabase.delete("patients", "patientid = ?", new String[]{patientsModels.getId()});
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes the row with this id; errors are swallowed, so the caller cannot tell whether a row
     * was removed.
     */
    public void deletePatient(String patientId) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            sqLiteDatabase.delete("patients", "patientid=?",
                    new String[]{patientId});
        } catch (Exception e) {
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Looks up a patient by exact match on the "number" column and fills only name, imgurl and
     * number. With no match it returns a new empty PatientModel, not null; if several rows share
     * the number, only the first one read is used.
     */
    public PatientModel getifJithyaUser(String mobile) {
        SQLiteDatabase sqLiteDatabase = null;
        PatientModel patientModel = null;
        try {
            patientModel = new PatientModel();
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            // The single projection string "number,name,imgurl" goes into the SELECT list as
            // written, so it still selects those three columns.
            Cursor cursor = sqLiteDatabase.query("patients", new String[]{"number,name," +
                            "imgurl"},
                    "number=?", new String[]{mobile}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                patientModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                patientModel.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                patientModel.setMobile(cursor.getString(cursor.getColumnIndex("number")));
                cursor.getString(cursor.getColumnIndex("name"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // this.patientModel is the instance field, not the local, so an exception returns the
            // adapter's shared fallback model, which is null for the two-argument constructor.
            return this.patientModel;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return patientModel;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and rewrites the patient's row with all 24
     * model columns plus those bytes in profileimg. It only updates: if no row has this patientid,
     * nothing is stored and no error is raised.
     */
    public void updateProfileImage(Bitmap image, PatientModel patientModel) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);

        // The whole encoded image is held in memory as one array and stored as a blob that
        // getProfileImage reads back.
        byte[] imageInByte = bytearrayoutputstream.toByteArray();
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("patientid", patientModel.getPatientid());
        contentValues.put("jithyaid", patientModel.getJityaid());
        contentValues.put("profileid", patientModel.getProfileid());
        contentValues.put("age", patientModel.getAge());
        contentValues.put("bgroup", patientModel.getBgroup());
        contentValues.put("dob", patientModel.getDob());
        contentValues.put("sex", patientModel.getSex());
        contentValues.put("malert", patientModel.getMalert());
        contentValues.put("premainder", patientModel.getPremainder());
        contentValues.put("address1", patientModel.getAddress1());
        contentValues.put("address2", patientModel.getAddress2());
        contentValues.put("city", patientModel.getCity());
        contentValues.put("email", patientModel.getEmail());
        contentValues.put("number", patientModel.getMobile());
        contentValues.put("name", patientModel.getName());
        contentValues.put("imgurl", patientModel.getImgUrl());
        contentValues.put("profileimg", imageInByte);
        contentValues.put("label", patientModel.getLabel());
        contentValues.put("allergies",patientModel.getAllergies());
        contentValues.put("mobile1",patientModel.getMobile1());
        contentValues.put("mhistory",patientModel.getMhistory());
        contentValues.put("occupation",patientModel.getOccupation());
        contentValues.put("dhistory",patientModel.getDhistory());
        contentValues.put("phone",patientModel.getPhone());
        contentValues.put("phone1",patientModel.getPhone1());
        // String.valueOf turns a null patientid into the text "null", which then matches no row.
        sqLiteDatabase.update("patients", contentValues,
                "patientid = ?", new String[]{String.valueOf(patientModel.getPatientid())});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads one patient's profileimg blob and decodes it; the result is null when no row matches,
     * no image was stored, or BitmapFactory cannot decode the bytes.
     */
    public Bitmap getProfileImage(String patientid) {
        Bitmap myLogo = null;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = sqLiteDatabase.query("patients", null, "patientid=?", new String[]{patientid}, null, null, null);
        if (cursor.moveToFirst()) {
            byte[] logo = cursor.getBlob(cursor.getColumnIndex("profileimg"));
            // The blob is already held in logo, so the cursor and database are released before the
            // slower decode.
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            if (logo != null) {
                myLogo = getImage(logo);
            }
            return myLogo;
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return myLogo;

    }

    /**
     * Decodes the whole array as one image and returns null for data BitmapFactory does not
     * recognise; image must not be null because its length is read, which is why getProfileImage
     * checks first.
     */
    public static Bitmap getImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);

    }

    public void deletePatients() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        // A null where clause deletes every row in the table.
        sqLiteDatabase.delete("patients", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Loads one patient with 22 fields by id; an unknown id gives a new empty PatientModel rather
     * than null.
     */
    public PatientModel getSelectedPatient(String patientId){
        PatientModel patientModel = new PatientModel();
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        // "patientId" still matches the patientid column because SQLite column names are
        // case-insensitive.
        Cursor cursor = sqLiteDatabase.query("patients",null,"patientId=?",
                new String[]{patientId},null,null,null,null);
        if (cursor!=null && cursor.moveToFirst()){
            patientModel.setPatientid(cursor.getString(cursor.getColumnIndex("patientid")));
            patientModel.setJityaid(cursor.getString(cursor.getColumnIndex("jithyaid")));
            patientModel.setAge(cursor.getString(cursor.getColumnIndex("age")));
            patientModel.setMobile(cursor.getString(cursor.getColumnIndex("number")));
            patientModel.setBgroup(cursor.getString(cursor.getColumnIndex("bgroup")));
            patientModel.setPremainder(cursor.getString(cursor.getColumnIndex("premainder")));
            patientModel.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
            patientModel.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
            patientModel.setCity(cursor.getString(cursor.getColumnIndex("city")));
            patientModel.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            patientModel.setDob(cursor.getString(cursor.getColumnIndex("dob")));
            patientModel.setName(cursor.getString(cursor.getColumnIndex("name")));
            patientModel.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
            patientModel.setProfileid(cursor.getString(cursor.getColumnIndex("profileid")));
            patientModel.setLabel(cursor.getString(cursor.getColumnIndex("label")));
            patientModel.setDhistory(cursor.getString(cursor.getColumnIndex("dhistory")));
            patientModel.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
            patientModel.setMhistory(cursor.getString(cursor.getColumnIndex("mhistory")));
            patientModel.setOccupation(cursor.getString(cursor.getColumnIndex("occupation")));
            patientModel.setAllergies(cursor.getString(cursor.getColumnIndex("allergies")));
            patientModel.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            patientModel.setPhone1(cursor.getString(cursor.getColumnIndex("phone1")));
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return patientModel;
    }

    /**
     * Quick search: prefix match on name, number or profileid, at most five rows, highest
     * patientid first; null if anything throws.
     */
    public List<PatientModel> read(String keywords) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "";
        sql += "SELECT * FROM " + tableName;
        sql += " WHERE " + fieldObjectName + " LIKE ?"
                + " OR number LIKE ?" + " OR profileid LIKE ?";

        sql += " ORDER BY " + fieldObjectId + " DESC";
        // LIMIT 0,5 means offset 0 and five rows.
        sql += " LIMIT 0,5";

        try {
            // The same keyword is bound three times with "%" appended, so "98" matches numbers
            // starting with 98 and, since SQLite's LIKE ignores ASCII case by default, "ann"
            // matches "Ann". A "%" or "_" inside keywords acts as a wildcard, and a null keywords
            // becomes the text "null%".
            Cursor cursor = db.rawQuery(sql, new String[]{keywords + "%", keywords + "%", keywords + "%"});
            List<PatientModel> listPatients = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    PatientModel model = new PatientModel();
                    model.setPatientid(cursor.getString(cursor.getColumnIndex("patientid")));
                    model.setJityaid(cursor.getString(cursor.getColumnIndex("jithyaid")));
                    model.setAge(cursor.getString(cursor.getColumnIndex("age")));
                    model.setMobile(cursor.getString(cursor.getColumnIndex("number")));
                    model.setBgroup(cursor.getString(cursor.getColumnIndex("bgroup")));
                    model.setPremainder(cursor.getString(cursor.getColumnIndex("premainder")));
                    model.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                    model.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                    model.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    model.setDob(cursor.getString(cursor.getColumnIndex("dob")));
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                    model.setProfileid(cursor.getString(cursor.getColumnIndex("profileid")));
                    model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    model.setDhistory(cursor.getString(cursor.getColumnIndex("dhistory")));
                    model.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
                    model.setMhistory(cursor.getString(cursor.getColumnIndex("mhistory")));
                    model.setOccupation(cursor.getString(cursor.getColumnIndex("occupation")));
                    model.setAllergies(cursor.getString(cursor.getColumnIndex("allergies")));
                    model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    model.setPhone1(cursor.getString(cursor.getColumnIndex("phone1")));
                    listPatients.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return listPatients;

        } catch (Exception e) {
            // After printing, control leaves through finally, which closes the database, and falls
            // to the final return null.
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return null;
    }

    /**
     * Same prefix match as read, but over name and number only and with no row limit, so a short
     * keyword can return the whole table.
     */
    public List<PatientModel> searchPatientConn(String keyword) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "";
        sql += "SELECT * FROM " + tableName;
        sql += " WHERE " + fieldObjectName + " LIKE ?"
                + " OR number LIKE ?";

        sql += " ORDER BY " + fieldObjectId + " DESC";

        try {
            Cursor cursor = db.rawQuery(sql, new String[]{keyword + "%", keyword + "%"});
            List<PatientModel> listPatients = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    PatientModel model = new PatientModel();
                    model.setPatientid(cursor.getString(cursor.getColumnIndex("patientid")));
                    model.setJityaid(cursor.getString(cursor.getColumnIndex("jithyaid")));
                    model.setAge(cursor.getString(cursor.getColumnIndex("age")));
                    model.setMobile(cursor.getString(cursor.getColumnIndex("number")));
                    model.setBgroup(cursor.getString(cursor.getColumnIndex("bgroup")));
                    model.setPremainder(cursor.getString(cursor.getColumnIndex("premainder")));
                    model.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                    model.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                    model.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    model.setDob(cursor.getString(cursor.getColumnIndex("dob")));
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                    model.setProfileid(cursor.getString(cursor.getColumnIndex("profileid")));
                    model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    model.setDhistory(cursor.getString(cursor.getColumnIndex("dhistory")));
                    model.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
                    model.setMhistory(cursor.getString(cursor.getColumnIndex("mhistory")));
                    model.setOccupation(cursor.getString(cursor.getColumnIndex("occupation")));
                    model.setAllergies(cursor.getString(cursor.getColumnIndex("allergies")));
                    model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    model.setPhone1(cursor.getString(cursor.getColumnIndex("phone1")));
                    listPatients.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return listPatients;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return null;

    }
    /**
     * Drops the final character, so "vip," becomes "vip"; null and "" are returned unchanged.
     */
    public String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s
                : (s.substring(0, s.length() - 1));
    }

    /**
     * Builds one case-insensitive substring LIKE per comma-separated label and joins them with OR.
     * For "vip,gold" the clause is label collate NOCASE Like ? OR label collate NOCASE Like ? with
     * arguments "%vip%" and "%gold%". Because matching is by substring, "vip" also matches a
     * stored label such as "vipgold".
     */
    public List<PatientModel> readFilterbyLabels(String keywords) {
        String whereQuery="";
        List<String> whereArgs = new ArrayList<>();
        if (keywords.contains(",")){

            // split drops trailing empty strings, so "vip," yields one clause; input of commas
            // alone yields no clauses, which leaves the WHERE empty, rawQuery throws, and the
            // method returns null.
            String[] array = keywords.split(",");
            int i=0;
            for (String value : array) {

                // The first part starts the clause; each later part appends " OR " and another
                // placeholder.
                if (i==0){

                    if (value.contains(",")){
                        value =value.replace(",","");
                    }
                    whereQuery = fieldObjectLabel + " collate NOCASE Like ?";
                }else {

                    if (value.contains(",")){
                        value =value.replace(",","");
                    }
                    whereQuery = whereQuery+" OR " + fieldObjectLabel + " collate NOCASE Like ?";
                }
                // One argument is added for each placeholder, in the same order, which keeps the
                // bound values aligned with the ? marks.
                whereArgs.add("%" + value + "%");
                i++;
            }
        }else {
            if (keywords.contains(",")){
                keywords = keywords.replace(",","");
            }
            // A keyword without commas gives a single clause and argument.
            whereQuery = fieldObjectLabel + " collate NOCASE Like ?";
            whereArgs.add("%" + keywords + "%");
        }


        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "";
        sql += "SELECT * FROM " + tableName;
        // whereQuery holds only column names and placeholders; the label text reaches SQLite
        // solely as bound arguments.
        sql+=" WHERE " + whereQuery;

        sql += " ORDER BY " + fieldObjectId + " DESC";

        try {
            // whereArgs turns into the String array that rawQuery binds in order.
            Cursor cursor = db.rawQuery(sql, whereArgs.toArray(new String[0]));
            List<PatientModel> listPatients = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    PatientModel model = new PatientModel();
                    model.setPatientid(cursor.getString(cursor.getColumnIndex("patientid")));
                    model.setJityaid(cursor.getString(cursor.getColumnIndex("jithyaid")));
                    model.setAge(cursor.getString(cursor.getColumnIndex("age")));
                    model.setMobile(cursor.getString(cursor.getColumnIndex("number")));
                    model.setBgroup(cursor.getString(cursor.getColumnIndex("bgroup")));
                    model.setPremainder(cursor.getString(cursor.getColumnIndex("premainder")));
                    model.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                    model.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                    model.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    model.setDob(cursor.getString(cursor.getColumnIndex("dob")));
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                    model.setProfileid(cursor.getString(cursor.getColumnIndex("profileid")));
                    model.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    model.setDhistory(cursor.getString(cursor.getColumnIndex("dhistory")));
                    model.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
                    model.setMhistory(cursor.getString(cursor.getColumnIndex("mhistory")));
                    model.setOccupation(cursor.getString(cursor.getColumnIndex("occupation")));
                    model.setAllergies(cursor.getString(cursor.getColumnIndex("allergies")));
                    model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    model.setPhone1(cursor.getString(cursor.getColumnIndex("phone1")));
                    listPatients.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return listPatients;

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Reached only after an exception, once finally has closed the database.
        return null;

    }
}
