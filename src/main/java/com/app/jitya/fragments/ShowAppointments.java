/*
 * Shows one day's appointments in a list, keeping a local database in step with the server and
 * reading from that database when there is no network. onCreateView binds the views through
 * initialize, which starts the first load. setAppointmentsAdapter then picks a path: an empty date
 * asks the server for a full dashboard sync, a non-empty date asks for that day only, and offline
 * it reads the database. Successful loads end in setAdapter or setOfflineAdapter, which show rows
 * read back from the database after any server data has been written to it. The selectedDate field
 * is shared state: once set by the date picker or a reschedule, it overrides the date passed to
 * later single-day loads.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.AppointmentstAdapter;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Dashboardapp;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment hosted by DashboardActivity: several methods cast getActivity() or getContext() to it,
 * so any other host throws ClassCastException.
 */
public class ShowAppointments extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    Appointments appointments;
   /**
    * Holds the rows read from the database while offline; setAppointmentsAdapter clears it before
    * every load and, on the database path, hands it to setAdapter.
    */
   private List<Appointments> mAppointmentsList;
    RecyclerView recycler_list_appointments;
    private TextView txt_showapt_Date,txt_NoappointmentsView,txt_SyncStatus;
    private LinearLayout lay_shimmer, lay_showapt_Date;
    public SwipeRefreshLayout swipeRefreshAppointments;
    private FloatingActionButton addAppointment;
    private View view;
    View mView;
    /**
     * Obtained in the constructor so it is ready before onCreateView starts the first load.
     */
    private ApiServiceFactory.ApiService apiService;
    private AlertDialog.Builder alertDialog;
    DashboardActivity dashboardActivity;
    String pageCount = "0";
    /**
     * Looked up again on every showLoaderAnimation call; stopLoaderAnimation relies on that call
     * having run first.
     */
    ShimmerFrameLayout mShimmerViewContainer1, mShimmerViewContainer2, mShimmerViewContainer3;
    ShowcaseView sv;
    private CircularProgressView progressDialog;
    /**
     * Shared by the swipe drawing for both the red background and the delete icon; its colour is
     * set on every draw.
     */
    private Paint p = new Paint();
    /**
     * Rebuilt on each setAppointmentsAdapter call and shown only on the full-sync path;
     * dismissProgressDialog tolerates it being null or already hidden.
     */
    ProgressDialog pDialog;
    /**
     * Captured in initialize, so the date picker opens on the day the view was built, not on the
     * last picked date.
     */
    private Calendar now;
    /**
     * Read from preferences in onCreateView; each load in setAppointmentsAdapter reads its own
     * copy from preferences instead.
     */
    private String sessionId;
    /**
     * Alpha applied to the list while a showcase overlay is visible; 0.1 leaves it faintly
     * visible.
     */
    private static final float ALPHA_DIM_VALUE = .1f;
    /**
     * Empty or null, the picked date as dd-MM-yyyy, or a pending reschedule date. When non-empty
     * it takes precedence over the date argument of setAppointmentsAdapter for both server
     * requests, so the picker sets it before calling that method.
     */
    private String selectedDate;
    private int edit_position;
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, computed in int arithmetic and well inside
     * the int range.
     */
    private final long ONE_DAY = 24 * 60 * 60 * 1000;
    public ShowAppointments() {
        // Required empty public constructor
        apiService = ApiServiceFactory.getApiSerice();

    }
    /**
     * Stores both strings in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate copies them back into mParam1 and mParam2.
     */
    public static ShowAppointments newInstance(String param1, String param2) {
        ShowAppointments fragment = new ShowAppointments();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the bare constructor, so both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * This event is triggered soon after onCreateView().
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between {@link #onCreate(Bundle)} and {@link #onViewCreated(View, Bundle)}.
     * <p>
     * If you return a View from here, you will later be called in {@link #onDestroyView()} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.
     *                           The fragment should not add the view itself, but this can be used to generate the
     *                           LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_show_appointments, container, false);
        // The session id defaults to null when preferences hold none.
        SharedPreferences shprefs = ApiServiceFactory.getPreferences(getActivity());
        sessionId = shprefs.getString("sessionid",null);
        // A pending reschedule date is the selected date already, so that the load initialize()
        // starts asks for it and no reply for today is read against it.
        if (!TextUtils.isEmpty(((DashboardActivity) getActivity()).getRescheuldeDate()))
            selectedDate = ((DashboardActivity) getActivity()).getRescheuldeDate();
        // Binds views and already starts a load for the selected date (or else the current date).
        // It must run before anything below touches the views.
        initialize();
        // An exception from the network check itself lands in the outer catch, which loads today's
        // dd-MM-yyyy date; failures inside the offline branch are swallowed by its own catch.
        try {
            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                // Online, the list is only reset to empty here; the server load started by
                // initialize fills the screen when its reply arrives.
                mAppointmentsList = new ArrayList<>();
                if (mAppointmentsList.size() > 0) {
                    setAdapter(mAppointmentsList);
                }
            } else {
                // Offline, today's rows are read from the database, with
                // getCurrentDateReverseFormat giving the lookup date, and shown through the
                // activity's showAppointments reference when it has one.
                try {
                    AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                    DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                    if (dashboardActivity.showAppointments != null) {
                        String currentDate = ApiServiceFactory.getCurrentDateReverseFormat();
                        dashboardActivity.showAppointments.setAdapter(appoinmentDbAdapter.getAppointments(currentDate));
                    }
                } catch (Exception e) {
                }
            }
        }catch (Exception e){
            setAppointmentsAdapter(getCurrentDate());
        }
        // A reschedule date still pending in the activity is consumed here exactly once.
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        String rescheuldeDate   = dashboardActivity.getRescheuldeDate();
       if(!TextUtils.isEmpty(rescheuldeDate))
       {
           // Clearing the field makes the argument the date requested; with the field left set,
           // the single-day server path would send the field value instead.
           selectedDate = "";

           setAppointmentsAdapter(rescheuldeDate);
           // Resetting the activity's value stops the next onCreateView from reloading the same
           // reschedule date.
           dashboardActivity.setRescheuldeDate("");
       }
        return mView;
    }
    /**
     * A null argument is ignored, keeping the previous appointment.
     */
    public void setAppointment(Appointments appointments) {
        if (appointments != null) {
            this.appointments = appointments;

        }
    }
    /**
     * Today's date as dd-MM-yyyy in the device's default locale and time zone, the same pattern
     * the date label and the picker use.
     */
    private String getCurrentDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = simpleDateFormat.format(new Date());
        return date;
    }
    /**
     * Loads appointments for selectedDate and shows them. The argument is empty for a full
     * dashboard sync, or a date, such as yyyy-MM-dd HH:mm:ss from the picker or the label text
     * from swipe refresh. Online, results arrive asynchronously and are written to the database
     * before the list is rebuilt from it; offline, rows are read from the database straight away.
     * Callers must have run initialize, since the callbacks touch the bound views.
     */
    public void setAppointmentsAdapter(String selectedDate) {
        boolean isLoadFromDb = false;
        // The list is cleared before every load, so a failed database read below leaves it empty
        // rather than stale.
        if (mAppointmentsList != null) {
            mAppointmentsList.clear();
        }
        // getActivity() is null once the fragment is detached; then no dialog is made and most of
        // the body below is skipped.
        final Context context = getActivity();
        if (context != null) {
            pDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);

            pDialog.setMessage("Loading Appointments ....");
        }
        try {
            boolean isNetworkAvailable = ApiServiceFactory.isNetworkAvailable(context);
            // Offline, the date is cut to yyyy-MM-dd by offlineDateFormate, so a picker value
            // loses its 00:00:00 time part; a date already without a time passes through
            // unchanged.
            if (!isNetworkAvailable) {
                mAppointmentsList = new AppoinmentDbAdapter().getAppointments(offlineDateFormate(selectedDate));
                isLoadFromDb = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty date forces the server sync path even when offline, discarding the database
        // read just made.
        if(selectedDate.equals(""))
        {
            isLoadFromDb=false;
        }
        if (context != null) {
        if (!isLoadFromDb) {
            // Each load reads the session id afresh from preferences rather than using the field.
            final SharedPreferences sharedPreferences = ApiServiceFactory.getPreferences(context);
            final String sessionId =  sharedPreferences.getString("sessionid",null);
            // Full-sync path. The date sent is chosen in order: the selectedDate field if
            // non-empty, else today's dd-MM-yyyy if a sync date has been stored, else an empty
            // string.
            if(selectedDate.equals("")) {
                String syncDate = null;
                try {
                    syncDate = ApiServiceFactory.getSyncDatePreference(context);
                } catch (Exception e) {
                    // If reading the sync date throws, the field is reset to the empty argument,
                    // so the field cannot override below.
                    ShowAppointments.this.selectedDate = selectedDate;
                }
                if (syncDate != null && syncDate.length() > 0) {
                    selectedDate = getCurrentDate();
                }
                if (ShowAppointments.this.selectedDate != null && ShowAppointments.this.selectedDate.length() > 0) {
                    selectedDate = ShowAppointments.this.selectedDate;
                }
                // Only the full-sync path shows the blocking dialog; the single-day path relies on
                // the shimmer and the refresh indicator.
                if(!pDialog.isShowing())
                    pDialog.show();
                showLoaderAnimation(); // call shimmer view
                // The anonymous callback can read only an effectively final copy of the reassigned
                // parameter; the rows shown afterwards are read back for this date.
                final String finalDate = selectedDate;
                // clone() gives a fresh Call each time, since a Retrofit Call can be enqueued only
                // once.
                apiService.getAppointments("dashboard", sessionId, selectedDate).clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        stopLoaderAnimation();
                        dismissProgressDialog();
                        String getResponse = null;
                        try {
                            // string() reads the whole body, which can be consumed only once. An
                            // error status has no body, and leaves getResponse null.
                            if (response.body() != null)
                                getResponse = response.body().string().toString();
                            System.out.println(getResponse);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A missing or empty body skips every write, leaving the database and the
                        // list as they were; only the dialog is dismissed.
                        if (getResponse != null && (getResponse.length() > 0)) {

                            // The whole raw reply goes to storeDoctorPreferences before it is
                            // parsed here.
                            ApiServiceFactory.storeDoctorPreferences(getResponse, context);
                            // After a full sync the label no longer holds a date, and a later
                            // swipe refresh passes this text as the date.
                            txt_showapt_Date.setText("Select Date");
                            Dashboardapp dashboardapp = new Gson().fromJson(getResponse, Dashboardapp.class);
                            List<Appointments> appointmentsList = new ArrayList<>();
                            // dashboardapps is a list of lists; flattening turns, say, [[a, b],
                            // [c]] into [a, b, c] for one batch write.
                            for (List<Appointments> appnt : dashboardapp.dashboardapps) {
                                for (Appointments data : appnt) {
                                    appointmentsList.add(data);
                                }
                            }
                            // Writes run in this order: appointments upserted, deleted
                            // appointments removed, patients upserted, deleted patients removed;
                            // each step is skipped when its list is empty or absent.
                            if (appointmentsList.size() > 0) {
                                new AppoinmentDbAdapter().insertOrUpdate(appointmentsList);
                            }
                            if (dashboardapp.delapps != null && dashboardapp.delapps.size() > 0) {
                                new AppoinmentDbAdapter().deleteAppointments(dashboardapp.delapps);
                            }
                            if (dashboardapp.patients != null && dashboardapp.patients.size() > 0) {
                                new PatientDbAdapter().insertOrUpdate(dashboardapp.patients);
                            }
                            if (dashboardapp.delpats != null && dashboardapp.delpats.size() > 0) {
                                new PatientDbAdapter().deletePatients(dashboardapp.delpats);

                            }
                            AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                            // The list is rebuilt from the database, not the reply, so it also
                            // reflects rows written by earlier syncs and the deletions just
                            // applied.
                            setAdapter(appoinmentDbAdapter.getAppointments(ApiServiceFactory.changeDateFormateRev(finalDate)));

                            // Stored only after a non-empty reply has been written; the next
                            // empty-date load then sends today's date instead of an empty one.
                            ApiServiceFactory.storeSyncDatePrefe(context);

                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The toast tells a request error, shown with its message, apart from
                        // being offline; either is shown only while the dashboardActivity field is
                        // set.
                        dismissProgressDialog();
                        if(dashboardActivity!=null) {
                            if (ApiServiceFactory.isNetworkAvailable(context)) {
                                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                if (dashboardActivity != null)
                                    ApiServiceFactory.showToast(context, context.getResources().getString(R.string.msg_connect_internet));
                            }
                        }
                    }
                });
            }
            else
            {
                // Single-day path. A connectivity status of 0 counts as offline even if
                // isNetworkAvailable said otherwise, so this path can end offline although the
                // earlier check saw a network.
                boolean isNetworkAvailable = ApiServiceFactory.isNetworkAvailable(context);
                int status = ApiServiceFactory.getConnectivityStatus(context);
                if(status ==0)
                    isNetworkAvailable = false;
                // The field wins over the argument: it is filled from the argument only when
                // empty, and the request and the database lookups below all use the field.
                if(ShowAppointments.this.selectedDate == null || ShowAppointments.this.selectedDate.length()==0)
                    ShowAppointments.this.selectedDate = selectedDate;
                if(isNetworkAvailable) {
                    // Binds the views when they are not bound yet; initialize itself also starts
                    // another load.
                    if(txt_showapt_Date ==null)
                        initialize();
                    txt_showapt_Date.setText(ShowAppointments.this.selectedDate);
                    showLoaderAnimation(); // call shimmer view
                    apiService.getSelectedDateAppointments("dashboardsel", sessionId, ShowAppointments.this.selectedDate).clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String getResponse = null;
                            try {
                                stopLoaderAnimation();
                                if (response.body() != null)
                                    getResponse = response.body().string().toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // A null body, as from an error status, leaves the database and the
                            // list untouched.
                            if (getResponse != null) {
                                try {
                                    if (getResponse.length() > 0) {
                                        Dashboardapp dashboardapp = new Gson().fromJson(getResponse, Dashboardapp.class);
                                        List<Appointments> appointmentsList = new ArrayList<>();
                                        for (List<Appointments> appnt : dashboardapp.dashboardapps) {
                                            for (Appointments data : appnt) {
                                                appointmentsList.add(data);
                                            }
                                        }
                                        // Reconciliation: each local row for the day is marked
                                        // deleted, then unmarked if the server list has the same
                                        // appid; marked rows are removed and the server rows
                                        // upserted. E.g. local A, B, C and server B, D leave B and
                                        // D for that day. The nested loop costs local count ×
                                        // server count comparisons.
                                        if (appointmentsList.size() > 0) {
                                            AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                                            List<Appointments> tempAppointments = new ArrayList<>();
                                            tempAppointments  = appoinmentDbAdapter.getAppointments(ApiServiceFactory.changeDateFormateRev(ShowAppointments.this.selectedDate));
                                            for(Appointments appointments:tempAppointments)
                                            {
                                                appointments.setIsDeleted(true);
                                                for(Appointments appnt:appointmentsList )
                                                {
                                                    if(appnt.getAppid().equals(appointments.getAppid())){
                                                        appointments.setIsDeleted(false);
                                                    }
                                                }
                                            }
                                            for(Appointments appointments:tempAppointments)
                                            {
                                                if(appointments.getIsDeleted())
                                                    appoinmentDbAdapter.deleteAppointment(appointments.getAppid());
                                            }

                                            appoinmentDbAdapter.insertOrUpdate(appointmentsList);

                                            setAdapter(appoinmentDbAdapter.getAppointments(ApiServiceFactory.changeDateFormateRev(ShowAppointments.this.selectedDate)));
                                            onItemsApptLoadComplete();
                                        } else {
                                            // An empty server list clears the day: all local rows
                                            // for it are deleted, and the reload then hides the
                                            // list, shows the empty-state text and toasts
                                            // "Updated" through setAdapter.
                                            AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                                            try {
                                                List<Appointments> tempAppointments = new ArrayList<>();
                                                tempAppointments = appoinmentDbAdapter.getAppointments(ApiServiceFactory.changeDateFormateRev(ShowAppointments.this.selectedDate));
                                                for (Appointments appointmentsTemp :tempAppointments) {
                                                    appoinmentDbAdapter.deleteAppointment(appointmentsTemp.getAppid());
                                                }
                                            }catch (Exception ex)
                                            {

                                            }

                                            appoinmentDbAdapter.insertOrUpdate(appointmentsList);
                                            setAdapter(appoinmentDbAdapter.getAppointments(ApiServiceFactory.changeDateFormateRev(ShowAppointments.this.selectedDate)));
                                            txt_NoappointmentsView.setVisibility(View.VISIBLE);
                                        }
                                        // Stored for both non-empty and empty results, but not
                                        // when the body is empty text or parsing threw.
                                        ApiServiceFactory.storeSyncDatePrefe(context);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                // Stops the pull-to-refresh spinner for every non-null body,
                                // whatever happened above.
                                onItemsApptLoadComplete();

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (dashboardActivity != null) {
                                if (ApiServiceFactory.isNetworkAvailable(context)) {
                                    if (dashboardActivity != null)
                                        Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (dashboardActivity != null)
                                        ApiServiceFactory.showToast(context, context.getResources().getString(R.string.msg_connect_internet));
                                }
                            }
                            onItemsApptLoadComplete();
                        }
                    });

                }
                else
                {
                    // Reached when the rechecked connectivity reports no network; here the
                    // argument, not the field, chooses the day read from the database.
                    setOfflineAdapter(mAppointmentsList,selectedDate);
                }
        }
        } else {

            // Database path: shows the rows read above for the offline date.
            setAdapter(mAppointmentsList);
        }
        }
    }
    /**
     * Shows database rows for a date string, ignoring the list passed in, since the parameter is
     * replaced by a fresh lookup. Unlike setAdapter it does not fetch doctor colours and does not
     * hide the RecyclerView when the day is empty.
     */
    private void setOfflineAdapter(List<Appointments> appointmentsList,String selectedDate)
    {
        try {
            if (getActivity() != null) {

                txt_NoappointmentsView.setVisibility(View.GONE);
                    AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                    // Keeps the part before the first space, so yyyy-MM-dd HH:mm:ss becomes
                    // yyyy-MM-dd and a date with no time passes whole.
                    String[] dateValue = selectedDate.split(" ");
                    appointmentsList = appoinmentDbAdapter.getAppointments(dateValue[0]);
                    if (appointmentsList.size() > 0) {
                        AppointmentstAdapter mAdapter = new AppointmentstAdapter(appointmentsList, getActivity(),new AppointmentstAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Appointments item) {
                                // Tapping a row stores it in the activity and passes 5 to
                                // updateDisplay.
                                DashboardActivity dashboardActivity = (DashboardActivity) getContext();
                                dashboardActivity.setAppointSelectValue(item);
                                dashboardActivity.updateDisplay(5);

                            }
                        });
                        recycler_list_appointments.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                        recycler_list_appointments.setAdapter(mAdapter);
                    } else {
                        txt_NoappointmentsView.setVisibility(View.VISIBLE);

                    }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Shows a list that setAppointmentsAdapter has read back from the database. A null list or a
     * detached fragment changes nothing; an empty list hides the RecyclerView, shows the
     * empty-state text and toasts "Updated".
     */
    public void setAdapter(List<Appointments> mAppointmentsList) {
        try {
            String roleId = ApiServiceFactory.getRole(0);

            // The role string is split on dashes and its third segment kept; a role with fewer
            // than three segments throws here, and the catch at the end skips the whole display.
            if(!TextUtils.isEmpty(roleId))
                roleId = roleId.split("-")[2];

            if (getActivity() != null && mAppointmentsList != null) {

                txt_NoappointmentsView.setVisibility(View.GONE);
                if (mAppointmentsList.size() >= 1) {
                    recycler_list_appointments.setVisibility(View.VISIBLE);
                    DoctorsDbAdatper doctorsDbAdatper   = new DoctorsDbAdatper(getActivity());
                    // Each row is coloured by its doctor: one database lookup per row by doctor
                    // id, stored on the row before the adapter binds it.
                    for (Appointments appointments : mAppointmentsList) {
                        String docColor = doctorsDbAdatper.getDocAppColor(appointments.getDocid());
                        appointments.setDocAppMntColor(docColor);
                    }

                    AppointmentstAdapter mAdapter = new AppointmentstAdapter(mAppointmentsList, getActivity(),new AppointmentstAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Appointments item) {
                            DashboardActivity dashboardActivity = (DashboardActivity) getContext();
                            dashboardActivity.setAppointSelectValue(item);
                            dashboardActivity.updateDisplay(5);

                        }
                    });

                    // A new layout manager and adapter replace the old ones on every call, so the
                    // scroll position is not kept.
                    recycler_list_appointments.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                    recycler_list_appointments.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    roleId.equals("0");


                } else {
                    recycler_list_appointments.setVisibility(View.GONE);
                    txt_NoappointmentsView.setVisibility(View.VISIBLE);
                    ApiServiceFactory.showToast(getActivity(), "Updated");

                }

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Enables swipe-to-delete for the given adapter: both directions are recognised, but only a
     * left swipe removes the row, and only leftward drags get the red background.
     */
    private void initSwipe(final AppointmentstAdapter mAdapter){

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging to reorder is not supported, so a move is never accepted.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction) {

                //Remove swiped item from list and notify the RecyclerView
                final int position = viewHolder.getAdapterPosition();

                // A right swipe completes without removing anything from the adapter.
                if(direction == ItemTouchHelper.LEFT) {
                    mAdapter.removeItem(position);
                }


            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

                    View itemView = viewHolder.itemView;
                    // The icon box is a third of the row height; e.g. a 150 px row gives 50, so
                    // the icon's left edge sits 50 px inside the right edge and its top 60 px
                    // above the bottom.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // dX of zero or less covers leftward drags and the resting position; the red
                    // area spans back from the row's right edge by the drag distance, shifted up 3
                    // px.
                    if(!(dX > 0)) {

                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop() - 3  , (float) itemView.getRight(), (float) itemView.getBottom() - 3);
                        c.drawRect(background,p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_delete24);
                        c.drawBitmap(icon,(float) itemView.getRight() - width,(float) itemView.getBottom() - width - 10,p);
                    }
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recycler_list_appointments);

    }



    /**
     * Reloads the day shown in the label: it parses the label as dd-MM-yyyy and passes it on as
     * yyyy-MM-dd HH:mm:ss with a zero time, e.g. day 05, month 03, year Y becomes Y-03-05
     * 00:00:00. A label that is not a date, such as "Select Date", fails to parse and nothing
     * loads, though the toast still shows.
     */
    private void refreshContent(){
        String selectedDate = txt_showapt_Date.getText().toString().trim();
        boolean isSelectedDate = (selectedDate != "") ? true:false;
        boolean isDate = (selectedDate.length() >0) ? true:false;
        if ((isSelectedDate)&(isDate)){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            try {
                Date actualDateFormat = simpleDateFormat.parse(selectedDate);

                SimpleDateFormat reverseSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                selectedDate = reverseSDF.format(actualDateFormat);
                setAppointmentsAdapter(selectedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Toast.makeText(getActivity(), "swipe", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view field, sets the title and listeners, and starts the first load before
     * showing the shimmer. It reads mView, so onCreateView must have inflated the layout, and it
     * casts the host to DashboardActivity.
     */
    private void initialize() {
        now = Calendar.getInstance();
        lay_shimmer = (LinearLayout)mView.findViewById(R.id.lay_shimmer);
        addAppointment = (FloatingActionButton) mView.findViewById( R.id.addAppointment);
        swipeRefreshAppointments = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshAppointments);

        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle("Appointments");
        setHasOptionsMenu(true);

        lay_showapt_Date = (LinearLayout) mView.findViewById(R.id.lay_showapt_Date);
        recycler_list_appointments = (RecyclerView) mView.findViewById(R.id.my_recycler_view);
        txt_showapt_Date = (TextView) this.mView.findViewById(R.id.txt_showapt_Date);
        txt_NoappointmentsView = (TextView) this.mView.findViewById(R.id.txt_NoappointmentsView);
        txt_SyncStatus = (TextView) this.mView.findViewById(R.id.txt_SyncStatus);
        txt_showapt_Date.setText(getCurrentDate());
        lay_showapt_Date.setOnClickListener(dateLisner);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        float scale = getResources().getDisplayMetrics().density;
        // 12 dp converted to pixels: at density 2.0 this is 24 px, with fractional results
        // truncated toward zero.
        int dpAsPixels = (int) (12*scale);
        layoutParams.setMargins(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        String roleId = ApiServiceFactory.getRole(0);
        // A role whose first dash-separated segment is 0 hides the add button; an empty role keeps
        // it.
        if(!TextUtils.isEmpty(roleId) && roleId.split("-")[0].equals("0")){
            addAppointment.setVisibility(View.GONE);
        }
        // The add button passes 62 to the activity's updateDisplay.
        addAppointment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ((DashboardActivity) getActivity()).updateDisplay(62);
            }
        });

        swipeRefreshAppointments.setOnRefreshListener(refreshSwipeAppListner);
        // ApiServiceFactory's current date, not getCurrentDate, is passed here; on the single-day
        // path a non-empty selectedDate field still overrides it.
        setAppointmentsAdapter(ApiServiceFactory.getCurrentDate());
        // The shimmer is started again after the load call, so it shows even when the chosen load
        // path did not start it.
        showLoaderAnimation(); // call shimmer view

    }
    /**
     * Pull-to-refresh reloads with the label's text as the date when online, else shows the
     * connect-to-internet message. The spinner is stopped right after the call returns, before any
     * reply arrives.
     */
    SwipeRefreshLayout.OnRefreshListener refreshSwipeAppListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(ApiServiceFactory.isNetworkAvailable(getActivity()))
            {
                setAppointmentsAdapter(txt_showapt_Date.getText().toString());
            }
            else{
                ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));

            }
            onItemsApptLoadComplete();

        }
    };
    /**
     * Dismisses only a dialog that exists and is showing; any exception from dismissing, such as
     * when its window is already gone, is ignored.
     */
    private void dismissProgressDialog(){

        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }catch (Exception e)
        {

        }

    }
    /**
     * Opens the date picker at the day held in now; the picked date arrives in DateListener.
     */
    View.OnClickListener dateLisner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new DateListener(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // The picker is shown through the activity's platform fragment manager, not the
            // support one.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };


    /**
     * Turns the picked date into dd-MM-yyyy for the label and the selectedDate field, then into
     * yyyy-MM-dd HH:mm:ss for setAppointmentsAdapter.
     */
    public class DateListener implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, so index 2 becomes 3.
            int MONTH = monthOfYear + 1;
            String cDay = "";
            String cMonth = "";
            // Single digits are zero-padded to two, so day 7 becomes 07; values from 10 up already
            // have two digits.
            if(dayOfMonth<10){
                cDay = new DecimalFormat("00").format(dayOfMonth);
            }
            else {
                cDay = String.valueOf(dayOfMonth);
            }
            if(MONTH<10) {
                cMonth = new DecimalFormat("00").format(MONTH);
            }
            else {
                cMonth = String.valueOf(MONTH);
            }

            // Setting the field first makes the online request send this dd-MM-yyyy text, while
            // the offline path uses the argument below cut to yyyy-MM-dd.
            selectedDate = cDay + "-" + cMonth + "-" + String.valueOf(year);
            txt_showapt_Date.setText(cDay + "-" + cMonth + "-" + String.valueOf(year));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
            try {
                Date actualDateFormat = simpleDateFormat.parse(cDay + "-" + cMonth + "-" + String.valueOf(year));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                // Parsing and reformatting gives the same day at 00:00:00; a ParseException is
                // only logged and nothing loads.
                setAppointmentsAdapter(sdf.format(actualDateFormat));
            }catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LinearLayoutManager that swallows IndexOutOfBoundsException during layout.
     */
    public  class WrapContentLinearLayoutManager extends LinearLayoutManager {

        /**
         * orientation and b are ignored: super(context) gives a vertical, non-reversed layout,
         * which matches what every caller here passes.
         */
        public WrapContentLinearLayoutManager(FragmentActivity context, int orientation, boolean b) {
            super(context);

        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException from the layout pass is dropped instead of crashing the
            // app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {

            }
        }

    }
    /**
     * Dims the list while a showcase overlay is up and restores full opacity when it starts
     * hiding; the other events do nothing.
     */
    OnShowcaseEventListener onShowcaseEventListener  = new OnShowcaseEventListener() {
        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {
            // setAlpha exists from Honeycomb on, hence the version check here and in dimView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) recycler_list_appointments.setAlpha(1.0f);
        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {


        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {
            dimView(recycler_list_appointments);

        }

        @Override
        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

        }
    };

    private void dimView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(ALPHA_DIM_VALUE);
        }
    }
    /**
     * Looks up the three shimmer containers, runs each with a 1000 ms cycle and shows their
     * layout. Any exception, such as mView not yet inflated, is swallowed and leaves the shimmer
     * hidden.
     */
    public void showLoaderAnimation(){
        try {
            mShimmerViewContainer1 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container1);
            mShimmerViewContainer2 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container2);
            mShimmerViewContainer3 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container3);
            mShimmerViewContainer1.setDuration(1000);
            mShimmerViewContainer1.startShimmerAnimation();
            mShimmerViewContainer2.setDuration(1000);
            mShimmerViewContainer2.startShimmerAnimation();
            mShimmerViewContainer3.setDuration(1000);
            mShimmerViewContainer3.startShimmerAnimation();
            lay_shimmer.setVisibility(View.VISIBLE);
        }catch (Exception e){}
    }
    /**
     * If showLoaderAnimation never ran, the containers are null, the first call throws, and the
     * swallowed exception leaves lay_shimmer as it was.
     */
    public void stopLoaderAnimation(){
        try {
            mShimmerViewContainer1.stopShimmerAnimation();
            mShimmerViewContainer2.stopShimmerAnimation();
            mShimmerViewContainer3.stopShimmerAnimation();
            lay_shimmer.setVisibility(View.GONE);
        }
        catch(Exception e){}

    }

    /**
     * Needs swipeRefreshAppointments bound by initialize.
     */
    private void onItemsApptLoadComplete() {
        // Stop refresh animation
        swipeRefreshAppointments.setRefreshing(false);
    }
    /**
     * Turns yyyy-MM-dd HH:mm:ss into yyyy-MM-dd, e.g. Y-03-05 00:00:00 into Y-03-05. Input that
     * does not parse, including an empty string or a date with no time, is returned unchanged.
     */
    public static String offlineDateFormate(String dateSelected)
    {

        String changedDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(dateSelected);
            changedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception e) {
            changedDate = dateSelected;
        }
        return changedDate;
    }
}
