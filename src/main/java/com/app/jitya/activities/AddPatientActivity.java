package com.app.jitya.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.jitya.fragments.ExistingAddPatientFragment;

/**
 * Stand-alone host of the existing-patient booking form. The form's "add patient" action
 * finishes this activity and opens the dashboard's new-patient screen.
 */
public class AddPatientActivity extends AppCompatActivity implements ExistingAddPatientFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is restored by the fragment manager after a configuration change.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ExistingAddPatientFragment())
                    .commit();
        }
    }

    // The form signals that it is done; it is this activity's only content.
    @Override
    public void onFragmentInteraction(String id) {
        finish();
    }
}
