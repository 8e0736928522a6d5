/*
 * Shows a patient's case photos in a two-column grid, lets a user add photos from the camera or
 * the gallery, and opens one photo for marking, text overlay, description editing or deletion.
 * When the view is built, the photo list is fetched from the server and its dates fill a filter
 * spinner. The filter and sort spinners then rebind the grid from either the full list or a
 * filtered copy, and isFilterBy tells which of the two the grid positions refer to. EditCasePhoto
 * switches to the single-photo view, enables the options menu and wires the views that the menu
 * actions use, so it must run before any of them. Camera and gallery results are compressed to
 * JPEG, written to the public Pictures folder and uploaded as Base64; on success they are stored
 * through CasePhotosDbAdapter and appended to the list.
 */
package com.app.jitya.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CaseGalleryAdapter;
import com.app.jitya.dbAdapters.CasePhotosDbAdapter;
import com.app.jitya.models.CasePhotos;
import com.app.jitya.models.CasePhotosCaseSheet;
import com.app.jitya.models.PatientModel;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.app.jitya.utils.TouchImageView;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CasePhotosFragment extends Fragment {


    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes that onActivityResult matches to send a result to the gallery handler or the
     * camera handler.
     */
    private static final int SELECT_FILE = 222;
    private static final int REQUEST_CAMERA = 111;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    CaseGalleryAdapter caseGalleryAdapter;
    /**
     * Alpha given to the single-photo layout while the zoom hint is visible; onShowcaseViewHide
     * sets it back to 1.
     */
    private static final float ALPHA_DIM_VALUE = 0.1F;
    /**
     * Full list as parsed from the server, plus any photos uploaded in this session. The sort
     * spinner reverses it in place.
     */
    List<CasePhotos> casePhotosList;
    /**
     * Photos whose formatted date matches the chosen filter entry. It holds the same objects as
     * casePhotosList, so a description set through one list is visible through the other.
     */
    List<CasePhotos> casePhotosListFiltered;
    PatientModel patientModel;
    private String mParam1;
    private String mParam2;

    private LinearLayout layProgressbar;
    private LinearLayout lay_case, lay_case_photoview, lay_casephotos, lay_casePhoto_Empty_View;
    private FloatingActionButton addCasePhotos;
    private RecyclerView recycler_gallery_view;
    private OnFragmentInteractionListener mListener;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private TouchImageView fra_case_photo_view, fra_case_photo_fullview;
    /**
     * Every call made through this service is cloned before enqueue, because a Retrofit Call can
     * run only once.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private SharedPreferences sharedPreferences;
    /**
     * Read once in initViews from the "sessionid" preference; it is null when that preference is
     * not set.
     */
    private String sessionId;
    private View mView;
    private Menu menu;
    private CasePhotosCaseSheet casePhotosCaseSheet;
    /**
     * True while a date other than the placeholder is chosen. It decides whether a grid position
     * indexes casePhotosListFiltered or casePhotosList.
     */
    boolean isFilterBy;
    /**
     * Name of the opened photo, taken from the activity in initCasePhotoView and sent with the
     * delete request.
     */
    private String casePhotoName;
    private DashboardActivity dashboardActivity;
    /**
     * True between EditCasePhoto and hideEditCasePhoto, that is, while the single-photo view is
     * shown.
     */
    public boolean isEditCasePhoto = false;
    /**
     * Committed image: the activity's photo, or the snapshot taken by Save. Turning marking off
     * shows this bitmap again.
     */
    private Bitmap bitmap;
    /**
     * Mutable working copy that marking draws on. Setting it to null makes mark() rebuild it from
     * what the view currently shows.
     */
    private Bitmap baseBitmap;
    private Canvas canvas;
    private Paint paint;
    /**
     * isMark records whether marking mode is on, and it flips the edit menu item between entering
     * and leaving that mode; clear() sets isClear.
     */
    boolean isMark = false, isClear = false;
    /**
     * Set once the text option is used. From then on, tapping a color swatch also recolors the
     * text field.
     */
    private boolean insertTxt = false;
    private TextView txt_EmptyCasePhotos;
    private ProgressDialog mProgress;
    private Spinner spnFilterbyDate, spnShortbyDate;
    private MyPatientProgressDialog mProgressDialog;
    private Button btn_add_img_desc, btn_updateImgDesc;
    /**
     * Entries of the filter spinner. Index 0 is the placeholder that shows the unfiltered list,
     * and one formatted date is appended per downloaded photo, so a date appears once for each
     * photo taken on it.
     */
    private ArrayList<String> dateArray, orderByDate;
    private ImageView imgV_EmptyCasePhotos;
    ShowcaseView sv;

    // camera variables
    File photoFile;
    /**
     * Path of the temp file made by createImageFile, with a "file:" prefix; cameraIntent turns it
     * back into photoFile.
     */
    String mCurrentPhotoPath;

    public CasePhotosFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument Bundle, which the framework keeps when the fragment is
     * recreated; onCreate reads them back.
     */
    public static CasePhotosFragment newInstance(String param1, String param2) {
        CasePhotosFragment fragment = new CasePhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu stays off in the grid view. Only EditCasePhoto turns it on, so the menu
        // handlers can rely on initCasePhotoView having run.
        setHasOptionsMenu(false);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews looks up views in mView, so inflation must come first.
        mView = inflater.inflate(R.layout.fragment_case_photos, container, false);
        initViews();
        return mView;
    }

    /**
     * Analytics Screen
     */
    private void sendAnalyticsEvent() {
        // Screen name reported to analytics each time the view is built, because initViews calls
        // this method first.
        String screenName = "CasePhotos";
        ApiServiceFactory.sendAnayticsEvent(getActivity(), screenName);
    }

    /**
     * Init case Photos fragment
     */
    ProgressDialog pDialog;
    /**
     * Storage and camera permissions, requested as soon as the view is built on Android 6.0 and
     * later.
     */
    private String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private void initViews() {
        sendAnalyticsEvent();
        if (null != getActivity()) {
            // Progress dialog shown by both upload handlers. It is only created when an activity
            // is attached at this point.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Upload Case Photos ....");
        }

        // Runtime permissions exist only from Android 6.0, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(permissions, 500);
        //   Init Loading
        addCasePhotos = (FloatingActionButton) mView.findViewById(R.id.addCasePhotos);
        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        lay_case = (LinearLayout) mView.findViewById(R.id.lay_case);
        lay_case_photoview = (LinearLayout) mView.findViewById(R.id.lay_case_photoview);
        addCasePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a photo needs a connection because the picked image is uploaded straight
                // away; without one, only a toast is shown.
                boolean isConnected = ApiServiceFactory.isNetworkAvailable(getActivity());
                if (isConnected)
                    selectImage(getActivity());
                else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
            }
        });

        // The role string is split on '-', and a first field of "0" hides the add button. For
        // example, "0-1-1" hides it and "1-0-0" keeps it. An empty or null role leaves the button
        // visible.
        String role = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(role)) {
            String[] parts = role.split("-");
            if (parts[0].equals("0")) {
                addCasePhotos.setVisibility(View.GONE);
            }
        }

        spnFilterbyDate = (Spinner) mView.findViewById(R.id.spnFilterbyDate);
        spnShortbyDate = (Spinner) mView.findViewById(R.id.spnShortbyDate);

        // Starting with only the placeholder, the filter shows the full list until the server
        // response appends dates.
        dateArray = new ArrayList<>();
        dateArray.add("Filter By Date");
        setFilterbyAdapter(dateArray);


        // Entries of the sort spinner; setOrderbyDate decides how a selection reorders the grid.
        orderByDate = new ArrayList<>();
        orderByDate.add("Older to Newer");
        orderByDate.add("Newer to Older");
        setOrderbyDate(orderByDate);

        //  RecyclerView
        recycler_gallery_view = (RecyclerView) mView.findViewById(R.id.recycler_gallery_view);
        // Init Recycler View
        recycler_gallery_view.setHasFixedSize(true);
        // Two vertical columns whose items may have different heights.
        gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler_gallery_view.setLayoutManager(gaggeredGridLayoutManager);
        sharedPreferences = ApiServiceFactory.getPreferences(getActivity());
        sessionId = sharedPreferences.getString("sessionid", null);

        // The host must be a DashboardActivity. If its patientModelItem is null, setCaseAdapter
        // makes no request.
        patientModel = ((DashboardActivity) getActivity()).patientModelItem;
        lay_casephotos = (LinearLayout) mView.findViewById(R.id.lay_casePhotos);

        lay_casePhoto_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_casePhotos_Empty_View);

        // When offline, no list is fetched, so casePhotosList stays null and both spinner
        // listeners leave the grid without an adapter.
        final boolean isConnected = ApiServiceFactory.isNetworkAvailable(getActivity());
        if (isConnected) {
            // Passing null forces the branch that fetches from the server.
            setCaseAdapter(null);
        }
    }

    /**
     * Binds the sort spinner. Whichever entry is picked, the list the grid shows is reversed in
     * place with Collections.reverse and a new adapter is built. The order therefore flips on
     * every selection: server order [a, b, c] becomes [c, b, a] after one selection and [a, b, c]
     * after the next.
     */
    private void setOrderbyDate(ArrayList<String> orderByDate) {
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, orderByDate);
        spnShortbyDate.setAdapter(dateAdapter);
        spnShortbyDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getSelectedItem().toString();

                // Nothing is reordered before the server list has arrived.
                if (null != casePhotosList) {
                    if (item.equalsIgnoreCase("Older to Newer")) {

                        // Only the list the grid currently shows is reversed; the other list keeps
                        // its order.
                        if (isFilterBy) {
                            Collections.reverse(casePhotosListFiltered);
                            // Existing child views are cleared before a fresh adapter is attached.
                            recycler_gallery_view.removeAllViews();
                            caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), casePhotosListFiltered);
                            recycler_gallery_view.setAdapter(caseGalleryAdapter);
                        } else {
                            // reverse the list (Ist value that value moved into last item of the list)
                            Collections.reverse(casePhotosList);
                            recycler_gallery_view.removeAllViews();
                            caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), casePhotosList);
                            recycler_gallery_view.setAdapter(caseGalleryAdapter);
                        }
                    } else {
                        if (isFilterBy) {
                            Collections.reverse(casePhotosListFiltered);
                            recycler_gallery_view.removeAllViews();
                            caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), casePhotosListFiltered);
                            recycler_gallery_view.setAdapter(caseGalleryAdapter);
                        } else {
                            // reverse the list (Ist value that value moved into last item of the list)
                            Collections.reverse(casePhotosList);
                            recycler_gallery_view.removeAllViews();
                            caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), casePhotosList);
                            recycler_gallery_view.setAdapter(caseGalleryAdapter);
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds the filter spinner to dateArray. It is called again after the server response so that
     * the appended dates appear. Choosing a date builds casePhotosListFiltered from casePhotosList
     * and shows it; choosing the placeholder clears isFilterBy and shows the full list.
     */
    private void setFilterbyAdapter(ArrayList<String> dateArray) {
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dateArray);
        spnFilterbyDate.setAdapter(dateAdapter);
        spnFilterbyDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any exception, including a null casePhotosList when a date is chosen, is printed
                // and the grid keeps its previous adapter.
                try {
                    String item = parent.getSelectedItem().toString();
                    if (!item.equalsIgnoreCase("Filter By Date")) {
                        isFilterBy = true;
                        // Show only the photos of the selected date
                        casePhotosListFiltered = new ArrayList<>();
                        for (CasePhotos casePhotos : casePhotosList) {
                            String formatDate = ApiServiceFactory.changeCasePhotoDatFormate(casePhotos.getDate());
                            if (!TextUtils.isEmpty(formatDate)) {
                                // Matching is a case-insensitive substring test of the chosen
                                // entry against each photo's formatted date. An entry equal to a
                                // photo's date therefore always matches it, and a photo whose date
                                // formats to empty is never included.
                                if (item.toLowerCase().contains(formatDate.toLowerCase())) {
                                    casePhotosListFiltered.add(casePhotos);
                                }
                            }
                        }

                        try {
                            recycler_gallery_view.removeAllViews();
                            caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), casePhotosListFiltered);
                            recycler_gallery_view.setAdapter(caseGalleryAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        isFilterBy = false;
                        if (null != casePhotosList) {
                            isFilterBy = false;
                            recycler_gallery_view.removeAllViews();
                            caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), casePhotosList);
                            recycler_gallery_view.setAdapter(caseGalleryAdapter);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Set Local Adapter
     *
     * @param casePhotosListFiltered
     */
    private void setLocalAdapter(List<CasePhotos> casePhotosListFiltered) {
        caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), casePhotosListFiltered);
        recycler_gallery_view.setAdapter(caseGalleryAdapter);
    }


    /**
     * Runs only after EditCasePhoto enables the menu. The drawing items start hidden, so only edit
     * and delete show. Delete is hidden when the third '-'-separated role field is "0", for
     * example "1-1-0".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_casephoto_view, menu);
        this.menu = menu;
        menu.findItem(R.id.action_clear_casePhoto).setVisible(false);
        menu.findItem(R.id.action_save_casePhoto).setVisible(false);
        menu.findItem(R.id.action_txt_casePhoto).setVisible(false);
        menu.findItem(R.id.action_dragtxt_casePhoto).setVisible(false);


        String role = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(role)) {
            String[] parts = role.split("-");
            if (parts[2].equals("0")) {
                menu.findItem(R.id.action_delte_casePhoto).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The visible items act as the edit state machine. Edit toggles marking, text shows the
        // text field, drag moves the field, and save commits either the text or the marked image,
        // depending on its current title.
        switch (item.getItemId()) {
            case R.id.action_edit_casePhoto:
                // Entering marking: baseBitmap is cleared first so that mark() builds a fresh
                // mutable copy from what the view shows now.
                if (!isMark) {
                    baseBitmap = null;
                    lay_colors.setVisibility(View.VISIBLE);
                    paint = new Paint();
                    paint.setStrokeWidth(5f);
                    paint.setColor(Color.RED);
                    isMark = true;
                    menu.findItem(R.id.action_edit_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_clear_casePhoto).setVisible(true);
                    menu.findItem(R.id.action_txt_casePhoto).setVisible(true);
                    menu.findItem(R.id.action_dragtxt_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_save_casePhoto).setVisible(true).setTitle("Save");

                    mark();

                } else {
                    // Leaving marking: the touch listener is removed and the view is set to the
                    // bitmap field, which Save replaces with a snapshot of the view.
                    menu.findItem(R.id.action_edit_casePhoto).setVisible(true);
                    menu.findItem(R.id.action_clear_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_save_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_txt_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_dragtxt_casePhoto).setVisible(false);
                    lay_colors.setVisibility(View.GONE);
                    isMark = false;
                    fra_case_photo_view.setOnTouchListener(null);
                    fra_case_photo_view.setImageBitmap(bitmap);
                    baseBitmap = null;
                }
                break;

            case R.id.action_clear_casePhoto:
                clear();

                break;
            case R.id.action_txt_casePhoto:
                // The text item keeps the drawing tools and retitles save to "Save Text", which
                // tells the save branch to stamp text instead of snapshotting the view. Delete
                // stays hidden until clear() recomputes it.
                insertTxtListner();
                menu.findItem(R.id.action_txt_casePhoto).setVisible(true);
                menu.findItem(R.id.action_edit_casePhoto).setVisible(false);
                menu.findItem(R.id.action_clear_casePhoto).setVisible(true);
                menu.findItem(R.id.action_save_casePhoto).setVisible(true).setTitle("Save Text");
                menu.findItem(R.id.action_dragtxt_casePhoto).setVisible(true);
                menu.findItem(R.id.action_delte_casePhoto).setVisible(false);

                break;
            case R.id.action_dragtxt_casePhoto:
                dragtxtListner();
                break;
            case R.id.action_save_casePhoto:

                // The title set by earlier actions is the only record of which kind of save is
                // pending.
                String saveTxt = menu.findItem(R.id.action_save_casePhoto).getTitle().toString();
                if (saveTxt.equalsIgnoreCase("Save Text")) {
                    // Draw the typed text onto the image at the dragged position
                    float density = getActivity().getResources().getDisplayMetrics().density;
                    String text = edt_txt_option.getText().toString();
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(brushColor);
                    textPaint.setTextSize(density * 30f);
                    Rect textBounds = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), textBounds);
                    // The text is drawn at mX and mY, the last position reached by dragging. If
                    // the field was never dragged, both are 0 and the text is drawn at (0, 0).
                    fra_case_photo_view.drawText(text, mX, mY, textPaint);
                    edt_txt_option.setVisibility(View.GONE);
                    menu.findItem(R.id.action_dragtxt_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_edit_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_clear_casePhoto).setVisible(false);
                    menu.findItem(R.id.action_txt_casePhoto).setVisible(true);
                    menu.findItem(R.id.action_save_casePhoto).setVisible(true).setTitle("Save");
                    // Positions and drag state are reset so the next text starts fresh and the
                    // field can no longer be dragged.
                    mX = 0f;
                    mY = 0f;
                    dX = 0f;
                    dY = 0f;
                    dragSelected = false;
                    edt_txt_option.setBackgroundResource(android.R.color.transparent);
                    edt_txt_option.setOnTouchListener(null);
                    edt_txt_option.clearFocus();
                } else if (saveTxt.equalsIgnoreCase("Save")) {
                    // Plain Save snapshots what the view draws into an immutable ARGB_8888 copy,
                    // so later cache rebuilds do not change it. Leaving marking then restores this
                    // copy.
                    fra_case_photo_view.buildDrawingCache();
                    bitmap = fra_case_photo_view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                }

                break;

            case R.id.action_delte_casePhoto:
                deleteCasePhoto();
                break;
        }

        // Every handled item still falls through to the superclass, which returns false for items
        // it does not handle itself.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delete Case Photo from server
     */
    private void deleteCasePhoto() {

        // Asks for confirmation, then posts a delete for casePhotoName of the current patient.
        // dashboardActivity and casePhotoName are set by initCasePhotoView, so this is only
        // reachable from the edit menu. On a "Success" status the server message is shown and
        // dashboardActivity.updateDisplay is called; any other status, or a parse error, only
        // closes the progress dialog.
        new MaterialDialog.Builder(getActivity())
                .title("Case Photo")
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .content("Are you sure want to delete?")
                .positiveText("YES")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        boolean isNetworkConnected = ApiServiceFactory.isNetworkAvailable(dashboardActivity);
                        if (isNetworkConnected) {
                            // Not cancelable, so the user cannot act on the photo while the
                            // request is pending; both callbacks dismiss it.
                            mProgress = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
                            mProgress.setIndeterminate(true);
                            mProgress.setMessage("Loading...");
                            mProgress.setCancelable(false);
                            mProgress.show();
                            apiService.requestCasePhotoDelete("delFotos", sessionId, patientModel.getPatientid(), casePhotoName).clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    mProgress.dismiss();
                                    try {
                                        String responce = response.body().string().toString();
                                        if (responce != null && responce.length() > 0) {
                                            JSONObject obj = new JSONObject(responce);
                                            if (obj.get("status").equals("Success")) {
                                                ApiServiceFactory.showToast(dashboardActivity, obj.get("message").toString());
                                                dashboardActivity.updateDisplay(32);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    mProgress.dismiss();
                                }
                            });
                        } else {
                            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Offset between the text field's position and the finger's raw screen position. It is
     * captured on ACTION_DOWN so the field keeps its grab point while it is dragged.
     */
    float dX;
    float dY;
    /**
     * True while the text field follows the finger; the drag menu item toggles it.
     */
    private boolean dragSelected = false;

    /**
     * Toggles drag mode for the text field; an empty field only produces a toast. Turning drag on
     * gives the field a white background and a touch listener that moves it. Turning it off
     * restores a transparent background, removes the listener and hides the keyboard.
     */
    private void dragtxtListner() {
        String element = edt_txt_option.getText().toString();
        if (element.isEmpty()) {
            ApiServiceFactory.showToast(getActivity(), "Content is Required");
        } else {
            if (dragSelected) {
                dragSelected = false;
                edt_txt_option.setBackgroundResource(android.R.color.transparent);
                edt_txt_option.setOnTouchListener(null);
                edt_txt_option.clearFocus();
                InputMethodManager imm = (InputMethodManager) edt_txt_option
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_txt_option.getWindowToken(), 0);

            } else {
                dragSelected = true;
                edt_txt_option.setBackgroundResource(R.color.white);
                edt_txt_option.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Stops the parent from taking the gesture, so every move event reaches
                        // this listener.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                // Example: with the field at x=100 and the finger at raw x=150, dX
                                // is -50. Moving the finger to raw x=200 puts the field at x=150,
                                // keeping the same offset from the finger.
                                dX = view.getX() - event.getRawX();
                                dY = view.getY() - event.getRawY();
                                edt_txt_option.clearFocus();
                                InputMethodManager imm = (InputMethodManager) view
                                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                break;
                            case MotionEvent.ACTION_MOVE:
                                // mX and mY keep the last position so the Save Text branch can
                                // draw at it.
                                mX = event.getRawX() + dX;
                                mY = event.getRawY() + dY;
                                // A duration of 0 moves the view immediately on each move event.
                                view.animate().x(event.getRawX() + dX)
                                        .y(event.getRawY() + dY).setDuration(0)
                                        .start();
                                break;
                        }
                        // Returning true consumes every event, so the EditText's own touch
                        // handling, such as placing the cursor, does not run while dragging.
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Position of the text drawn on the image
     */
    float mX, mY;

    /**
     * Records that text has been used and empties the field, then toggles its visibility, so a
     * second tap hides the field again.
     */
    private void insertTxtListner() {
        insertTxt = true;
        edt_txt_option.setText("");
        if (edt_txt_option.getVisibility() == View.VISIBLE) {
            edt_txt_option.setVisibility(View.GONE);
        } else {
            edt_txt_option.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remove text from image
     */
    private void clear() {
        // Reverts to the activity's original bitmap and builds a fresh mutable canvas on it. The
        // view first shows the original and is then snapshotted through its drawing cache, so the
        // working copy has the view's rendered size rather than the source image's size.
        isClear = true;
        fra_case_photo_view.setDrawingCacheEnabled(true);
        baseBitmap = null;
        bitmap = dashboardActivity.getmPhoto_Url();
        fra_case_photo_view.setImageBitmap(bitmap);
        fra_case_photo_view.buildDrawingCache();
        bitmap = fra_case_photo_view.getDrawingCache();
        // The copy is mutable because a Canvas can only wrap a mutable bitmap.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        baseBitmap = bitmap;
        canvas = new Canvas(baseBitmap);
        fra_case_photo_view.setImageBitmap(baseBitmap);
        fra_case_photo_view.clearCanvas(fra_case_photo_view, baseBitmap);
        edt_txt_option.setText("");
        edt_txt_option.setVisibility(View.GONE);
        // Remove Drag Menu And Insert Text Menu
        menu.findItem(R.id.action_dragtxt_casePhoto).setVisible(false);
        menu.findItem(R.id.action_txt_casePhoto).setVisible(true);
        String role = ApiServiceFactory.getRole(2);
        // Delete reappears under the same rule as in onCreateOptionsMenu: it shows when the role
        // is empty or its third '-'-separated field is not "0".
        menu.findItem(R.id.action_delte_casePhoto).setVisible(TextUtils.isEmpty(role) || !role.split("-")[2].equals("0"));
        menu.findItem(R.id.action_save_casePhoto).setVisible(true).setTitle("Save");
        dragSelected = false;
        edt_txt_option.setBackgroundResource(android.R.color.transparent);
        edt_txt_option.setOnTouchListener(null);
        edt_txt_option.clearFocus();
    }

    /**
     * Mark UI Image View
     */
    private void mark() {
        // The copy is built only when no working copy exists. The edit action always clears
        // baseBitmap before calling this, so each entry into marking starts from the view's
        // current image.
        if (baseBitmap == null) {
            fra_case_photo_view.buildDrawingCache();
            bitmap = fra_case_photo_view.getDrawingCache();
            //Create a new image bitmap and attach a brand new canvas to it
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            baseBitmap = bitmap;
            //Draw the image bitmap into the cavas
            canvas = new Canvas(baseBitmap);
            fra_case_photo_view.setBrushColor(brushColor);
            fra_case_photo_view.setZoomEnable(false, baseBitmap, fra_case_photo_view);
            fra_case_photo_view.setImageBitmap(baseBitmap);
            fra_case_photo_view.setDrawingCacheEnabled(false);
            fra_case_photo_view.resetZoom();
        }
    }

    /**
     * Set Case Adapter
     */
    private void setCaseAdapter(List<CasePhotos> s) {
        // A non-empty list is shown directly. Null or empty triggers a fetch for the current
        // patient, which fills casePhotosList and the filter dates; attaching an adapter is left
        // to the spinner listeners.
        if (null != s && s.size() > 0) {
            caseGalleryAdapter = new CaseGalleryAdapter(getActivity(), s);
            recycler_gallery_view.setAdapter(caseGalleryAdapter);
        } else {
            if (null != patientModel) {
                // The loader covers the grid until either callback hides it.
                layProgressbar.setVisibility(View.VISIBLE);
                apiService.requestGetCasePhotos("profileData", sessionId, patientModel.getPatientid()).clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        layProgressbar.setVisibility(View.GONE);
                        String case_photo_data = null;
                        try {
                            Gson gson = new Gson();
                            case_photo_data = response.body().string().toString();
                            casePhotosCaseSheet = gson.fromJson(case_photo_data, CasePhotosCaseSheet.class);
                            // getCasefotos may return null; the null and size check below guards
                            // the date loop.
                            casePhotosList = casePhotosCaseSheet.getCasefotos();

                            List<CasePhotos> photosList;
                            photosList = casePhotosList;
                            if (null != photosList && photosList.size() > 0) {
                                for (CasePhotos casePhotos : photosList) {
                                    String formatDate = ApiServiceFactory.changeCasePhotoDatFormate(casePhotos.getDate());
                                    // Dates are appended after the placeholder in server order.
                                    dateArray.add(formatDate);
                                }

                                // set filter
                                setFilterbyAdapter(dateArray);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        layProgressbar.setVisibility(View.GONE);
                        ApiServiceFactory.showToast(getActivity(), "Unable to load case photos");
                    }
                });
            }
        }
    }


    /**
     * Offers camera, gallery or cancel. Camera and gallery only run when
     * EditPateintProfileFragment.Utility.checkPermission returns true; otherwise nothing more
     * happens in this handler.
     */
    public void selectImage(final Context mContext) {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = EditPateintProfileFragment.Utility.checkPermission(mContext);

                // Options are matched by their label text, so renaming an entry in items must be
                // mirrored in these comparisons.
                if (items[item].equals("Take Photo")) {
                    if (result) {
                        cameraIntent(mContext);
                    }
                } else if (items[item].equals("Choose from Library")) {
                    if (result) {
                        galleryIntent(mContext);
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Bitmap decoded in onCaptureImageResult. It is a field because the upload callback stores it
     * in the database after that method has returned.
     */
    Bitmap thumbnail = null;

    /**
     * Starts the camera to capture a case photo
     */
    public void cameraIntent(Context mContext) {
        // Points the camera app at a file for the full-size image. Above Android 6.0 the file is a
        // new temp file shared through the app's FileProvider with read permission; otherwise it
        // is img.jpg in the external storage root, passed as a file Uri. photoFile is kept so
        // onCaptureImageResult can decode it.
        try {
            Intent camera_intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // EditImage location where the full-resolution image will be saved
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Uri photoUri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider",
                        createImageFile());
                camera_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // mCurrentPhotoPath carries a "file:" scheme, so parsing it and taking the path
                // gives back the plain path: "file:/a/b.jpg" yields "/a/b.jpg".
                Uri mUri = Uri.parse(mCurrentPhotoPath);
                photoFile = new File(mUri.getPath());
            } else {
                photoFile = new File(Environment.getExternalStorageDirectory() + File.separator
                        + "img.jpg");
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            try {
                // Without a camera app, the request is dropped and no message is shown.
                startActivityForResult(camera_intent, REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a temporary image file in the DCIM camera folder
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name prefix is JPEG_ plus a timestamp to the second. createTempFile adds a unique
        // part, so two captures in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Captures go to the Camera folder inside the public DCIM directory.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Opens the image chooser
     */
    private static void galleryIntent(Context mContext) {
        // The Context must be an Activity because the chooser is started from it; any other
        // Context fails the cast, and the catch prints the error. Because the Activity starts the
        // chooser, the SELECT_FILE result is delivered to that Activity's onActivityResult.
        try {
            Activity actvity = (Activity) mContext;
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            actvity.startActivityForResult(Intent.createChooser(intent, "Select File"),
                    SELECT_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onButtonPressed(Uri uri) {
        // Forwards an empty message to the host only while it is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once, not at the first
        // callback.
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
        // Cleared so that no callback reaches a detached activity.
        mListener = null;
    }

    /**
     * @param position
     */
    public void EditCasePhoto(int position) {
        // Opens the photo at a position in the list the grid currently shows, which is the
        // filtered list when isFilterBy is true. initCasePhotoView sets fra_case_photo_view and
        // the other fields the menu uses, so it must run before shwozoomingOption targets that
        // view.
        setHasOptionsMenu(true);
        isEditCasePhoto = true;
        lay_case_photoview.setVisibility(View.VISIBLE);
        lay_case.setVisibility(View.GONE);
        initCasePhotoView(position);
        shwozoomingOption();
    }

    /**
     * Display zoom option on image view
     */
    private void shwozoomingOption() {
        try {

            // Places the hint's button at the bottom-left. The margin is 12 scaled by density and
            // truncated to an int: 24 px at density 2, and 31 px at density 2.625.
            final RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
            lps.setMargins(margin, margin, margin, margin);

            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(getResources().getDimension(R.dimen.abc_text_size_headline_material));
            paint.setColor(Color.RED);

            // Configure showcase params
            sv = new ShowcaseView.Builder(getActivity())
                    .withNewStyleShowcase()
                    .setTarget(new ViewTarget(fra_case_photo_view))
                    .setContentTextPaint(paint)
                    .setContentText(R.string.showcase_zoomImage_message)
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setShowcaseEventListener(onShowcaseEventListener)
                    .blockAllTouches()
                    .singleShot(43)
                    .build();

            // Now set the new button positioning.  This includes the defaults + rules passed in.
            sv.setButtonPosition(lps);
            sv.forceTextPosition(13);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims the photo layout while the hint is visible and restores full opacity when the hint
     * hides.
     */
    OnShowcaseEventListener onShowcaseEventListener = new OnShowcaseEventListener() {
        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {

            // Hide showcase views
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                lay_case_photoview.setAlpha(1f);
            }
        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {

            // Dim views
            dimView(lay_case_photoview);
        }

        @Override
        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

        }
    };

    private void dimView(LinearLayout view) {
        // setAlpha exists only from API 11, so the version check guards the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(ALPHA_DIM_VALUE);
        }
    }

    /**
     * @param position Init Case Photo View On Full Screen
     */
    private LinearLayout lay_colors;
    private int prvSelectedImgC = 0;
    /**
     * ARGB color of the last tapped swatch, 0 until one is tapped. It is used for marking strokes,
     * for Save Text and for the text field color.
     */
    private int brushColor;
    /**
     * Shared by two features: the photo description, with its add and update buttons, and the text
     * overlay, with insert, drag and save.
     */
    EditText edt_txt_option;

    /**
     * Looks up the photo's views and shows the activity's bitmap as a copy in both image views. It
     * then loads the description state and wires the description buttons and the color swatches.
     * position must index the list the grid shows, and isFilterBy picks which list that is.
     */
    private void initCasePhotoView(final int position) {
        final CasePhotos casePhotos = isFilterBy ? casePhotosListFiltered.get(position) : casePhotosList.get(position);
        lay_colors = (LinearLayout) mView.findViewById(R.id.lay_colors);
        btn_add_img_desc = (Button) mView.findViewById(R.id.btn_add_img_desc);
        btn_updateImgDesc = (Button) mView.findViewById(R.id.btn_updateImgDesc);
        lay_img_desc = (LinearLayout) mView.findViewById(R.id.lay_img_desc);
        btn_updateImgDesc = (Button) mView.findViewById(R.id.btn_updateImgDesc);
        edt_txt_option = (EditText) mView.findViewById(R.id.edt_txt_option);
        fra_case_photo_fullview = (TouchImageView) mView.findViewById(R.id.fra_case_photo_fullview);
        fra_case_photo_view = (TouchImageView) mView.findViewById(R.id.fra_case_photo_view);
        fra_case_photo_view.setDrawingCacheEnabled(true);
        fra_case_photo_view.setZooming();
        fra_case_photo_fullview.setDrawingCacheEnabled(true);
        fra_case_photo_fullview.setZooming();
        dashboardActivity = (DashboardActivity) getActivity();
        bitmap = dashboardActivity.getmPhoto_Url();
        // With no bitmap from the activity, both image views keep whatever they showed before.
        if (bitmap != null) {
            paint = new Paint();
            paint.setStrokeWidth(5f);
            paint.setColor(Color.RED);
            // An immutable copy is shown here; mark() later makes the mutable copy that drawing
            // uses.
            baseBitmap = bitmap.copy(bitmap.getConfig(), false);
            fra_case_photo_view.setImageBitmap(baseBitmap);
            fra_case_photo_fullview.setImageBitmap(baseBitmap);

        }
        casePhotoName = dashboardActivity.getCasePhotoName();

        // Show the description input
        btn_add_img_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_txt_option.setText("");
                edt_txt_option.setVisibility(View.VISIBLE);
                btn_add_img_desc.setVisibility(View.GONE);
                btn_updateImgDesc.setVisibility(View.VISIBLE);
            }
        });

        // A saved description shows the field pre-filled with the update button; otherwise only
        // the add button appears.
        if (casePhotos != null) {
            String desc = casePhotos.getDesc();
            if (desc != null && desc.length() > 0) {
                edt_txt_option.setVisibility(View.VISIBLE);
                edt_txt_option.setText(desc);
                btn_add_img_desc.setVisibility(View.GONE);
                btn_updateImgDesc.setVisibility(View.VISIBLE);
            } else {
                edt_txt_option.setVisibility(View.GONE);
                btn_add_img_desc.setVisibility(View.VISIBLE);
                btn_updateImgDesc.setVisibility(View.GONE);
            }
        }

        // Update Image Desc
        btn_updateImgDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = edt_txt_option.getText().toString();
                boolean isOk = true;
                // Empty text is rejected locally and no request is made.
                if (TextUtils.isEmpty(desc)) {
                    ApiServiceFactory.showToast(getActivity(), "Description is Required");
                    isOk = false;
                }
                if (isOk) {
                    String sesionId = ApiServiceFactory.getsessionId(getActivity());
                    apiService.requestImageDescUpdate("casefotodescUpdate", sesionId, casePhotos.getPid(), casePhotos.getId(), desc).clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String responseText = null;
                            try {
                                responseText = response.body().string().toString();
                                if (responseText != null) {
                                    JSONObject jsonObject = new JSONObject(responseText);
                                    String result = jsonObject.getString("result");
                                    // getString returns the JSON text of a non-string value, so a
                                    // result array ["OK"] compares equal to this literal, as does
                                    // the string ["OK"].
                                    if (result.equalsIgnoreCase("[\"OK\"]")) {
                                        ApiServiceFactory.hideKeyboard(getActivity());
                                        ApiServiceFactory.showToast(getActivity(), "Updated Successfully");
                                        // Under a filter, position refers to the filtered list, so
                                        // the photo is updated there and then matched by id,
                                        // ignoring case, in the full list.
                                        if (isFilterBy) {
                                            String id = casePhotosListFiltered.get(position).getId();
                                            casePhotosListFiltered.get(position).setDesc(desc);
                                            int ps = 0;
                                            for (CasePhotos photos : casePhotosList) {
                                                if (id.equalsIgnoreCase(photos.getId())) {
                                                    casePhotosList.get(ps).setDesc(desc);
                                                }
                                                ps++;
                                            }
                                        } else {
                                            casePhotosList.get(position).setDesc(desc);
                                        }
                                    } else if (result.equalsIgnoreCase("[\"Fail\"]")) {
                                        ApiServiceFactory.hideKeyboard(getActivity());
                                        ApiServiceFactory.showToast(getActivity(), "Cannnot update");
                                    }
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
            }
        });

        // init coloring view
        addColoringViews();
    }

    View.OnClickListener imageColorListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private LinearLayout lay_img_desc;

    /**
     * Add Coloring Views
     */
    private void addColoringViews() {

        // Rebuilt each time a photo opens: the old swatches are removed, then nine 30 by 30 ovals
        // with a 1 px black border are added, each tagged with its ARGB color.
        lay_colors.removeAllViews();
        int colorTag = Color.RED;
        // The index picks the color, and colorTag is set to the same value as the fill, so a tap
        // paints with the color the user sees.
        for (int i = 0; i < 9; i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            LinearLayout colorView = (LinearLayout) layoutInflater.inflate(R.layout.item_coloring_view, null);
            ImageView colorViewOptionPic = (ImageView) colorView.findViewById(R.id.img_ColoringOption);

            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.OVAL);
            if (i == 0) {
                bgShape.setSize(30, 30);
                colorTag = Color.RED;
                bgShape.setColor(Color.RED);
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 1) {
                colorTag = Color.parseColor("#F27F1C");
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.parseColor("#F27F1C"));
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 2) {
                colorTag = Color.YELLOW;
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.YELLOW);
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 3) {
                colorTag = Color.GREEN;
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.GREEN);
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 4) {
                colorTag = Color.CYAN;
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.CYAN);
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 5) {
                colorTag = Color.BLUE;
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.BLUE);
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 6) {
                colorTag = Color.parseColor("#EE82EE");
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.parseColor("#EE82EE"));
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 7) {
                colorTag = Color.parseColor("#4B0082");
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.parseColor("#4B0082"));
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            } else if (i == 8) {
                colorTag = Color.parseColor("#2e71b6");
                bgShape.setSize(30, 30);
                bgShape.setColor(Color.parseColor("#2e71b6"));
                int border_size_px = 1;
                bgShape.setStroke(border_size_px, Color.BLACK);
            }
            colorViewOptionPic.setImageDrawable(bgShape);
            colorViewOptionPic.setTag(colorTag);
            colorViewOptionPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap first resets every swatch's background to white and then highlights
                    // the tapped one, so only one swatch appears selected.
                    int colorViewCont = lay_colors.getChildCount();
                    if (colorViewCont > 0) {
                        for (int i = 0; i < colorViewCont; i++) {
                            View layoutColoringItem = lay_colors.getChildAt(i);
                            ImageView imageView = (ImageView) layoutColoringItem.findViewById(R.id.img_ColoringOption);
                            imageView.setBackgroundResource(R.color.white);
                        }
                    }
                    // The tag holds the ARGB int set when the swatch was built.
                    int tag = (Integer) v.getTag();
                    v.setBackgroundResource(R.drawable.color_paint_shape);
                    brushColor = tag;
                    if (fra_case_photo_view != null) {
                        fra_case_photo_view.setBrushColor(brushColor);
                    }
                    // The text field follows the brush color only after the text option has been
                    // used at least once.
                    if (insertTxt) {
                        edt_txt_option.setTextColor(brushColor);
                    }
                }
            });

            lay_colors.addView(colorView);

        }
    }

    public void hideEditCasePhoto() {
        // Returns to the grid and turns the options menu off again. lay_colors is set in
        // initCasePhotoView, so this must only be called after EditCasePhoto.
        isEditCasePhoto = false;
        lay_colors.setVisibility(View.GONE);
        setHasOptionsMenu(false);
        // The reference to the opened photo is dropped when leaving the single-photo view.
        bitmap = null;
        lay_case.setVisibility(View.VISIBLE);
        lay_case_photoview.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Define the listener
        getView().setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Taps on the fragment's root view are reported to the host with an empty message.
                mListener.onFragmentInteraction("");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored; only RESULT_OK results are handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            }
            else if (requestCode == REQUEST_CAMERA){
                onCaptureImageResult(data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves and uploads the image picked from the gallery
     */
    private void onSelectFromGalleryResult(Intent data) {
        // Loads the picked image through the content resolver. A missing intent or an unreadable
        // image ends with an error toast before anything is written or sent.
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bm == null) {
            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
            return;
        }
        try {
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // JPEG at quality 90. The same bytes are written to disk and Base64-encoded for the
            // upload.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            File destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String millis = String.valueOf(System.currentTimeMillis());
            // The file name is the patient name, a dash and the current epoch milliseconds, giving
            // "<name>-<millis>.jpg".
            String fileName = patientModel.getName() + "-" + millis;
            // resolveInDirectory throws an IOException when the name would leave the Pictures
            // folder, and the catch below turns that into an error toast.
            File destinationFile = resolveInDirectory(destination, fileName + ".jpg");
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String base64img = android.util.Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
            if (!destinationFile.exists()) {
                destinationFile.mkdir();
            }
            if (destinationFile.exists()) {
                destinationFile.delete();
                destinationFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(destinationFile);
                fos.write(bytes.toByteArray());
                fos.close();
            } else {
                destinationFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(destinationFile);
                fos.write(bytes.toByteArray());
                fos.close();
            }

            final Bitmap finalBm = bm;
            // The description sent is the literal "description", while the local record below
            // stores "Description".
            apiService.requestAddCasePhotos("uploadCaseFotosForAndroid", sessionId, patientModel.getPatientid(), base64img, "description", fileName + ".jpg").clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pDialog.dismiss();
                    try {
                        String responce = response.body().string().toString();
                        JSONObject jsonObject = new JSONObject(responce);
                        String result = jsonObject.get("success").toString();
                        // Only a "success" field equal to "Success" counts; any other value shows
                        // an error toast and nothing is stored.
                        if (result.equals("Success")) {
                            CasePhotos casePhotos = new CasePhotos();
                            casePhotos.setImgname(jsonObject.get("imgname").toString());
                            casePhotos.setDesc("Description");
                            casePhotos.setPid(patientModel.getPatientid());
                            // Both URL fields point to the local file; only the image name is
                            // taken from the response.
                            casePhotos.setImgUrl(destinationFile.getAbsolutePath());
                            casePhotos.setImgLocalUrl(destinationFile.getAbsolutePath());
                            CasePhotosDbAdapter casePhotosDbAdapter = new CasePhotosDbAdapter(getActivity());
                            casePhotosDbAdapter.insertOrUpdate(casePhotos, finalBm);
                            if (null == casePhotosList) {
                                casePhotosList = new ArrayList<>();
                            }
                            casePhotosList.add(casePhotos);
                            // The new photo is appended to the full list and the filter flag is
                            // cleared, so the grid is rebound to the full list, which includes the
                            // new photo.
                            isFilterBy = false;
                            setLocalAdapter(casePhotosList);
                            ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");
                        } else {
                            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    t.printStackTrace();
                }
            });
        } catch (FileNotFoundException e) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
            e.printStackTrace();
        } catch (IOException e) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
            e.printStackTrace();
        }
    }

    /**
     * Returns the file with the given name directly inside the given directory
     */
    private static File resolveInDirectory(File directory, String name) throws IOException {
        // Compares canonical paths, which resolve ".." and symbolic links, and requires the file
        // to lie below the directory. With directory /p, the name "../x.jpg" resolves to /x.jpg,
        // which lacks the "/p/" prefix and throws; "a-1.jpg" resolves to /p/a-1.jpg and passes.
        File file = new File(directory, name);
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator keeps a sibling such as /pics2 from matching the directory /pics.
        if (!filePath.startsWith(directoryPath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Saves and uploads the photo taken with the camera
     */
    private void onCaptureImageResult(Intent data) {
        // Follows the gallery handler's steps, but takes its bitmap from the camera's output file
        // and falls back to the small "data" bitmap in the intent.
        try {
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
            try {
                // The full-resolution file written through EXTRA_OUTPUT is read first. The small
                // bitmap in the "data" extra is used only when reading the file fails.
                thumbnail = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                // decodeFile returns null instead of throwing, so null is turned into an exception
                // to reach the fallback.
                if (thumbnail == null) {
                    throw new IOException("Cannot decode " + photoFile.getAbsolutePath());
                }
            }catch (Exception e){
                e.printStackTrace();
                try {
                    thumbnail = (Bitmap) data.getExtras().getParcelable("data");
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            // If neither source can be read, the dialog closes and nothing is written or uploaded.
            if (thumbnail == null) {
                pDialog.dismiss();
                ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            File destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String millis = String.valueOf(System.currentTimeMillis());
            String fileName = patientModel.getName() + "-" + millis;
            File destinationFile = resolveInDirectory(destination, fileName + ".jpg");
            String base64img = android.util.Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
            if (!destinationFile.exists()) {
                destinationFile.mkdir();
            }
            if (destinationFile.exists()) {
                destinationFile.delete();
                destinationFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(destinationFile);
                fos.write(bytes.toByteArray());
                fos.close();
            } else {
                destinationFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(destinationFile);
                fos.write(bytes.toByteArray());
                fos.close();
            }

            apiService.requestAddCasePhotos("uploadCaseFotosForAndroid", sessionId, patientModel.getPatientid(), base64img, "description", fileName + ".jpg").clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pDialog.dismiss();
                    try {
                        String responce = response.body().string().toString();
                        JSONObject jsonObject = new JSONObject(responce);
                        String result = jsonObject.get("success").toString();
                        if (result.equals("Success")) {
                            CasePhotos casePhotos = new CasePhotos();
                            casePhotos.setImgname(jsonObject.get("imgname").toString());
                            casePhotos.setDesc("Description");
                            casePhotos.setPid(patientModel.getPatientid());
                            casePhotos.setImgUrl(destinationFile.getAbsolutePath());
                            casePhotos.setImgLocalUrl(destinationFile.getAbsolutePath());
                            CasePhotosDbAdapter casePhotosDbAdapter = new CasePhotosDbAdapter(getActivity());
                            // The bitmap stored is the decoded capture kept in the thumbnail
                            // field.
                            casePhotosDbAdapter.insertOrUpdate(casePhotos, thumbnail);
                            if (null == casePhotosList) {
                                casePhotosList = new ArrayList<>();
                            }
                            casePhotosList.add(casePhotos);
                            isFilterBy = false;
                            setLocalAdapter(casePhotosList);
                            ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");
                        } else {
                            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    t.printStackTrace();
                }
            });
        } catch (FileNotFoundException e) {
            pDialog.dismiss();
            e.printStackTrace();
        } catch (IOException e) {
            pDialog.dismiss();
            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
            e.printStackTrace();
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Update Fragment
         *
         * @param message
         */
        void onFragmentInteraction(String message);
    }
}
