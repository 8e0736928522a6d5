/*
 * Stores and reads treatment-plan rows in the SQLite table tbl_treatplan. A single plan is saved
 * by first checking with getID whether its id exists, then inserting or updating it. A list of
 * plans is written in one transaction through its own JithyaSqliteHelper, and rows with a
 * conflicting key are replaced. Before any write, each date passes through
 * ApiServiceFactory.changeDateToMysql, and every reader sorts on that stored value. The readers
 * filter by patient id and come in four forms: the newest five, a page of ten at an offset, all
 * rows in a direction the caller chooses, or a page of ten in a chosen direction.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.TreatmentPlanModel;

import java.util.ArrayList;
import java.util.List;

public class TreatPlanDbAdapter {
private TreatmentPlanModel planModel;
	
	public TreatPlanDbAdapter() {
		planModel = new TreatmentPlanModel();
	}
	
	
	
	/**
	 * Add or update a treatment plan
	 * @param plan treatment plan to save
	 */
	public void insertOrUpdate(TreatmentPlanModel plan) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		// The date is converted before storage so the stored column holds the same form that the
		// date-ordered readers sort on.
		String date=ApiServiceFactory.changeDateToMysql(plan.getDate());
		cv.put("plan", plan.getPlanName());
		cv.put("pid", plan.getPid());
		cv.put("id", plan.getId());
		cv.put("tname", plan.getTname());
		cv.put("tcost", plan.getTcost());
		cv.put("tdiscount", plan.getTdiscount());
		cv.put("tquantity", plan.getTquantity());
		cv.put("tamount", plan.getAmount());
		cv.put("total", plan.getTotal());
		cv.put("tamount", plan.getAmount());
		cv.put("discountovall", plan.getDiscountovall());
		cv.put("taxovall", plan.getTaxovall());
		cv.put("grandtotal", plan.getGrandtotal());
		cv.put("date",date);

		// getID returns -1 when no row has this id. A new id such as "17" is therefore inserted,
		// and an id already present is updated in place. Matching uses the same id string in both
		// the lookup and the update.
		if (getID(plan.getId(),db) == -1)
			db.insert("tbl_treatplan", null, cv);
		else
			db.update("tbl_treatplan", cv,
					"id = ?",
					new String[] { String.valueOf(plan.getId()) });
	}
	
	/**
	 * Queries only the id column for rows equal to the given id string and returns the first match
	 * read as an int, or -1 when the cursor is empty. The cursor is closed before returning in
	 * both cases.
	 */
	private int getID(String id, SQLiteDatabase db) {
		int val = -1;
		Cursor cur = db.query("tbl_treatplan",new String[]{"id"}, " id = ?", new String[]{id}, null, null, null, null);
		if (cur.moveToFirst())
			val = cur.getInt(cur.getColumnIndex("id"));
		cur.close();

		return val;
	}
	
	
	/**
	 * Fetch Data
	 * @param pid : Patient id is needed to fetch treatment plan
	 */
	public List<TreatmentPlanModel> getTreatPlanList(String pid) {
		List<TreatmentPlanModel> planList = new ArrayList<TreatmentPlanModel>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The sort is "date DESC" with a limit of "5", so at most the five latest plans for this
		// patient come back.
		Cursor cursor = db.query("tbl_treatplan", null, "pid=?", new String[]{pid}, null, null, "date DESC","5");
		// moveToFirst is false for an empty result, so a patient with no plans gets an empty list,
		// not null.
		if (cursor.moveToFirst()) {
			do {
				TreatmentPlanModel plan = new TreatmentPlanModel();
				plan.setPlanName(cursor.getString(cursor.getColumnIndex("plan")));
				plan.setPid(cursor.getString(cursor.getColumnIndex("pid")));
				plan.setTname(cursor.getString(cursor.getColumnIndex("tname")));
				plan.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
				plan.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
				plan.setDate(cursor.getString(cursor.getColumnIndex("date")));
				plan.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
				plan.setAmount(cursor.getString(cursor.getColumnIndex("tamount")));
				plan.setDiscountovall(cursor.getString(cursor.getColumnIndex("discountovall")));
				plan.setTaxovall(cursor.getString(cursor.getColumnIndex("taxovall")));
				plan.setTotal(cursor.getString(cursor.getColumnIndex("total")));
				plan.setGrandtotal(cursor.getString(cursor.getColumnIndex("grandtotal")));
				plan.setId(cursor.getString(cursor.getColumnIndex("id")));
				planList.add(plan);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return planList;
	}
	
	/**
	 * Fetch Data
	 * @param pid : Patient id is needed to fetch treatment plan
	 */
	public List<TreatmentPlanModel> getTreatPlanList(String pid, int offset) {
		List<TreatmentPlanModel> planList = new ArrayList<TreatmentPlanModel>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The limit string "offset,10" uses SQLite's LIMIT offset,count form. With offset 20 it
		// returns the 21st to 30th plans, newest first, and a page past the end is an empty list.
		Cursor cursor = db.query("tbl_treatplan", null, "pid=?", new String[]{pid}, null, null, "date DESC",offset+","+"10");
		if (cursor.moveToFirst()) {
			do {
				TreatmentPlanModel plan = new TreatmentPlanModel();
				plan.setPlanName(cursor.getString(cursor.getColumnIndex("plan")));
				plan.setPid(cursor.getString(cursor.getColumnIndex("pid")));
				plan.setTname(cursor.getString(cursor.getColumnIndex("tname")));
				plan.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
				plan.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
				plan.setDate(cursor.getString(cursor.getColumnIndex("date")));
				plan.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
				plan.setAmount(cursor.getString(cursor.getColumnIndex("tamount")));
				plan.setDiscountovall(cursor.getString(cursor.getColumnIndex("discountovall")));
				plan.setTaxovall(cursor.getString(cursor.getColumnIndex("taxovall")));
				plan.setTotal(cursor.getString(cursor.getColumnIndex("total")));
				plan.setGrandtotal(cursor.getString(cursor.getColumnIndex("grandtotal")));
				plan.setId(cursor.getString(cursor.getColumnIndex("id")));
				planList.add(plan);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return planList;
	}
	
	
	/**
	 * Fetch Data
	 * @param pid : Patient id is needed to fetch treatment plan
	 */
	public List<TreatmentPlanModel>getTreatPlanList(String pid, String order) {
		try{
			List<TreatmentPlanModel> planList = new ArrayList<TreatmentPlanModel>();
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			// The order argument is appended after "date", so callers pass a direction such as
			// "ASC" or "DESC". No limit is given, so every plan for the patient is returned.
			Cursor cursor = db.query("tbl_treatplan", null, "pid=?", new String[]{pid}, null, null, "date "+order);
			if (cursor.moveToFirst()) {
				do {
					TreatmentPlanModel plan = new TreatmentPlanModel();
					plan.setPlanName(cursor.getString(cursor.getColumnIndex("plan")));
					plan.setPid(cursor.getString(cursor.getColumnIndex("pid")));
					plan.setTname(cursor.getString(cursor.getColumnIndex("tname")));
					plan.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
					plan.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
					plan.setDate(cursor.getString(cursor.getColumnIndex("date")));
					plan.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
					plan.setAmount(cursor.getString(cursor.getColumnIndex("tamount")));
					plan.setDiscountovall(cursor.getString(cursor.getColumnIndex("discountovall")));
					plan.setTaxovall(cursor.getString(cursor.getColumnIndex("taxovall")));
					plan.setTotal(cursor.getString(cursor.getColumnIndex("total")));
					plan.setGrandtotal(cursor.getString(cursor.getColumnIndex("grandtotal")));
					plan.setId(cursor.getString(cursor.getColumnIndex("id")));
					planList.add(plan);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return planList;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public void insertOrUpdate(List<TreatmentPlanModel> planList, String pId, Context ctx) {
		
		try {			
			// This batch path uses a fresh JithyaSqliteHelper on the given context instead of the
			// shared DatabaseManager database, and closes that helper at the end.
			JithyaSqliteHelper helper = new JithyaSqliteHelper(ctx);
			helper.openDataBase();
			// Locking on this connection is turned off for the duration of the batch.
			helper.myDataBase.setLockingEnabled(false);
			// All rows are written inside one transaction, so they are committed together when
			// endTransaction runs after setTransactionSuccessful.
			helper.myDataBase.beginTransaction();
			for (TreatmentPlanModel plan : planList) {
				ContentValues cv = new ContentValues();
				String date=ApiServiceFactory.changeDateToMysql(plan.getDate());
				cv.put("plan", plan.getPlanName());
				cv.put("pid", plan.getPid());
				cv.put("id", plan.getId());
				cv.put("tname", plan.getTname());
				cv.put("tcost", plan.getTcost());
				cv.put("tdiscount", plan.getTdiscount());
				cv.put("tquantity", plan.getTquantity());
				cv.put("tamount", plan.getAmount());
				cv.put("total", plan.getTotal());
				cv.put("discountovall", plan.getDiscountovall());
				cv.put("taxovall", plan.getTaxovall());
				cv.put("grandtotal", plan.getGrandtotal());
				cv.put("date", date);
				// CONFLICT_REPLACE deletes any row whose unique key conflicts and inserts the new
				// values, so no getID check is needed here. "id" is passed as the null-column
				// hack.
				helper.myDataBase.insertWithOnConflict("tbl_treatplan", "id", cv, SQLiteDatabase.CONFLICT_REPLACE);
			
				}
			// The commit happens only on this path. An exception inside the loop jumps straight to
			// the catch, which just prints the stack trace.
			helper.myDataBase.setTransactionSuccessful();
			helper.myDataBase.endTransaction();
			helper.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public void deleteTreatmentPlan(String planId){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Removes only the plan whose id equals planId. An unknown id deletes nothing.
		db.delete("tbl_treatplan", "id = ?",
		 new String[] { planId });
		
	}
	public void deleteTreatPlans(){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// A null where clause deletes every plan for every patient.
		db.delete("tbl_treatplan", null, null);
		
	}
	
	
	/**
	 * Fetch Data
	 * @param pid : Patient id is needed to fetch treatment plan
	 */
	public List<TreatmentPlanModel> getTreatPlanList(String pid, int offset, String order) {
		List<TreatmentPlanModel> planList = new ArrayList<TreatmentPlanModel>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// This combines the caller's sort direction with the same ten-row paging as the offset
		// overload. For example, order "ASC" with offset 0 gives the ten oldest plans.
		Cursor cursor = db.query("tbl_treatplan", null, "pid=?", new String[]{pid}, null, null, "date "+order,offset+","+"10");
		if (cursor.moveToFirst()) {
			do {
				TreatmentPlanModel plan = new TreatmentPlanModel();
				plan.setPlanName(cursor.getString(cursor.getColumnIndex("plan")));
				plan.setPid(cursor.getString(cursor.getColumnIndex("pid")));
				plan.setTname(cursor.getString(cursor.getColumnIndex("tname")));
				plan.setTcost(cursor.getString(cursor.getColumnIndex("tcost")));
				plan.setTquantity(cursor.getString(cursor.getColumnIndex("tquantity")));
				plan.setDate(cursor.getString(cursor.getColumnIndex("date")));
				plan.setTdiscount(cursor.getString(cursor.getColumnIndex("tdiscount")));
				plan.setAmount(cursor.getString(cursor.getColumnIndex("tamount")));
				plan.setDiscountovall(cursor.getString(cursor.getColumnIndex("discountovall")));
				plan.setTaxovall(cursor.getString(cursor.getColumnIndex("taxovall")));
				plan.setTotal(cursor.getString(cursor.getColumnIndex("total")));
				plan.setGrandtotal(cursor.getString(cursor.getColumnIndex("grandtotal")));
				plan.setId(cursor.getString(cursor.getColumnIndex("id")));
				planList.add(plan);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return planList;
	}
	
}
