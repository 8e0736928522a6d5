/*
 * Holds one medication entry: medication, dosage, days, food, description and total tablets as
 * plain Strings filled through setters. Unlike the other models here, none of its fields carries
 * @Expose or @SerializedName.
 */
package com.app.jitya.models;

import java.io.Serializable;

public class MedicaModel implements Serializable {
    private String id;

    private String medication;

    private String dosage;

    private String days;

    private String food;

    private String description;

    /**
     * totaltablets is stored as given; nothing in this class computes it from dosage and days.
     */
    private String totaltablets;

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

    public String getTotaltablets() {
        return totaltablets;
    }

    public void setTotaltablets(String totaltablets) {
        this.totaltablets = totaltablets;
    }

    /**
     * id can be set but has no getter in this class.
     */
    public void setId(String id) {
        this.id = id;
    }
}
