/*
 * Keeps the clinic's profile, contact details and role flags in the Clidetail table and hands them
 * back as a Clidetail model. insert upserts by clinicid using the private getID lookup, and
 * getClidetail reads a single row back. Both use the shared DatabaseManager handle and call
 * closeDatabase when they finish, while deleteClidetails opens the handle and clears the table.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.jitya.DatabaseManager;
import com.app.jitya.models.Clidetail;

public class ClidetailsDbAdapter {
    private final String TAG = ClidetailsDbAdapter.class.getSimpleName().toString();
    private Clidetail clidetail = new Clidetail();

    public ClidetailsDbAdapter() {

    }

    /**
     * Despite its name, this upserts: when getID finds a row with the same clinicid, that row is
     * updated in place, otherwise a new row is inserted.
     */
    public void insert(Clidetail clidetail) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("clinicid", clidetail.getClinicid());
        values.put("address1", clidetail.getAddress1());
        values.put("address2", clidetail.getAddress2());
        values.put("area", clidetail.getArea());
        values.put("city", clidetail.getCity());
        values.put("email", clidetail.getEmail());
        values.put("lnumber", clidetail.getLnumber());
        values.put("cname", clidetail.getCname());
        values.put("pincode", clidetail.getPincode());
        values.put("state", clidetail.getState());
        values.put("sessionid", clidetail.getSessionid());
        values.put("cnumber", clidetail.getCnumber());
        values.put("landmark", clidetail.getLandmark());
        values.put("settingsrole", clidetail.getSettingsrole());
        values.put("appsrole", clidetail.getAppsrole());
        values.put("ehrrole", clidetail.getEhrrole());
        values.put("accountsrole", clidetail.getAccountsrole());
        values.put("profilerole", clidetail.getProfilerole());
        values.put("groupflag", clidetail.getGroupflag());
        // Model getters and column names differ in places (website, smsnumber, lat, long), and
        // getClidetail maps the same pairs back, so renaming a column means changing both methods.
        values.put("website", clidetail.getWebsitAddr());
        values.put("speciality", clidetail.getSpeciality());
        values.put("smsnumber", clidetail.getSmsNumber());
        values.put("lat", clidetail.getLatitue());
        values.put("long", clidetail.getLongitude());
        values.put("country", clidetail.getCountry());
        values.put("phonecode", clidetail.getPhoneCode());


        int id = 0;
        id = getID(clidetail.getClinicid(), database);

        if ((id) == -1) {
            database.insert("Clidetail", null, values);
        } else {
            database.update("Clidetail", values, "clinicid = ?",
                    new String[]{String.valueOf(clidetail.getClinicid())});
        }
        // The shared handle is released only after both the lookup and the write, because getID
        // runs on this same database object.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the stored clinicid read as an int, or -1 when no row has this id; insert acts only
     * on whether the result is -1.
     */
    private int getID(String clinicID, SQLiteDatabase db) {
        Cursor c = db.query("Clidetail", new String[]{"clinicid"},
                "clinicid=?", new String[]{clinicID}, null, null, null, null);

        if (c.moveToFirst()) {
            int index = c.getColumnIndex("clinicid");
            int found = c.getInt(index);
            c.close();
            return found;
        } else {
            c.close();
            return -1;
        }
    }

    /**
     * Builds the model from the first row of an unfiltered query, so if several rows are stored,
     * only one is used. An empty table gives a Clidetail with no fields set rather than null; null
     * comes back only when an exception is thrown.
     */
    public Clidetail getClidetail() {

        try {
            Clidetail clDetails = new Clidetail();
            Cursor cursor;
            cursor = DatabaseManager.getInstance().openDatabase().query("Clidetail",
                    null,
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                clDetails.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                clDetails.setPhoneCode(cursor.getString(cursor.getColumnIndex("phonecode")));
                clDetails.setClinicid(cursor.getString(cursor.getColumnIndex("clinicid")));
                clDetails.setCname(cursor.getString(cursor.getColumnIndex("cname")));
                clDetails.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
                clDetails.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                clDetails.setArea(cursor.getString(cursor.getColumnIndex("area")));
                clDetails.setCity(cursor.getString(cursor.getColumnIndex("city")));
                clDetails.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                clDetails.setLnumber(cursor.getString(cursor.getColumnIndex("lnumber")));
                clDetails.setPincode(cursor.getString(cursor.getColumnIndex("pincode")));
                clDetails.setSessionid(cursor.getString(cursor.getColumnIndex("sessionid")));
                clDetails.setState(cursor.getString(cursor.getColumnIndex("state")));
                clDetails.setCnumber(cursor.getString(cursor.getColumnIndex("cnumber")));
                clDetails.setLandmark(cursor.getString(cursor.getColumnIndex("landmark")));
                clDetails.setSettingsrole(cursor.getString(cursor.getColumnIndex("settingsrole")));
                clDetails.setAppsrole(cursor.getString(cursor.getColumnIndex("appsrole")));
                clDetails.setEhrrole(cursor.getString(cursor.getColumnIndex("ehrrole")));
                clDetails.setAccountsrole(cursor.getString(cursor.getColumnIndex("accountsrole")));
                clDetails.setProfilerole(cursor.getString(cursor.getColumnIndex("profilerole")));
                clDetails.setGroupflag(cursor.getString(cursor.getColumnIndex("groupflag")));
                clDetails.setWebsitAddr(cursor.getString(cursor.getColumnIndex("website")));
                clDetails.setSmsNumber((cursor.getString(cursor.getColumnIndex("smsnumber"))));
                clDetails.setSpeciality(cursor.getString(cursor.getColumnIndex("speciality")));
                clDetails.setLatitue(cursor.getString(cursor.getColumnIndex("lat")));
                clDetails.setLongitude(cursor.getString(cursor.getColumnIndex("long")));
            }
            cursor.close();
            return clDetails;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                DatabaseManager.getInstance().closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes every row in Clidetail; after this, getClidetail returns a model with no fields set.
     */
    public void deleteClidetails() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("Clidetail", null, null);
    }
}
