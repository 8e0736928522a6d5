/*
 * Shows a clinic's settings screen. It fills text fields from a locally stored clinic record and
 * from cached JSON in preferences, loads the clinic image from the server, and lets the user
 * replace that image by camera or gallery and upload it Base64-encoded. onCreateView runs
 * initialize to bind views and read the session id, then getClinicDetails to fill them. The fields
 * clidetail, sessionId and photoFile are shared across calls: capture sets photoFile before the
 * activity result reads it, and uploads name the file from clidetail. Menu rows and the edit
 * button navigate through DashboardActivity.updateDisplay with fixed numeric codes.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.SettingsRecyclerAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.CountryCodes;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.SettingChildObj;
import com.app.jitya.models.SettingsParentObj;
import com.app.jitya.models.Treatment;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by a DashboardActivity that implements OnFragmentInteractionListener. onAttach
 * rejects any other host, and several methods cast getActivity() or getContext() to
 * DashboardActivity.
 */
public class SettingsFragment extends Fragment {
    private View mView;
    private Paint p = new Paint();
    private List<String> settingList;
    private OnFragmentInteractionListener mListener;

    private RecyclerView settings_recycler_view;
    /**
     * Obtained once when the fragment is constructed and reused for every upload call.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private List<SettingsParentObj> parentObjects;
    private List<Doctors> doctorsList;
    private List<Treatment> treatments;
    private EditText txt_cliName, txt_cliAddress, txt_cliAddress1, txt_cliArea, txt_cliMobile, txt_cliCNumber, txt_cliLandMark,
            txt_cliPincode, txt_clicity;
    private TextView txt_cliEmail, txt_cliState;
    private CircleImageView clinic_profile_image;
    private FloatingActionButton fab_editClinic;
    private Button btn_UplocadClinic_Profile;
    CountryCodePicker sett_country_Code_picker;
    private AlertDialog.Builder alertDialog;
    private ExpandableListView expSettingsView;
    private HashMap<String, List<SettingChildObj>> listDataChild;
    private List<String> listDataHeader;
    /**
     * sessionId is read from preferences in initialize and again in setphoneCode. userRole is
     * cached from getRole(5) by setClinicDetails and setAdapter, and the row click listener reads
     * it.
     */
    private String sessionId, phoneCode = "", userRole;
    private Clidetail clidetail;
    private ProgressDialog progressDialog;
    private CountryCodes countryCodes;
    private Uri fileUri;
    private final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
    boolean result = false;
    /**
     * onActivityResult routes camera results by this code. Gallery results use SELECT_FILE and
     * crop results use the literal 3.
     */
    private static final int REQUEST_CAMERA = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int SELECT_FILE = 2;

    /**
     * Same value as the storage request code in Utility.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 123;
    private LinearLayout layProgressbar;
    private ProgressBar progressBar1;
    private int adapterPosition;


    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        setHasOptionsMenu(false);
        // Must run before getClinicDetails, because it binds the view fields and reads sessionId,
        // and the detail loading and the image URL both use them.
        initialize();

        // Throws ClassCastException if the host is not a DashboardActivity.
        DashboardActivity activity = (DashboardActivity)getActivity();
        // The progress layout is hidden whether or not a network is available.
        if(ApiServiceFactory.isNetworkAvailable(activity)) {
            ApiServiceFactory.pullDocANDTreatDetails(activity);
        }
        layProgressbar.setVisibility(View.GONE);
        // Runs whether or not the network check passed, so the local record is shown offline too.
        getClinicDetails();
        return mView;
    }


    /**
     * Sends the analytics event for this screen
     */
    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(),"Settings");
    }

    /**
     * Loads the image only when online. It then fills the form from the ClidetailsDbAdapter
     * record, overlaying the prefix and profile auto-id fields that the edit flow left on
     * DashboardActivity. Finally it reloads country codes and cached data through setphoneCode.
     */
    private void getClinicDetails() {
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            if (clinic_profile_image != null) {
                clinic_profile_image = mView.findViewById(R.id.clinic_profile_image);
            }
            // With sessionId "42" the URL is server_url followed by
            // app/getImage.php?tag=getcliimg&&cid=42. A null sessionId is appended as the text
            // null.
            String imgUrl = getString(R.string.server_url) + "app/getImage.php?tag=getcliimg&&cid=" + sessionId;
            // Picasso fills the view first. LoadImage then downloads the same URL itself and, if
            // decoding succeeds, replaces the bitmap and adds a white border.
            Picasso.with(getActivity()).load(imgUrl).into(clinic_profile_image);
            new LoadImage().execute(imgUrl);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
        }
        ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
        Clidetail clinic = clidetailsDbAdapter.getClidetail();
        clidetail = clinic;
        // Values stored by editClinicProfileListner through setEditClinicDetails come back here.
        // They are merged only when profileauto is non-empty, so an edit object without it leaves
        // the stored prefix and ids unchanged.
        Clidetail editedCliObj = ((DashboardActivity) getActivity()).getEditClinicDetails();
        if (clidetail != null && editedCliObj != null && !TextUtils.isEmpty(editedCliObj.getProfileauto())) {
            clidetail.setPrefix(editedCliObj.getPrefix());
            clidetail.setProfileauto(editedCliObj.getProfileauto());
            clidetail.setProfileatoid(editedCliObj.getProfileatoid());
        }
        // A missing local record skips the form fill, but setphoneCode still runs.
        if (clidetail != null) {
            setClinicDetails(clidetail);
        }

        // When the cached JSON parses, setphoneCode reassigns clidetail to its first cached
        // clinic, so after this call the field holds that object rather than the database record
        // shown in the form.
        setphoneCode();
    }

    /**
     * Reads the cached "docNames" JSON into a Dashboardapp and takes its first clinic and first
     * country-code entries. It then copies the non-empty mobile, alternate and landline codes onto
     * clidetail, and the mobile code also sets the picker's country.
     */
    private void setphoneCode() {
        try {
            sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            SharedPreferences docNamePref = ApiServiceFactory.getDoctorPreferences(getActivity());
            String docNamesJson   = docNamePref.getString("docNames", null);
            Gson gson = new Gson();
            // A missing "docNames" value makes fromJson return null, so the next line throws. An
            // empty clinic or country-code list throws IndexOutOfBoundsException at get(0). In
            // both cases the catch logs the error and the fields keep their earlier values.
            Dashboardapp dashboardapp = gson.fromJson(docNamesJson,Dashboardapp.class);
            doctorsList = dashboardapp.doctors;
            treatments = dashboardapp.treatments;
            clidetail = dashboardapp.clidetails.get(0);
            countryCodes = dashboardapp.countryCodes.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even if parsing failed. A null countryCodes or clidetail throws at its first use,
        // and the empty catch keeps whatever assignments in this block had already happened.
        try {
            phoneCode = countryCodes.getmCode();
            if (!TextUtils.isEmpty(phoneCode)) {
                sett_country_Code_picker.setCountryForNameCode(phoneCode);
                clidetail.setmCode(phoneCode);
            }
            String alterPhone = countryCodes.getaCode();
            if (!TextUtils.isEmpty(alterPhone)) {
                clidetail.setaCode(alterPhone);
            }
            String landLine = countryCodes.getcCode();
            if (!TextUtils.isEmpty(landLine)) {
                clidetail.setcCode(landLine);
            }
        } catch (Exception ex) {
        }
    }

    private void createFile(Context app, Uri srcUri, File dstFile) {
        try {
            InputStream is = app.getContentResolver().openInputStream(srcUri);
            if (is == null) {
                return;
            } else {
                OutputStream os = new FileOutputStream(dstFile);
                is.close();
                os.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the URI's MIME type, as reported by the content resolver, to a file extension; for
     * example image/jpeg gives jpg.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cR = getActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Stores the record in clidetail, shows or hides the edit controls by role, and copies each
     * text value into its view. Address-like fields also get sentence-capitalised text input,
     * while the mobile, email and landline views keep the input type set in the layout.
     */
    public void setClinicDetails(Clidetail clidetails) {
        clidetail = clidetails;
        String role = ApiServiceFactory.getRole(5);
        userRole = role;
        try {
            // Role "y" hides both edit controls and any other value shows them. An exception here,
            // such as a null role, also falls back to showing them.
            if (role.equals("y")) {
                fab_editClinic.setVisibility(View.GONE);
                btn_UplocadClinic_Profile.setVisibility(View.GONE);
            } else {
                fab_editClinic.setVisibility(View.VISIBLE);
                btn_UplocadClinic_Profile.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            fab_editClinic.setVisibility(View.VISIBLE);
            btn_UplocadClinic_Profile.setVisibility(View.VISIBLE);
        }
        txt_cliName.setText(clidetails.getCname());
        String address1 = clidetails.getAddress1();
        String address2 = clidetails.getAddress2();
        String area = clidetails.getArea();
        String city = clidetails.getCity();
        String pincode = clidetails.getPincode();
        String state = clidetails.getState();
        txt_cliAddress.setText(address1);
        txt_cliAddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        txt_cliAddress1.setText(address2);
        txt_cliAddress1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        txt_cliArea.setText(area);
        txt_cliArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        txt_clicity.setText(city);
        txt_clicity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        txt_cliPincode.setText(pincode);
        txt_cliPincode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        txt_cliState.setText(state);
        txt_cliState.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        txt_cliMobile.setText(clidetails.getCnumber());
        txt_cliEmail.setText(clidetails.getEmail());
        txt_cliCNumber.setText(clidetails.getLnumber());

        txt_cliLandMark.setText(clidetails.getLandmark());
        txt_cliLandMark.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a RuntimeException
        // that names the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Builds the header labels and a map from each header to its child rows. Doctors become rows
     * flagged true with their number, and treatments become rows flagged false with their cost.
     * Because the map is keyed by header text, the labels must differ from each other.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<SettingChildObj>>();
        // If no "docNames" value is stored, fromJson returns null and the following field reads
        // throw; this method has no catch.
        String docNamesJson   = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
        Gson gson = new Gson();
        Dashboardapp dashboardapp = gson.fromJson(docNamesJson,Dashboardapp.class);
        doctorsList = dashboardapp.doctors;
        treatments = dashboardapp.treatments;
        listDataHeader.add("List of Doctors");
        listDataHeader.add("Tre atments");

        // Adding child data
        List<SettingChildObj> doctors = new ArrayList<SettingChildObj>();
        SettingChildObj chidObj;
        // Throws NullPointerException if the cached JSON had no doctors entry, because Gson then
        // leaves the field null.
        for (Doctors doctor : doctorsList) {
            chidObj = new SettingChildObj(doctor.getName(), true, doctor.getNumber());
            doctors.add(chidObj);
        }
        // Keys are taken from listDataHeader by index, which keeps each header paired with its
        // child list.
        listDataChild.put(listDataHeader.get(0), doctors);

        List<SettingChildObj> treatmentList = new ArrayList<SettingChildObj>();
        for (Treatment treatmentEntity : treatments) {
            chidObj = new SettingChildObj(treatmentEntity.getName(), false, treatmentEntity.getCost());
            treatmentList.add(chidObj);
        }
        listDataChild.put(listDataHeader.get(1), treatmentList);
    }


    /**
     * Builds the fixed list of settings labels, binds a new SettingsRecyclerAdapter with the
     * shared click listener, adds the divider and reloads cached data through setphoneCode. The
     * positions in this list are the indexes that itemClickLisnter switches on.
     */
    public void setAdapter() {
        settingList = new ArrayList<String>();
        settingList.add("List of Doctors");
        settingList.add(getResources().getString(R.string.str_profileid_autogen));
        settingList.add("Treatments");
        settingList.add("Medications");
        settingList.add("Clinical Notes");
        settingList.add("Prescription Template");
        settingList.add("Caller ID");
        settingList.add("List of Users");
        settingList.add("Print Settings");
        settingList.add("Sync Appointment (Google Calendar)");
        settingList.add("Labels");

        settingList.add("App Current Version");
        settingList.add("See terms and privacy");
        // For role "y" the "List of Users" label is removed, so every label after it moves up one
        // position in the adapter.
        String role = ApiServiceFactory.getRole(5);
        userRole = role;
        if (role.equals("y")) {
            settingList.remove("List of Users");
        }
        SettingsRecyclerAdapter adapter = new SettingsRecyclerAdapter(getActivity(), settingList, itemClickLisnter);
        settings_recycler_view.setAdapter(adapter);
        // Each call adds one more decoration to the same RecyclerView, so calling this twice draws
        // two dividers per row.
        settings_recycler_view.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_item));
        setphoneCode();
    }


    /**
     * Removes the first entry equal to the given label, which is text and not a numeric position,
     * then binds a fresh adapter instead of notifying the old one. The label must be in the list:
     * otherwise indexOf returns -1 and remove(-1) throws IndexOutOfBoundsException.
     */
    public void remove(String position) {
        int positionToRemove = settingList.indexOf(position);
        settingList.remove(positionToRemove);
        SettingsRecyclerAdapter adapter = new SettingsRecyclerAdapter(getActivity(), settingList, itemClickLisnter);
        settings_recycler_view.setAdapter(adapter);
    }

    /**
     * Maps a tapped row position to a DashboardActivity.updateDisplay code. Positions 6, 9 and 11
     * have no branch, position 7 acts only when userRole is "n", and position 12 opens the privacy
     * URL in an external viewer.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            if (pos == 0) {
                ((DashboardActivity) getContext()).updateDisplay(7);
            } else if (pos == 1) {
                ((DashboardActivity) getContext()).updateDisplay(83);
            } else if (pos == 2) {
                ((DashboardActivity) getContext()).updateDisplay(8);
            } else if (pos == 3) {
                ((DashboardActivity) getContext()).updateDisplay(39);
            } else if (pos == 4) {
                ((DashboardActivity) getContext()).updateDisplay(52);
            } else if (pos == 5) {
                ((DashboardActivity) getContext()).updateDisplay(53);
            } else if (pos == 7) {
                if (userRole.equals("n"))
                    ((DashboardActivity) getContext()).updateDisplay(54);
            } else if (pos == 8) {
                ((DashboardActivity) getContext()).updateDisplay(55);
            } else if (pos == 10) {
                ((DashboardActivity) getContext()).updateDisplay(67);
            } else if (pos == 12) {
                Uri uri = Uri.parse(getString(R.string.str_privacypolicy_url)); // missing 'http://' will cause crashed
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Throws ActivityNotFoundException if no app can handle the URI; nothing in this
                // listener catches it.
                startActivity(intent);
            }
        }
    };

    /**
     * onAttach requires the host to implement this interface.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host.
        mListener = null;
    }

    /**
     * Passes the current clidetail to the activity, where getClinicDetails later reads it back
     * through getEditClinicDetails, then calls updateDisplay(13). When offline it only shows a
     * snackbar.
     */
    View.OnClickListener editClinicProfileListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                activity.setEditClinicDetails(clidetail);
                activity.updateDisplay(13);
            } else {
                // This snackbar anchors on the app's R.id.content view, while ShowToast uses the
                // platform's android.R.id.content.
                Snackbar.make(getActivity().findViewById(R.id.content), getString(R.string.msg_connect_internet), Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the photo-source dialog. The chosen image comes back through onActivityResult.
     */
    View.OnClickListener profileUpLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectImage();
        }
    };

    private void ShowToast(String msg) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Builds the two parent rows of an expandable list from the cached JSON: index 0 gets the
     * doctor children and index 1 gets the treatment children. The counter i, not the header
     * title, decides which list each parent gets.
     */
    private List<ParentListItem> getAdapterItems() {
        String docNamesJson   = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
        Gson gson = new Gson();
        Dashboardapp dashboardapp = gson.fromJson(docNamesJson,Dashboardapp.class);
        doctorsList = dashboardapp.doctors;
        treatments = dashboardapp.treatments;

        List<ParentListItem> parentListItem = new ArrayList<>();
        List<SettingsParentObj> headers = new ArrayList<>();
        SettingsParentObj settingsParentObj = new SettingsParentObj();
        settingsParentObj.setTitle("List of Doctors");
        headers.add(settingsParentObj);


        SettingsParentObj treatmentsParentObj = new SettingsParentObj();

        treatmentsParentObj.setTitle("Treatments");
        headers.add(treatmentsParentObj);
        int i = 0;
        for (SettingsParentObj parentObj : headers) {
            List<SettingChildObj> settingChildObjs = new ArrayList<>();
            if (i == 0) {
                for (Doctors child : doctorsList) {
                    settingChildObjs.add(new SettingChildObj(child.getName(), true, child.getNumber()));
                    // setChildItemList runs on every pass with the same list object, so the parent
                    // ends up holding the full list. With no doctors it is never called, and the
                    // parent keeps whatever child list it already had.
                    parentObj.setChildItemList(settingChildObjs);
                }
                parentListItem.add(parentObj);
                i++;
            } else if (i == 1) {
                for (Treatment child : treatments) {
                    settingChildObjs.add(new SettingChildObj(child.getName(), false, child.getCost()));
                    parentObj.setChildItemList(settingChildObjs);
                }
                // i is not incremented after the second header, which is the last one.
                parentListItem.add(parentObj);
            }
        }
        return parentListItem;
    }

    /**
     * Binds the view fields, requests storage and camera permissions on Marshmallow and later,
     * tints the progress spinner, and sets up the RecyclerView and the button listeners. It reads
     * mView, so onCreateView must inflate the layout first.
     */
    private void initialize() {
        // This runs after the setHasOptionsMenu(false) calls in onCreate and onCreateView, so this
        // true value is the one that stands.
        setHasOptionsMenu(true);
        SharedPreferences preference = ApiServiceFactory.getPreferences(getActivity());
        layProgressbar = mView.findViewById(R.id.layProgressbar);
        progressBar1 = mView.findViewById(R.id.progressBar1);
        final FragmentActivity c = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck;
            List<String> permissionsNeeded = new ArrayList<String>();

            permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_DENIED)
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_DENIED)
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (permissionCheck == PackageManager.PERMISSION_DENIED)
                permissionsNeeded.add(Manifest.permission.CAMERA);
            // Only the permissions still denied are requested, and only when at least one is. The
            // request is made through the activity, so its result arrives at the activity's
            // callback.
            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(getActivity(), permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PackageManager.PERMISSION_GRANTED);
            }
        }

        // Before Lollipop the spinner drawable is tinted through a DrawableCompat wrapper. Later
        // versions apply an SRC_IN colour filter, which keeps the drawable's shape and replaces
        // its colour with color_blue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(progressBar1.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(c, R.color.color_blue));
            progressBar1.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            progressBar1.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(c, R.color.color_blue), PorterDuff.Mode.SRC_IN);
        }
        // getClinicDetails builds the image URL from this value.
        sessionId = preference.getString("sessionid", null);
        settings_recycler_view = mView.findViewById(R.id.settings_recycler_view);
        txt_cliName = mView.findViewById(R.id.txt_cliName);
        txt_cliAddress = mView.findViewById(R.id.txt_cliAddress);
        txt_cliAddress1 = mView.findViewById(R.id.txt_cliAddress1);
        txt_cliArea = mView.findViewById(R.id.txt_cliArea);
        txt_cliState = mView.findViewById(R.id.txt_cliState);
        txt_clicity = mView.findViewById(R.id.txt_clicity);
        txt_cliPincode = mView.findViewById(R.id.txt_cliPincode);
        txt_cliMobile = mView.findViewById(R.id.txt_cliMobile);
        sett_country_Code_picker = mView.findViewById(R.id.sett_country_Code);
        txt_cliEmail = mView.findViewById(R.id.txt_cliEmail);
        txt_cliCNumber = mView.findViewById(R.id.txt_cliCNumber);
        txt_cliLandMark = mView.findViewById(R.id.txt_cliLandMark);
        btn_UplocadClinic_Profile = mView.findViewById(R.id.btn_UplocadClinic_Profile);
        clinic_profile_image = mView.findViewById(R.id.clinic_profile_image);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        settings_recycler_view.setLayoutManager(linearLayoutManager);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Add and remove animations each last 1000 ms.
        defaultItemAnimator.setAddDuration(1000);
        defaultItemAnimator.setRemoveDuration(1000);
        settings_recycler_view.setItemAnimator(defaultItemAnimator);
        btn_UplocadClinic_Profile.setOnClickListener(profileUpLisnter);
        fab_editClinic = mView.findViewById(R.id.fab_editClinic);
        fab_editClinic.setOnClickListener(editClinicProfileListner);
    }

    /**
     * Offers camera, gallery or cancel. Choices are matched by their label text, so changing a
     * label in items also requires changing the matching equals check.
     */
    private void selectImage() {
        final FragmentActivity c = getActivity();
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.popup_theme));
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                    try {
                        // cameraIntent can throw, for instance when FileProvider.getUriForFile
                        // rejects the file path. The catch stops that from crashing the dialog
                        // callback.
                        cameraIntent();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (items[item].equals("Choose from Library")) {

                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, SELECT_FILE);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
        }
    }


    /**
     * Set by cameraIntent and read by onCaptureImageResult after the camera returns. The crop
     * result sets it to null.
     */
    File photoFile;
    Uri picUri;

    /**
     * Every branch builds the same ACTION_IMAGE_CAPTURE intent, asking the camera to write a
     * full-size image to img.jpg in external storage through a FileProvider content URI. The
     * result is therefore read from photoFile rather than from the returned intent.
     */
    private void cameraIntent() {
        Intent intent;
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        photoFile = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "img.jpg");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            picUri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            picUri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

        } else {
            picUri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        }
        try {
            // If no camera app exists, the exception is only logged and no result comes back.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only on RESULT_OK. Gallery picks go to onSelectFromGalleryResult. Camera results on
     * Marshmallow and later go straight to onCaptureImageResult, while older versions first send
     * img.jpg to the crop activity, whose result comes back with code 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    onCaptureImageResult(data);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        onCaptureImageResult(data);
                    } else {
                        try {
                            //call the standard crop action intent (the user device may not support it)
                            File file = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "img.jpg");
                            Uri uri = Uri.fromFile(file);
                            cropCapturedImage(uri);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(getActivity(), "Sorry \u2013 your device doesn\u2019t support the crop action!", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }else if (requestCode == 3){
                // The cropped bitmap comes back in the "data" extra, so the capture file is not read.
                photoFile = null;
                onCaptureImageResult(data);
            }

        }
        // Called for every request and result code, including cancelled results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop activity to return the cropped bitmap inside the result intent, with
     * the output set to 60 by 60 pixels and scaling allowed.
     */
    private void cropCapturedImage(Uri picUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        //indicate image type and Uri
        cropIntent.setDataAndType(picUri, "image/*");
        //set crop properties here
        cropIntent.putExtra("crop", "true");
        //indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 0);
        cropIntent.putExtra("aspectY", 0);
        //indicate output X and Y
        cropIntent.putExtra("outputX", 60);
        cropIntent.putExtra("outputY", 60);
        //retrieve data on return
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("return-data", true);
        //start the activity - we handle returning in onActivityResult
        startActivityForResult(cropIntent, 3);
    }

    /**
     * Loads the picked image at full size, saves it as a JPEG under Pictures with a name built
     * from the clinic name and id, uploads it Base64-encoded, and shows it in the profile view. A
     * null intent or a failed load returns before anything is written.
     */
    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bm == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 90. The same bytes are written to disk and also sent, Base64-encoded, to the
        // server.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        // For a clinic named "Care" with id "12" the file is Care12.jpg, which is also the name
        // sent with the upload.
        File imgFile = new File(path, clidetail.getCname() + clidetail.getClinicid() + ".jpg");
        try {
            byte[] imageBytes = baos.toByteArray();
            // android.util.Base64.DEFAULT inserts line breaks into the encoded text.
            String imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // When the file is absent and mkdir succeeds, a directory now occupies the path. The
            // next check then takes the else branch, deletes that empty directory and creates a
            // plain file. Both branches end by writing the JPEG bytes.
            if (!imgFile.exists()) {
                imgFile.mkdir();
            }
            if (!imgFile.exists()) {
                imgFile.createNewFile();

                FileOutputStream fo = new FileOutputStream(imgFile);
                fo.write(baos.toByteArray());
                fo.close();
            } else {
                imgFile.delete();
                imgFile.createNewFile();
                FileOutputStream fo = new FileOutputStream(imgFile);
                fo.write(baos.toByteArray());
                fo.close();
            }
            // Reached only after the file write; an IOException there jumps to the catch and skips
            // the upload. clone gives a fresh Call, so it can be enqueued even if the service
            // hands back one that was already used.
            Call<ResponseBody> call = apiService.requestEditClinicProfile("uploadClinicFotosForAndroid", sessionId, imageString, clidetail.getCname() + clidetail.getClinicid() + ".jpg").clone();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response1) {
                    showUploadReply(response1);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Runs even if the write or upload failed, because those exceptions are caught above.
        clinic_profile_image.setImageBitmap(bm);
    }

    /**
     * Reads the captured image from photoFile and rotates it to match its EXIF orientation. If any
     * of that fails, it falls back to the small bitmap in the result's "data" extra. The bitmap is
     * then shown, written under Pictures and uploaded, as for a gallery pick.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = null;
        try {
            thumbnail = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(photoFile));
            ExifInterface exif = null;
            try {
                // If the EXIF read fails, exif stays null and the next line throws, which sends
                // control to the fallback below.
                exif = new ExifInterface(photoFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            // Only the three rotation tags change the bitmap; for example, ROTATE_90 turns a 4000
            // by 3000 image into 3000 by 4000. Other orientations, and the default 0 when the tag
            // is absent, leave it unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    thumbnail = rotateImage(thumbnail, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    thumbnail = rotateImage(thumbnail, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    thumbnail = rotateImage(thumbnail, 270);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // A null intent or a missing extra throws here and leaves thumbnail null, so the
                // method returns below.
                thumbnail = (Bitmap) data.getExtras().getParcelable("data");
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        if (thumbnail == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File imgFile = new File(path, clidetail.getCname() + clidetail.getClinicid() + ".jpg");

        try {
            // Display errors are swallowed so that the save and upload still run.
            clinic_profile_image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            clinic_profile_image.setImageBitmap(thumbnail);
        } catch (Exception ex) {

        }
        try {
            // Encoded with the app's own Base64 helper, unlike the gallery path.
            String imageString = com.app.jitya.utils.Base64.encodeBytes(baos.toByteArray());
            // Same file handling as the gallery path: the JPEG bytes end up in a fresh file at the
            // named path.
            if (!imgFile.exists()) {
                imgFile.mkdir();
            }
            if (!imgFile.exists()) {
                imgFile.createNewFile();

                FileOutputStream fo = new FileOutputStream(imgFile);
                fo.write(baos.toByteArray());
                fo.close();
            } else {
                imgFile.delete();
                imgFile.createNewFile();
                FileOutputStream fo = new FileOutputStream(imgFile);
                fo.write(baos.toByteArray());
                fo.close();
            }
            Call<ResponseBody> call = apiService.requestEditClinicProfile("uploadClinicFotosForAndroid", sessionId, imageString, clidetail.getCname() + clidetail.getClinicid() + ".jpg").clone();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response1) {
                    showUploadReply(response1);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sets the bitmap again after the upload is queued, which covers the case where the
        // earlier set threw.
        clinic_profile_image.setImageBitmap(thumbnail);
    }

    /**
     * Reads the body once as a string and expects a JSON object whose "success" value is exactly
     * "Success". Any other value, a missing key, a null body or invalid JSON shows the error
     * toast.
     */
    private void showUploadReply(Response<ResponseBody> response) {
        try {
            String jsonData = response.body().string().toString();
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.get("success").equals("Success")) {
                ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");
            } else {
                ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
        }
    }

    /**
     * Returns a new bitmap rotated by degree and sized to fit the rotated content, with filtering
     * on; src is left unchanged. A 90-degree turn swaps width and height.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    /**
     * Helper for callers that need storage read access before they continue.
     */
    public static class Utility {
        public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

        /**
         * Returns true when the device is below Marshmallow or the permission is already held.
         * Otherwise it starts a request, showing a rationale dialog first when the system says one
         * is due, and returns false at once; the user's answer arrives later in a permission
         * callback with code 123. The context must be an Activity, because both calls cast it.
         */
        public static boolean checkPermission(final Context context) {
            int currentAPIVersion = Build.VERSION.SDK_INT;
            if (currentAPIVersion >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle("Permission necessary");
                        alertBuilder.setMessage("External storage permission is necessary");
                        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        });
                        AlertDialog alert = alertBuilder.create();
                        alert.show();

                    } else {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }


    /**
     * Only request code 123 has a case here; other codes fall through.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int secondResult = grantResults[1];
                }
                break;
            }
        }
    }

    /**
     * An inner class, so each instance needs a fragment instance; setAdapter creates one with the
     * divider_item drawable.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final int[] ATTRS = new int[]{android.R.attr.listDivider};

        private Drawable mDivider;

        /**
         * Default divider will be used
         */
        public DividerItemDecoration(Context context) {
            // Reads the theme's listDivider drawable and recycles the TypedArray right after.
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            mDivider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        /**
         * Custom divider will be used
         */
        public DividerItemDecoration(Context context, int resId) {
            mDivider = ContextCompat.getDrawable(context, resId);
        }

        /**
         * Draws the divider under each visible child, spanning the parent's width minus its left
         * and right padding. For a child whose bottom is at 120 with an 8 px bottom margin and a 2
         * px divider, the bounds run from 128 to 130.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                // The RecyclerView gives its children RecyclerView.LayoutParams, so this cast
                // holds for the views it lays out.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Downloads the clinic image off the main thread. Any error yields null, and a null result is
     * ignored so the image already shown stays.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        /**
         * Set by doInBackground and returned from it; it stays null when the download or the
         * decode fails.
         */
        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            HttpURLConnection connection = null;
            try {
                // Only the first argument is used, as the URL.
                URL url = new URL(args[0]);
                connection = (HttpURLConnection) url.openConnection();
                InputStream in = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, and onPostExecute then
                // ignores that result.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed whether the read succeeded or threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // Runs on the main thread, so the view can be updated directly.
            if (image != null) {
                clinic_profile_image.setImageBitmap(image);
                clinic_profile_image.setBorderColor(Color.WHITE);

            }
            super.onPostExecute(image);
        }
    }
}
