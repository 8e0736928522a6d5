/*
 * Shows and edits the server profile of the doctor held by DashboardActivity. initViews reads that
 * doctor and the session id, and every later request depends on both. The form first shows the
 * stored name and local colour, then the server reply fills in the remaining fields. Saving sends
 * an optional colour request and then the profile request; both run asynchronously and write their
 * changes into the local doctor table through getStoredDoctor. A chosen photo goes through the
 * activity's startActivityForResult, comes back in onActivityResult, and uploadPhoto sends it as
 * Base64 JPEG.
 */
package com.app.jitya.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Doctors;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Public profile of one doctor (screens 60, 74 and 76): photo, profile details and appointment
 * colour of the doctor handed to DashboardActivity.setEditDocDetails. The details are loaded from
 * the server; saving sends them back and returns to the screen back would open (the doctor list
 * from 60, the public profile otherwise). The colour comes back through
 * DashboardActivity.onColorSelected, and camera/gallery results through onActivityResult.
 */
public class DoctorProfileFragment extends Fragment {

    private static final int DIALOG_ID = 0;
    /**
     * onActivityResult compares only the lower 16 bits of the incoming code with these values, so
     * each must stay below 65536 and differ from the other.
     */
    private static final int REQUEST_CAMERA = 114;
    private static final int SELECT_FILE = 214;

    private View mView;
    private ImageView img_docprofile_photo;
    private ImageButton imgbtn_docprofile_color;
    private TextView txt_docprofile_strength;
    private EditText edt_docprofile_name, edt_docprofile_speciality, edt_docprofile_qualification,
            edt_docprofile_experience, edt_docprofile_timing, edt_docprofile_unavailabledays,
            edt_docprofile_fees, edt_docprofile_gender, edt_docprofile_category;
    /**
     * Set in initViews while the view is built; doctors may be null, and onCreateView, saveListner
     * and selectImage check for that before using it.
     */
    private DashboardActivity dashboardActivity;
    private Doctors doctors;
    private String sessionId;
    /**
     * "#RRGGBB" once a colour is picked; null while the stored colour is unchanged.
     */
    private String selectedColor;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public DoctorProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must be inflated before initViews, which looks up every widget inside mView.
        mView = inflater.inflate(R.layout.fragment_doctor_profile, container, false);
        initViews();
        // With no doctor or no id the form stays blank and no request is made; the save and photo
        // buttons then return without doing anything.
        if (doctors != null && doctors.getId() != null) {
            edt_docprofile_name.setText(doctors.getName());
            try {
                // A stored colour that cannot be parsed throws here; the exception is swallowed
                // and the button keeps its layout background.
                imgbtn_docprofile_color.setBackgroundColor(Color.parseColor(new DoctorsDbAdatper().getDocAppColor(doctors.getId())));
            } catch (Exception e) {
            }
            // Only the name is shown straight away; the other fields stay empty until the profile
            // request succeeds.
            if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                getDoctorProfile();
            } else {
                ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
            }
        }
        return mView;
    }

    private void initViews() {
        // The cast requires DashboardActivity as host, and its edit-doctor field must be set
        // before this fragment is shown.
        dashboardActivity = (DashboardActivity) getActivity();
        doctors = dashboardActivity.getEditDocDetials();
        sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
        img_docprofile_photo = (ImageView) mView.findViewById(R.id.img_docprofile_photo);
        imgbtn_docprofile_color = (ImageButton) mView.findViewById(R.id.imgbtn_docprofile_color);
        txt_docprofile_strength = (TextView) mView.findViewById(R.id.txt_docprofile_strength);
        edt_docprofile_name = (EditText) mView.findViewById(R.id.edt_docprofile_name);
        edt_docprofile_speciality = (EditText) mView.findViewById(R.id.edt_docprofile_speciality);
        edt_docprofile_qualification = (EditText) mView.findViewById(R.id.edt_docprofile_qualification);
        edt_docprofile_experience = (EditText) mView.findViewById(R.id.edt_docprofile_experience);
        edt_docprofile_timing = (EditText) mView.findViewById(R.id.edt_docprofile_timing);
        edt_docprofile_unavailabledays = (EditText) mView.findViewById(R.id.edt_docprofile_unavailabledays);
        edt_docprofile_fees = (EditText) mView.findViewById(R.id.edt_docprofile_fees);
        edt_docprofile_gender = (EditText) mView.findViewById(R.id.edt_docprofile_gender);
        edt_docprofile_category = (EditText) mView.findViewById(R.id.edt_docprofile_category);
        Button btn_docprofile_photo = (Button) mView.findViewById(R.id.btn_docprofile_photo);
        Button btn_docprofile_save = (Button) mView.findViewById(R.id.btn_docprofile_save);

        btn_docprofile_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        imgbtn_docprofile_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked colour reaches DashboardActivity.onColorSelected, which calls
                // setSelectedcolor here.
                ColorPickerDialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.newInstance(DIALOG_ID,
                        null, null, Color.BLACK, true);
                colorPickerDialogFragment.setStyle(ColorPickerDialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
                colorPickerDialogFragment.show(getActivity().getFragmentManager(), "d");
            }
        });
        btn_docprofile_save.setOnClickListener(saveListner);
    }

    private void getDoctorProfile() {
        // clone() gives a fresh Call, since a Retrofit Call can be enqueued only once.
        apiService.requestGetDoctorProfile("doctorprofile", sessionId, doctors.getId()).clone()
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The reply must hold a "doctor" array, and only its first element is read; an
                    // empty array or a null body throws and is caught below.
                    JSONObject doctorJson = new JSONObject(response.body().string())
                            .getJSONArray("doctor").getJSONObject(0);
                    // Gson maps the same object into Doctors, while imgurl is read separately from
                    // the raw JSON.
                    Doctors profile = new Gson().fromJson(doctorJson.toString(), Doctors.class);
                    edt_docprofile_name.setText(profile.getName());
                    edt_docprofile_speciality.setText(profile.getSpeciality());
                    edt_docprofile_qualification.setText(profile.getQualification());
                    edt_docprofile_experience.setText(profile.getExperience());
                    edt_docprofile_timing.setText(profile.getTiming());
                    edt_docprofile_unavailabledays.setText(profile.getUnavailabledays());
                    edt_docprofile_fees.setText(profile.getFees());
                    edt_docprofile_gender.setText(profile.getGender());
                    edt_docprofile_category.setText(profile.getCategory());
                    // An empty datapercent leaves the strength text as it was.
                    setProfileStrength(profile.getDatapercent());
                    String imgUrl = doctorJson.optString("imgurl");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // Caches are skipped so a replaced photo at the same URL shows at once.
                        Picasso.with(getActivity()).load(imgUrl)
                                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .placeholder(R.drawable.docprofile_placeholder)
                                .into(img_docprofile_photo);
                    }
                } catch (Exception e) {
                    // Fields set before the failing step keep their new values, so a partly read
                    // reply leaves a partly filled form.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private void setProfileStrength(String dataPercent) {
        if (!TextUtils.isEmpty(dataPercent)) {
            // For example, a datapercent of "80" displays as "Profile strength: 80%".
            txt_docprofile_strength.setText("Profile strength: " + dataPercent + "%");
        }
    }

    /**
     * Colour picked in the dialog opened by the colour button; kept as "#RRGGBB" until saving.
     */
    public void setSelectedcolor(int color) {
        imgbtn_docprofile_color.setBackgroundColor(color);
        // The mask drops the alpha byte and %06X pads to six digits: 0xFF3366CC becomes "#3366CC"
        // and 0xFF0000FF becomes "#0000FF".
        selectedColor = String.format("#%06X", 0xFFFFFF & color);
    }

    View.OnClickListener saveListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.hideKeyboard(getActivity());
            // Without a doctor id there is nothing to save against.
            if (doctors == null || doctors.getId() == null) {
                return;
            }
            // A name of only spaces counts as empty.
            if (edt_docprofile_name.getText().toString().trim().equals("")) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.required_docName));
            } else if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            } else {
                // The colour request is sent before the profile request, but both are asynchronous
                // and may reply in either order; each callback re-reads the local row before
                // writing it.
                if (selectedColor != null) {
                    requestSaveColor();
                }
                requestSaveProfile();
            }
        }
    };

    private void requestSaveProfile() {
        // The values are captured now, so the callback stores exactly what was sent even if the
        // fields change while the request is running.
        final String name = edt_docprofile_name.getText().toString();
        final String speciality = edt_docprofile_speciality.getText().toString();
        final String qualification = edt_docprofile_qualification.getText().toString();
        final String experience = edt_docprofile_experience.getText().toString();
        final String timing = edt_docprofile_timing.getText().toString();
        final String unavailabledays = edt_docprofile_unavailabledays.getText().toString();
        final String fees = edt_docprofile_fees.getText().toString();
        final String gender = edt_docprofile_gender.getText().toString();
        final String category = edt_docprofile_category.getText().toString();
        apiService.requestEditDoctorProfile("editdoctorprofile", sessionId, doctors.getId(), name, speciality,
                qualification, experience, timing, unavailabledays, fees, gender, category).clone()
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A reply without a "success" key throws JSONException, which is caught, so no
                    // toast appears and no navigation happens.
                    if (jsonObject.getString("success").equals("Success")) {
                        ApiServiceFactory.showToast(getActivity(), jsonObject.optString("success_msg"));
                        // Only the fields set below change in the stored row; its other columns,
                        // such as colour and number, keep their stored values.
                        Doctors stored = getStoredDoctor();
                        stored.setName(name);
                        stored.setSpeciality(speciality);
                        stored.setQualification(qualification);
                        stored.setExperience(experience);
                        stored.setTiming(timing);
                        stored.setUnavailabledays(unavailabledays);
                        stored.setFees(fees);
                        stored.setCategory(category);
                        List<Doctors> doctorsList = new ArrayList<>();
                        doctorsList.add(stored);
                        new DoctorsDbAdatper().insertOrUpdate(doctorsList);
                        // Back from 60 leads to the doctor list, from 74 and 76 to the public
                        // profile; saving goes the same way.
                        dashboardActivity.updateDisplay(dashboardActivity.currentFragmentPosition == 60 ? 7 : 70);
                    } else {
                        // Any status other than "Success" shows the server's "error" text and
                        // stays on this screen.
                        ApiServiceFactory.showToast(getActivity(), jsonObject.optString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ApiServiceFactory.showToast(getActivity(), "Profile could not be saved");
            }
        });
    }

    /**
     * The appointment colour belongs to the doctor record, so it goes through editDoctor with the
     * name as typed and the doctor's stored mobile and e-mail.
     */
    private void requestSaveColor() {
        final Doctors stored = getStoredDoctor();
        // The colour is copied so that a new pick made while the request runs does not change what
        // is stored for this reply.
        final String color = selectedColor;
        apiService.requestEditDoctor("editDoctor", sessionId, edt_docprofile_name.getText().toString(), stored.getNumber(),
                stored.getEmail(), stored.getId(), color, "").clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    // Any non-empty reply counts as success; the body is not parsed.
                    if (str != null && str.length() > 0) {
                        // The row is read again here, so a profile save that finished first is not
                        // overwritten with older values.
                        Doctors current = getStoredDoctor();
                        current.setAppmnttColor(color);
                        List<Doctors> doctorsList = new ArrayList<>();
                        doctorsList.add(current);
                        new DoctorsDbAdatper().insertOrUpdate(doctorsList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The local row of this doctor, so a local update keeps its other columns; the handed-over
     * doctor when no row matches.
     */
    private Doctors getStoredDoctor() {
        // The match is by id with equals, so doctors and its id must be non-null; both callers run
        // only after the save guard has checked this.
        List<Doctors> allDoctors = new DoctorsDbAdatper().getDoctors();
        if (allDoctors != null) {
            for (Doctors doc : allDoctors) {
                if (doctors.getId().equals(doc.getId())) {
                    return doc;
                }
            }
        }
        // With a null table or no match, later setters change the handed-over doctor object
        // itself, and that object is what gets written to the table.
        return doctors;
    }

    private void selectImage() {
        if (doctors == null || doctors.getId() == null) {
            return;
        }
        // onClick compares the chosen item against these exact strings, so a label change must be
        // made in both places.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The permission check runs for every choice, Cancel included; when it fails, the
                // camera and gallery choices start nothing.
                boolean result = EditPateintProfileFragment.Utility.checkPermission(getActivity());
                if (items[item].equals("Take Photo")) {
                    if (result) {
                        // Started from the activity, which hands the result back through
                        // onActivityResult below.
                        getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    }
                } else if (items[item].equals("Choose from Library")) {
                    if (result) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser lets the user pick among apps that handle ACTION_GET_CONTENT
                        // for images.
                        getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Camera (114) and gallery (214) results, forwarded by DashboardActivity; a code carrying a
     * fragment index in its upper 16 bits (e.g. 65750) is read by its lower 16 bits. The picked
     * photo is uploaded as the doctor's profile photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Intent, leaves the photo unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // For example, 65650 is 65536 + 114, so it masks to 114 and is handled as a camera result.
        int code = requestCode & 0xffff;
        try {
            Bitmap bitmap = null;
            if (code == REQUEST_CAMERA) {
                // Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (code == SELECT_FILE) {
                // The gallery path decodes the full-size image from its content URI, unlike the
                // camera thumbnail.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            }
            // Any other request code leaves bitmap null, so nothing is uploaded.
            if (bitmap != null) {
                uploadPhoto(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadPhoto(final Bitmap bitmap) {
        if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG at quality 90 whatever its source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Base64.DEFAULT inserts line breaks into the string; the server receives it as it is.
        String imgBase64 = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        // The file name is the doctor id plus ".jpg", so an id of "12" uploads as "12.jpg".
        apiService.requestUploadDoctorPhoto("uploadDoctorFotosForAndroid", sessionId, doctors.getId(), imgBase64,
                doctors.getId() + ".jpg").clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getString("success").equals("Success")) {
                        // The photo is replaced from the local bitmap only after the server
                        // confirms; nothing is reloaded from the server.
                        img_docprofile_photo.setImageBitmap(bitmap);
                        ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");
                    } else {
                        ApiServiceFactory.showToast(getActivity(), "Photo could not be uploaded");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ApiServiceFactory.showToast(getActivity(), "Photo could not be uploaded");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ApiServiceFactory.showToast(getActivity(), "Photo could not be uploaded");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws at once.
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
        // The reference is dropped so the detached fragment no longer holds the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
