/*
 * Wraps the "prescriptions" JSON array as a list of PrescriptionModel entries, with a getter and
 * setter.
 */
package com.app.jitya.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PrescListModel implements Serializable {
    /**
     * The list is left null rather than empty when the response omits this key, so check it before
     * iterating.
     */
    @SerializedName("prescriptions")
    List<PrescriptionModel> prescriptionModelList;

    public List<PrescriptionModel> getPrescriptionModelList() {
        return prescriptionModelList;
    }

    public void setPrescriptionModelList(List<PrescriptionModel> prescriptionModelList) {
        this.prescriptionModelList = prescriptionModelList;
    }
}
