/*
 * Owns the local SQLite database "jithya_next.db" and builds its thirteen tables when the file is
 * first created. Callers must call openDataBase first to fill the shared myDataBase handle. The
 * patient, doctor and treatment upserts all use that handle: a private lookup returns -1 when no
 * row matches, which leads to an insert, and any other result leads to an update by id. close
 * releases the handle and then the helper.
 */
package com.app.jitya;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class JithyaSqliteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "jithya_next.db";
    private static final int DATABASE_VERSION = 69;
    /**
     * Static, so each new helper overwrites the path for all instances.
     */
    private static String DB_PATH = "";
    public SQLiteDatabase myDataBase;
    private Context mContext;

    public JithyaSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // From API 17 the data directory comes from ApplicationInfo. Older versions build the path
        // as /data/data/<package>/databases/.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Seven tables declare a PRIMARY KEY and reject duplicate keys. Patients, doctors and
        // treatments have none, so duplicates there are avoided only by the upsert methods below.
        db.execSQL("CREATE TABLE Clidetail(clinicid TEXT,cname TEXT,address1 TEXT,address2 TEXT,area TEXT,city TEXT,state TEXT,pincode TEXT,lnumber TEXT,email TEXT,sessionid TEXT,cnumber TEXT,landmark TEXT,settingsrole TEXT,appsrole TEXT,ehrrole TEXT,accountsrole TEXT,profilerole TEXT,groupflag TEXT,website TEXT,speciality TEXT,smsnumber TEXT,lat TEXT,long TEXT,country TEXT,phonecode TEXT)");
        db.execSQL("CREATE TABLE doctors(id TEXT,name TEXT,email TEXT,color TEXT,category TEXT,speciality TEXT,timing TEXT,experience TEXT,qualification TEXT,unavailabledays TEXT,fees TEXT,filename TEXT,gender TEXT,number TEXT)");
        db.execSQL("CREATE TABLE treatments(id TEXT,name TEXT,cost TEXT)");
        db.execSQL("CREATE TABLE dashboardapps(appid TEXT PRIMARY KEY,patientid TEXT,pname TEXT,pmobile TEXT,profileid TEXT,jithyaid TEXT,docid TEXT,docname TEXT,date TEXT,rawdate TEXT,time TEXT,status TEXT,waitingStart TEXT,waiting_end TEXT,progressStart TEXT,endTime TEXT,progressEnd TEXT,treatments TEXT,imgUrl TEXT,profileimg BLOB,calendarEveId TEXT NOT NULL)");
        db.execSQL("CREATE TABLE patients(patientid TEXT,name TEXT,number TEXT,email TEXT,address1 TEXT,address2 TEXT,sex TEXT,dob TEXT,malert TEXT,city TEXT,age TEXT,profileid TEXT,jithyaid TEXT,bgroup TEXT,premainder TEXT,createdtime TEXT,imgurl TEXT,profileimg BLOB,label TEXT,dhistory TEXT,mobile1 TEXT,mhistory TEXT,occupation TEXT,allergies TEXT,phone TEXT,phone1 TEXT)");
        db.execSQL("CREATE TABLE casephotos(pid TEXT,imgname TEXT,desc TEXT,profileimg BLOB,imgUrl TEXT)");
        db.execSQL("CREATE TABLE tbl_invoice(pid TEXT,tname TEXT,tId TEXT,tcost TEXT,tdocname TEXT,tquantity TEXT,tdiscount TEXT,invoicedate TEXT,billno TEXT PRIMARY KEY,total TEXT,grandTotalAmt TEXT,modeOfPayment TEXT,paidPayment TEXT,discount_Oll TEXT,tax_Oll TEXT,id TEXT,payid TEXT)");
        db.execSQL("CREATE TABLE tbl_payments(id TEXT,pid TEXT,billno TEXT,payid TEXT PRIMARY KEY,paidPayment TEXT,modeOfPayment TEXT,desc TEXT,date TEXT)");
        db.execSQL("CREATE TABLE tbl_presc(pid TEXT,prescid TEXT PRIMARY KEY,treatname TEXT,docname TEXT,date TEXT,dosage TEXT,medication TEXT,days TEXT,food TEXT,desc TEXT,totaltablets TEXT)");
        db.execSQL("CREATE TABLE tbl_casesheet(pid TEXT,casshid TEXT PRIMARY KEY,tname TEXT,tId TEXT,tcost TEXT,tquantity TEXT,tdiscount TEXT,tdocname TEXT,tstatus TEXT,tdocid TEXT,desc TEXT,date TEXT,time TEXT,tamount TEXT)");
        db.execSQL("CREATE TABLE tbl_treatplan(pid TEXT,id TEXT PRIMARY KEY,tname TEXT,tId TEXT,tcost TEXT,tquantity TEXT,tdiscount TEXT,discountovall TEXT,taxovall TEXT,total TEXT,date TEXT,tamount TEXT,grandtotal TEXT,plan TEXT)");
        db.execSQL("CREATE TABLE tbl_notes(pid TEXT,id TEXT PRIMARY KEY,complaints TEXT,findings TEXT,diagnosis TEXT,date TEXT)");
        db.execSQL("CREATE TABLE tbl_templates(id TEXT,medication TEXT,dosage TEXT,days TEXT,food TEXT,description TEXT,name TEXT,total_tablets TEXT)");
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves existing tables unchanged; onCreate runs only for
     * a new database file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Calls getWritableDatabase when the handle is null or closed, and otherwise keeps the open
     * handle. An exception while reopening a closed handle is caught and ignored, but one on first
     * open propagates.
     */
    public void openDataBase() throws SQLException {
        SQLiteDatabase current = this.myDataBase;
        if (current != null) {
            try {
                if (!current.isOpen()) {
                    this.myDataBase = getWritableDatabase();
                }
            } catch (Exception e) {
            }
        } else {
            this.myDataBase = getWritableDatabase();
        }
    }

    /**
     * Upserts one patient by patientid inside a transaction. setTransactionSuccessful before
     * endTransaction makes the pair commit instead of rolling back.
     */
    public void insertPatients(String id, ContentValues values) {
        this.myDataBase.beginTransaction();
        if (getID(id, this.myDataBase) == -1) {
            this.myDataBase.insert("patients", null, values);
        } else {
            this.myDataBase.update("patients", values, "patientid = ?", new String[]{String.valueOf(id)});
        }
        this.myDataBase.setTransactionSuccessful();
        this.myDataBase.endTransaction();
    }

    /**
     * Same upsert as insertPatients but opens no transaction of its own, so it runs under whatever
     * transaction state myDataBase already has.
     */
    public void insertBadgePatients(String id, ContentValues values) {
        if (getID(id, this.myDataBase) == -1) {
            this.myDataBase.insert("patients", null, values);
        } else {
            this.myDataBase.update("patients", values, "patientid = ?", new String[]{String.valueOf(id)});
        }
    }

    public void insertBulkPatients(String id, ContentValues values) {
        this.myDataBase.beginTransaction();
        if (getID(id, this.myDataBase) == -1) {
            this.myDataBase.insert("patients", null, values);
        } else {
            this.myDataBase.update("patients", values, "patientid = ?", new String[]{String.valueOf(id)});
        }
        this.myDataBase.setTransactionSuccessful();
        this.myDataBase.endTransaction();
    }

    /**
     * Upserts a doctor by id. getDocID returns 0 when reading the cursor throws, which also takes
     * the update path.
     */
    public void insertDoctors(String id, ContentValues values) {
        this.myDataBase.beginTransaction();
        if (getDocID(id, this.myDataBase) == -1) {
            this.myDataBase.insert("doctors", null, values);
        } else {
            this.myDataBase.update("doctors", values, "id = ?", new String[]{String.valueOf(id)});
        }
        this.myDataBase.setTransactionSuccessful();
        this.myDataBase.endTransaction();
    }

    /**
     * Upserts a treatment by id. A 0 from getTreatMentID after a read error also takes the update
     * path.
     */
    public void insertTreatments(String id, ContentValues values) {
        this.myDataBase.beginTransaction();
        if (getTreatMentID(id, this.myDataBase) == -1) {
            this.myDataBase.insert("treatments", null, values);
        } else {
            this.myDataBase.update("treatments", values, "id = ?", new String[]{String.valueOf(id)});
        }
        this.myDataBase.setTransactionSuccessful();
        this.myDataBase.endTransaction();
    }

    /**
     * Returns the matching id read as an integer, -1 when no row matches, or 0 if reading throws.
     * The column is TEXT, so SQLite converts it, for example "42" to 42; callers only compare the
     * result with -1.
     */
    private int getTreatMentID(String userTableOfflineId, SQLiteDatabase myDataBase) {
        int id;
        Cursor cursor = myDataBase.query("treatments", new String[]{"id"}, "id=?", new String[]{userTableOfflineId}, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return id;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The finally closes the cursor again on every path, after the early closes above.
            cursor.close();
        }
    }

    /**
     * Same contract as getTreatMentID over the doctors table. An exception thrown by the query
     * itself is not caught here.
     */
    private int getDocID(String userTableOfflineId, SQLiteDatabase myDataBase) {
        int id;
        Cursor cursor = myDataBase.query("doctors", new String[]{"id"}, "id=?", new String[]{userTableOfflineId}, null, null, null, null);
        try {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    if (cursor == null || cursor.isClosed()) {
                        id = -1;
                    } else {
                        cursor.close();
                        id = -1;
                    }
                }
                return id;
            } catch (Exception e) {
                cursor.close();
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Unlike the other lookups, any exception, including one from the query, returns -1, so the
     * caller falls back to an insert.
     */
    private int getID(String userTableOfflineId, SQLiteDatabase myDataBase) {
        try {
            Cursor cursor = myDataBase.query("patients", new String[]{"patientid"}, "patientid=?", new String[]{userTableOfflineId}, null, null, null, null);
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("patientid"));
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return id;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public synchronized void close() {
        if (this.myDataBase != null) {
            this.myDataBase.close();
        }
        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
