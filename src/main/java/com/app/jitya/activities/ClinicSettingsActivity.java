/*
 * Runs a step-by-step clinic setup inside a ViewPager whose swiping is turned off. Pages change
 * only through updateNextFragment, the three header tabs and onBackPressed. The adapter is rebuilt
 * on most moves, and currentFragPosition records the page so that back can pick the previous one.
 * Which page a tab or back press leads to is decided by whether DoctorsDbAdatper and
 * TreateMentsDbAdapter return any rows. The hosted fragments reach back through the listener
 * interfaces and the public methods: the tab enablers, updateNextFragment, the edit flags, and the
 * doctor and treatment getters and setters. Position 7 is not a page; it leaves for
 * DashboardActivity.
 */
package com.app.jitya.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.adapters.ClinicSettingsAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.fragments.ClinicAddDocFragment;
import com.app.jitya.fragments.ClinicAddTreatFragment;
import com.app.jitya.fragments.ClinicSetDoctorsFragment;
import com.app.jitya.fragments.ClinicSetEditFragment;
import com.app.jitya.fragments.ClinicSetEditTreatment;
import com.app.jitya.fragments.ClinicStartedFragment;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;

import java.util.List;

public class ClinicSettingsActivity extends AppCompatActivity implements
        ClinicStartedFragment.OnFragmentInteractionListener,
        ClinicAddDocFragment.OnFragmentInteractionListener
        ,ClinicAddTreatFragment.OnFragmentInteractionListener
        ,ClinicSetDoctorsFragment.OnFragmentInteractionListener
        ,ClinicSetEditFragment.OnFragmentInteractionListener
        ,ClinicSetEditTreatment.OnFragmentInteractionListener
{
    /**
     * Replaced by a fresh instance on most page changes, not only in onCreate.
     */
    ClinicSettingsAdapter clinicSettingsAdapter ;
    private ViewPager viewPager;
    /**
     * The first tab is clickable from the start. The second and third become clickable only
     * through setfrag2Lisnter and setfrag3Lisnter, and updateNextFragment can detach them again.
     */
    public TextView txt_headerFrag1,txt_headerFrag2,txt_headerFrag3;
    /**
     * Updated by updateNextFragment and onBackPressed. Because swiping is blocked, it stays in
     * step with the shown page as long as moves go through those two methods.
     */
    private int currentFragPosition =0;
    /**
     * Reset in onCreate. At position 3, onBackPressed reads and clears it to choose between
     * staying on page 3 and leaving it.
     */
    public boolean isDoctorEditView;
    public boolean isTreatmentEditView;
    /**
     * A private copy of the doctor being edited, filled by setEditDocDetails and read through
     * getEditDocDetials.
     */
    private Doctors mEditDocDetails;

    private Treatment mEditTreatments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_settings);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Jithya - Get Start");
        this.isDoctorEditView = false;
        this.isTreatmentEditView = false;
        // setStatusBarColor exists from API 21. The flag changes let the window draw the status
        // bar background so the colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_blue));
        }
        initViews();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(clinicSettingsAdapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);
        // Swiping is disabled; pages change only through the header tabs and buttons
                viewPager.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });


    }
    private void initViews() {
        txt_headerFrag1 = (TextView) findViewById(R.id.txt_headerFrag1);
        txt_headerFrag2 = (TextView) findViewById(R.id.txt_headerFrag2);
        txt_headerFrag3 = (TextView) findViewById(R.id.txt_headerFrag3);
        // Only the first tab is wired here.
        txt_headerFrag1.setOnClickListener(headerFrag1Lisnter);
    }
    View.OnClickListener headerFrag1Lisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both later tabs go back to their unselected shapes before returning to page 0.
            txt_headerFrag2.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.rectangle_shape));
            txt_headerFrag3.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.rectancleshape_treatment));
            updateNextFragment(0);
        }
    };
    public void setfrag2Lisnter (){
        txt_headerFrag2.setOnClickListener(headerFrag2Lisnter);
    }
    View.OnClickListener headerFrag2Lisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            txt_headerFrag2.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.shape_blue_clinicdoc));
            txt_headerFrag3.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.rectancleshape_treatment));

            // If any doctors exist, the tab opens page 3; if the list is null or empty, it opens
            // page 1.
            DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
            List<Doctors> doctors = doctorsDbAdatper.getDoctors();
            if (doctors != null && doctors.size() > 0) {
                updateNextFragment(3);
            }else {
                updateNextFragment(1);
            }
        }
    };

    public void setfrag3Lisnter (){
        txt_headerFrag3.setOnClickListener(headerFrag3Lisnter);
        txt_headerFrag3.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_blue_clinictreatment));
    }
    View.OnClickListener headerFrag3Lisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The treatment tab needs at least one doctor; without one it shows "Add Doctor" and
            // the page stays the same. With doctors, it opens page 4 and highlights both tabs when
            // treatments exist, and otherwise opens page 2.
            DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
            List<Doctors> doctors = doctorsDbAdatper.getDoctors();
            if (doctors != null && doctors.size() > 0) {

                TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
                List<Treatment> treatments = treateMentsDbAdapter.getTreatments();
                if (treatments != null && treatments.size() > 0) {
                    updateNextFragment(4);
                    txt_headerFrag2.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.shape_blue_clinicdoc));
                    txt_headerFrag3.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.shape_blue_clinictreatment));
                }else {
                    updateNextFragment(2);
                }
            }else {
                ApiServiceFactory.showToast(ClinicSettingsActivity.this,"Add Doctor");
            }
        }
    };
    public void fillHeaderBackground(){
    }
    /**
     * Records the position, then sets a new adapter before setCurrentItem so the pager builds its
     * pages again before jumping. Any value outside 0 to 7 only updates currentFragPosition.
     */
    public void updateNextFragment(int position) {
        this.currentFragPosition = position;
        // Page 0 also resets the second tab and removes its click listener, so setfrag2Lisnter
        // must run again before that tab works.
        if (position == 0) {
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(position);
            clinicSettingsAdapter.notifyDataSetChanged();
            txt_headerFrag2.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangle_shape));
            txt_headerFrag2.setOnClickListener(null);
        }else if (position == 1){
            // The second tab takes the clinicsetting_shape background before the pages are
            // rebuilt.
            txt_headerFrag2.setBackground(ContextCompat.getDrawable(this, R.drawable.clinicsetting_shape));
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(position);
            clinicSettingsAdapter.notifyDataSetChanged();
        }else if (position == 2){
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(position);
            clinicSettingsAdapter.notifyDataSetChanged();
            txt_headerFrag2.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.shape_blue_clinicdoc));
            txt_headerFrag3.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.shape_blue_clinictreatment));
           txt_headerFrag3.setWidth(135);
        }else if (position == 3){
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(position);
            clinicSettingsAdapter.notifyDataSetChanged();
            // Page 3 resets the third tab and removes its listener; setfrag3Lisnter turns it back
            // on.
            txt_headerFrag3.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.rectancleshape_treatment));
            txt_headerFrag3.setOnClickListener(null);
        }else if (position == 4){
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(position);
            clinicSettingsAdapter.notifyDataSetChanged();
        }else if (position == 5){
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(position);
            clinicSettingsAdapter.notifyDataSetChanged();
        }else if (position == 6){
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(position);
            clinicSettingsAdapter.notifyDataSetChanged();
        }
        else if (position == 7){
            // Finishing means that pressing back from the dashboard does not return to this setup.
            startActivity(new Intent(ClinicSettingsActivity.this,DashboardActivity.class));
            finish();
        }


    }

    @Override
    public void onFragmentInteraction(String stringUri) {
        //you can leave it empty
    }



    @Override
    public void onBackPressed() {
        if (currentFragPosition == 1){
            txt_headerFrag2.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangle_shape));
            // Unlike most other branches, this one keeps the current adapter and only moves the
            // pager.
            viewPager.setCurrentItem(0);
            currentFragPosition = 0;
        }else if (currentFragPosition == 2){
            txt_headerFrag3.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.rectancleshape_treatment));
            currentFragPosition =3;
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(currentFragPosition);
            clinicSettingsAdapter.notifyDataSetChanged();
        }else if (currentFragPosition == 3){
            // When doctors exist, the edit flag decides the step: if set, it is cleared and page 3
            // is rebuilt; if not, the wizard returns to page 0. When no doctors exist, the flag
            // chooses page 3 or page 1 without a new adapter.
            DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
            List<Doctors> doctors = doctorsDbAdatper.getDoctors();
            if (doctors != null && doctors.size() > 0){
                if (isDoctorEditView){
                    isDoctorEditView = false;
                    currentFragPosition =3;
                    clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(clinicSettingsAdapter);
                    viewPager.setCurrentItem(currentFragPosition);
                    clinicSettingsAdapter.notifyDataSetChanged();
                }else {
                    currentFragPosition = 0;
                    clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(clinicSettingsAdapter);
                    viewPager.setCurrentItem(currentFragPosition);
                    clinicSettingsAdapter.notifyDataSetChanged();
                }
            }else {
                if (isDoctorEditView){
                    isDoctorEditView = false;
                    currentFragPosition = 3;
                    viewPager.setCurrentItem(3);
                }else {
                    currentFragPosition = 1;
                    viewPager.setCurrentItem(1);
                }
            }
        }else if (currentFragPosition == 4){
            // If treatments exist, back leads to page 3, and the third tab is reset and detached.
            // Otherwise it leads to page 2 with that tab left highlighted.
            TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
            List<Treatment> treatments = treateMentsDbAdapter.getTreatments();
            if (treatments != null && treatments.size() > 0) {
                currentFragPosition = 3;
                txt_headerFrag3.setBackground(ContextCompat.getDrawable(this, R.drawable.rectancleshape_treatment));
                txt_headerFrag3.setOnClickListener(null);
            }else {
                txt_headerFrag3.setBackground(ContextCompat.getDrawable(ClinicSettingsActivity.this, R.drawable.shape_blue_clinictreatment));
                currentFragPosition = 2;
            }
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(currentFragPosition);
            clinicSettingsAdapter.notifyDataSetChanged();
        }else if (currentFragPosition == 5){
            currentFragPosition = 3;
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(currentFragPosition);
            clinicSettingsAdapter.notifyDataSetChanged();
        }else if (currentFragPosition == 6){
            currentFragPosition = 4;
            clinicSettingsAdapter = new ClinicSettingsAdapter(getSupportFragmentManager());
            viewPager.setAdapter(clinicSettingsAdapter);
            viewPager.setCurrentItem(currentFragPosition);
            clinicSettingsAdapter.notifyDataSetChanged();
        }
        else
            super.onBackPressed();
    }
    /**
     * Always returns a new Doctors object, never null. It is empty when nothing has been stored,
     * so callers may change it without touching the stored copy.
     */
    public Doctors getEditDocDetials(){
        Doctors doctors = new Doctors();
        if (mEditDocDetails != null) {
            doctors.setName(mEditDocDetails.getName());
            doctors.setEmail(mEditDocDetails.getEmail());
            doctors.setNumber(mEditDocDetails.getNumber());
            doctors.setId(mEditDocDetails.getId());
        }
        return doctors;
    }

    /**
     * Copies only the name, email, number and id, so later changes to docs do not reach the stored
     * value. A null docs throws at the first getter.
     */
    public void setEditDocDetails(Doctors docs) {
        this.mEditDocDetails = new Doctors();
        mEditDocDetails.setName(docs.getName());
        mEditDocDetails.setEmail(docs.getEmail());
        mEditDocDetails.setNumber(docs.getNumber());
        mEditDocDetails.setId(docs.getId());
    }
    /**
     * Unlike the doctor, the treatment is kept by reference, and it is null until
     * setEditTreatments is called.
     */
    public Treatment getEditTreatments() {
        return mEditTreatments;
    }

    public void setEditTreatments(Treatment mEditTreatments) {
        this.mEditTreatments = mEditTreatments;
    }


}
