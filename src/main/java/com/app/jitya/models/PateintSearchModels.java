package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a patient search: the patients found and, in pcount, one entry with the total number of
 * matches.
 */
public class PateintSearchModels implements Serializable {
    @Expose
    @SerializedName("patients")
    private List<PatientModel> patientModelList;

    @Expose
    @SerializedName("pcount")
    private List<pCount> pCounts;

    public List<PatientModel> getPatientModelList() {
        return patientModelList;
    }

    public List<pCount> getpCounts() {
        return pCounts;
    }

    public static class pCount implements Serializable {
        @Expose
        @SerializedName("cnt")
        private String cnt;

        public String getCnt() {
            return cnt;
        }
    }
}
