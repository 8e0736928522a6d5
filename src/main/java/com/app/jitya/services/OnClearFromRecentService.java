/*
 * A service that, when the user removes the app's task from recents, reads all patients through
 * PatientDbAdapter. The list is kept only in a local variable, and any exception is discarded.
 * Binding is refused by returning null.
 */
package com.app.jitya.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.PatientModel;

import java.util.List;

public class OnClearFromRecentService extends Service
{

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        try {
            PatientDbAdapter patientDbAdapter = new PatientDbAdapter(getApplicationContext());
            List<PatientModel> patientModelList = patientDbAdapter.getPatients();
        }catch (Exception ex){

        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
