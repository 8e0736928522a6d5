/*
 * Holds one doctor record mapped by Gson from JSON: contact details, colour, category, speciality,
 * timing, experience, qualification, unavailable days, fees, a file name, gender and a few display
 * values. Every value is a String, and none is parsed or checked here. gender, dname, datapercent
 * and profilepic have getters only, so they come from deserialised data, while the other fields
 * can also be changed through setters.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Doctors implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * The JSON key is "color", while the field and its accessors are spelled appmnttColor; code
     * must use that spelling.
     */
    @Expose
    @SerializedName("color")
    private String appmnttColor;

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("speciality")
    private String speciality;

    @Expose
    @SerializedName("timing")
    private String timing;

    @Expose
    @SerializedName("experience")
    private String experience;

    @Expose
    @SerializedName("qualification")
    private String qualification;

    /**
     * unavailabledays is a single String, not a list, so callers must split it into separate days
     * themselves.
     */
    @Expose
    @SerializedName("unavailabledays")
    private String unavailabledays;

    /**
     * fees is kept as text, so callers must parse it before doing arithmetic.
     */
    @Expose
    @SerializedName("fees")
    private String fees;

    @Expose
    @SerializedName("filename")
    private String filename;

    @Expose
    @SerializedName("gender")
    private String gender;

    /**
     * dname is read from its own key, separate from name, and has no setter. The two values can
     * therefore differ, and code can change only name.
     */
    @Expose
    @SerializedName("dname")
    private String dname;

    /**
     * datapercent is taken as a String from the JSON with a getter only; this class does no
     * calculation with it.
     */
    @Expose
    @SerializedName("datapercent")
    private String datapercent;

    @Expose
    @SerializedName("profilepic")
    private String profilepic;

    public String getAppmnttColor() {
        return appmnttColor;
    }

    public void setAppmnttColor(String appmnttColor) {
        this.appmnttColor = appmnttColor;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDatapercent() {
        return datapercent;
    }

    public String getDname() {
        return dname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public String getUnavailabledays() {
        return unavailabledays;
    }

    public void setUnavailabledays(String unavailabledays) {
        this.unavailabledays = unavailabledays;
    }
}
