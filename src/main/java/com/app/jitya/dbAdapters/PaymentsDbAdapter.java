/*
 * Keeps payment records in tbl_payments, keyed by payid and grouped under a bill number. A single
 * save runs getID inside a transaction on the DatabaseManager connection to choose insert or
 * update. A batch save opens its own JithyaSqliteHelper connection and replaces clashing rows
 * within one transaction. Reads select all payments for one bill, and deletes remove one payment
 * or the whole table.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.PaymentsModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentsDbAdapter {


    private PaymentsModel paymentModel;


    public PaymentsDbAdapter() {
        paymentModel = new PaymentsModel();
    }

    /**
     * Saves one payment inside a transaction. When getID finds no row with this payid it inserts;
     * otherwise it rewrites all seven columns of that row. setTransactionSuccessful runs before
     * endTransaction so the write is committed.
     */
    public void insertOrUpdate(PaymentsModel model) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                    openDatabase();
        sqLiteDatabase.beginTransaction();

        ContentValues contentValues = new ContentValues();
        contentValues.put("pid",model.getPatientId());
        contentValues.put("billno",model.getBillno());
        contentValues.put("modeOfPayment",model.getModeOfPayment());
        contentValues.put("paidPayment",model.getPaidPayment());
        contentValues.put("payid",model.getPayid());
        contentValues.put("date",model.getDate());
        contentValues.put("desc",model.getDesc());
        if (getID(model.getPayid(), sqLiteDatabase) == -1) {
            sqLiteDatabase.insert("tbl_payments", null, contentValues);
        } else {
            sqLiteDatabase.update("tbl_payments", contentValues,
                    "payid = ?",
                    new String[]{String.valueOf(model.getPayid())});
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * Writes the whole list in one transaction and keeps each model's own pid; exceptions are not
     * caught here and reach the caller. With CONFLICT_REPLACE, a row whose payid clashes with a
     * unique key replaces the stored row, so the last model with a given payid wins.
     */
    public void insertOrUpdate(List<PaymentsModel> paymentsModels,
                                   Context context) {

        JithyaSqliteHelper sqliteHelper = new JithyaSqliteHelper(context);
        sqliteHelper.openDataBase();


        sqliteHelper.myDataBase.setLockingEnabled(false);

        sqliteHelper.myDataBase.beginTransaction();

        for(PaymentsModel model: paymentsModels) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("pid",model.getPatientId());
            contentValues.put("billno",model.getBillno());
            contentValues.put("modeOfPayment",model.getModeOfPayment());
            contentValues.put("paidPayment",model.getPaidPayment());
            contentValues.put("payid",model.getPayid());
            contentValues.put("date",model.getDate());
            contentValues.put("desc",model.getDesc());

            sqliteHelper.myDataBase.insertWithOnConflict("tbl_payments",
                    "payid",
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
        sqliteHelper.myDataBase.setTransactionSuccessful();
        sqliteHelper.myDataBase.endTransaction();
        sqliteHelper.close();


    }

    // Returns the stored payment id, or -1 when no row matches.
    private int getID(String payId, SQLiteDatabase sqLiteDatabase) {
        Cursor cursor1 = sqLiteDatabase.query("tbl_payments",
                new String[]{"payid"},
                "payid=?", new String[]{payId}, null, null, null, null);
        int id = -1;
        if (cursor1.moveToFirst()) {
            // getInt reads the stored payid as an integer; callers use the result only to test
            // against -1.
            id = cursor1.getInt(cursor1.getColumnIndex("payid"));
        }
        cursor1.close();
        return id;
    }


    /**
     * Collects every payment for the bill number. There is no ORDER BY, so rows come back in
     * whatever order SQLite returns them; no match gives an empty list.
     */
    public List<PaymentsModel> getpPaymentsList(String billNo) {
        List<PaymentsModel> lstPaymentModel = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().
                openDatabase();
        Cursor cursor = sqLiteDatabase.query("tbl_payments", null, "billno=?", new String[]{billNo}, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                PaymentsModel payment = new PaymentsModel();
                payment.setPatientId(cursor.
                        getString(cursor.getColumnIndex("pid")));
                payment.setBillno(cursor.getString(cursor.getColumnIndex("billno")));

                payment.setDate(cursor.getString(cursor.getColumnIndex("date")));
                payment.setModeOfPayment(cursor.getString(cursor.getColumnIndex("modeOfPayment")));
                payment.setPaidPayment(cursor.getString(cursor.getColumnIndex("paidPayment")));
                payment.setPayid(cursor.getString(cursor.getColumnIndex("payid")));
                payment.setDesc(cursor.getString(cursor.getColumnIndex("desc")));

                lstPaymentModel.add(payment);


            } while (cursor.moveToNext());

        }
        cursor.close();
        return lstPaymentModel;

    }

    /**
     * A null where clause deletes all payments for all bills and patients.
     */
    public void deletePayments() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        sqLiteDatabase.delete("tbl_payments", null, null);
    }

    public void deletePayment(String id) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // It's a good practice to use parameter ?, instead of concatenate string
        sqLiteDatabase.delete("tbl_payments", "payid = ?", new String[]{id});
    }
}
