/*
 * Watches a text field and, depending on the mode set at construction, either filters a treatment
 * list or runs a delayed, paged patient search against the server. Modes 1 to 3 filter a notes or
 * treatment plan fragment's treatments by a case-insensitive name substring, synchronously in
 * afterTextChanged on every edit. Mode 0, which the Context-only constructor leaves in place,
 * stores the text in changedText and reposts userStoppedTyping on a Handler, so the search runs
 * one second after the last edit. That search fetches page 1, fills the patient fragment's
 * RecyclerView, and attaches a load-more listener that appends later pages. A generation counter
 * makes callbacks from superseded searches return without touching the UI.
 */
package com.app.jitya.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.AutocompleteCustomArrayAdapter;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.PatientRecyclerAdapter;
import com.app.jitya.adapters.PrescTreatmentAdapter;
import com.app.jitya.adapters.ProfileAdapter;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.fragments.NotesAddNewFragment;
import com.app.jitya.fragments.NotesFragment;
import com.app.jitya.fragments.PatientFragment;
import com.app.jitya.fragments.TreatmentPlanFragment;
import com.app.jitya.fragments.TreatmentPlanNewFragment;
import com.app.jitya.models.PateintSearchModels;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps per-search state (pName, sessionId, pageNo, totalPage, searchGen) in fields shared by the
 * runnable and the nested Retrofit callbacks, so a second text field attached to the same instance
 * would share and overwrite that state.
 */
public class CustomAutoCompleteTextChangedListener implements TextWatcher {


    /**
     * Selects the branch in afterTextChanged. A value of 1 filters NotesAddNewFragment treatments,
     * 2 filters TreatmentPlanFragment treatments reached through ProfileAdapter.planFragment, and
     * 3 filters NotesFragment treatments reached through ProfileAdapter.notesFragment. Any other
     * value runs the delayed patient search.
     */
    private int mType = 0;
    /**
     * Assigned from context at the start of every afterTextChanged. TextWatcher calls
     * onTextChanged before afterTextChanged, so on the first edit onTextChanged still sees null
     * here and its first try block ends in the empty catch.
     */
    DashboardActivity dashboardActivity;
    PatientFragment patientFragment;
    NotesAddNewFragment notesAddNewFragment;
    NotesFragment notesFragment;
    TreatmentPlanFragment treatmentPlanFragment;
    TreatmentPlanNewFragment treatmentPlanNewFragment;
    Context context;
    /**
     * Starts as the constructor's list and is replaced by treatmentPlanFragment.treatmentList on
     * each mode 2 edit. Modes 1 and 3 read their own fragments' lists instead.
     */
    private List<Treatment> treatments;
    public ArrayAdapter<PatientModel> patientModelArrayAdapter;
    private ArrayAdapter<Treatment> treatmentArrayAdapter;
    /**
     * Created only by the Context constructor, so it is null for the treatment modes. It is
     * cleared at each new search, while the results themselves go into
     * patientFragment.patientModelList.
     */
    public List<PatientModel> patientModelList;
    AutocompleteCustomArrayAdapter autocompleteCustomArrayAdapter;
    private ProgressDialog progressDialog;
    private PatientRecyclerAdapter patientRecyclerAdapter;
    private boolean showSearchPatients = false;
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * pageNo is the last page requested for the current search, starting at 1, and totalPage is
     * the page count derived from the server's count. Load more runs only while pageNo is below
     * totalPage.
     */
    int pageNo=0,totalPage;
    /**
     * Incremented once per search started by userStoppedTyping. Every callback captures the value
     * current at its search's start and returns early if it has changed. For example, a search for
     * "ab" takes generation 1 and a later "abc" takes 2, so a late reply for "ab" sees 1 != 2 and
     * is dropped, along with its page loads.
     */
    private int searchGen;
    /**
     * Both are captured when a search starts and reused by every later page request. Pages 2
     * onward therefore query the same text even if the field has changed since.
     */
    String pName,sessionId;

    /**
     * Used for the treatment filters, with i becoming mType. The list is only a starting value;
     * each mode reads its fragment's list when filtering.
     */
    public CustomAutoCompleteTextChangedListener(FragmentActivity context, List<Treatment> list, int i) {
        this.mType = i;
        treatments = list;
        this.context = context;



    }

    /**
     * Leaves mType at 0, so this instance runs the patient search.
     */
    public CustomAutoCompleteTextChangedListener(Context context) {

        this.context = context;
        patientModelList = new ArrayList();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    /**
     * Records the latest text and echoes it into the patient fragment's caption; it never starts a
     * search itself.
     */
    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        changedText = userInput.toString();
        try {
            // The cast throws when the dashboard's current fragment is not a PatientFragment. The
            // empty catch ignores that, and patientFragment keeps whatever value it held before.
            patientFragment = (PatientFragment) dashboardActivity.fragment;
            patientFragment.txt_searching_for.setText("// Searching for '" + userInput + "'");
        }catch (Exception e)
        {

        }
        try {
            // Modes 1 to 3 skip this second update. Mode 0 repeats the caption using the
            // patientFragment from this call or an earlier one, and if it is still null the
            // exception is printed.
            if (mType == 1 || mType == 2 || mType == 3) {
            } else {
                patientFragment.txt_searching_for.setText("// Searching for '" + userInput + "'");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
/**
 * Written by both onTextChanged and afterTextChanged. userStoppedTyping reads it when it fires, so
 * the search uses the text as it stands at the end of the delay, not when the post was made.
 */
public String changedText;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this listener, and userStoppedTyping runs on that thread.
     */
    final Handler autoCHandler = new Handler();
    /**
     * Starts a fresh search. It resets paging and both lists, increments searchGen, then requests
     * page 1 and binds the reply to the patient fragment.
     */
    Runnable userStoppedTyping = new Runnable() {
        @Override
        public void run() {
            try {
                patientFragment = (PatientFragment) dashboardActivity.fragment;
                patientFragment.txt_searching_for.setText("// Searching for '" + changedText + "'");
                new PatientDbAdapter();
                sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
                patientFragment.txt_no_PatientsHint.setVisibility(View.VISIBLE);
                patientFragment.txt_no_PatientsHint.setText("Loading...");
                pName = changedText.toString();
                patientFragment.isLoadmoreEmptylistner = false;
                // Paging restarts at page 1 with no known total until the first reply sets
                // totalPage. The null check on this listener's list covers the treatment
                // constructor, which never creates one.
                pageNo = 1;
                if (patientModelList != null) {
                    patientModelList.clear();
                }
                if (patientFragment.patientModelList != null) {
                    patientFragment.patientModelList.clear();
                }

                totalPage = 0;

                // Held as a final local so that every callback below, including those of later
                // pages, compares against this search's generation.
                final int gen = ++searchGen;
                patientFragment.searchPatieProgress.setVisibility(View.VISIBLE);
                // The page number is sent as a string. clone() yields a new Call each time, so
                // enqueue is never called on a Call that has already run.
                apiService.requestSearchPatients("patientSearch", sessionId, pName, "1")
                        .clone().enqueue(new

                        Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // A newer search has started since this request was sent, so this
                                // reply leaves the UI alone.
                                if (gen != searchGen) return;
                                try {
                                    patientFragment.searchPatieProgress.setVisibility(View.GONE);
                                    // body() is null for a non-2xx response. The resulting
                                    // NullPointerException lands in the catch below, which
                                    // hides the progress bar and shows an error hint.
                                    String Result = response.body().string().toString();
                                    patientFragment.autoCompleteView.dismissDropDown();

                                    if (patientFragment.patientModelList != null) {
                                        patientFragment.patientModelList.clear();
                                    }
                                    if (Result != null) {


                                        // Gson maps the whole body onto PateintSearchModels, which
                                        // carries both the patient list and the count list. The
                                        // fragment's field now points at the parsed list rather
                                        // than the one cleared above.
                                        PateintSearchModels pateintSearchModels = new Gson().fromJson(Result, PateintSearchModels.class);
                                        patientFragment.patientModelList = pateintSearchModels.getPatientModelList();

                                        String cnt = pateintSearchModels.getpCounts().get(0).getCnt();
                                        patientFragment.txt_no_PatientsHint.setText("");
                                        patientFragment.txt_no_PatientsHint.setVisibility(View.GONE);
                                        totalPage = Integer.valueOf(cnt);
                                        // Pages of 6 rounded up, so a count of "20" gives 4 and a
                                        // count of "5" gives 1. With pageNo starting at 1, load
                                        // more then fetches pages 2 to 4 for a count of 20, and
                                        // never runs for a count under 7. A non-numeric count throws
                                        // NumberFormatException, and an empty count list throws on
                                        // get(0); the outer catch then hides the progress bar and
                                        // shows an error hint.
                                        totalPage = (totalPage + 5) / 6;
                                        showSearchPatients = false;

                                        // There are three outcomes. A non-empty list shows the
                                        // cards; an empty list shows the hint over a visible
                                        // recycler and calls setOnBackpress; a null list shows the
                                        // hint and hides the recycler.
                                        if (patientFragment.patientModelList != null) {
                                            if (patientFragment.patientModelList.size() > 0) {
                                                showSearchPatients = true;

                                                // Drops views left from an earlier search before the
                                                // new layout manager and adapter are installed.
                                                patientFragment.patient_card_recycler_view.removeAllViews();
                                                patientFragment.patient_card_recycler_view.setHasFixedSize(true);

                                                // Uses the nested layout manager, whose constructor
                                                // ignores the orientation and reverse arguments
                                                // given here.
                                                patientFragment.patient_card_recycler_view.setLayoutManager(new CustomAutoCompleteTextChangedListener.WrapContentLinearLayoutManager(dashboardActivity, LinearLayoutManager.VERTICAL, false));
                                                // A click shows the activity's shared progress
                                                // dialog, creating it on first use, then passes the
                                                // patient to the activity and switches it to display
                                                // 6.
                                                patientRecyclerAdapter = new PatientRecyclerAdapter(patientFragment.patientModelList, context, new PatientRecyclerAdapter.CustomItemClickListener() {
                                                    @Override
                                                    public void CustomItemClickListener(PatientModel patient) {
                                                        // Casts the stored context, not the
                                                        // dashboardActivity field, so it needs the listener
                                                        // to have been constructed with the
                                                        // DashboardActivity itself.
                                                        DashboardActivity dashboardActivity = (DashboardActivity) context;
                                                        if (dashboardActivity.progressDialog == null) {
                                                            dashboardActivity.progressDialog = new ProgressDialog(dashboardActivity, R.style.MyAlertDialogStyle);
                                                            dashboardActivity.progressDialog.setMessage("Loading...");
                                                            dashboardActivity.progressDialog.show();
                                                        } else {
                                                            dashboardActivity.progressDialog.show();
                                                        }
                                                        dashboardActivity.setSelectedPatientProfileDetails(patient);
                                                        dashboardActivity.updateDisplay(6);
                                                    }

                                                }, patientFragment.patient_card_recycler_view);
                                                patientFragment.patient_card_recycler_view.setAdapter(patientRecyclerAdapter);
                                                patientRecyclerAdapter.notifyDataSetChanged();
                                                patientFragment.txt_no_PatientsHint.setVisibility(View.GONE);

                                                // Attached once per search, on the first page's
                                                // reply. onLoadMore repeats the same test on each
                                                // call because pageNo grows with every page, and
                                                // once pageNo reaches totalPage further scrolls do
                                                // nothing.
                                                if (patientFragment.patientModelList.size() > 5 && pageNo < totalPage) {
                                                    patientRecyclerAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                                        @Override
                                                        public void onLoadMore() {
                                                            if (patientFragment.patientModelList.size() > 5 && pageNo < totalPage) {
                                                                // pageNo is raised before the request is sent.
                                                                // onFailure lowers it again so that the same page
                                                                // can be requested on the next attempt.
                                                                pageNo++;

                                                                //add loading progress view
                                                                patientFragment.patientModelList.add(null);
                                                                try {
                                                                    // Tells the adapter about the null placeholder just
                                                                    // appended at the end of the list. Each reply path
                                                                    // below removes it again.
                                                                    patientRecyclerAdapter.notifyItemInserted(patientFragment.patientModelList.size() - 1);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    // Sends the same search text and session as page 1,
                                                                    // with the new page number.
                                                                    apiService.requestSearchPatients("patientSearch", sessionId, pName, "" + pageNo).clone().enqueue(new Callback<ResponseBody>() {
                                                                        @Override
                                                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                                            // A page reply from a superseded search returns
                                                                            // before touching the list, which the newer search
                                                                            // has already cleared and replaced.
                                                                            if (gen != searchGen) return;
                                                                            try {
                                                                                //remove progress item
                                                                                patientFragment.patientModelList.remove(patientFragment.patientModelList.size() - 1);
                                                                                // A null body or malformed JSON throws here, after
                                                                                // the placeholder has already been removed. The
                                                                                // catch then calls remove(null), which finds no
                                                                                // placeholder left, and still resets the adapter's
                                                                                // loading state.
                                                                                String Result = response.body().string().toString();

                                                                                PateintSearchModels pateintSearchModel = new Gson().fromJson(Result, PateintSearchModels.class);

                                                                                List<PatientModel> pagePatients = new ArrayList<>();
                                                                                pagePatients = pateintSearchModel.getPatientModelList();
                                                                                // If the page carries no patient list, this loop
                                                                                // throws and the catch below tidies up. Otherwise
                                                                                // the page's patients are appended after those
                                                                                // already shown.
                                                                                for (PatientModel patient : pagePatients) {

                                                                                    patientFragment.patientModelList.add(patient);
                                                                                }

                                                                                patientRecyclerAdapter.notifyDataSetChanged();
                                                                                // setLoaded is called on every reply path, including
                                                                                // the error ones below, so the adapter is always
                                                                                // told that this page load has ended.
                                                                                patientRecyclerAdapter.setLoaded();
                                                                                showSearchPatients = true;

                                                                            } catch (Exception e) {
                                                                                try {
                                                                                    // remove(null) drops the first null element, which
                                                                                    // is the placeholder when the failure happened
                                                                                    // before the placeholder was taken off.
                                                                                    patientFragment.patientModelList.remove(null);
                                                                                    patientRecyclerAdapter.notifyDataSetChanged();
                                                                                    patientRecyclerAdapter.setLoaded();
                                                                                } catch (Exception e1) {
                                                                                    e1.printStackTrace();
                                                                                }
                                                                                e.printStackTrace();
                                                                            }


                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                                            if (gen != searchGen) return;
                                                                            // Undoing the increment makes the next onLoadMore
                                                                            // request the same page again. For example, a failed
                                                                            // request for page 3 leaves pageNo back at 2.
                                                                            pageNo--;
                                                                            try {
                                                                                //remove progress item
                                                                                patientFragment.patientModelList.remove(patientFragment.patientModelList.size() - 1);
                                                                                patientRecyclerAdapter.setLoaded();
                                                                            } catch (Exception e1) {
                                                                                e1.printStackTrace();
                                                                            }

                                                                        }
                                                                    });
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    // Covers a synchronous failure while building or
                                                                    // enqueuing the request. The placeholder comes off
                                                                    // and the adapter's loading state is reset.
                                                                    try {
                                                                        //remove progress item
                                                                        patientFragment.patientModelList.remove(patientFragment.patientModelList.size() - 1);
                                                                        patientRecyclerAdapter.setLoaded();
                                                                    } catch (Exception e1) {
                                                                        e1.printStackTrace();
                                                                    }
                                                                }

                                                            }
                                                        }

                                                    });
                                                }

                                            } else {
                                                // An empty result leaves the recycler visible and
                                                // the hint view shown, then calls the fragment's
                                                // setOnBackpress.
                                                showSearchPatients = false;
                                                patientFragment.autoCompleteView.dismissDropDown();
                                                patientFragment.txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                                patientFragment.patient_card_recycler_view.setVisibility(View.VISIBLE);
                                                patientFragment.setOnBackpress();
                                            }
                                        } else {
                                            // The reply had no patient list. The hint is made
                                            // visible again, though its text was emptied above,
                                            // and the recycler is hidden.
                                            showSearchPatients = false;
                                            patientFragment.autoCompleteView.dismissDropDown();
                                            patientFragment.txt_no_PatientsHint.setVisibility(View.VISIBLE);

                                            patientFragment.patient_card_recycler_view.setVisibility(View.GONE);

                                        }



                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // Reached by any exception while reading, parsing or binding
                                    // the first page. Views changed before the throw keep their
                                    // new state, and the hint then reports the failure.
                                    patientFragment.searchPatieProgress.setVisibility(View.GONE);
                                    patientFragment.txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                    patientFragment.txt_no_PatientsHint.setText("Unable to load patients");
                                }


                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                                if (gen != searchGen) return;
                                // On network failure the spinner is hidden and the hint shows an
                                // error.
                                patientFragment.searchPatieProgress.setVisibility(View.GONE);
                                patientFragment.txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                patientFragment.txt_no_PatientsHint.setText("Unable to load patients");
                                t.getMessage();

                            }
                        });


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };


    private final long DELAY = 50;
    private Timer timer;

    /**
     * Runs after every edit. Modes 1 to 3 filter at once, while mode 0 only reschedules the
     * search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        changedText = s.toString();
        try {
            // A context that is not a DashboardActivity throws here, and the catch at the end
            // ignores the edit.
            dashboardActivity = (DashboardActivity) context;
            if (mType == 1) {
                notesAddNewFragment = (NotesAddNewFragment) dashboardActivity.fragment;
                notesAddNewFragment.recyclerView_NotesSelection.setVisibility(View.VISIBLE);
                ArrayList<Treatment> filteredList = new ArrayList<>();

                for (Treatment treatment : notesAddNewFragment.treatmentList) {
                    // Matches a case-insensitive substring of the name. For example, typing "CAN"
                    // matches a treatment named "Root canal". A treatment with a null name throws
                    // and stops this edit's filtering.
                    if (treatment.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(treatment);
                    }

                }

                // With no match the earlier adapter stays in place, so the list keeps showing the
                // last non-empty result. The item click listener does nothing.
                if (filteredList.size() > 0) {
                    PrescTreatmentAdapter treatAdapter = new PrescTreatmentAdapter(dashboardActivity, filteredList, new CustomItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                        }
                    });
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    notesAddNewFragment.recyclerView_NotesSelection.setLayoutManager(linearLayoutManager);
                    notesAddNewFragment.recyclerView_NotesSelection.setAdapter(treatAdapter);
                    treatAdapter.notifyDataSetChanged();
                }
            } else if (mType == 2) {
                // Reads the fragment from a static field on ProfileAdapter rather than from the
                // activity, and replaces this listener's treatments with that fragment's list on
                // every edit.
                treatmentPlanFragment = ProfileAdapter.planFragment;
                treatmentPlanFragment.recyclerV_CaseSh_Treatments.setVisibility(View.VISIBLE);
                treatments = treatmentPlanFragment.treatmentList;
                ArrayList<Treatment> filteredList = new ArrayList<>();

                for (Treatment treatment : treatments) {
                    if (treatment.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(treatment);
                    }
                }
                if (filteredList.size() > 0) {
                    // showSelectTreatment is not called when nothing matches.
                    treatmentPlanFragment.showSelectTreatment(filteredList);
                }

            } else if (mType == 3) {
                // Applies the same filter as mode 1, to the notes fragment held statically by
                // ProfileAdapter.
                notesFragment = ProfileAdapter.notesFragment;
                notesFragment.recyclerView_NotesSelection.setVisibility(View.VISIBLE);
                ArrayList<Treatment> filteredList = new ArrayList<>();

                for (Treatment treatment : notesFragment.treatmentList) {
                    if (treatment.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(treatment);
                    }

                }

                if (filteredList.size() > 0) {
                    PrescTreatmentAdapter treatmentRecyclerAdapter = new PrescTreatmentAdapter(dashboardActivity, filteredList, new CustomItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                        }
                    });
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    notesFragment.recyclerView_NotesSelection.setLayoutManager(linearLayoutManager);
                    notesFragment.recyclerView_NotesSelection.setAdapter(treatmentRecyclerAdapter);

                }
            } else {
                // run the patient search once the user has stopped typing for a second
                autoCHandler.removeCallbacksAndMessages(null);
                // For example, edits at 0 ms and 400 ms cancel the first post at 400 ms, so the
                // search runs once at about 1400 ms with the text from the second edit.
                autoCHandler.postDelayed(userStoppedTyping, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Installed on the patient results recycler, whose list gains and loses page placeholders and
     * whole pages while it is displayed.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        /**
         * Ignores its orientation and reverse arguments. super(context) gives a vertical,
         * non-reversed layout, which matches what the caller passes.
         */
        public WrapContentLinearLayoutManager(FragmentActivity context, int vertical, boolean b) {
            super(context);
        }

        // swallows index errors RecyclerView throws when the list changes during layout
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

            try {
                // The caught exception is discarded without logging, and the layout pass simply
                // ends at that point.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }

        }
    }

}
