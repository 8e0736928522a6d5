package com.app.jitya.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.models.Appointments;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

/**
 * Cancels an appointment that may have a Google Calendar event: the event is removed from the
 * account's primary calendar in the background (when the appointment has an event id), then the
 * appointment is deleted on the server and locally through ApiServiceFactory.deleteAppointment,
 * whether or not the calendar delete worked. The work starts from the constructor.
 */
public class SyncGogleCalendar {

    private final Context mContext;
    private final String sessionId;
    private final GoogleAccountCredential mCredential;
    private final Appointments appointments;

    public SyncGogleCalendar(Context context, String sessionId, GoogleAccountCredential credential, Appointments appointments) {
        this.mContext = context;
        this.sessionId = sessionId;
        this.mCredential = credential;
        this.appointments = appointments;
        new DeleteEventTask().execute();
    }

    private class DeleteEventTask extends AsyncTask<Void, Void, Void> {
        private com.google.api.services.calendar.Calendar mService = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, mCredential)
                    .setApplicationName("Jithya")
                    .setRootUrl(mContext.getString(com.app.jitya.R.string.server_url))
                    .build();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String eventId = appointments.getCalendarEveId();
            if (!TextUtils.isEmpty(eventId)) {
                try {
                    mService.events().delete("primary", eventId).execute();
                } catch (Exception e) {
                    // No account access or the event is already gone: the appointment is still
                    // cancelled below.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ApiServiceFactory.deleteAppointment(mContext, sessionId, appointments.getAppid());
        }
    }
}
