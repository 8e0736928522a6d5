/*
 * Requests a single runtime permission for an activity only when it is not yet granted; the answer
 * arrives in that activity's permission callback with requestCode.
 */
package com.app.jitya.activities;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class SMSPermissionManager {
 
    public static void check(Activity activity, String permission, int requestCode){
        if(ActivityCompat.checkSelfPermission(activity, permission)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
        }
 
    }
 
}
