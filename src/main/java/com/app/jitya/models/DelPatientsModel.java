/*
 * Holds one "pid" value, read and written through getId and setId.
 */
package com.app.jitya.models;

import com.google.gson.annotations.SerializedName;

public class DelPatientsModel {
    @SerializedName("pid")
    private String pId;

    public String getId() {
        return pId;
    }

    public void setId(String id) {
        this.pId = id;
    }
}
