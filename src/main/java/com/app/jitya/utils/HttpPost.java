package com.app.jitya.utils;

import android.os.AsyncTask;

import com.app.jitya.JithyaNextApp;
import com.app.jitya.R;

import java.util.HashMap;

/**
 * Report request: execute(tag, sessionId, startDate, endDate) posts tag, cid, startdate and
 * enddate to the server's settings.php and returns the JSON reply, or null on failure.
 */
public class HttpPost extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... args) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", args[0]);
        params.put("cid", args[1]);
        params.put("startdate", args[2]);
        params.put("enddate", args[3]);
        return AsyncHttpPost.post(JithyaNextApp.getContext().getString(R.string.server_url) + "app/settings.php", params);
    }
}
