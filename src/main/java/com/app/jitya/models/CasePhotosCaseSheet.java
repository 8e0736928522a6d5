/*
 * Gson target for a response carrying two arrays: "casesheets" kept as untyped objects and
 * "casefotos" mapped to CasePhotos. Both start as empty lists, so a missing key leaves an empty
 * list rather than null.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CasePhotosCaseSheet {
    /**
     * Elements are typed as Object, so Gson builds its own generic values for them, such as a map
     * for a JSON object or a Double for a number, instead of model objects.
     */
    @SerializedName("casesheets")
    @Expose
    private List<Object> casesheets = new ArrayList<>();

    // getter setter
    public List<Object> getCasesheets() {
        return casesheets;
    }

    public void setCasesheets(List<Object> casesheets) {
        this.casesheets = casesheets;
    }

    @SerializedName("casefotos")
    @Expose
    private List<CasePhotos> casePhotos = new ArrayList<>();

    public List<CasePhotos> getCasefotos() {
        return casePhotos;
    }

    public void setCasefotos(List<CasePhotos> casePhotos) {
        this.casePhotos = casePhotos;
    }
}
