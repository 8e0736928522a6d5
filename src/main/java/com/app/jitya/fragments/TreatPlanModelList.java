/*
 * Gson-mapped holder for the "trplan" JSON array of treatment plans. It is Serializable so it can
 * be written with Java serialization.
 */
package com.app.jitya.fragments;

import com.app.jitya.models.TreatmentPlanModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TreatPlanModelList implements Serializable {
    @Expose
    @SerializedName("trplan")
    private List<TreatmentPlanModel> planModelList;

    public List<TreatmentPlanModel> getPlanModelList() {
        return planModelList;
    }

    public void setPlanModelList(List<TreatmentPlanModel> planModelList) {
        this.planModelList = planModelList;
    }


}
