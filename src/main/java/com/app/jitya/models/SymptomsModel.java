/*
 * Gson reads three JSON arrays into lists of small nested types, each an id plus one text value.
 * Only getters expose the lists, so deserialization alone fills them. Any of the three lists is
 * null when its key is missing, so callers must check before iterating.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The clinic's lists of chief complaints, findings and diagnoses offered when writing a note.
 */
public class SymptomsModel implements Serializable {
    @Expose
    @SerializedName("complaints")
    private List<Complaints> complaintsList;

    @Expose
    @SerializedName("findings")
    private List<Findings> findingsList;

    @Expose
    @SerializedName("diagnosis")
    private List<Diagnosis> diagnosisList;

    public List<Complaints> getComplaintsList() {
        return complaintsList;
    }

    public List<Findings> getFindingsList() {
        return findingsList;
    }

    public List<Diagnosis> getDiagnosisList() {
        return diagnosisList;
    }

    /**
     * Static nested, so it can be created without a SymptomsModel instance; the same holds for
     * Findings and Diagnosis below.
     */
    public static class Complaints implements Serializable {
        @Expose
        @SerializedName("id")
        private String id;

        /**
         * The text key differs per type ("complaint", "finding", "diagnosis"), so the three
         * classes cannot share one mapping.
         */
        @Expose
        @SerializedName("complaint")
        private String complaint;

        public String getId() {
            return id;
        }

        public String getComplaint() {
            return complaint;
        }
    }

    public static class Findings implements Serializable {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("finding")
        private String finding;

        public String getId() {
            return id;
        }

        public String getFinding() {
            return finding;
        }
    }

    public static class Diagnosis implements Serializable {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("diagnosis")
        private String diagnosis;

        public String getId() {
            return id;
        }

        public String getDiagnosis() {
            return diagnosis;
        }
    }
}
