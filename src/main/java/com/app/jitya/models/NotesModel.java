/*
 * Holds one note for a patient, with chief complaints, findings, diagnosis and a date. Gson maps
 * it from JSON keys that differ from several of the field names.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotesModel implements Serializable {
    /**
     * The keys "id" and "pid" map to notesId and patientId, so Java code uses the longer field
     * names while the JSON keeps the short keys.
     */
    @Expose
    @SerializedName("id")
    private String notesId;

    @Expose
    @SerializedName("pid")
    private String patientId;

    /**
     * The key "complaints" maps to the field chiefComp.
     */
    @Expose
    @SerializedName("complaints")
    private String chiefComp;

    /**
     * The key "findings" maps to the field spelled finidings, and its accessors getFinidings and
     * setFinidings keep that spelling.
     */
    @Expose
    @SerializedName("findings")
    private String finidings;

    @Expose
    @SerializedName("diagnosis")
    private String diagnosis;

    @Expose
    @SerializedName("date")
    private String date;

    public String getChiefComp() {
        return chiefComp;
    }

    public void setChiefComp(String chiefComp) {
        this.chiefComp = chiefComp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getFinidings() {
        return finidings;
    }

    public void setFinidings(String finidings) {
        this.finidings = finidings;
    }

    public String getNotesId() {
        return notesId;
    }

    public void setNotesId(String notesId) {
        this.notesId = notesId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}
