package com.app.jitya.utils;

import android.content.Context;

import com.app.jitya.R;

import java.util.HashMap;

/**
 * Synchronous form post to the server's settings.php, for callers already on a worker thread.
 * getResult blocks until the reply arrives and returns it, or null when offline or on failure.
 */
public class AyncBulkTaskHttp {
    private final HashMap<String, String> postParams;
    private final Context context;

    public AyncBulkTaskHttp(HashMap<String, String> postParams, Context context) {
        this.postParams = postParams;
        this.context = context;
    }

    public String getResult() {
        return AsyncHttpPost.post(context.getString(R.string.server_url) + "app/settings.php", postParams);
    }
}
