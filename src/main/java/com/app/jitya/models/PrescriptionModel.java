/*
 * Holds one prescribed medicine line that Gson maps from JSON, tied to a patient by patientId and
 * to a treatment by its name, since no treatment id is stored. All fields are Strings with plain
 * accessors, so nothing is parsed or checked, and any key missing from the JSON leaves its field
 * null.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrescriptionModel implements Serializable {
    @Expose
    @SerializedName("prescid")
    private String prescId;

    /**
     * Read from "pid", the same short key PaymentsModel uses for its patientId.
     */
    @Expose
    @SerializedName("pid")
    private String patientId;

    /**
     * The Java name is treatmentName but the JSON key is "treatname"; only the annotation string
     * decides the mapping.
     */
    @Expose
    @SerializedName("treatname")
    private String treatmentName;

    @Expose
    @SerializedName("docname")
    private String docName;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("dosage")
    private String dosage;

    @Expose
    @SerializedName("medication")
    private String medication;

    @Expose
    @SerializedName("days")
    private String days;

    @Expose
    @SerializedName("food")
    private String food;

    /**
     * The JSON key here is "desc", while PrescripTempModel reads "description"; values moving
     * between the two classes must go through the accessors, not through shared JSON.
     */
    @Expose
    @SerializedName("desc")
    private String description;

    /**
     * Key "totaltablets" has no underscore, unlike the template's "total_tablets".
     */
    @Expose
    @SerializedName("totaltablets")
    private String totalTablets;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getFood() {
        return food;
    }

    public void setFood(String food) {
        this.food = food;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPrescId() {
        return prescId;
    }

    public void setPrescId(String prescId) {
        this.prescId = prescId;
    }

    public String getTotalTablets() {
        return totalTablets;
    }

    public void setTotalTablets(String totalTablets) {
        this.totalTablets = totalTablets;
    }

    public String getTreatmentName() {
        return treatmentName;
    }

    public void setTreatmentName(String treatmentName) {
        this.treatmentName = treatmentName;
    }
}
