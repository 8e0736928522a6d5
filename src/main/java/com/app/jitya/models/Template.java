/*
 * Gson target for a response carrying a prescriptions array of PrescripTempModel entries and a
 * success string.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Template implements Serializable
{

    @SerializedName("prescriptions")
    @Expose
    private List<PrescripTempModel> prescriptions = null;
    /**
     * success is a String, so compare it as text. An absent key leaves it null, just as an absent
     * key leaves prescriptions null.
     */
    @SerializedName("success")
    @Expose
    private String success;

    public List<PrescripTempModel> getPrescriptions() {
        return prescriptions;
    }

    public void setPrescriptions(List<PrescripTempModel> prescriptions) {
        this.prescriptions = prescriptions;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
