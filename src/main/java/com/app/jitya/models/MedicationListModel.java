/*
 * Wraps the list of strings that Gson reads from the key "medications". getMedications returns
 * that same list, or null if the key was absent.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MedicationListModel implements Serializable {
    @Expose
    @SerializedName("medications")
    private List<String> medications;

    public List<String> getMedications() {
        return medications;
    }
}
