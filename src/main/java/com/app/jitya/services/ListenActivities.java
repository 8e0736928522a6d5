/*
 * A background thread that watches the class name of the top activity in the most recent task.
 * When that is the system package installer's uninstall screen, it sends the stored push
 * registration id to the server for deletion, shows a toast and stops polling. Seeing the system
 * app-management settings screen also stops polling. The id comes from the splash screen's shared
 * preferences and is used only if it was saved with the current app version code. run prepares a
 * Looper first and enters Looper.loop once polling ends.
 */
package com.app.jitya.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.activities.SplashActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListenActivities extends Thread{
    private static final int MAX_PRIORITY 	= 1;

    /**
     * Loop flag for run; it is set only inside run, once one of the two watched screens is seen.
     */
    boolean exit=false;
    ActivityManager am = null;
    Context context = null;

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    String regid;
    public ListenActivities(Context con){
        context=con;
        // The ActivityManager is fetched once here and reused on every poll.
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void run() {
        // Gives this thread a message queue, which Toast.makeText needs when called off the main
        // thread; Looper.loop below then processes it.
        Looper.prepare();
        // Polls with no pause between iterations until a watched screen appears.
        while(exit==false){
            // Takes the first, most recent entry; an empty task list would throw here and end the
            // thread.
            ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);
            String currentActivityName = task.topActivity.getClassName();


            Log.d("topActivity", "CURRENT Activity ::"+ currentActivityName);
            if(currentActivityName.equals("com.android.packageinstaller.UninstallerActivity"))
            {
                // An empty string means no id was saved or it was saved under another app version,
                // and then no request is sent.
                regid = getRegistrationId(context);
                if (!regid.isEmpty())
                {
                    try {
                        ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
                        // The response is read but not acted on, and a failed request is ignored.
                        apiService.requestDeleteDeviceToken("rmdeviceid", regid).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    String successMessage = response.body().string().toString();
                                    if (successMessage.equals("")) {

                                    }

                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // Polling ends after this pass whether or not an id was found and the request was
                // sent.
                exit=true;
                Toast.makeText(context,"Done with preuninstallation tasks... Exiting Now",Toast.LENGTH_SHORT).show();

            }
            else if(currentActivityName.equals("com.android.settings.ManageApplications")){
                exit=true;
            }
        }
        // Blocks running queued messages, such as the toast, until the looper is quit.
        Looper.loop();
    }

    /**
     * Returns the saved id only when its saved version matches the current versionCode; e.g. an id
     * saved at version 5 and read at version 6 gives "".
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
    /**
     * Reads versionCode for the app's own package; the checked NameNotFoundException is rethrown
     * as a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is kept in the splash screen's shared preferences.
        return context.getSharedPreferences(SplashActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
}
