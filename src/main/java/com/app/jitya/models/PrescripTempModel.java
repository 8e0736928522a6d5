/*
 * Holds one reusable prescription template that Gson fills from JSON, keeping every value,
 * including days and tablet counts, as a String. Its keys differ from PrescriptionModel's for the
 * same ideas ("description" against "desc", "total_tablets" against "totaltablets"), so neither
 * class can be read from the other's JSON.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrescripTempModel implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("medication")
    private String medication;

    @Expose
    @SerializedName("dosage")
    private String dosage;

    /**
     * days is a String, so any count derived from it must parse it and handle null first.
     */
    @Expose
    @SerializedName("days")
    private String days;

    @Expose
    @SerializedName("food")
    private String food;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * The key uses an underscore, "total_tablets"; the value is stored as text, and nothing here
     * checks it against dosage and days.
     */
    @Expose
    @SerializedName("total_tablets")
    private String totalTablets;

    /**
     * Has a getter but no setter, so within this class only deserialization from the "docname" key
     * fills it.
     */
    @Expose
    @SerializedName("docname")
    private String docName;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotalTablets() {
        return totalTablets;
    }

    public void setTotalTablets(String totalTablets) {
        this.totalTablets = totalTablets;
    }
}
