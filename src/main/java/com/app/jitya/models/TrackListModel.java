/*
 * Holds one tracking entry read by Gson: a time string from "dtime", a message and a status, all
 * Strings with getters only, so nothing here parses the time or checks the status.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackListModel implements Serializable {
    @Expose
    @SerializedName("dtime")
    private String dtime;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("status")
    private String status;

    public String getDtime() {
        return dtime;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
