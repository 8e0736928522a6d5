/*
 * Stores case photo details (description, image name, patient id, image URL) in the casephotos
 * table and reads them back per patient. insertOrUpdate treats imgname as the key: it updates the
 * row with that name if one exists and inserts otherwise. getCasePhotos returns that patient's
 * photos ordered by image name, highest first. Queries run on the DatabaseManager database, while
 * a separate JithyaSqliteHelper is opened and closed around each call.
 */
package com.app.jitya.dbAdapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.CasePhotos;

import java.util.ArrayList;
import java.util.List;

public class CasePhotosDbAdapter {
    CasePhotos casePhotos;
    private Context mContext;

    public CasePhotosDbAdapter(Context context) {
        this.mContext = context;
        casePhotos = new CasePhotos();
    }

    /**
     * The values come only from the model's four fields.
     */
    public void insertOrUpdate(CasePhotos casePhotos, Bitmap bitmap) {


        JithyaSqliteHelper jithyaSqliteHelper = new JithyaSqliteHelper(mContext);
        ContentValues values = new ContentValues();
        //Getting the writable database of SQLite
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        jithyaSqliteHelper.openDataBase();
        //Inserting the values in the database
        values.put("desc", casePhotos.getDesc());
        values.put("imgname", casePhotos.getImgname());
        values.put("pid", casePhotos.getPid());
        values.put("imgUrl", casePhotos.getImgUrl());

         /* Checking if the photo already exists or not
         * If not exists insert all values
         * if exists update the values
         */
        if (getImageName(casePhotos.getImgname(), database) == -1) {
            database.insert("casephotos", null, values);
        } else {
            // The update matches by imgname, so a photo saved again under the same name replaces
            // its earlier desc, pid and imgUrl.
            database.update("casephotos", values, "imgname = ?", new String[]{String.valueOf(casePhotos.getImgname())});
        }
        jithyaSqliteHelper.close();

    }

    /**
     * Returns -1 when no row has this image name, which is the only outcome insertOrUpdate tests.
     * Otherwise it returns the column read with getInt.
     */
    private int getImageName(String imgName, SQLiteDatabase database) {
        Cursor cursor = database.query("casephotos",
                new String[]{"imgname"},
                "imgname" + "=?",
                new String[]{imgName},
                null, null, null, null);
        int result = -1;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("imgname"));
        }
        cursor.close();
        return result;
    }

    public List<CasePhotos> getCasePhotos(String pid) {

        List<CasePhotos> casePhotosList = new ArrayList<>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        JithyaSqliteHelper jithyaSqliteHelper = new JithyaSqliteHelper(mContext);
        jithyaSqliteHelper.openDataBase();
        // "imgname DESC" sorts the name strings in reverse text order. An empty list is returned
        // when the patient has no photos.
        Cursor cursor = database.query("casephotos", null, "pid=?", new String[]{pid}, null, null, "imgname DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CasePhotos casePhotos = new CasePhotos();
                    casePhotos.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                    casePhotos.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    casePhotos.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                    // Both imgUrl and imgLocalUrl are filled from the same stored imgUrl column,
                    // because the table keeps only one URL per photo.
                    casePhotos.setImgLocalUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                    casePhotos.setImgname(cursor.getString(cursor.getColumnIndex("imgname")));

                    casePhotosList.add(casePhotos);
                }
                while (cursor.moveToNext()) ;
            }
            cursor.close();
        }
        jithyaSqliteHelper.close();
        return casePhotosList;
    }
}
