/*
 * Carries a single id read by Gson from the key "id". It has no setter, so the value comes only
 * from deserialised data.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DelAppointmentsModel implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
