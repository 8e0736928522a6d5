/*
 * Backs a RecyclerView of settings rows that shows one of several lists, picked by the integer
 * mType: doctors (0), treatments with cost (1), medication strings (2), complaint, finding or
 * diagnosis notes (3), prescription template strings (4), users (5) or labels (6). Each
 * constructor stores one list and the mode. onBindViewHolder and getItemCount then branch on mType
 * to pick that list, fill the one shared row layout and wire the edit and delete buttons. Edit
 * clicks hand the item to DashboardActivity or its current fragment. Delete clicks open a
 * confirmation dialog that calls a server endpoint through ApiServiceFactory and, on a non-empty
 * reply, drops the row locally and has the owning fragment refresh. A role string split on hyphens
 * decides whether edit and delete are visible.
 */
package com.app.jitya.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.fragments.EditDoctorsFragment;
import com.app.jitya.fragments.LabelsFragment;
import com.app.jitya.fragments.PrescriptionTemplate;
import com.app.jitya.fragments.SettingsMultiUserFragment;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.SettingMultiUserModel;
import com.app.jitya.models.Treatment;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEditListAdapter extends RecyclerView.Adapter<AddEditListAdapter.ViewHolder> {
	/**
	 * Every click path casts this to DashboardActivity, and the showcase and dialogs cast it to
	 * Activity, so it must be a DashboardActivity whenever those paths run.
	 */
	Context mContext;
	List<Doctors> mMoctorsList;
	private List<Treatment> mTreatments;
	private ArrayList<SettingMultiUserModel> multiUserModels;
	private List<String> mMedications;
	/**
	 * The doctors constructor never assigns this, so it stays at its default 0 there; every other
	 * constructor sets it from its argument.
	 */
	private int mType;
	/**
	 * Hyphen-separated role string: field 1 controls the edit button and field 2 the delete
	 * button, where "0" hides the button. Only the constructors whose if checks match the mode
	 * load it.
	 */
	private String settingsRole;
	/**
	 * In mode 3 its exact text picks the endpoint and the pager fragment: "new Findings", "new
	 * Diagnosis", and any other text is handled as complaints.
	 */
	private String complaints;
	/**
	 * Built only by the two complaints constructors and the users constructor; the mode 3 and mode
	 * 5 delete paths show and dismiss it around their requests.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created fresh for each label delete request and dismissed when the reply or failure arrives.
	 */
	private ProgressDialog progressPopUpDialog;
	private String clinicId;
	/**
	 * Holds whichever delete dialog was built last, so its Yes and No handlers can dismiss it;
	 * each new dialog overwrites it.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Together with sv, this limits the tutorial overlay to one launch per adapter instance.
	 */
	int showcasePos = 0;
	RecyclerView recyclerView;
	/**
	 * Comma-separated names of all labels, used in mode 6; the edit and delete handlers rebuild it
	 * without the row's own name.
	 */
	String namesLable;
	ShowcaseView sv;
	OnShowcaseEventListener onShowcaseEventListener;
	/**
	 * Alpha given to the list while the showcase is up; the hide callback restores it to 1.
	 */
	private static final float ALPHA_DIM_VALUE = 0.1f;


	/**
	 * Caches every view of the single row layout that all modes share; each mode hides the parts
	 * it does not use.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{
		public TextView msettingDoctorName,msettingphone,msettingemail;
		public ImageButton msettingSEdit,msettingSDelete;
		public LinearLayout lay_edit_delete_opt,lay_docprofile_icon,lay_view_DocProfile,lay_setting_addedit_btns;
		private ImageView img_doc_avathar;
		public ViewHolder(View itemView) {
			super(itemView);
			msettingDoctorName = (TextView) itemView.findViewById(R.id.child_list_item_setting_docname);
			msettingemail = (TextView) itemView.findViewById(R.id.child_list_item_setting_email);
			msettingphone = (TextView) itemView.findViewById(R.id.child_list_item_setting_phone);
			img_doc_avathar = (ImageView) itemView.findViewById(R.id.img_doc_avathar);
			msettingSEdit = (ImageButton) itemView.findViewById(R.id.child_list_item_setting_edtit_btn);
			msettingSDelete = (ImageButton) itemView.findViewById(R.id.child_list_item_setting_delete_btn);
			lay_setting_addedit_btns = (LinearLayout) itemView.findViewById(R.id.lay_setting_addedit_btns);
			lay_view_DocProfile = (LinearLayout) itemView.findViewById(R.id.lay_view_DocProfile);
			lay_docprofile_icon = (LinearLayout) itemView.findViewById(R.id.lay_docprofile_icon);
			lay_edit_delete_opt = (LinearLayout) itemView.findViewById(R.id.lay_edit_delete_opt);
		}
	}

	/**
	 * Dashboard constructor for note lists; only modes 3 and 6 load the role here, and the
	 * progress dialog serves the mode 3 delete.
	 */
	public AddEditListAdapter(DashboardActivity context, List<Treatment> item, int type, String complaints){
		mContext = context;
		this.mTreatments = item;
		this.mType = type;
		this.complaints = complaints;
		progressDialog = new ProgressDialog(context, R.style.customProgressDialog);
		progressDialog.setMessage("Loading...");
		if (mType == 3  || mType == 6) {
			settingsRole = ApiServiceFactory.getRole(1);
		}
	}
	/**
	 * Same as the constructor above, plus the label list that the mode 6 handlers read; the
	 * shorter constructor leaves namesLable null.
	 */
	public AddEditListAdapter(DashboardActivity context, List<Treatment> item, int type, String complaints,String namesLable){
		mContext = context;
		this.mTreatments = item;
		this.mType = type;
		this.complaints = complaints;
		progressDialog = new ProgressDialog(context, R.style.customProgressDialog);
		progressDialog.setMessage("Loading...");
		if (mType == 3  || mType == 6) {
			settingsRole = ApiServiceFactory.getRole(1);
		}
		this.namesLable = namesLable;
	}

	/**
	 * Treatment constructor; only mode 1 loads the role, and it creates no progress dialog.
	 */
	public AddEditListAdapter(FragmentActivity context, List<Treatment> item, int type){
		mContext = context;
		this.mTreatments = item;
		this.mType = type;
		if (mType == 1) {
			settingsRole = ApiServiceFactory.getRole(1);
		}
	}

	/**
	 * Constructor for string lists, used by medications (2) and templates (4); getItemCount and
	 * binding read mMedications for both.
	 */
	public AddEditListAdapter(Context context, List<String> medications,int type){
		mContext = context;
		this.mMedications = medications;
		this.mType = type;
		if (mType == 2 || mType == 4) {
			settingsRole = ApiServiceFactory.getRole(1);
		}
	}

	/**
	 * Users constructor for mode 5. No role is loaded, and mode 5 binding never reads one, so its
	 * buttons keep the layout's own visibility.
	 */
	public AddEditListAdapter(Context context, ArrayList<SettingMultiUserModel> multiUserModels, int type) {
		mContext = context;
		this.multiUserModels = multiUserModels;
		this.mType = type;
		progressDialog = new ProgressDialog(context, R.style.customProgressDialog);
		progressDialog.setMessage("Loading...");
	}

	/**
	 * Doctors constructor. It leaves mType at 0 and reads the clinic id once from the local clinic
	 * record, for building photo URLs.
	 */
	public AddEditListAdapter(FragmentActivity context, List<Doctors> item, RecyclerView recyclerView){
		mContext = context;
		this.mMoctorsList = item;
		settingsRole = ApiServiceFactory.getRole(1);
		this.recyclerView = recyclerView;
		clinicId = new ClidetailsDbAdapter().getClidetail().getClinicid();
	}

	public void addItem(String item) {

	}

	public void removeItem(int postion) {

	}

	@Override
	public AddEditListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_settings_child, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		if (mType == 0) {
			// Only mode 0 checks for an empty role first; with none, the buttons keep whatever
			// visibility the recycled row already had.
			if (!TextUtils.isEmpty(settingsRole)) {
				// For example, a role of "a-1-0" has field 1 equal to "1", so edit shows, and
				// field 2 equal to "0", so delete hides.
				String[] seperatedRole = settingsRole.split("-");
				if (seperatedRole[1].equals("0")) {
					viewHolder.msettingSEdit.setVisibility(View.GONE);
				}else {
					viewHolder.msettingSEdit.setVisibility(View.VISIBLE);
				}

				if (seperatedRole[2].equals("0")) {
					viewHolder.msettingSDelete.setVisibility(View.GONE);
				}else {
					viewHolder.msettingSDelete.setVisibility(View.VISIBLE);
				}
			}
			// The overlay runs only for the first row, and only while showcasePos is still 0 and
			// sv is unset, so later binds of row 0 skip it.
			if (position == 0 && showcasePos == 0 && sv == null)  {
				showcasePos = showcasePos + 1;
				RelativeLayout.LayoutParams lpSkip = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpSkip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lpSkip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Converts 12 dp to pixels for the button margin; at density 2.0 this is 24 px.
				float scale = mContext.getResources().getDisplayMetrics().density;
				int oButtonMargin = Float.valueOf(12 * scale).intValue();
				lpSkip.setMargins(oButtonMargin, oButtonMargin, oButtonMargin, oButtonMargin);

				// The builder needs an Activity, hence the cast. blockAllTouches stops taps
				// reaching the list underneath, and singleShot ties the overlay to the given id so
				// the library can skip it once it has been shown.
				sv = new ShowcaseView.Builder((Activity) mContext)
						.withMaterialShowcase()
						.setTarget(new ViewTarget(viewHolder.msettingDoctorName))
						.setContentTitle(R.string.showcase_main_title)
						.setContentText(R.string.showcase_main_message)
						.setStyle(R.style.CustomShowcaseTheme2)
						.setShowcaseEventListener(new OnShowcaseEventListener() {
							@Override
							public void onShowcaseViewHide(ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
								// setAlpha needs API 11 (HONEYCOMB), the same check dimView uses
								// when the overlay appears.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
									recyclerView.setAlpha(1);
								}
							}

							@Override
							public void onShowcaseViewShow(ShowcaseView showcaseView) {
								dimView(recyclerView);
							}

							@Override
							public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

							}
						})
						.blockAllTouches()
						.singleShot(43)
						.build();
				// Moves the overlay's dismiss button to the bottom-left, with the margin computed
				// above.
				sv.setButtonPosition(lpSkip);
			}


			// Tapping the profile area does the same as the edit button: it hands the doctor to
			// the dashboard and switches its display with the same code.
			viewHolder.lay_view_DocProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DashboardActivity dashboardActivity = (DashboardActivity) mContext;
					dashboardActivity.setEditDocDetails(mMoctorsList.get(position));
					dashboardActivity.updateDisplay(60);
				}
			});

			final Doctors data = mMoctorsList.get(position);
			viewHolder.msettingDoctorName.setText(data.getName());

			// The email is shown only when it is non-empty. The else branch also clears the text,
			// so a recycled row never keeps another doctor's email.
			if (data.getEmail() != null && data.getEmail().length() > 0) {
				viewHolder.msettingemail.setVisibility(View.VISIBLE);
				viewHolder.msettingemail.setText(data.getEmail());
			} else {
				viewHolder.msettingemail.setText("");
				viewHolder.msettingemail.setVisibility(View.GONE);
			}
			viewHolder.lay_docprofile_icon.setVisibility(View.VISIBLE);

			// The photo URL is the server base, then uploads/doctors_photo/, the clinic id, /main/
			// and the doctor id with .jpg.
			String getimgPAth = mContext.getString(R.string.server_url) + "uploads/doctors_photo/"+clinicId+"/main/"+data.getId()+".jpg";
			// Network and memory caches are both bypassed, so each bind fetches the current photo;
			// the placeholder shows until the image loads.
			Picasso.with(mContext)
					.load(getimgPAth)
					.placeholder(R.drawable.docprofile_placeholder)
					.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.fit()
					.into(viewHolder.img_doc_avathar);
			// Hides the inline edit/delete strip in doctor rows.
			viewHolder.lay_edit_delete_opt.setVisibility(View.GONE);
			viewHolder.msettingphone.setText(data.getNumber());

			viewHolder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DashboardActivity dashboardActivity = (DashboardActivity) mContext;
					dashboardActivity.setEditDocDetails(mMoctorsList.get(position));
					dashboardActivity.updateDisplay(60);
				}
			});

			viewHolder.msettingSDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDeleteDialog(position, mContext);
				}
			});

		}else if(mType == 1){
			// Modes 1, 2, 3, 4 and 6 split the role without an empty check, so their constructor
			// must have loaded it, or the split fails.
			String[] seperatedRole = settingsRole.split("-");
			if (seperatedRole[1].equals("0")) {
				viewHolder.msettingSEdit.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSEdit.setVisibility(View.VISIBLE);
			}

			if (seperatedRole[2].equals("0")) {
				viewHolder.msettingSDelete.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSDelete.setVisibility(View.VISIBLE);
			}

			final Treatment treatment = mTreatments.get(position);
			viewHolder.msettingDoctorName.setText(treatment.getName());
			// The treatment cost goes into the phone field, prefixed with "Rs.".
			viewHolder.msettingphone.setText("Rs." + treatment.getCost());

			viewHolder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DashboardActivity dashboardActivity = (DashboardActivity) mContext;
					// Passes the whole Treatment object captured at bind time, not its index.
					dashboardActivity.setEditTreatmentDetails(treatment);
					dashboardActivity.updateDisplay(12);
				}
			});

			viewHolder.msettingSDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDeleteDialog(position, mContext);
				}
			});

		}else if(mType == 2) {
			// Medication entries are plain strings; the second line is hidden.
			String seperatedMed = mMedications.get(position);
			viewHolder.msettingDoctorName.setText(seperatedMed);
			viewHolder.msettingphone.setVisibility(View.GONE);

			String[] seperateRole = settingsRole.split("-");
			if (seperateRole[1].equals("0")) {
				viewHolder.msettingSEdit.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSEdit.setVisibility(View.VISIBLE);
			}

			if (seperateRole[2].equals("0")) {
				viewHolder.msettingSDelete.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSDelete.setVisibility(View.VISIBLE);
			}

			viewHolder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DashboardActivity mainActivity = (DashboardActivity) mContext;
					// The dashboard gets the medication string itself, looked up by position at
					// click time.
					mainActivity.setEditMedicaDetails(mMedications.get(position));
					mainActivity.updateDisplay(40);
				}
			});

			viewHolder.msettingSDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDeleteDialog(position, mContext);
				}
			});
		}else if(mType == 4){
			String seperatedMed = mMedications.get(position);
			viewHolder.msettingDoctorName.setText(seperatedMed);
			viewHolder.msettingphone.setVisibility(View.GONE);

			String[] seperateRole = settingsRole.split("-");
			if (seperateRole[1].equals("0")) {
				viewHolder.msettingSEdit.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSEdit.setVisibility(View.VISIBLE);
			}

			if (seperateRole[2].equals("0")) {
				viewHolder.msettingSDelete.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSDelete.setVisibility(View.VISIBLE);
			}

			viewHolder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DashboardActivity dashboardActivity = (DashboardActivity) mContext;
					// The dashboard's current fragment must be a PrescriptionTemplate, or the cast
					// throws; the edit is done there by index.
					PrescriptionTemplate prescriptionTemplate = (PrescriptionTemplate) dashboardActivity.fragment;
					prescriptionTemplate.setAdapterEdit(position);
				}
			});

			viewHolder.msettingSDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Mode 4 does not use showDeleteDialog or any server call from this adapter;
					// YES hands the index to the template fragment, which deletes it.
					new MaterialDialog.Builder(mContext)
							.contentColor(Color.BLACK)
							.backgroundColor(Color.WHITE)
							.content("Are you sure want to delete?")
							.positiveText("YES")
							.negativeText("CANCEL")
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									DashboardActivity dashboardActivity = (DashboardActivity) mContext;
									PrescriptionTemplate prescriptionTemplate = (PrescriptionTemplate) dashboardActivity.fragment;
									prescriptionTemplate.deleteTemplate(position);
								}
							})
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							})
							.show();
				}
			});
		}else if(mType == 3){
			// Notes use the treatment list; only the name is shown.
			final Treatment treatment = mTreatments.get(position);
			viewHolder.msettingDoctorName.setText(treatment.getName());
			viewHolder.msettingphone.setVisibility(View.GONE);
			String[] seperateRole = settingsRole.split("-");
			if (seperateRole[1].equals("0")) {
				viewHolder.msettingSEdit.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSEdit.setVisibility(View.VISIBLE);
			}

			if (seperateRole[2].equals("0")) {
				viewHolder.msettingSDelete.setVisibility(View.GONE);
			}else {
				viewHolder.msettingSDelete.setVisibility(View.VISIBLE);
			}

			viewHolder.msettingSDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDeleteDialog(position, mContext);
				}
			});

			viewHolder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The shared edit view also gets the complaints text, which tells it the kind
					// of note being edited.
					ApiServiceFactory.showEditComplaintsView(mContext,complaints, mTreatments.get(position));
				}
			});
		}else if(mType == 5){
			// Mode 5 never touches the role, so button visibility comes from the layout.
			final SettingMultiUserModel userModel = multiUserModels.get(position);
			viewHolder.msettingDoctorName.setText(userModel.getUsername());
			viewHolder.msettingphone.setVisibility(View.GONE);

			viewHolder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DashboardActivity activity = (DashboardActivity) mContext;
					// The dashboard's current fragment must be a SettingsMultiUserFragment; the
					// edit fills its form with this user.
					SettingsMultiUserFragment settingsMultiUserFragment = (SettingsMultiUserFragment) activity.fragment;
					settingsMultiUserFragment.fillUserSettings(userModel);
				}
			});

			viewHolder.msettingSDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDeleteDialog(position, mContext);
				}
			});
		}else if(mType == 6) {
			final Treatment treatment = mTreatments.get(position);
			viewHolder.msettingDoctorName.setText(treatment.getName());
			viewHolder.msettingphone.setVisibility(View.GONE);
			String[] seperateRole = settingsRole.split("-");
			if (seperateRole[1].equals("0")) {
				viewHolder.msettingSEdit.setVisibility(View.GONE);
			} else {
				viewHolder.msettingSEdit.setVisibility(View.VISIBLE);
			}

			if (seperateRole[2].equals("0")) {
				viewHolder.msettingSDelete.setVisibility(View.GONE);
			} else {
				viewHolder.msettingSDelete.setVisibility(View.VISIBLE);
			}

			viewHolder.msettingSDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Labels use their own delete dialog because their server call also needs the
					// list of labels that remain.
					showLabelDeleteDialog(position, mContext);
				}
			});

			viewHolder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Rebuilds the label list without this row's name, compared ignoring case.
					// Example: namesLable "Red,Blue,Green" with row "blue" gives "Red,Green".
					StringBuilder stringBuilder = new StringBuilder();
					if (namesLable.contains(",")){
						String[] seperateNames = namesLable.split(",");
						for (String name: seperateNames ) {
							if (!name.equalsIgnoreCase(treatment.getName())) {
								if (stringBuilder.length() > 0) {
									stringBuilder.append("," + name);
								}else {
									stringBuilder.append(name);
								}
							}
						}
					}else {
						// With a single label there is no other name to keep, so an empty string
						// is passed on and the field is cleared too.
						namesLable = "";
					}
					ApiServiceFactory.showAddEditLabelView(mContext,"Edit Label",stringBuilder.toString(),treatment.getName());
				}
			});
		}
	}

	/**
	 * Builds a custom Yes/No dialog for one label. Yes sends the label to delete, together with
	 * the labels left, then refreshes LabelsFragment with that remaining list.
	 */
	private void showLabelDeleteDialog(final int position, final Context context) {
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = inflater.inflate(R.layout.custom_delete_dialog, null);
		builder.setView(dialogView);

		Button deleteYes = (Button) dialogView.findViewById(R.id.btn_delete_yes);
		Button deleteNo = (Button) dialogView.findViewById(R.id.btn_delete_no);

		deleteYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApiServiceFactory.isNetworkAvailable(mContext)) {
					final ApiServiceFactory.ApiService apiSerice = ApiServiceFactory.getApiSerice();
					final SharedPreferences preferences = ApiServiceFactory.getPreferences(mContext);
					final String sessionKey = preferences.getString("sessionid", null);
					final String lbl_delete = mTreatments.get(position).getName();
					final StringBuilder stringBuilder = new StringBuilder();
					// The same case-insensitive filter as the edit handler, computed at click time
					// from the current namesLable.
					if (namesLable.contains(",")){
						String[] seperateNames = namesLable.split(",");
						for (String name: seperateNames) {
							if (!name.equalsIgnoreCase(lbl_delete)) {
								if (stringBuilder.length() > 0) {
									stringBuilder.append("," + name);
								}else {
									stringBuilder.append(name);
								}
							}
						}
					}else {
						// Single label case: deleting it leaves an empty list, so "Urgent" minus
						// "urgent" gives ""; any other name is kept as is.
						if (namesLable.equalsIgnoreCase(lbl_delete)) {
							stringBuilder.append("");
						}else {
							stringBuilder.append(namesLable);
						}
					}

					progressPopUpDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
					progressPopUpDialog.setMessage("Labels Loading...");
					progressPopUpDialog.show();
					// clone() gives a fresh, unexecuted Call from the service method, which
					// enqueue then runs asynchronously with callbacks on the main thread.
					Call<ResponseBody> labelReq = apiSerice.requestDeleteLabel("deletelables", sessionKey, stringBuilder.toString(),lbl_delete).clone();
					labelReq.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							progressPopUpDialog.dismiss();
							try {
								// Any readable body counts as success; its content is not
								// inspected.
								String result = response.body().string().toString();
								if (result != null) {
									ApiServiceFactory.hideKeyboard(context);
									ApiServiceFactory.showToast(context,"Label Deleted Successfully");
									DashboardActivity dashboardActivity = (DashboardActivity) context;
									LabelsFragment labelsFragment = (LabelsFragment) dashboardActivity.fragment;
									// Passing the remaining list lets the labels screen show the
									// deletion; the current fragment must be a LabelsFragment.
									labelsFragment.setLabelAdapter(stringBuilder.toString());
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							progressPopUpDialog.dismiss();
							Toast.makeText(mContext,mContext.getResources().getString(R.string.msg_connect_internet),Toast.LENGTH_SHORT).show();
						}
					});
				}else {
					Toast.makeText(mContext,mContext.getResources().getString(R.string.msg_connect_internet),Toast.LENGTH_SHORT).show();
				}
				// The dialog closes as soon as the request is queued or refused for lack of
				// network, not when the reply comes back.
				mAlertDialog.dismiss();
			}
		});

		deleteNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog = builder.create();
		// A transparent window background lets the custom layout's own shape show instead of the
		// default dialog frame.
		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mAlertDialog.show();
	}

	/**
	 * Shared delete confirmation for modes 0, 1, 2, 3 and 5. Yes picks an id and endpoint name
	 * from mType, calls the matching service method, and on a non-empty reply runs the matching
	 * remove method.
	 */
	private void showDeleteDialog(final int position,final Context context) {

		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = inflater.inflate(R.layout.custom_delete_dialog, null);
		builder.setView(dialogView);

		Button deleteYes = (Button) dialogView.findViewById(R.id.btn_delete_yes);
		Button deleteNo = (Button) dialogView.findViewById(R.id.btn_delete_no);

		deleteYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApiServiceFactory.isNetworkAvailable(mContext)) {
					final ApiServiceFactory.ApiService apiSerice = ApiServiceFactory.getApiSerice();
					final SharedPreferences preferences = ApiServiceFactory.getPreferences(mContext);
					final String sessionKey = preferences.getString("sessionid", null);
					// Maps the mode to an id and endpoint: 0 gives doctor id and delDocs, 2 the
					// medication string and deletemedication, 3 the note id with an endpoint
					// chosen by complaints, 5 the user id and deleteuser, and any other mode (here
					// only 1) the treatment id and delTreats.
					String treatmentId = "";
					final String serviceName;
					if (mType == 0) {
						treatmentId = mMoctorsList.get(position).getId();
						serviceName = "delDocs";
					} else if (mType == 2) {
						treatmentId = mMedications.get(position);
						serviceName = "deletemedication";
					} else if (mType == 3) {
						treatmentId = mTreatments.get(position).getId();
						// Exact, case-sensitive match against the same strings removeComplaints
						// checks, so both pick the same kind of note.
						if (complaints.equals("new Findings")) {
							serviceName = "deletefindings";
						} else if (complaints.equals("new Diagnosis")) {
							serviceName = "deletediagnosis";
						} else {
							serviceName = "deletecomplaints";
						}
					} else if (mType == 5) {
						treatmentId = multiUserModels.get(position).getUserId();
						serviceName = "deleteuser";
					} else {
						treatmentId = mTreatments.get(position).getId();
						serviceName = "delTreats";
					}

					// Each mode uses its own service method; modes 0 and 1 share the final branch
					// and removeDetails.
					if (mType == 2) {
						Call<ResponseBody> deleteMedication = apiSerice.deleteMedicationReq(serviceName,sessionKey,treatmentId).clone();
						deleteMedication.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								String result = "";
								try {
									result = response.body().string();
									// A non-empty body counts as success; an empty one leaves the
									// list untouched.
									if (result != null && result.length() > 0) {
										removeDetails(position);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {

							}
						});
					}else if (mType == 3) {
						// Only modes 3 and 5 show the progress dialog; they dismiss it on both
						// reply and failure.
						progressDialog.show();
						Call<ResponseBody> deleteComplaints = apiSerice.deleteComplaintRequest(serviceName,sessionKey,treatmentId).clone();
						deleteComplaints.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								progressDialog.dismiss();
								try {
									String result = response.body().string();
									if (result != null && result.length() > 0) {
										removeComplaints(position);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								progressDialog.dismiss();
								Toast.makeText(mContext,mContext.getResources().getString(R.string.msg_connect_internet),Toast.LENGTH_SHORT).show();
							}
						});
					}else if (mType == 5) {
						progressDialog.show();
						Call<ResponseBody> deleteUser = apiSerice.deleteUserSetting(serviceName,sessionKey,treatmentId).clone();
						deleteUser.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								progressDialog.dismiss();
								try {
									String result = response.body().string();
									if (result != null && result.length() > 0) {
										removeUserSetting(position);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								progressDialog.dismiss();
								Toast.makeText(mContext,mContext.getResources().getString(R.string.msg_connect_internet),Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						// Doctors and treatments share this request; removeDetails then branches
						// on mType to clear the right database table and list.
						Call<ResponseBody> getServer = apiSerice.deleteDoctorRequest(serviceName,sessionKey,treatmentId).clone();
						getServer.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								String result = "";
								try {
									result = response.body().string();
									if (result != null && result.length() > 0) {
										removeDetails(position);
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
				}else {
					Toast.makeText(mContext,mContext.getResources().getString(R.string.msg_connect_internet),Toast.LENGTH_SHORT).show();
				}
				mAlertDialog.dismiss();
			}
		});

		deleteNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mAlertDialog.show();
	}

	/**
	 * Dims only on API 11 (HONEYCOMB) and above, where setAlpha exists; older devices show the
	 * list undimmed.
	 */
	private void dimView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(ALPHA_DIM_VALUE);
		}
	}

	/**
	 * Removes the entry from the same list object the adapter holds, then hands that list to the
	 * users fragment; the current fragment must be a SettingsMultiUserFragment.
	 */
	private void removeUserSetting(int position) {
		multiUserModels.remove(position);
		DashboardActivity activity = (DashboardActivity) mContext;
		SettingsMultiUserFragment fragment1 = (SettingsMultiUserFragment) activity.fragment;
		ApiServiceFactory.showToast(activity,"User Deleted SuccessFully");
		fragment1.setUsersAdapter(multiUserModels);
	}

	/**
	 * Drops the note, then has the fragment held statically on NotesPagerAdapter reload, chosen by
	 * the complaints text. It calls no notify method on this adapter itself.
	 */
	private void removeComplaints(int position) {
		mTreatments.remove(position);
		if (complaints.equals("new Findings")) {
			ApiServiceFactory.showToast(mContext,"Findings Deleted SuccessFully");
			NotesPagerAdapter.findingsAddEditFragment.setAddFindings();
		} else if (complaints.equals("new Diagnosis")) {
			ApiServiceFactory.showToast(mContext,"Diagnosis Deleted SuccessFully");
			NotesPagerAdapter.diagnosisAddEditFragment.setAddDiagnosis();
		} else {
			ApiServiceFactory.showToast(mContext,"complaints Deleted SuccessFully");
			NotesPagerAdapter.complaintFragment.setAddComplaints();
		}
	}

	/**
	 * Shared by types 0, 1 and 2. Type 2 (medications) only drops the row from its list. The
	 * others delete the row from the local database, then from the list, then ask the fragment to
	 * refresh. activity.fragment must then be an EditDoctorsFragment.
	 */
	private void removeDetails(int position) {
		if (mType == 2) {
			mMedications.remove(position);
			// notifyDataSetChanged rebinds the visible rows, so their listeners capture the
			// shifted positions.
			notifyDataSetChanged();
			return;
		}
		DashboardActivity activity = (DashboardActivity) mContext;
		EditDoctorsFragment fragment = (EditDoctorsFragment) activity.fragment;
		if (mType == 0 ) {
			// The id is read from the list before the entry is removed; swapping these two steps
			// would delete the record of the row that slides into this position.
			new DoctorsDbAdatper().deleteDoctor(mMoctorsList.get(position).getId());
			mMoctorsList.remove(position);
			// The refresh call gets the "Refresh" tag and a new empty Doctors object; the
			// treatment branch does the same with a new Treatment.
			fragment.syncAdatper("Refresh",new Doctors());
		}else {
			new TreateMentsDbAdapter().deleteTreatment(mTreatments.get(position).getId());
			mTreatments.remove(position);
			fragment.syncTreatmentAdatper("Refresh",new Treatment());
		}
	}

	@Override
	public int getItemCount() {
		if (mType == 0) {
			return mMoctorsList.size();
		}else if (mType == 2){
			return mMedications.size();
		}else if (mType == 4){
			return mMedications.size();
		}else if (mType == 5){
			return multiUserModels.size();
		}else {
			return mTreatments.size();
		}
	}


}
