/*
 * Wraps the "casesheet" JSON array as a list of CaseSheetModel records.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CaseSheetModelList implements Serializable
{
    /**
     * There is no initializer, so the list stays null when the response lacks this key; check it
     * before iterating.
     */
    @SerializedName("casesheet")
    @Expose
    private List<CaseSheetModel> caseSheetModels;

    public List<CaseSheetModel> getCaseSheetModels() {
        return caseSheetModels;
    }

    public void setCaseSheetModels(List<CaseSheetModel> caseSheetModels) {
        this.caseSheetModels = caseSheetModels;
    }
}
