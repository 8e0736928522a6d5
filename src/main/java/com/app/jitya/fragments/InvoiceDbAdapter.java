/*
 * Stores and reads invoice rows in the local SQLite table tbl_invoice, mapping each InvoiceModel
 * field to a column of the same name. Writes go through two insertOrUpdate overloads: one upserts
 * a single invoice by bill number, the other upserts a whole batch for one patient in a single
 * transaction. Reads return lists for a patient id ordered by invoicedate, either as the latest
 * five, the full set with a caller-chosen direction, or pages of ten. Every method except the
 * batch insert gets its connection from the shared DatabaseManager, while both inserts also open a
 * JithyaSqliteHelper and close it when they finish.
 */
package com.app.jitya.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.InvoiceModel;

import java.util.ArrayList;
import java.util.List;

public class InvoiceDbAdapter {
	private InvoiceModel invoiceModel = new InvoiceModel();
	private Context mContext;
	public InvoiceDbAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Upserts one invoice keyed by bill number: it looks up whether a row with that billno exists
	 * and then inserts or updates, all inside one transaction so the check and the write are
	 * committed together.
	 */
	public void insertOrUpdate(InvoiceModel invoiceModel){
		JithyaSqliteHelper jithyaSqliteHelper=new JithyaSqliteHelper(mContext);
		jithyaSqliteHelper.openDataBase();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The invoice date is converted by changeDateToMysql before storage, so invoicedate holds
		// the converted text that later ORDER BY clauses sort on.
		String date=ApiServiceFactory.changeDateToMysql(invoiceModel.getInvoicedate());
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("pid", invoiceModel.getPatientId());
		values.put("id", invoiceModel.getId());
		values.put("tname", invoiceModel.getTname());
		values.put("tId", invoiceModel.gettId());
		values.put("tcost", invoiceModel.getTcost());
		values.put("tdocname", invoiceModel.getTdocname());
		values.put("tquantity", invoiceModel.getTquantity());
		values.put("tdiscount", invoiceModel.getTdiscount());
		values.put("invoicedate",date);
		values.put("billno", invoiceModel.getBillno());
		values.put("total", invoiceModel.getTotal());
		values.put("grandTotalAmt", invoiceModel.getGrandTotalAmt());
		values.put("modeOfPayment", invoiceModel.getModeOfPayment());
		values.put("paidPayment", invoiceModel.getPaidPayment());
		values.put("discount_Oll", invoiceModel.getDiscount_Oll());
		values.put("tax_Oll", invoiceModel.getTax_Oll());
		values.put("payid", invoiceModel.getPayid());
		// getID returns -1 only when no row has this billno, so a new bill is inserted and any
		// existing bill has every row with that billno overwritten with these values.
		if(getID(invoiceModel.getBillno(),db) == -1) {
			db.insert("tbl_invoice", null, values);
		}else {
			String[] whereArgs={String.valueOf(invoiceModel.getBillno())};
			db.update("tbl_invoice",values,"billno = ?",whereArgs);
		}
		// Marking the transaction successful before endTransaction is what commits it; without
		// this call endTransaction would roll the write back.
		db.setTransactionSuccessful();
		db.endTransaction();	
		jithyaSqliteHelper.close();
	}
	//CHECK DUPLICATE ITEMS CODE(BILLNO) IN DATABASE
	private int getID(String id,SQLiteDatabase db){
		Cursor cursor = db.query("tbl_invoice", new String[]{"billno"}, "billno=?",new String[]{id},null, null,null, null);
		try {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("billno");
				return cursor.getInt(index);
			}
			else
				return -1;
		} finally {
			cursor.close();
		}
	}	
	/**
	 * Returns at most the five newest invoices for the patient, ordered by invoicedate descending.
	 * An empty result gives an empty list, while any exception during the query or row mapping
	 * gives null, so callers must handle both cases.
	 */
	public List<InvoiceModel> getInvoiceList(String pId){
		List<InvoiceModel> invoicesList = null;
		Cursor cursor = null;
		try {
			invoicesList = new ArrayList<>();
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			cursor = db.query("tbl_invoice", null, "pid=?", new String[]{pId}, null, null,"invoicedate DESC","5");
			if (cursor.moveToFirst()) {
				// Each row is copied column by column into a new InvoiceModel; columns are found
				// by name, so the order of columns in the table does not matter.
				do {				
								
					InvoiceModel invoices = new InvoiceModel();
					invoices.setPatientId(cursor.getString(cursor.getColumnIndex("pid")));
					invoices.setTname(cursor.getString(cursor.getColumnIndex("tname")));
					invoices.setTdocname(cursor.getString(cursor.getColumnIndex("tdocname")));
					invoices.setBillno(cursor.getString(cursor.getColumnIndex("billno")));
					invoices.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
					invoices.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
					invoices.setDiscount_Oll(cursor.getString(cursor.getColumnIndex("discount_Oll")));
					invoices.setGrandTotalAmt(cursor.getString(cursor.getColumnIndex("grandTotalAmt")));
					invoices.setTotal(cursor.getString(cursor.getColumnIndex("total")));
					invoices.setInvoicedate(cursor.getString(cursor.getColumnIndex("invoicedate")));
					invoices.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
					invoices.settId(cursor.getString(cursor.getColumnIndex("tId")));									
					invoices.setModeOfPayment(cursor.getString(cursor.getColumnIndex("modeOfPayment")));
					invoices.setTax_Oll(cursor.getString(cursor.getColumnIndex("tax_Oll")));									
					invoices.setPaidPayment(cursor.getString(cursor.getColumnIndex("paidPayment")));
					invoices.setId(cursor.getString(cursor.getColumnIndex("id")));
					invoices.setPayid(cursor.getString(cursor.getColumnIndex("payid")));
					invoicesList.add(invoices);
				} while (cursor.moveToNext());
			}
		} catch (Exception exception) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return invoicesList;
	}
	
	/**
	 * sort_cols is appended directly after "invoicedate ", so passing "ASC" yields the order
	 * clause "invoicedate ASC" and passing "DESC" yields newest first. No row limit is applied,
	 * and the cursor is not closed if mapping a row throws.
	 */
	public List<InvoiceModel> getInvoiceListSortBy(String pId, String sort_cols) {
		List<InvoiceModel> invoicesList = new ArrayList<>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("tbl_invoice", null, "pid=?", new String[]{pId}, null, null,"invoicedate " + sort_cols);
		if (cursor.moveToFirst()) {
			do {
				InvoiceModel invoices = new InvoiceModel();
				invoices.setPatientId(cursor.getString(cursor.getColumnIndex("pid")));
				invoices.setTname(cursor.getString(cursor.getColumnIndex("tname")));
				invoices.setTdocname(cursor.getString(cursor.getColumnIndex("tdocname")));
				invoices.setBillno(cursor.getString(cursor.getColumnIndex("billno")));
				invoices.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
				invoices.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
				invoices.setDiscount_Oll(cursor.getString(cursor.getColumnIndex("discount_Oll")));
				invoices.setGrandTotalAmt(cursor.getString(cursor.getColumnIndex("grandTotalAmt")));
				invoices.setTotal(cursor.getString(cursor.getColumnIndex("total")));
				invoices.setInvoicedate(cursor.getString(cursor.getColumnIndex("invoicedate")));
				invoices.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
				invoices.settId(cursor.getString(cursor.getColumnIndex("tId")));
				invoices.setModeOfPayment(cursor.getString(cursor.getColumnIndex("modeOfPayment")));
				invoices.setTax_Oll(cursor.getString(cursor.getColumnIndex("tax_Oll")));
				invoices.setPaidPayment(cursor.getString(cursor.getColumnIndex("paidPayment")));
				invoices.setId(cursor.getString(cursor.getColumnIndex("id")));
				invoices.setPayid(cursor.getString(cursor.getColumnIndex("payid")));
				invoicesList.add(invoices);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return invoicesList;
	}
	//DELETE ALL INVOICES
	public void deleteInvoices(){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("tbl_invoice",null,null);
	}	
	//STORE A PATIENT'S INVOICES, REPLACING ROWS ON CONFLICT
    public void insertOrUpdate(List<InvoiceModel> invoicesList,String pI_D){
		try{
			JithyaSqliteHelper jithyaSqliteHelper=new JithyaSqliteHelper(mContext);
			jithyaSqliteHelper.openDataBase();
			jithyaSqliteHelper.myDataBase.setLockingEnabled(false);
			jithyaSqliteHelper.myDataBase.beginTransaction();
			for(InvoiceModel invoiceModel :invoicesList){
				String date=ApiServiceFactory.changeDateToMysql(invoiceModel.getInvoicedate());

				ContentValues values = new ContentValues();
				values.put("pid", pI_D);
				values.put("id", invoiceModel.getId());
				values.put("tname", invoiceModel.getTname());
				values.put("tId", invoiceModel.gettId());
				values.put("tcost", invoiceModel.getTcost());
				values.put("tdocname", invoiceModel.getTdocname());
				values.put("tquantity", invoiceModel.getTquantity());
				values.put("tdiscount", invoiceModel.getTdiscount());
				values.put("invoicedate",date);
				values.put("billno", invoiceModel.getBillno());
				values.put("total", invoiceModel.getTotal());
				values.put("grandTotalAmt", invoiceModel.getGrandTotalAmt());
				values.put("modeOfPayment", invoiceModel.getModeOfPayment());
				values.put("paidPayment", invoiceModel.getPaidPayment());
				values.put("discount_Oll", invoiceModel.getDiscount_Oll());
				values.put("tax_Oll", invoiceModel.getTax_Oll());
				values.put("payid", invoiceModel.getPayid());
				// With CONFLICT_REPLACE, a row that clashes with an existing row on a unique or
				// primary key replaces it instead of failing; billno is passed as the null-column
				// hack, which only matters when values is empty.
				jithyaSqliteHelper.myDataBase.insertWithOnConflict("tbl_invoice",
						"billno", values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			jithyaSqliteHelper.myDataBase.setTransactionSuccessful();
			jithyaSqliteHelper.myDataBase.endTransaction();
			jithyaSqliteHelper.close();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    //DELETE INVOICE BY BILL NUMBER
    public void deleteInvoice(String billno) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String[] whereArgs={billno};
		db.delete("tbl_invoice","billno = ?",whereArgs);
	}
	/**
	 * Returns one page of up to ten invoices for the patient. The limit string is "offset,10",
	 * which SQLite reads as skip-then-take, so loadPreviousOffSet 20 returns the 21st through 30th
	 * rows in the chosen invoicedate order.
	 */
	public List<InvoiceModel> getInvoiceList(String pId,int loadPreviousOffSet, String sort_cols){
		List<InvoiceModel> invoicesList = new ArrayList<>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("tbl_invoice", null, "pid=?", new String[]{pId}, null, null,"invoicedate " + sort_cols,loadPreviousOffSet+",10");
		if (cursor.moveToFirst()) {
			do {				
				InvoiceModel invoices = new InvoiceModel();
				invoices.setPatientId(cursor.getString(cursor.getColumnIndex("pid")));
				invoices.setTname(cursor.getString(cursor.getColumnIndex("tname")));
				invoices.setTdocname(cursor.getString(cursor.getColumnIndex("tdocname")));
				invoices.setBillno(cursor.getString(cursor.getColumnIndex("billno")));
				invoices.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
				invoices.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
				invoices.setDiscount_Oll(cursor.getString(cursor.getColumnIndex("discount_Oll")));
				invoices.setGrandTotalAmt(cursor.getString(cursor.getColumnIndex("grandTotalAmt")));
				invoices.setTotal(cursor.getString(cursor.getColumnIndex("total")));
				invoices.setInvoicedate(cursor.getString(cursor.getColumnIndex("invoicedate")));
				invoices.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
				invoices.settId(cursor.getString(cursor.getColumnIndex("tId")));									
				invoices.setModeOfPayment(cursor.getString(cursor.getColumnIndex("modeOfPayment")));
				invoices.setTax_Oll(cursor.getString(cursor.getColumnIndex("tax_Oll")));									
				invoices.setPaidPayment(cursor.getString(cursor.getColumnIndex("paidPayment")));
				invoices.setId(cursor.getString(cursor.getColumnIndex("id")));
				invoices.setPayid(cursor.getString(cursor.getColumnIndex("payid")));
				invoicesList.add(invoices);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return invoicesList;
	}		
	
}
