package com.app.jitya.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.app.jitya.ApiServiceFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form (the map given to the constructor) to the URL passed to execute and returns the
 * reply body as text. The result is null when the request fails.
 */
public class AsyncHttpPost extends AsyncTask<String, Void, String> {
    private final HashMap<String, String> params;

    public AsyncHttpPost(HashMap<String, String> params, Context context) {
        this.params = params;
    }

    @Override
    protected String doInBackground(String... urls) {
        return post(urls[0], params);
    }

    /**
     * Sends params as application/x-www-form-urlencoded on the app's HTTP client. Null values are
     * sent as empty fields.
     */
    public static String post(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = ApiServiceFactory.getSslHttpClient().newCall(request).execute()) {
            return response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
