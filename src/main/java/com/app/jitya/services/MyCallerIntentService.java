/*
 * A started service that shows a caller-ID overlay for an incoming call. Each onStartCommand first
 * registers a JithyaPhoneStateLisnter, so later ringing and idle events start and stop this
 * service again. For a ringing intent, with the setting "ON" and a non-empty number, it looks up
 * the caller on the server. It then adds an overlay with the name, number and a circular image. A
 * timer posts the overlay's removal 10 seconds later and clears wm, the field that marks an
 * overlay as showing; onDestroy removes any overlay still attached.
 */
package com.app.jitya.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.R;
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

public class MyCallerIntentService extends Service {

    private static final int REQUEST_CODE_FOR_PHONESTATE = 2;
    /**
     * The context used for system services, inflation and image loading; it is the service itself
     * when the system creates it.
     */
    private Context context;
    /**
     * Static, so it is shared across instances; overwritten on every start command that carries an
     * intent.
     */
    static String callerPhoneNumber = "";
    TelephonyManager telephony;
    /**
     * Assigned just before addView and set back to null by the removal runnable.
     */
    WindowManager wm;
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private View view;

    /**
     * Lets a caller supply another context; the system always uses the public no-argument
     * constructor.
     */
    MyCallerIntentService(Context ctx) {
        this.context = ctx;
    }

    /**
     * The system creates the service through this constructor; the service is then its own context.
     */
    public MyCallerIntentService() {
        this.context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {

            // The view may exist while wm is null, for example when it was inflated but no match
            // was found, and then nothing is removed.
            if (view != null && wm != null) {
                // Because the removal runnable clears wm after removing the view, this guard skips
                // an overlay that is already gone.
                wm.removeView(view);
            }

            sendBroadcast(new Intent(MyCallerIntentService.this, MyCallerIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("talia", "talia onCreate");
        super.onCreate();
        // A new listener is registered on every start command, with this service as its context.
        JithyaPhoneStateLisnter customPhoneListener = new JithyaPhoneStateLisnter(context);
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // A restart after the system killed the service delivers no intent, so there is no call to show.
        if (intent == null) {
            return START_STICKY;
        }
        // The number is read from the "incoming_number" extra; if it is absent, callerPhoneNumber
        // becomes null and no overlay is built. A missing state makes state.equals below throw
        // inside the try, and the catch logs it.
        String incoming_number = intent.getExtras().getString("incoming_number");
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        callerPhoneNumber = incoming_number;
        // Full-width, content-height window of type TYPE_SYSTEM_OVERLAY with no flags, anchored
        // top-left.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                0,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // wm is set only while an overlay is showing, so a ring in that time shows nothing new.
        if (wm == null) {
            try {
                // Only ringing intents do anything; other states fall through to START_STICKY.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    String settingsIsON = ApiServiceFactory.getSettingPreferences(context);
                    if (settingsIsON != null && settingsIsON.equals("ON")) {

                        // The shared DatabaseManager is created lazily from this context if no
                        // instance exists yet.
                        if (DatabaseManager.instance == null) {
                            new JithyaSqliteHelper(context);
                            DatabaseManager.initializeInstance(new JithyaSqliteHelper(context));
                        }
                        if (callerPhoneNumber != null && !callerPhoneNumber.equals("")) {

                            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated with a null parent because the view is attached directly to
                            // the window manager.
                            view = layoutInflater.inflate(R.layout.dialog_jithya_callerid, null);
                            final TextView textview = (TextView) view.findViewById(R.id.text1);
                            final TextView phonenumber = (TextView) view.findViewById(R.id.text2);
                            final ImageView img_caller_profile = view.findViewById(R.id.img_caller_profile);
                            // Look up the caller on the server by mobile number
                            final String mobileNum = removeCountryCode(callerPhoneNumber);
                            String sessionid = ApiServiceFactory.getsessionId(context);
                            // Without a stored session id no lookup is sent and nothing is shown.
                            if (sessionid != null) {
                                // clone() gives a fresh, unexecuted call; the callback runs on the
                                // main thread, so the views can be filled here.
                                apiService.requestMobileUserDetails("CallerInfo", mobileNum, sessionid).clone().enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            // A non-success response has a null body, so this
                                            // throws, the catch below logs it, and no overlay
                                            // appears.
                                            String responseString = response.body().string().toString();
                                            if (responseString != null) {
                                                Gson gson = new Gson();
                                                PateintSearchModels pateintSearchModels = gson.fromJson(responseString, PateintSearchModels.class);
                                                List<PatientModel> searchPatientList = pateintSearchModels.getPatientModelList();
                                                if (searchPatientList != null && searchPatientList.size() > 0) {
                                                    PatientModel searchPt = searchPatientList.get(0);
                                                    // Only the first patient is used, and only when its
                                                    // name is non-empty.
                                                    if (searchPt != null && searchPt.getName().length() > 0) {
                                                        textview.setText(searchPt.getName());
                                                        phonenumber.setText(mobileNum);

                                                        try {
                                                            // The image is loaded only with a network connection
                                                            // and a non-null URL; invalidating first forces a
                                                            // fresh download instead of a cached copy.
                                                            if (ApiServiceFactory.isNetworkAvailable(context)) {
                                                                if (searchPt.getImgUrl() != null) {
                                                                    try {
                                                                        Picasso.with(context).invalidate(searchPt.getImgUrl());
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        // On load failure the default avatar drawable is
                                                                        // shown; the transform crops the image.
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


                                                        // Places the window 170 pixels below the top edge at
                                                        // the left.
                                                        params.y = 170;
                                                        params.gravity = Gravity.TOP | Gravity.LEFT;

                                                        // wm is assigned only here, right before addView, so
                                                        // it becomes non-null only when an overlay is being
                                                        // added.
                                                        wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                                                        wm.addView(view, params);

                                                        final Timer timer = new Timer();
                                                        // The task runs once on the timer's own thread after
                                                        // 10000 ms.
                                                        timer.schedule(new TimerTask() {
                                                            @Override
                                                            public void run() {
                                                                // The overlay is removed on the thread that added it.
                                                                view.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        wm.removeView(view);
                                                                        // Clearing wm lets the next ringing start command
                                                                        // build a new overlay.
                                                                        wm = null;
                                                                    }
                                                                });
                                                                // Cancelling ends the timer's background thread,
                                                                // which would otherwise stay alive.
                                                                timer.cancel(); //this will cancel the timer of the system
                                                            }
                                                        }, 10000); // remove the overlay after 10 seconds

                                                    }

                                                }


                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                    // A failed request leaves the call without an overlay.
                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                                    }
                                });
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    /**
     * Keeps only the last 10 characters when the number starts with '+'; a shorter '+' number
     * makes substring throw, which the catch in onStartCommand logs.
     */
    private String removeCountryCode(String phonenumber) {
        String phonewithoutcountrycode = phonenumber;
        if (hasCountryCode(phonenumber)) {
            phonewithoutcountrycode = phonenumber.substring(phonenumber.length() - 10);
        }
        return phonewithoutcountrycode;
    }

    /**
     * Always returns the string "False", whatever number is passed.
     */
    private String isJithyaUser(String phoneNumber) {
        String isJithyaUser = "False";
        return isJithyaUser;
    }

    /**
     * True only when the first character is '+'; an empty string would throw, but callers pass
     * non-empty numbers.
     */
    private boolean hasCountryCode(String phoneNumber) {
        String mycountrycode = "+";
        return phoneNumber.charAt(0) == mycountrycode.charAt(0);
    }

}
