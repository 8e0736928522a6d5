package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The doctors and treatments written back into the cached "docNames" JSON, which is read again as
 * Dashboardapp, so the keys are the Dashboardapp ones.
 */
public class DocTreatModels implements Serializable {
    @Expose
    @SerializedName("doctors")
    private List<Doctors> doctors;

    @Expose
    @SerializedName("treatments")
    private List<Treatment> treatments;

    public void setDoctors(List<Doctors> doctors) {
        this.doctors = doctors;
    }

    public void setTreatments(List<Treatment> treatments) {
        this.treatments = treatments;
    }
}
