/*
 * Keeps the treatments table of id, name and cost in SQLite. Rows are written either in bulk
 * through JithyaSqliteHelper.insertTreatments or one at a time with an existence check via getID,
 * followed by an insert or update on the shared DatabaseManager database. The readers list every
 * treatment by name, look up a cost by name, or return the first treatment by name. On normal
 * exit, the methods that open the shared database also call closeDatabase.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.Treatment;

import java.util.ArrayList;
import java.util.List;

public class TreateMentsDbAdapter {
	private Treatment treatment;

	public TreateMentsDbAdapter() {
		treatment = new Treatment();
	}

	/**
	 * Each treatment's values are passed to the helper together with its id. An exception stops
	 * the loop at that row and is only printed.
	 */
	public void bulkInsertOrUpdate(List<Treatment> treatments, JithyaSqliteHelper db) {
		try {
			for (Treatment treatMent : treatments) {
				ContentValues cv = new ContentValues();
				cv.put("id", treatMent.getId());
				cv.put("name", treatMent.getName());
				cv.put("cost", treatMent.getCost());
				db.insertTreatments(treatMent.getId(), cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertOrUpdate(List<Treatment> treatments) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			for (Treatment treatMent : treatments) {
				ContentValues cv = new ContentValues();
				cv.put("id", treatMent.getId());
				cv.put("name", treatMent.getName());
				cv.put("cost", treatMent.getCost());

				// getID returns -1 for an unseen id, which leads to an insert; otherwise the row
				// with the same id is updated.
				if (getID(treatMent.getId(), db) == -1)
					db.insert("treatments", null, cv);
				else
					db.update("treatments", cv, "id = ?",
							new String[] { String.valueOf(treatMent.getId()) });
			}
		} catch (Exception e) {
		} finally {
			// The shared database is closed in finally, so it is released even when a row fails.
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Returns the matching id read as an int, or -1 when no row has this id. The cursor is closed
	 * on both paths.
	 */
	private int getID(String treatmentId, SQLiteDatabase db) {
		int val = -1;
		Cursor cur = db.query("treatments",
				new String[] { "id" }, "id=?",
				new String[] { treatmentId }, null, null, null, null);
		if (cur.moveToFirst())
			val = cur.getInt(cur.getColumnIndex("id"));
		cur.close();
		return val;
	}

	public List<Treatment> getTreatments() {
		List<Treatment> treatmentList = new ArrayList<Treatment>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor;
		try {
			// COLLATE NOCASE sorts names without regard to case, so "apple" comes before "Banana".
			String selelctQuery = "SELECT * FROM treatments"
					+ " ORDER BY name COLLATE NOCASE;";
			cursor = db.rawQuery(selelctQuery, null);
			if (cursor.moveToFirst()) {
				do {
					Treatment treatmentRow = new Treatment();
					treatmentRow.setId((cursor.getString(cursor
							.getColumnIndex("id"))));
					treatmentRow.setName((cursor.getString(cursor
							.getColumnIndex("name"))));
					treatmentRow.setCost((cursor.getString(cursor
							.getColumnIndex("cost"))));

					treatmentList.add(treatmentRow);
				} while (cursor.moveToNext());

			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return treatmentList;
		} catch (Exception e) {
			// A failure returns null, not an empty list, after closing the shared database.
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
			return null;
		}
	}

	public void deleteTreatment(String id) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("treatments", "id = ?",
				new String[] { id });
		DatabaseManager.getInstance().closeDatabase();
	}

	public void deleteTreat() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.delete("treatments", null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Looks up the cost of the treatment with the given name; returns the
	 * given value itself when no such treatment is found.
	 */
	public String getTreatmentCost(String treatmentName) {
		String treatCost = treatmentName;
		List<Treatment> treatmentList = new ArrayList<Treatment>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String selelctQuery = "SELECT * FROM treatments"
					+ " where name=?";
			cursor = db.rawQuery(selelctQuery, new String[] { treatmentName });
			if (cursor.moveToFirst()) {
				do {
					Treatment treatmentRow = new Treatment();
					treatmentRow.setId((cursor.getString(cursor
							.getColumnIndex("id"))));
					treatmentRow.setName((cursor.getString(cursor
							.getColumnIndex("name"))));
					treatmentRow.setCost((cursor.getString(cursor
							.getColumnIndex("cost"))));
					// If several rows share the name, the loop leaves the cost of the last row
					// read.
					treatCost = treatmentRow.getCost();
					treatmentList.add(treatmentRow);
				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
			// The cursor is closed on the error path as well, and the finally block closes the
			// database on both paths.
			if (cursor != null)
				cursor.close();
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return treatCost;
	}
	
	public List<Treatment> getTreatmentsifExist() {
		List<Treatment> treatmentList = new ArrayList<Treatment>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor;
		try {
			String selelctQuery = "SELECT * FROM treatments"
					+ " ORDER BY name COLLATE NOCASE LIMIT 0,5;";
			cursor = db.rawQuery(selelctQuery, null);
			// Only the first row is read, so the list holds at most one treatment and is empty
			// when the table is empty.
			if (cursor.moveToFirst()) {
				Treatment treatmentRow = new Treatment();
				treatmentRow.setId((cursor.getString(cursor
						.getColumnIndex("id"))));
				treatmentRow.setName((cursor.getString(cursor
						.getColumnIndex("name"))));
				treatmentRow.setCost((cursor.getString(cursor
						.getColumnIndex("cost"))));
				treatmentList.add(treatmentRow);

			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return treatmentList;
		} catch (Exception e) {
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
			// A failure returns null after closing the shared database.
			return null;
		}
	}

}
