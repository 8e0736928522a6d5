/*
 * Shows a clinic's public profile: address fields from the locally stored clinic record, a clinic
 * image downloaded over HTTP, an overall feedback rating and a list of doctor rows. It also lets
 * the user replace the clinic photo from the camera or the gallery. onCreateView binds the views
 * through initViews, then starts three independent loads (clinic details, feedback, doctors) whose
 * callbacks fill their views whenever each reply arrives. The photo path runs selectImage, a
 * camera or gallery intent, onActivityResult, then onSelectFromGalleryResult or
 * onCaptureImageResult, which save a JPEG copy to the public Pictures folder, upload it
 * Base64-encoded and report through showUploadReply. The clidetail, sessionId, picUri, photoFile
 * and progressDialog fields carry state between these steps, so the upload paths rely on
 * getClinicDetails having set clidetail and sessionId first.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.FeedbackOvrModel;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by DashboardActivity: several handlers cast getActivity() to it and call its
 * setEdit and updateDisplay methods.
 */
public class PublicProfileFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private View mView;
	private FloatingActionButton fab_edit_public_profile;
	private Button btn_Uplocad_public_Profile;

	private LinearLayout layProgressbar, lay_gallery_addview, lay_faculty_addview;
	private EditText edt_publicp_name, edt_publicp_address, edt_publicp_area,
			edt_publicp_city, edt_publicp_state;
	private CircleImageView imgV_publicprofile;
	private TextView txt_clinic_gallery_edit, txt_clinic_faculty_edit;
	/**
	 * Set from the local database in getClinicDetails; read by the edit button, by the doctor
	 * photo URL and by both upload paths to build the uploaded file name.
	 */
	private Clidetail clidetail;
	private String userRole;
	/**
	 * Read in initViews and again in getClinicDetails; sent with every server request and used as
	 * the cid parameter of the clinic image URL.
	 */
	private String sessionId;
	/**
	 * One shared field for every loading dialog; each new dialog replaces the reference, so a
	 * callback dismisses whichever dialog was created last.
	 */
	private ProgressDialog progressDialog;
	private List<Doctors> doctorsList;
	/**
	 * Request codes matched in onActivityResult; the crop request uses the literal 3, keeping it
	 * apart from these.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int SELECT_FILE = 2;
	/**
	 * FileProvider Uri for the camera output, set in cameraIntent and read by the crop step and by
	 * captureImageResult.
	 */
	Uri picUri;
	/**
	 * File the camera writes to on API 23 and later, decoded afterwards by onCaptureImageResult.
	 */
	File photoFile;
	static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Every request below calls clone() on the returned Call before enqueue, so each enqueue runs
	 * a fresh call object.
	 */
	private ApiServiceFactory.ApiService apiService = ApiServiceFactory
			.getApiSerice();

	/**
	 * Filled only by setRatings from the consolidated feedback reply.
	 */
	private TextView txt_rating_un_accept_count,txt_rating_accept_count,txt_rating;
	private RatingBar rating_bar;
	/**
	 * Creates a new instance of this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment PublicProfileFragment.
	 */
	public static PublicProfileFragment newInstance(String param1, String param2) {
		// Arguments go into a Bundle so the fragment manager can hand them back when it recreates
		// the fragment through the empty constructor.
		PublicProfileFragment fragment = new PublicProfileFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	public PublicProfileFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment made with the bare constructor has no arguments, so both fields stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_public_profile, container,
				false);
		// Must run first: it sets sessionId and every view field that the three loads below write
		// into.
		initViews();

		DashboardActivity dashboardActivity = (DashboardActivity) getActivity();

		// Only when online are the doctor and treatment details pulled through the factory and the
		// progress layout hidden here.
		if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
			ApiServiceFactory.pullDocANDTreatDetails(dashboardActivity);
			layProgressbar.setVisibility(View.GONE);
		}
		// The clinic details are read synchronously, while feedback and doctor list are
		// asynchronous and fill their views in whatever order their replies come back.
		getClinicDetails();
		getFeedback();
		getPublicProfile();
		return mView;
	}
	private void getFeedback() {
		// The dialog is not cancelable, so each callback of this call has to dismiss it.
		progressDialog = new ProgressDialog(getActivity(),
				R.style.MyAlertDialogStyle);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Requests the consolidated feedback with the tag getconsolidate and the current session
		// id.
		Call<ResponseBody> call = apiService.requestGetFeedbackOverallFromServer("getconsolidate", sessionId).clone();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				// Dismissed before parsing so that a parse error can't leave the non-cancelable
				// dialog on screen.
				progressDialog.dismiss();

				try {
					// Retrofit returns a null body for non-2xx replies. That throws here, is
					// logged, and shows nothing.
					String responseObjString = response.body().string().toString();
					if (responseObjString != null) {
						// The consolidated feedback reply is parsed as a JSON array.
						JSONArray jsonArray = new JSONArray(responseObjString);
						// Only the first element of the array is used. An empty array throws here
						// and is logged, so the rating views keep their layout values.
						String firstJsonString = jsonArray.get(0).toString();
						Gson gson = new Gson();

						// Gson copies the element's fields into FeedbackOvrModel, whose string
						// values setRatings then parses.
						FeedbackOvrModel feedbackOvrModel = gson.fromJson(firstJsonString,FeedbackOvrModel.class);

						setRatings(feedbackOvrModel);

					}

				}catch (Exception ex){
					ex.printStackTrace();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Without this dismiss a network failure would leave the non-cancelable dialog up.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Turns the string fields of the feedback model into the rating bar and labels. Example:
	 * question scores 4, 3, 5 and 4 sum to 16, so the bar shows 16 / 4 = 4.0; recommended "12" and
	 * not recommended "3" give the label "(15)". Any exception is swallowed, leaving whatever had
	 * already been set.
	 */
	private void setRatings(FeedbackOvrModel feedbackOvrModel) {
		try {

			// An empty score counts as 0; a null score is not equal to "" and makes parseDouble
			// throw, which ends the method through the empty catch.
			double qus_avilability = "".equals(feedbackOvrModel.getQus_avilability()) ? 0 :Double.parseDouble(feedbackOvrModel.getQus_avilability()) ;
			double qus_convenience = "".equals(feedbackOvrModel.getQus_convenience()) ? 0 :Double.parseDouble(feedbackOvrModel.getQus_convenience());
			double qus_friendliness = "".equals(feedbackOvrModel.getQus_friendliness()) ? 0: Double.parseDouble(feedbackOvrModel.getQus_friendliness());
			double qus_waiting_time = "".equals(feedbackOvrModel.getQus_waiting_time()) ? 0 :Double.parseDouble(feedbackOvrModel.getQus_waiting_time());
			// The two counts are shown before any parsing, so they appear even if a score later
			// fails to parse.
			txt_rating_un_accept_count.setText(feedbackOvrModel.getNot_recommended_count());
			txt_rating_accept_count.setText(feedbackOvrModel.getRecommended_count());
			double avgRating = qus_avilability + qus_convenience + qus_friendliness
					+ qus_waiting_time;

			// A sum of 0 means no scored answers; the rating bar is then left at its current
			// value.
			if (avgRating > 0) {
				// average of the four rating questions
				rating_bar.setRating((float) (avgRating / 4));
				// Integer.valueOf throws NumberFormatException on an empty or non-numeric count,
				// and txt_rating is then left unchanged.
				int totalRating = Integer.valueOf(feedbackOvrModel.getRecommended_count()) + Integer.valueOf(feedbackOvrModel.getNot_recommended_count());
				txt_rating.setText("("+String.valueOf(totalRating)+")");

			} else {
				txt_rating.setText("0");
				// Both branches end with the summed count in brackets, for example "(0)" when both
				// counts are "0".
				int totalRating = Integer.valueOf(feedbackOvrModel.getRecommended_count()) + Integer.valueOf(feedbackOvrModel.getNot_recommended_count());
				txt_rating.setText("("+String.valueOf(totalRating)+")");
			}
		}catch (Exception ex){

		}

	}
	/**
	 * Fetches the doctors listed on the public profile and rebuilds the faculty rows from them.
	 * The reply must be a JSON object with a "publicprofile" array; a null body, bad JSON or a
	 * missing key throws and is only logged, leaving the rows as they were. No dialog is shown and
	 * failures are ignored.
	 */
	private void getPublicProfile(){
		Call<ResponseBody> call = apiService.requestGetPublicProfile("publicProfile", sessionId).clone();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				try {
					String responseObjString = response.body().string().toString();
					if (responseObjString != null) {
						JSONObject jsonObject = new JSONObject(responseObjString);
						String pulicprofile = jsonObject.getJSONArray("publicprofile").toString();
						Type type = new TypeToken<List<Doctors>>(){}.getType();
						Gson gson = new Gson();
						// Replaces doctorsList with the server list; loadDoctors fills the same
						// field from the local database instead.
						doctorsList = gson.fromJson(pulicprofile, type);
						setDoctorsAdapter(doctorsList);
					}

				}catch (Exception ex){
					ex.printStackTrace();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
			}
		});
	}
	/**
	 * Builds the faculty rows from doctors stored locally through DoctorsDbAdatper rather than
	 * from the server.
	 */
	private void loadDoctors() {
		DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
		doctorsList = doctorsDbAdatper.getDoctors();
		setDoctorsAdapter(doctorsList);
	}

	/**
	 * Inflates one item_faculty row per doctor, in list order, showing the name, a
	 * profile-strength bar and a circular photo, and makes each row open that doctor on the
	 * dashboard. Needs clidetail to be set, because every photo URL contains its clinic id.
	 */
	private void setDoctorsAdapter(List<Doctors> doctorsList) {
		int dSize = doctorsList.size();
		// Clearing first keeps repeated calls from stacking duplicate rows.
		lay_faculty_addview.removeAllViews();
		for (int i = 0; i < dSize; i++) {
			final Doctors doctors = doctorsList.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_faculty, null);
			TextView txt_faculty_name = (TextView) view
					.findViewById(R.id.txt_faculty_name);
			Button txt_facult_viewprofile = (Button) view
					.findViewById(R.id.txt_facult_viewprofile);
			TextView txt_profile_strength = (TextView) view.findViewById(R.id.txt_profile_strength);
			ProgressBar prgress_profileStrength = (ProgressBar) view.findViewById(R.id.prgress_profileStrength);

			String dataPercent = doctors.getDatapercent();
			if (dataPercent != "") {
				try {
					// A non-numeric percent throws here, and the empty catch leaves the bar and
					// label at their layout values.
					int per = Integer.valueOf(dataPercent);
					prgress_profileStrength.setProgress(per);
					txt_profile_strength.setText(String.valueOf(per)+"%");
					if(per< 85){
						prgress_profileStrength.getProgressDrawable().setColorFilter(
								getActivity().getResources().getColor(R.color.color_red), PorterDuff.Mode.SRC_IN);
					}
					// The final colour is green only above 85; exactly 85 and below end up red.
					// For example 90 gives green and 85 gives red.
					if (per > 85) {
						prgress_profileStrength.getProgressDrawable().setColorFilter(
								getResources().getColor(R.color.color_green), PorterDuff.Mode.SRC_IN);
					} else {
						prgress_profileStrength.getProgressDrawable().setColorFilter(
								getResources().getColor(R.color.color_red), PorterDuff.Mode.SRC_IN);
					}
				}catch (Exception ex){

				}
			}

			txt_faculty_name.setText(doctors.getDname());

			// Tapping a row passes this doctor to the dashboard and then calls updateDisplay with
			// 74.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
					dashboardActivity.setEditDocDetails(doctors);
					dashboardActivity.updateDisplay(74);

				}
			});
			CircleImageView imgV_publicprofile = (CircleImageView) view
					.findViewById(R.id.img_V_profile_faculty);
			Picasso.with(getActivity()).invalidate("");
			// With a profilepic name the photo comes from uploads/doctors_photo/<clinic
			// id>/main/<profilepic>; without one the same folder is tried with <doctor id>.jpg.
			// Example: clinic id 12 and doctor id 7 with no profilepic load
			// .../uploads/doctors_photo/12/main/7.jpg.
			if (doctors!=null && doctors.getProfilepic()!=null) {
				// Both loads skip Picasso's memory and disk caches so a replaced photo shows up at
				// once; the placeholder shows until the download finishes.
				Picasso.with(getActivity())
						.load(getString(R.string.server_url) + "uploads/doctors_photo/"
								+ clidetail.getClinicid()
								+ "/main/" + doctors.getProfilepic())
						.transform(new ImageTrans_CircleTransform())
						.networkPolicy(NetworkPolicy.NO_CACHE,
								NetworkPolicy.NO_STORE)
						.memoryPolicy(MemoryPolicy.NO_CACHE,
								MemoryPolicy.NO_STORE)
						.placeholder(R.drawable.docprofile_placeholder).fit()
						.into(imgV_publicprofile);
			} else {
				Picasso.with(getActivity())
						.load(getString(R.string.server_url) + "uploads/doctors_photo/"
								+ clidetail.getClinicid()
								+ "/main/"
								+ doctors.getId() + ".jpg")
						.transform(new ImageTrans_CircleTransform())
						.networkPolicy(NetworkPolicy.NO_CACHE,
								NetworkPolicy.NO_STORE)
						.memoryPolicy(MemoryPolicy.NO_CACHE,
								MemoryPolicy.NO_STORE)
						.placeholder(R.drawable.docprofile_placeholder).fit()
						.into(imgV_publicprofile);
			}
			lay_faculty_addview.addView(view);
		}
	}

	/**
	 * Reads the session id, asks for permissions when the camera grant is missing, binds every
	 * view field and wires the edit, upload, gallery and faculty handlers. Must run after mView is
	 * inflated and before any load touches a view.
	 */
	private void initViews() {
		sessionId = ApiServiceFactory.getsessionId(getActivity());
		// Only the camera grant is checked, but camera and external-storage write are requested
		// together under request code 0.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[] {
					Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
		}
		imgV_publicprofile = (CircleImageView) mView
				.findViewById(R.id.imgV_publicprofile);
		layProgressbar = (LinearLayout) mView.findViewById(R.id.layProgressbar);
		edt_publicp_name = (EditText) mView.findViewById(R.id.edt_publicp_name);
		edt_publicp_address = (EditText) mView
				.findViewById(R.id.edt_publicp_address);
		edt_publicp_area = (EditText) mView.findViewById(R.id.edt_publicp_area);
		edt_publicp_city = (EditText) mView.findViewById(R.id.edt_publicp_city);
		edt_publicp_state = (EditText) mView
				.findViewById(R.id.edt_publicp_state);
		fab_edit_public_profile = (FloatingActionButton) mView
				.findViewById(R.id.fab_edit_public_profile);
		btn_Uplocad_public_Profile = (Button) mView
				.findViewById(R.id.btn_Uplocad_public_Profile);
		lay_gallery_addview = (LinearLayout) mView
				.findViewById(R.id.lay_gallery_addview);
		lay_faculty_addview = (LinearLayout) mView
				.findViewById(R.id.lay_faculty_addview);
		txt_clinic_gallery_edit = (TextView) mView
				.findViewById(R.id.txt_clinic_gallery_edit);
		txt_clinic_faculty_edit = (TextView) mView
				.findViewById(R.id.txt_clinic_faculty_edit);

		txt_rating_un_accept_count =(TextView)  mView
				.findViewById(R.id.txt_rating_un_accept_count);

		txt_rating_accept_count = (TextView) mView
				.findViewById(R.id.txt_rating_accept_count);

		txt_rating = (TextView) mView
				.findViewById(R.id.txt_rating);

		rating_bar = (RatingBar) mView
				.findViewById(R.id.rating_bar);

		fab_edit_public_profile.setOnClickListener(publiprofileEditListner);
		btn_Uplocad_public_Profile.setOnClickListener(editClinicPhotoListner);
		// The gallery link asks the dashboard to show the screen for code 72.
		txt_clinic_gallery_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
				dashboardActivity.updateDisplay(72);
			}
		});

		// Adding a doctor hands the dashboard a new empty Doctors object before calling
		// updateDisplay with 75.
		txt_clinic_faculty_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
				dashboardActivity.setEditDocDetails(new Doctors());
				dashboardActivity.updateDisplay(75);

			}
		});
	}

	/**
	 * The upload button opens the photo source dialog.
	 */
	View.OnClickListener editClinicPhotoListner = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			selectImage();

		}
	};

	/**
	 * Editing needs a connection: online it passes clidetail to the dashboard and shows code 77;
	 * offline a short Snackbar, anchored on the activity's R.id.content view, asks the user to
	 * connect.
	 */
	View.OnClickListener publiprofileEditListner = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
				DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
				dashboardActivity.setEditClinicDetails(clidetail);
				dashboardActivity.updateDisplay(77);
			} else {
				Snackbar.make(getActivity().findViewById(R.id.content),
						getString(R.string.msg_connect_internet),
						Snackbar.LENGTH_SHORT).show();

			}

		}
	};

	/**
	 * Handles request code 0; the second grant is read only after the first one is granted, which
	 * relies on grantResults holding both entries of the two-permission request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int result2 = grantResults[1];
			}
		}

	}

	/**
	 * The chosen label string selects the action, so the labels in items and the equals checks
	 * below must stay identical. Both photo actions run only when
	 * EditPateintProfileFragment.Utility.checkPermission returns true; Cancel just dismisses.
	 */
	private void selectImage() {

		FragmentActivity activity = getActivity();
		final CharSequence[] items = { "Take Photo",
				"Choose from Library", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.popup_theme));
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				boolean result = EditPateintProfileFragment.Utility.checkPermission(getActivity());

				if (items[item].equals("Take Photo")) {
					if (result) {
						// From API 23 the camera writes through a FileProvider Uri in
						// cameraIntent; older versions use a plain file Uri in camerIntentLower.
						// An IOException from cameraIntent only shows a toast.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							try {
								cameraIntent();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(),
										"camera permission denied",
										Toast.LENGTH_LONG).show();
							}

						} else {
							camerIntentLower();
						}

					}
				} else if (items[item].equals("Choose from Library")) {
					if (result) {
						galleryIntent();
					}

				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}

			}

		});
		builder.show();
	}

	/**
	 * Points the camera at img.jpg in the external storage root, the same path onActivityResult
	 * hands to the crop step before API 23.
	 */
	private void camerIntentLower() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory() + File.separator + "img.jpg"));
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		try {
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// no app handles ACTION_IMAGE_CAPTURE
		}
	}

	/**
	 * From API 23 it picks from the external images table with ACTION_PICK; older versions ask for
	 * any image through an ACTION_GET_CONTENT chooser. Both return under SELECT_FILE.
	 */
	private void galleryIntent() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent attachGalleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(attachGalleryIntent, SELECT_FILE);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select File"),
					SELECT_FILE);
		}

	}

	/**
	 * Launches only when some activity handles ACTION_IMAGE_CAPTURE; otherwise it returns quietly
	 * and photoFile and picUri keep their earlier values. getUriForFile throws
	 * IllegalArgumentException when the file lies outside the paths configured for that provider
	 * authority.
	 */
	private void cameraIntent() throws IOException {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getActivity()
				.getPackageManager()) != null) {
			photoFile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "img.jpg");

			picUri = FileProvider.getUriForFile(getActivity(),
					"com.app.jitya.fileprovider", photoFile);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
			// These grants let the camera app write its output into the FileProvider Uri.
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			startActivityForResult(takePictureIntent, REQUEST_CAMERA);
		}

	}

	/**
	 * Builds a timestamped IMG_yyyyMMdd_HHmmss.png path under Pictures/MyApplication, creating
	 * that folder when needed. Returns null when the folder can't be created or type is not 1.
	 */
	private File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyApplication");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".png");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Set by createImageFile to the absolute path of the file it creates.
	 */
	String mCurrentPhotoPath;

	/**
	 * Creates an empty file JPEG_<timestamp>_<random>.jpg in the app's external Pictures folder;
	 * createTempFile inserts the random part, so two calls in the same second get different names.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getActivity().getExternalFilesDir(
				Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * When online, starts a background download of the clinic image, which replaces the profile
	 * picture once it arrives. Online or not, it then reads the clinic record from the local
	 * database and fills the form when one exists; with no record clidetail stays null and the
	 * form is left empty.
	 */
	private void getClinicDetails() {
		if(ApiServiceFactory.isNetworkAvailable(getActivity())) {
			// Re-read so the image URL carries the current session id.
			sessionId = ApiServiceFactory.getsessionId(getActivity());

			// The same URL is built again in setClinicDetails for the gallery tiles.
			String loadCliImg_url = getString(R.string.server_url) + "app/getImage.php?tag=getcliimg&&cid="
					+ sessionId;
			LoadPublicProfileImage publicProfileImage = new LoadPublicProfileImage();
			publicProfileImage.execute(loadCliImg_url);
		}
		ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
		clidetail = clidetailsDbAdapter.getClidetail();
		if (clidetail != null) {
			setClinicDetails(clidetail);
		}

	}

	/**
	 * Stores the record, shows or hides the edit controls by role, fills the address fields and
	 * appends two gallery tiles to lay_gallery_addview.
	 */
	private void setClinicDetails(Clidetail clidetail) {
		this.clidetail = clidetail;
		userRole = ApiServiceFactory.getRole(5);
		// A role value of "y" hides both the edit button and the upload button; any other value
		// shows them.
		if (userRole.equals("y")) {
			fab_edit_public_profile.setVisibility(View.GONE);
			btn_Uplocad_public_Profile.setVisibility(View.GONE);
		} else {
			fab_edit_public_profile.setVisibility(View.VISIBLE);
			btn_Uplocad_public_Profile.setVisibility(View.VISIBLE);
		}
		edt_publicp_name.setText(clidetail.getCname());
		String address1 = clidetail.getAddress1();
		String address2 = clidetail.getAddress2();
		String area = clidetail.getArea();
		String city = clidetail.getCity();
		String pincode = clidetail.getPincode();
		String state = clidetail.getState();

		// address1 and address2 are joined with no separator, and the last field reads as "<state>
		// - <pincode>".
		edt_publicp_address.setText(address1 + address2);
		edt_publicp_area.setText(area);
		edt_publicp_city.setText(city);
		edt_publicp_state.setText(state + " - " + pincode);

		String loadCliImg_url = getString(R.string.server_url) + "app/getImage.php?tag=getcliimg&&cid="
				+ sessionId;
		// Both tiles load the same clinic image URL.
		int iSize = 2;
		for (int i = 0; i < iSize; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_gallery_image, null);
			TextView txt_album_title = (TextView) view
					.findViewById(R.id.txt_album_title);
			ImageView imgV_album = (ImageView) view
					.findViewById(R.id.img_V_album);

			Picasso.with(getActivity()).load(loadCliImg_url).fit()
					.into(imgV_album);
			lay_gallery_addview.addView(view);
		}
	}

	/**
	 * Routes results by request code. SELECT_FILE goes to the gallery handler whatever the result
	 * code, so a cancelled pick arrives with null data and stops early there. A successful camera
	 * result goes to onCaptureImageResult from API 23, and before that to the crop step on the
	 * fixed img.jpg path, whose own result comes back as code 3.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_FILE) {
			onSelectFromGalleryResult(data);
		} else if (requestCode == REQUEST_CAMERA && resultCode == getActivity().RESULT_OK) {

			if (requestCode == REQUEST_CAMERA) {
				// The N and M branches make the same call; both read the photoFile the camera
				// wrote.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					onCaptureImageResult(data);
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					onCaptureImageResult(data);

				} else {
					try {

						File f = new File(Environment
								.getExternalStorageDirectory()
								+ File.separator + "img.jpg");


						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							cropCapturedImage(f);
						}
						else {
							cropCapturedImage(f);
						}

					} catch (ActivityNotFoundException e) {
						Toast toast = Toast
								.makeText(getActivity(),"Sorry \u2013 your device doesn\u2019t support the crop action!",Toast.LENGTH_SHORT);
						toast.show();
					}
				}

			} else {
				onSelectFromGalleryResult(data);
			}
		}
		// Request code 3 is the crop started in cropCapturedImage(); it is handled only when the
		// crop succeeded.
		if (requestCode == 3 && resultCode == getActivity().RESULT_OK) {
			onCaptureImageResult(data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the camera output at picUri as a bitmap, compresses a JPEG copy into memory and shows
	 * the bitmap; I/O errors are only logged.
	 */
	private void captureImageResult(Intent data) {
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), picUri);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

			imgV_publicprofile.setImageBitmap(bm);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the picked image, saves a JPEG copy in the public Pictures folder, uploads it
	 * Base64-encoded and shows it in the profile image. Null data or a failed load returns early
	 * with nothing saved, sent or shown.
	 */
	@SuppressWarnings("deprecation")
	private void onSelectFromGalleryResult(Intent data) {

		Bitmap bm = null;
		if (data != null) {
			try {
				bm = MediaStore.Images.Media.getBitmap(getActivity()
						.getContentResolver(), data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (bm == null) {
			return;
		}
		// JPEG at quality 90; the same bytes are written to the file and Base64-encoded, so the
		// saved copy and the upload match.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
		File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The file name joins the clinic name and clinic id, for example "Clinic" and "12" give
		// Clinic12.jpg; the upload sends the same name.
		File file = new File(picturesDir,clidetail.getCname()+clidetail.getClinicid()+".jpg");

		try {
			String encodedImage = Base64.encodeToString(
					byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
			  // Whether or not mkdir succeeds, one of the two branches below ends by creating the
			  // file fresh and writing the bytes; an existing entry at that path is deleted first
			  // so no old data remains.
			  if (!file.exists()) {
                file.mkdir();
            }
              if(!file.exists()){
                  file.createNewFile();
                  FileOutputStream fo = new FileOutputStream(file);
                  // finally closes the stream even when write throws; the IOException still
                  // reaches the catch below.
                  try {
                      fo.write(byteArrayOutputStream.toByteArray());
                  } finally {
                      fo.close();
                  }
              }
            else{
                  file.delete();
                  file.createNewFile();
                  FileOutputStream fo = new FileOutputStream(file);
                  try {
                      fo.write(byteArrayOutputStream.toByteArray());
                  } finally {
                      fo.close();
                  }
              }

			progressDialog = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();

            // Sends the action tag, session id, Base64 image and file name.
            Call<ResponseBody> call = apiService.requestEditClinicProfile("uploadClinicFotosForAndroid", sessionId, encodedImage,clidetail.getCname()+clidetail.getClinicid()+".jpg").clone();
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					progressDialog.dismiss();
					// The reply is checked the same way as the camera upload.
					showUploadReply(response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// A network failure here only logs and closes the dialog, with no toast.
					t.printStackTrace();
					progressDialog.dismiss();
				}
			});


		} catch (FileNotFoundException e) {
			// A save failure shows an error and returns before the upload starts and before the
			// bitmap is shown, so the old image stays.
			e.printStackTrace();
			ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
			return;
		}

		// Reached only after the save and enqueue succeeded, so the new image shows before the
		// upload reply arrives.
		imgV_publicprofile.setImageBitmap(bm);

	}

	// Decodes the image at the given content Uri
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// A missing Uri target logs and returns null; decodeStream also returns null when the data
		// can't be decoded as an image.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getActivity()
					.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Gets the captured bitmap, shows it, then saves and uploads it as the gallery path does. From
	 * API 23 it decodes photoFile and falls back to the "data" extra only when decoding throws; a
	 * null bitmap shows an error and stops. Before API 23 it takes the bitmap returned by the
	 * crop.
	 */
	private void onCaptureImageResult(Intent data) {
		Bitmap thumbnail = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// decodeFile returns null instead of throwing on an unreadable file, so the
				// fallback runs only on exceptions such as photoFile being null.
				thumbnail = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
			}
			catch (Exception ex){
				ex.printStackTrace();
				try {

					thumbnail = (Bitmap) data.getExtras().getParcelable("data");
				}
				catch (Exception examp){
					examp.printStackTrace();
				}
			}
			if (thumbnail == null) {
				ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
				return;
			}
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			imgV_publicprofile.setImageBitmap(thumbnail);
		} else {
			// Before API 23 this relies on the crop returning its bitmap in the "data" extra,
			// which cropCapturedImage asks for with return-data.
			thumbnail = (Bitmap) data.getExtras().get("data");
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

			imgV_publicprofile.setImageBitmap(thumbnail);
		}

		// Everything from the file write to the upload sits in a catch-all. Any failure there
		// skips the upload and shows an error.
		File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(picturesDir,clidetail.getCname()+clidetail.getClinicid()+".jpg");

		try {
			String encodedImage = Base64.encodeToString(
					bytes.toByteArray(), Base64.DEFAULT);

			// Same delete-and-recreate sequence as the gallery path, so an earlier copy is
			// replaced.
			if (!file.exists()) {
				file.mkdir();
			}
			if(!file.exists()){
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				fo.write(bytes.toByteArray());
				fo.close();

			}
			else{
				file.delete();
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				fo.write(bytes.toByteArray());
				fo.close();
			}


			progressDialog = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();

			Call<ResponseBody> call = apiService.requestEditClinicProfile("uploadClinicFotosForAndroid", sessionId, encodedImage,clidetail.getCname()+clidetail.getClinicid()+".jpg").clone();

			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					progressDialog.dismiss();
					showUploadReply(response);
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					progressDialog.dismiss();
					t.printStackTrace();
					// Unlike the gallery path, a network failure here also shows the error toast.
					ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
				}
			});
		}

		catch (Exception ex){
			ex.printStackTrace();
			ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
		}


	}

	/**
	 * Parses the reply as a JSON object and shows success only when "success" is exactly
	 * "Success", case-sensitive. A null body, bad JSON, a missing key or any other value shows the
	 * error toast. Example: {"success":"Success"} succeeds, {"success":"success"} fails.
	 */
	private void showUploadReply(Response<ResponseBody> response) {
		try {
			String responseObjString = response.body().string().toString();
			JSONObject jsonObject = new JSONObject(responseObjString);
			String success = jsonObject.get("success").toString();
			if(success.equals("Success")){
				ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");
			}else{
				ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
		}
	}

	/**
	 * Starts the system crop action on the captured image and waits for code 3. From API 23 it
	 * crops picUri, otherwise a file Uri for f; it asks for a 60 by 60 output returned inline as
	 * the "data" extra. Any exception, including no crop activity, is only logged and nothing
	 * starts.
	 */
	private void cropCapturedImage(File f) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				cropIntent.setDataAndType(picUri, "image/*");
				cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			} else {
				cropIntent.setDataAndType(Uri.fromFile(f), "image/*");
			}

			// setFlags replaces all earlier flags, leaving only the read grant, which lets the
			// crop app read the image Uri.
			cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 0);
			cropIntent.putExtra("aspectY", 0);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 60);
			cropIntent.putExtra("outputY", 60);
			// retrieve data on return
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("scaleUpIfNeeded", true);
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, 3);
		}
		// respond to users whose devices do not support the crop action
		catch (Exception anfe) {
			anfe.printStackTrace();

		}
	}

	/**
	 * Downloads one URL in the background and decodes it to a bitmap, returning null on any error;
	 * onPostExecute does nothing with the result.
	 */
	private class LoadPublicProfileDoc extends
			AsyncTask<String, String, Bitmap> {
		/**
		 * Stays null when the download or decode fails, and doInBackground returns it as is.
		 */
		Bitmap bitmap;

		@Override
		protected Bitmap doInBackground(String... f_url) {
			try {
				URL url = new URL(f_url[0]);
				// Any network or decode error returns null.
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Same download as LoadPublicProfileDoc, but it closes the stream and disconnects in finally
	 * blocks, then shows a non-null result in the profile image with a white border. A null result
	 * leaves the current image.
	 */
	private class LoadPublicProfileImage extends
			AsyncTask<String, String, Bitmap> {
		Bitmap bitmap;

		@Override
		protected Bitmap doInBackground(String... f_url) {
			// Declared outside the try so the finally block can disconnect even when
			// getInputStream throws.
			HttpURLConnection connection = null;
			try {
				URL url = new URL(f_url[0]);
				connection = (HttpURLConnection) url
						.openConnection();
				InputStream input = connection.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the main thread, so the view is updated directly here.
			if (result != null) {
				imgV_publicprofile.setImageBitmap(result);
				imgV_publicprofile.setBorderColor(Color.WHITE);
			}
			super.onPostExecute(result);
		}
	}
}
