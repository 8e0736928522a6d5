/*
 * Shows the selected patient's profile header (avatar, name, IDs, mobile, labels, country flag)
 * above a tabbed pager, and offers call and WhatsApp actions. initialize(), run from onCreateView,
 * takes the PatientModel from the host DashboardActivity, fills the views and stores dial strings
 * as view tags. The click listeners read those tags back, and call() runs the CALL_PHONE
 * permission flow, with onRequestPermissionsResult calling it again once permission is granted.
 * The host must be a DashboardActivity that also implements OnFragmentInteractionListener, and the
 * static tabLayout and sslPicasso are shared by every instance.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.hbb20.CountryCodePicker;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.DataOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class ProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private PatientModel patientModel;
    /**
     * tabLayout is static, so every instance shares it, and it points at the view of the most
     * recently initialized instance until that instance's view is destroyed.
     */
    public static TabLayout tabLayout;
    public ViewPager viewpager;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private ImageView ivProfileAvathar;
    private TextView tvProfileId, tvMobile, tvProfileName, tvPatientLabels;
    private CountryCodePicker profile_country_Code;
    private Button btn_make_phone_call;
    private ImageView imgbtnWhatsapp;
    private LinearLayout layProgressbar;
    private String mParam2;
    private String sessionId;
    DashboardActivity dashboardActivity;
    private View mView;
    /**
     * Holds the patient's ISO country name code used by the country picker, not the dialing
     * prefix; the dialing prefix is a separate local in initialize().
     */
    private String phoneCode = "";
    private LinearLayout lay_make_phone_call;
    /**
     * Request code that onRequestPermissionsResult matches to tell the CALL_PHONE result apart
     * from other permission results.
     */
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;
    /**
     * This flag and ischrRule start false and are only ever set to true, by getUserRole().
     */
    private boolean isAccRule = false;
    private boolean ischrRule = false;
    Menu menu;
    MenuItem menuDoneItem;

    private static String[] PERMISSIONS_PHONECALL = {
            Manifest.permission.CALL_PHONE
    };
    Clidetail clidetail;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Being static, this Picasso outlives any single fragment and is shared by later instances; it
     * is built from the application context, not the activity.
     */
    private static Picasso sslPicasso;

    /**
     * Resolved once per fragment instance, when its fields are initialized.
     */
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    public ProfileFragment() {
    }

    /**
     * Arguments go into a Bundle so that onCreate can read them back when the system recreates the
     * fragment through the empty constructor.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        // initialize() looks up every view through mView, so it must run after the inflate above.
        initialize();
        return mView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check lets an older instance's teardown leave alone a static reference that
        // a newer instance has already replaced with its own tabs.
        if (mView != null && tabLayout == mView.findViewById(R.id.tabs))
            tabLayout = null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Profile");
    }

    private void initialize() {
        // The cast throws if the host is not a DashboardActivity, separate from the interface
        // check in onAttach.
        dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.getSupportActionBar().setTitle("Profile");
        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        // The loader overlay starts hidden; nothing in this class shows it again.
        layProgressbar.setVisibility(View.GONE);
        viewpager = (ViewPager) mView.findViewById(R.id.profileViewPager);
        tabLayout = (TabLayout) mView.findViewById(R.id.tabs);

        profile_country_Code = (CountryCodePicker) mView.findViewById(R.id.profile_country_Code);

        ivProfileAvathar = (ImageView) mView.findViewById(R.id.ivProfileAvathar);
        tvProfileName = (TextView) mView.findViewById(R.id.tvProfileName);
        tvProfileName.setOnClickListener(profileNameLisnter);
        tvProfileId = (TextView) mView.findViewById(R.id.tvProfileId);
        tvMobile = (TextView) mView.findViewById(R.id.tvMobile);
        tvPatientLabels = (TextView) mView.findViewById(R.id.tvPatientLabels);
        lay_make_phone_call = (LinearLayout) mView.findViewById(R.id.lay_make_phone_call);
        btn_make_phone_call = (Button) mView.findViewById(R.id.btn_make_phone_call);

        imgbtnWhatsapp = (ImageView) mView.findViewById(R.id.imgbtn_whatsapp);
        imgbtnWhatsapp.setOnClickListener(whatsappListner);
        lay_make_phone_call.setOnClickListener(makePhoneCallListner);

        // A null model leaves the header views at their layout defaults and leaves both action
        // tags unset, which makes the click listeners ignore taps.
        patientModel = dashboardActivity.getSelectedPatientProfileDetails();
        // Null when the preferences hold no "sessionid" entry.
        sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        // Any exception from here on is printed and stops the rest of the setup, so later views
        // may stay unfilled.
        try {
            ProfileAdapter adapter = new ProfileAdapter(getChildFragmentManager());
            viewpager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewpager);
            // Keeps up to ten pages on each side of the current one alive instead of destroying
            // and recreating them on swipe.
            viewpager.setOffscreenPageLimit(10);
            Picasso.with(getActivity()).invalidate("");

            if (patientModel != null)
            {
                if (patientModel.getImgUrl() != null)
                {
                    if (patientModel.getImgUrl().length() > 0)
                    {

                        // Profile images are fetched through the SSL client from
                        // ApiServiceFactory. One Picasso instance is built on first use and reused
                        // instead of using the shared one.
                        final OkHttpClient sslHttpClient = ApiServiceFactory.getSslHttpClient();
                            if (sslPicasso == null)
                                sslPicasso = new Picasso.Builder(getActivity().getApplicationContext()).downloader(new OkHttp3Downloader(sslHttpClient)).build();
                            sslPicasso.load(patientModel.getImgUrl())
                                    .transform(new ImageTrans_CircleTransform()).placeholder(R.drawable.ic_avathar_user).into(ivProfileAvathar);

                    }
                    else
                        ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));
                }
                else
                    ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));


                // With title "Dr" and name "Asha" this gives "Dr Asha"; with an empty title it is
                // just the name, which may be null and is replaced by "" below.
                String profileName = "";
                if (!TextUtils.isEmpty(patientModel.getTitle())) {
                    profileName = patientModel.getTitle() + " " + patientModel.getName();
                } else {
                    profileName = patientModel.getName();
                }

                tvProfileName.setText((profileName == null ? "" : profileName));
                tvProfileName.setTextColor(Color.WHITE);

                // A missing profile ID shows as "N/A", while a missing Jityaid shows as blank,
                // e.g. "Profile ID - N/A Jithya ID - ".
                String profileId = patientModel.getProfileid() == null ? "N/A" : patientModel.getProfileid();
                String jityaId = patientModel.getJityaid() == null ? "" : patientModel.getJityaid();


                tvProfileId.setText("Profile ID - " + profileId + " Jithya ID - " + jityaId);
                tvProfileId.setTextColor(Color.WHITE);

                tvMobile.setText((patientModel.getMobile() == null ? "" : patientModel.getMobile()));
                tvMobile.setTextColor(Color.WHITE);

                // The picker is set only for a non-empty code, so otherwise it keeps whatever
                // country it already shows.
                phoneCode = patientModel.getIso();
                if (!TextUtils.isEmpty(phoneCode))
                    profile_country_Code.setCountryForNameCode(phoneCode);

                if (patientModel.getLabel() != null)
                    tvPatientLabels.setText("Lables : " + patientModel.getLabel());

                // The dialing prefix falls back to "91" when the model has none.
                String phonecode = patientModel.getPhoneCode();

                if (TextUtils.isEmpty(phonecode)) {
                    phonecode = "91";
                }
                String mobile = patientModel.getMobile() == null ? "" : patientModel.getMobile();
                // For prefix "91" and mobile "9876543210" the call tag is "+919876543210"; a
                // missing mobile still leaves "+91", so the tag is never empty here.
                lay_make_phone_call.setTag("+" + phonecode + mobile);


                String whatsAppNumber = patientModel.getMobile() != null ? patientModel.getMobile() : "";
                // Same digits as the call tag but without the leading "+", e.g. "919876543210",
                // which message() appends to the WhatsApp URL.
                imgbtnWhatsapp.setTag(phonecode + whatsAppNumber);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * The tag check only fails when initialize() never set the tag, because once set it always
     * holds at least the dialing prefix.
     */
    View.OnClickListener whatsappListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null && view.getTag().toString().length() > 0)
                message();
        }
    };

    /**
     * Tapping the name rebuilds the pager adapter and jumps to the second page (index 1) with the
     * tab indicator moved to match.
     */
    View.OnClickListener profileNameLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ProfileAdapter adapter = new ProfileAdapter(getChildFragmentManager());
            viewpager.setAdapter(adapter);
            // Posting the tab re-link puts it on the UI thread's queue, so it runs after this
            // click handler returns rather than immediately.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewpager);
                }
            });
            // A failure moving to index 1 is printed and the pager stays where the new adapter put
            // it.
            try {
                viewpager.setCurrentItem(1, true);
                tabLayout.setScrollPosition(1, 0f, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Dials only when initialize() stored a dial string on the layout.
     */
    View.OnClickListener makePhoneCallListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null && view.getTag().toString().length() > 0)
                call();
        }
    };

    /**
     * The WhatsApp number is the button's tag, which already holds the patient's phone code and
     * mobile. Any exception, including no app handling the view intent, is swallowed, so the tap
     * then does nothing.
     */
    public void message() {
        try {
            ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();

            clidetail = clidetailsDbAdapter.getClidetail();
            String phoneCode = imgbtnWhatsapp.getTag().toString();
            String url = "https://api.whatsapp.com/send?phone=" + phoneCode;
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse(url));
            startActivity(whatsappIntent);
        } catch (Exception e) {

        }
    }

    /**
     * doInBackground does no work, so onPostExecute re-runs the header and pager setup on the UI
     * thread. Unlike initialize(), it loads the avatar through the shared Picasso with disk and
     * memory caching bypassed, so the image is fetched fresh. It does not set the WhatsApp tag or
     * the country picker, and any exception is swallowed silently.
     */
    private class LoadappsBackground extends AsyncTask<String, Integer, Void> {


        /**
         * The context argument is accepted but not stored.
         */
        public LoadappsBackground(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(Void string) {

            try {
                ProfileAdapter adapter = new ProfileAdapter(getChildFragmentManager());
                viewpager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewpager);
                viewpager.setOffscreenPageLimit(10);
                // The field values below follow the same fallbacks as initialize(): "N/A" for a
                // missing profile ID, "91" for a missing dialing prefix.
                if (patientModel != null) {

                    if (patientModel.getImgUrl() != null) {
                        if (patientModel.getImgUrl().length() > 0) {
                            Picasso.with(getActivity()).load(patientModel.getImgUrl()).transform(new ImageTrans_CircleTransform())
                                    .placeholder(R.drawable.ic_avathar_user)
                                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivProfileAvathar);

                        } else {
                            ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));
                        }
                    } else {
                        ivProfileAvathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_avathar_user));
                    }

                    String profileName = "";
                    if (!TextUtils.isEmpty(patientModel.getTitle())) {
                        profileName = patientModel.getTitle() + " " + patientModel.getName();
                    } else {
                        profileName = patientModel.getName();
                    }

                    tvProfileName.setText((profileName == null ? "" : profileName));
                    tvProfileName.setTextColor(Color.WHITE);

                    String profileId = patientModel.getProfileid() == null ? "N/A" : patientModel.getProfileid();
                    String jityaId = patientModel.getJityaid() == null ? "" : patientModel.getJityaid();


                    tvProfileId.setText("Profile ID - " + profileId + " Jithya ID - " + jityaId);
                    tvProfileId.setTextColor(Color.WHITE);

                    tvMobile.setText((patientModel.getMobile() == null ? "" : patientModel.getMobile()));
                    tvMobile.setTextColor(Color.WHITE);
                    String phonecode = patientModel.getPhoneCode();

                    if (TextUtils.isEmpty(phonecode)) {
                        phonecode = "91";
                    }
                    String mobile = patientModel.getMobile() != null ? patientModel.getMobile() : "";
                    lay_make_phone_call.setTag("+" + phonecode + mobile);

                    if (patientModel.getLabel() != null)
                        tvPatientLabels.setText("Lables : " + patientModel.getLabel());
                }

            } catch (Exception ex) {

            }

        }
    }

    /**
     * The response string becomes the task's parameter, but doInBackground returns null without
     * reading it; a failure to start the task is swallowed.
     */
    private void insertAppointments(String responseStr) {
        try {
            LoadappsBackground task = new LoadappsBackground(getActivity());
            task.execute(responseStr);
        } catch (Exception e) {

        }
    }

    /**
     * Each role string is split on "-" and its fourth field is compared with "0": "a-b-c-0" sets
     * the flag, "a-b-c-1" leaves it unchanged. An empty or null role skips its check, and a
     * non-empty role needs at least four fields or the indexing throws.
     */
    private void getUserRole() {
        String chrRole = ApiServiceFactory.getRole(2);
        String accRole = ApiServiceFactory.getRole(3);


        if (!TextUtils.isEmpty(chrRole)) {
            String[] chrArr = chrRole.split("-");
            String res = chrArr[3];
            if (res.equals("0")) {
                ischrRule = true;
            }
        }
        if (!TextUtils.isEmpty(accRole)) {
            String[] accArr = accRole.split("-");
            String res = accArr[3];
            if (res.equals("0")) {
                isAccRule = true;
            }
        }
    }

    /**
     * Moves the pager page and the tab indicator together so the two stay in step.
     */
    private void updatePagerPosotion(int p) {
        viewpager.setCurrentItem(p, true);
        tabLayout.setScrollPosition(p, 0f, true);
    }

    /**
     * Runs only when the fourth "-" field of role 2 is "0"; it then walks indices 0 to 8 and
     * removes the pager view and the tab at each index except 0, 1, 3 and 4. Each removal shifts
     * later items down, so each later index refers to the shortened list.
     */
    private void showAndHideTabs() {
        String chrRole = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(chrRole)) {
            String[] chrArr = chrRole.split("-");
            String res = chrArr[3];
            if (res.equals("0")) {
                int i = 9;
                for (int j = 0; j < i; j++) {
                    if (j != 0 && j != 1 && j != 3 && j != 4) {
                        viewpager.removeViewAt(j);

                        tabLayout.removeTabAt(j);
                    }
                }
            }
        }
    }


    /**
     * The uri argument is ignored; the listener always receives "", and nothing is sent after
     * onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clicks on the fragment's root view go to the host; onAttach guarantees mListener is set
        // while the fragment is attached.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction("");
            }
        });
    }

    public void call() {
        // The tag was set in initialize(), e.g. "+919876543210", which becomes the URI
        // tel:+919876543210.
        String phoneNumber = lay_make_phone_call.getTag().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission this only starts the request and returns; the call is placed
            // later from onRequestPermissionsResult if the user grants it.
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSIONS_REQUEST_PHONE_CALL);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        } else {
            // Below Android M the permission is granted at install time, so the call starts
            // directly.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_PHONE_CALL) {
            // An empty result array, which occurs when the request is interrupted, counts as a
            // denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                Toast.makeText(getActivity(), "Sorry!!! Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail at once with a
        // RuntimeException.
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
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * Downloads a bitmap over HTTPS and puts it into the avatar view on the UI thread.
     */
    private class DownloadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {

            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                URL mUrl = new URL(urldisplay);
                // The cast requires an https URL; an http URL throws ClassCastException, which the
                // catch below turns into a null result.
                HttpsURLConnection con = (HttpsURLConnection) mUrl
                        .openConnection();
                con.setReadTimeout(60 * 1000);
                con.setConnectTimeout(60 * 1000);
                con.setDoInput(true);
                // The request is a POST whose form-encoded body is the URL string itself, with
                // Content-Length taken from that string's bytes; redirects are not followed and
                // each timeout is 60 seconds.
                con.setDoOutput(true);
                con.setInstanceFollowRedirects(false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                con.setRequestProperty("Content-Length",
                        "" + Integer.toString(urldisplay.getBytes().length));
                con.setRequestProperty("Content-Language", "en-US");
                con.setUseCaches(false);
                // Create I/O streams
                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                // Send request
                dos.writeBytes(urldisplay);
                dos.flush();
                dos.close();
                // decodeStream returns null when the response is not a decodable image.
                mIcon11 = BitmapFactory.decodeStream(con.getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // On any failure this is null, and onPostExecute then clears the avatar rather than
            // keeping the old image.
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            ivProfileAvathar.setImageBitmap(result);
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it, and the root-view click and
     * onButtonPressed both report through it with an empty string.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
