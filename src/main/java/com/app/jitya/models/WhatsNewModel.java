/*
 * Holds one news entry from Gson, a date and a message as Strings with getters only, so instances
 * are read-only after deserialization.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WhatsNewModel implements Serializable {
    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("message")
    private String message;

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
