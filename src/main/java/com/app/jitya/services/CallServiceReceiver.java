/*
 * Shows a caller-ID overlay when a phone-state broadcast reports a ringing call. onReceive reads
 * the incoming number and checks that the stored setting is exactly "ON". It creates the database
 * singleton if needed, strips a leading '+' prefix from the number, and asks the server for that
 * user's details under the stored session id. If the first returned patient has a non-empty name,
 * the name, number and a circular profile image go into an inflated layout. That layout is added
 * to the window manager and a timer removes it 20 seconds later. The wm and view fields carry the
 * overlay from onReceive to that timer task.
 */
package com.app.jitya.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.PateintSearchModels;
import com.app.jitya.models.PatientModel;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallServiceReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance; each ringing broadcast overwrites it
     * with the extra's value, which may be null.
     */
    static String callerPhoneNumber= "";
    TelephonyManager telephony;
    /**
     * onReceive builds an overlay only while this is null; it is assigned just before the layout
     * is inflated.
     */
    WindowManager wm;
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * The inflated overlay, kept in a field so the timer task can remove the same view that was
     * added.
     */
    private View view;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without a call state skip all work, because the null check below fails.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        final Bundle bundle = intent.getExtras();

        if (state != null && (state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
            // A non-null state means the intent has extras, so bundle is non-null here; the number
            // itself can still be null or empty, and then no overlay is built.
            callerPhoneNumber= bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int LAYOUT_FLAG;
            // From Android O an app's overlay window must use TYPE_APPLICATION_OVERLAY; older
            // versions fall back to TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // Full screen width with the height wrapping the layout, starting at x 0 and y 0; y
            // and gravity are set just before the view is added.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0,
                    0,
                    LAYOUT_FLAG,
                    280,
                    PixelFormat.TRANSLUCENT);


            if (wm == null) {
                try {

                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        String settingsIsON = ApiServiceFactory.getSettingPreferences(context);
                        // Only the exact string "ON" enables the overlay; a null or any other
                        // value ends processing here.
                        if (settingsIsON != null && settingsIsON.equals("ON")) {

                            // The shared DatabaseManager is created lazily from this context the
                            // first time a call arrives.
                            if (DatabaseManager.instance == null) {
                                new JithyaSqliteHelper(context);
                                DatabaseManager.initializeInstance(new JithyaSqliteHelper(context));
                            }
                            if (callerPhoneNumber != null && !callerPhoneNumber.equals("")) {

                                // wm is set here, before the server lookup, so the wm == null
                                // check above fails from now on even if no overlay is ever added.
                                wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Inflated with a null parent because the view is attached
                                // directly to the window manager, not to a view hierarchy.
                                view = layoutInflater.inflate(R.layout.dialog_jithya_callerid, null);
                                final TextView textview = (TextView) view.findViewById(R.id.text1);
                                final TextView phonenumber = (TextView) view.findViewById(R.id.text2);
                                final ImageView img_caller_profile = view.findViewById(R.id.img_caller_profile);
                                // Look up the caller on the server by mobile number
                                final String mobileNum = removeCountryCode(callerPhoneNumber);
                                String sessionid=ApiServiceFactory.getsessionId(context);
                                // Without a stored session id no request is sent and no overlay is
                                // shown.
                                if (sessionid!=null) {
                                    // clone() gives a fresh, unexecuted call, since a Retrofit
                                    // Call can be enqueued only once; the callback runs on the
                                    // main thread, where views may be touched.
                                    apiService.requestMobileUserDetails("CallerInfo", mobileNum,sessionid).clone().enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            try {
                                                // A non-success response has a null body, so this
                                                // throws, the catch below logs it, and nothing is
                                                // shown.
                                                String responseString = response.body().string().toString();
                                                if (responseString != null) {
                                                    Gson gson = new Gson();
                                                    // The JSON is mapped onto PateintSearchModels; only
                                                    // the first patient in the list is used.
                                                    PateintSearchModels pateintSearchModels = gson.fromJson(responseString, PateintSearchModels.class);
                                                    List<PatientModel> searchPatientList = pateintSearchModels.getPatientModelList();
                                                    if (searchPatientList!=null && searchPatientList.size()>0){
                                                        PatientModel searchPt= searchPatientList.get(0);
                                                        // The overlay appears only for a match with a
                                                        // non-empty name; an empty list or blank name shows
                                                        // nothing.
                                                        if (searchPt != null && searchPt.getName().length() > 0) {
                                                            textview.setText(searchPt.getName());
                                                            phonenumber.setText(mobileNum);

                                                            try {
                                                                // The profile image is fetched only with a network
                                                                // connection and a non-null URL; otherwise the image
                                                                // view keeps what the layout gives it.
                                                                if (ApiServiceFactory.isNetworkAvailable(context)) {
                                                                    if (searchPt.getImgUrl() != null) {
                                                                        try {
                                                                            // Drops any cached copy for this URL so a changed
                                                                            // profile picture is fetched again rather than
                                                                            // served from cache.
                                                                            Picasso.with(context).invalidate(searchPt.getImgUrl());
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        try {
                                                                            // If loading fails, the default avatar drawable is
                                                                            // shown instead; the transform crops the loaded
                                                                            // image.
                                                                            Picasso.with(context).load(searchPt.getImgUrl()).error(context.getResources().getDrawable(R.drawable.ic_jithya_user_avathar))
                                                                                    .transform(new ImageTrans_CircleTransform())
                                                                                    .into(img_caller_profile);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                            // The window sits 250 pixels from its gravity
                                                            // position, at the left and centred vertically.
                                                            params.y = 250;
                                                            params.gravity = Gravity.LEFT | Gravity.CENTER;
                                                            // Adding an overlay window needs the
                                                            // draw-over-other-apps permission; without it
                                                            // addView throws, and the outer catch logs it.
                                                            wm.addView(view, params);

                                                            final Timer timer2 = new Timer();
                                                            // The task runs on the timer's own thread after
                                                            // 20000 ms; cancel() then ends that thread, and any
                                                            // exception from removeView is ignored.
                                                            timer2.schedule(new TimerTask() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        wm.removeView(view);
                                                                        timer2.cancel(); //this will cancel the timer of the system
                                                                    }catch (Exception e){

                                                                    }
                                                                }
                                                            }, 20000); // remove the overlay after 20 seconds

                                                        }

                                                    }





                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                        }

                                        // A failed request, for example with no connectivity,
                                        // leaves the call without an overlay.
                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }


        }
    }

    /**
     * Looks the number up through PatientDbAdapter.getifJithyaUser and returns the result
     * unchanged; the if body is empty, so null or blank-name results are returned as they are.
     */
    private PatientModel isJithyaUser(String phoneNumber){
        PatientDbAdapter  patientDbAdapter = new PatientDbAdapter();
        PatientModel searchPatient = patientDbAdapter.getifJithyaUser(phoneNumber);
        if (searchPatient!=null && searchPatient.getName().length()>0) {

        }
        return searchPatient;

    }
    /**
     * A number starting with '+' is cut to its last 10 characters, e.g. "+919876543210" becomes
     * "9876543210"; others are returned as given. A '+' number shorter than 10 characters makes
     * substring throw, which onReceive's outer catch logs.
     */
    private String removeCountryCode(String phonenumber) {
        String phonewithoutcountrycode = phonenumber;
        if (hasCountryCode(phonenumber)) {
            phonewithoutcountrycode = phonenumber.substring(phonenumber.length() - 10);
        }
        return phonewithoutcountrycode;
    }

    /**
     * True only when the first character is '+'; an empty string would throw, but callers pass
     * non-empty numbers.
     */
    private boolean hasCountryCode(String phoneNumber) {
        String mycountrycode = "+";
        return phoneNumber.charAt(0) == mycountrycode.charAt(0);
    }

    /**
     * Stops call-state callbacks on the telephony field by passing LISTEN_NONE.
     */
    public void onDestroy() {
        telephony.listen(null, PhoneStateListener.LISTEN_NONE);
    }
}
