/*
 * Shows the selected patient's profile: a header with avatar, name, ids and mobile number above
 * tabbed pages from ProfileAdapter in a ViewPager. initialize takes the patient from
 * DashboardActivity, fills the header and stores dial strings as tags on the call and message
 * views. The click listeners read those tags and start call() or message(). call() may first
 * request the CALL_PHONE permission, and onRequestPermissionsResult calls it again once the
 * permission is granted. The static tabLayout and avatarPicasso fields are shared by all instances
 * of the fragment.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.ProfileAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.PatientModel;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

public class ViewProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;

    Clidetail clidetail;
    private static String[] PERMISSIONS_PHONECALL = {Manifest.permission.CALL_PHONE};// require permissions for android M

    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private LinearLayout layProgressbar;
    private ProgressDialog progressDialog;
    public ViewPager viewpager;
    /**
     * This field is static, so it holds the TabLayout of whichever instance created its view last,
     * shared by all instances, until that instance's view is destroyed.
     */
    public static TabLayout tabLayout;
    private String mParam1, mParam2, sessionId;
    private View mView;
    private ImageView imgbtn_whatsapp, ivProfileAvathar;
    private TextView tvProfileName, tvProfileId, tvMobile;
    private LinearLayout lay_make_phone_call;
    private Button btn_make_phone_call;
    private PatientModel patientModel;
    /**
     * Built on first use with the application context, so it can outlive any single fragment, and
     * reused by every instance after that.
     */
    private static Picasso avatarPicasso;

    public ViewProfileFragment() {
    }

    // Fragment Interaction Listener
    private OnFragmentInteractionListener mListener;

    /**
     * Creates a new instance of this fragment.
     *
     * @param param1 First parameter.
     * @param param2 Second parameter.
     * @return A new instance of fragment ViewProfileFragment.
     */
    public static ViewProfileFragment newInstance(String param1, String param2) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_profile, container, false);

        initialize();
        return mView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares references with this view's tabs, so a newer instance that has since replaced
        // the static field keeps its own TabLayout. mView is still set here, so the lookup works.
        if (mView != null && tabLayout == mView.findViewById(R.id.tabs))
            tabLayout = null;
    }

    /*
    * Init UI View
    *
    * Call all necessary methods here
    */
    private void initialize() {
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.getSupportActionBar().setTitle("Profile");
        setHasOptionsMenu(false);

        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        // The loader overlay starts hidden, and nothing in this fragment shows it again.
        layProgressbar.setVisibility(View.GONE);

        imgbtn_whatsapp = (ImageView) mView.findViewById(R.id.imgbtn_whatsapp);
        ivProfileAvathar = (ImageView) mView.findViewById(R.id.ivProfileAvathar);
        tvProfileName = (TextView) mView.findViewById(R.id.tvProfileName);
        tvProfileId = (TextView) mView.findViewById(R.id.tvProfileId);
        tvMobile = (TextView) mView.findViewById(R.id.tvMobile);
        lay_make_phone_call = (LinearLayout) mView.findViewById(R.id.lay_make_phone_call);
        // The click listener goes on before any tag is set. If no patient is loaded, the tag stays
        // null and a tap does nothing.
        lay_make_phone_call.setOnClickListener(makePhoneCallListner);

        btn_make_phone_call = (Button) mView.findViewById(R.id.btn_make_phone_call);

        SharedPreferences prefs = ApiServiceFactory.getPreferences(getActivity());
        sessionId = prefs.getString("sessionid", null);

        // May be null, in which case the header keeps its layout defaults and neither view gets a
        // dial tag.
        patientModel = dashboardActivity.getSelectedPatientProfileDetails();

        viewpager = (ViewPager) mView.findViewById(R.id.profileViewPager);
        tabLayout = (TabLayout) mView.findViewById(R.id.tabs);


        // Any exception stops the rest of the pager and header setup and only prints a stack
        // trace. The WhatsApp listener below is still attached.
        try {
            viewpager.setAdapter(new ProfileAdapter(getChildFragmentManager()));

            tabLayout.setupWithViewPager(viewpager);
            // Keeps up to 10 pages on each side of the current page alive, so switching tabs does
            // not recreate their fragments.
            viewpager.setOffscreenPageLimit(10);

            Picasso.with(getActivity()).invalidate("");

            // Show Profile Details
            if (patientModel != null) {
                // Profile Avathar
                if (patientModel.getImgUrl() != null) {
                    // An empty URL is treated like a null one and shows the default avatar
                    // drawable.
                    if (patientModel.getImgUrl().length() > 0) {
                        // Get Okhttp3 Image Client
                        OkHttpClient imagehttpclient = ApiServiceFactory.getSslHttpClient();
                        // A separate Picasso, built once on the OkHttp client from getSslHttpClient
                        // and then reused, so avatar requests go through that client rather than
                        // Picasso's default one.
                        if (avatarPicasso == null) {
                            avatarPicasso = new Picasso.Builder(getActivity().getApplicationContext())
                                    .downloader(new OkHttp3Downloader(imagehttpclient))
                                    .build();
                        }
                        avatarPicasso.load(patientModel.getImgUrl())
                                .transform(new ImageTrans_CircleTransform())
                                .placeholder(R.drawable.ic_avathar_user) // optional - default image
                                .into(ivProfileAvathar);
                    } else {
                        ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));
                    }
                } else {
                    ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));
                }

                // Patient Name
                tvProfileName.setText(patientModel.getName() == null ? "" : patientModel.getName());
                tvProfileName.setTextColor(Color.WHITE);

                // Profile ID, Jithya ID
                String profileId = patientModel.getProfileid() == null ? "N/A" : patientModel.getProfileid();
                String jithyaId = patientModel.getJityaid() == null ? "" : patientModel.getJityaid();

                // Missing ids become "N/A" for the profile id and an empty string for the Jithya
                // id. For example, a null profile id and a Jithya id "J1" give "Profile ID - N/A
                // Jithya ID - J1".
                tvProfileId.setText("Profile ID - " + profileId + " Jithya ID - " + jithyaId);
                tvProfileId.setTextColor(Color.WHITE);

                // Mobile
                tvMobile.setText(patientModel.getMobile() == null ? "" : patientModel.getMobile());
                tvMobile.setTextColor(Color.WHITE);
                String mobile = patientModel.getMobile() == null ? "" : patientModel.getMobile();
                String phoneCode = patientModel.getPhoneCode();
                // An empty or null phone code defaults to "91". For example, code "44" and mobile
                // "12345" give the tag "+4412345". A null mobile still gives "+91", which is
                // non-empty, so a tap still dials.
                phoneCode = TextUtils.isEmpty(phoneCode) ? "91" : phoneCode;
                lay_make_phone_call.setTag("+" + phoneCode + mobile);

                // Holds the bare mobile number, and message() adds the code later. A null mobile
                // gives "", so the WhatsApp listener ignores taps.
                imgbtn_whatsapp.setTag(patientModel.getMobile() != null ? patientModel.getMobile() : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgbtn_whatsapp.setOnClickListener(whatsappListner);

    }


    View.OnClickListener whatsappListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when initialize stored a non-empty number.
            if (v.getTag() != null && v.getTag().toString().length() > 0) {
                message();
            }


        }
    };


    View.OnClickListener makePhoneCallListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as the WhatsApp listener: returns unless a dial string is present.
            if (v.getTag() == null || v.getTag().toString().length() <= 0) return;
            call();
        }
    };
    /**
     * A second way to set up the pager and header. It looks up the views in doInBackground on a
     * worker thread and builds everything else in onPostExecute on the main thread. The page limit
     * here is 9, and the call tag here is the bare mobile number without "+" or a code.
     * insertAppointments starts it.
     */
    private class LoadappsBackground extends AsyncTask<String, Integer, Void> {

        Context context;

        public LoadappsBackground(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... args) {
            // Also overwrites the static tabLayout, so this instance becomes the one that
            // onDestroyView later clears.
            viewpager = (ViewPager) mView.findViewById(R.id.profileViewPager);
            tabLayout = (TabLayout) mView.findViewById(R.id.tabs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            viewpager.setAdapter(new ProfileAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewpager);
            viewpager.setOffscreenPageLimit(9);

            // Show Profile Details
            if (patientModel != null) {
                // Profile Avathar
                if (patientModel.getImgUrl() != null) {
                    if (patientModel.getImgUrl().length() > 0) {
                        // Get Okhttp3 Image Client
                        OkHttpClient imagehttpclient = ApiServiceFactory.getSslHttpClient();
                        // Builds a new Picasso with the activity context on each run, unlike the
                        // cached avatarPicasso in initialize.
                        Picasso picasso = new Picasso.Builder(getActivity())
                                .downloader(new OkHttp3Downloader(imagehttpclient))
                                .build();

                        picasso.load(patientModel.getImgUrl())
                                .transform(new ImageTrans_CircleTransform())
                                .placeholder(R.drawable.ic_avathar_user) // optional - default image
                                .into(ivProfileAvathar);
                    } else {
                        ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));
                    }
                } else {
                    ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));
                }

                // Patient Name
                tvProfileName.setText(patientModel.getName() == null ? "" : patientModel.getName());
                tvProfileName.setTextColor(Color.WHITE);

                // Profile ID, Jithya ID
                String profileId = patientModel.getProfileid() == null ? "N/A" : patientModel.getProfileid();
                String jithyaId = patientModel.getJityaid() == null ? "" : patientModel.getJityaid();

                tvProfileId.setText("Profile ID - " + profileId + " Jithya ID - " + jithyaId);
                tvProfileId.setTextColor(Color.WHITE);

                // Mobile
                tvMobile.setText(patientModel.getMobile() == null ? "" : patientModel.getMobile());
                tvMobile.setTextColor(Color.WHITE);

                // Make Mobile Call
                lay_make_phone_call.setTag(patientModel.getMobile() != null ? patientModel.getMobile() : "");
            }
        }
    }

    /**
     * Starts LoadappsBackground with the session id. doInBackground ignores that argument, and any
     * exception from execute is swallowed.
     */
    private void insertAppointments(String sessionid) {
        try {
            LoadappsBackground listallapps = new LoadappsBackground(getActivity());
            listallapps.execute(sessionid);
        } catch (Exception e) {
        }
    }


    /**
     * Dials the number in the layout's tag with ACTION_CALL, which places the call directly. On
     * Android M and later, without the permission it only asks for it and returns.
     * onRequestPermissionsResult calls this method again after a grant.
     */
    public void call() {
        String phoneno = lay_make_phone_call.getTag().toString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneno));
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneno));
            startActivity(intent);
        }
    }


    /**
     * Opens the com.whatsapp Conversation activity through an smsto: URI. The number is the phone
     * code (default "91") followed by the bare mobile number with no "+", e.g. "9112345". If that
     * component is missing, startActivity throws, and the exception is only printed. The Clidetail
     * loaded into the field is not used here.
     */
    public void message() {
        try {
            ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
            clidetail = clidetailsDbAdapter.getClidetail();

            String number = (TextUtils.isEmpty(patientModel.getPhoneCode()) ? "91" : patientModel.getPhoneCode()) + imgbtn_whatsapp.getTag().toString();
            Uri uri = Uri.parse("smsto:" + number);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the phone-call request code and ignores all others.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_PHONE_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                } else {
                    // Covers both a denial and a cancelled request, which gives empty result
                    // arrays.
                    Toast.makeText(getActivity(), "Sorry!!! Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * Sends an empty string to the host whatever the argument, and does nothing once onDetach has
     * cleared the listener.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host does not implement the listener interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }


}
