/*
 * Holds one appointment as a flat record that Gson fills from JSON, matching each annotated field
 * to the key named in its @SerializedName. The rest of the app reads and writes the values through
 * the getters and setters. Every value, including dates, times and status, stays a String, so any
 * parsing or comparison happens in the code that calls the getters. Two fields have no annotations
 * and get their values only through their setters. The class is Serializable, so Java
 * serialization writes an instance together with every field, the app-only ones included.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Appointments implements Serializable {
    @Expose
    @SerializedName("appid")
    private String appid;

    @Expose
    @SerializedName("patientid")
    private String patientid;

    @Expose
    @SerializedName("pname")
    private String pname;

    @Expose
    @SerializedName("pmobile")
    private String pmobile;

    @Expose
    @SerializedName("profileid")
    private String profileid;

    /**
     * The JSON key is "jithyaid", but the field and its accessors are spelled jityaid. Gson
     * matches on the key string, so the field can be renamed safely, but changing the key breaks
     * the mapping.
     */
    @Expose
    @SerializedName("jithyaid")
    private String jityaid;

    @Expose
    @SerializedName("docid")
    private String docid;

    @Expose
    @SerializedName("docname")
    private String docname;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("rawdate")
    private String rawdate;

    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("waitingStart")
    private String waitingStart;

    /**
     * Unlike the camelCase keys around it, this key is "waiting_end". It must stay exactly as
     * written for Gson to fill waitingEnd.
     */
    @Expose
    @SerializedName("waiting_end")
    private String waitingEnd;

    @Expose
    @SerializedName("progressStart")
    private String progressStart;

    @Expose
    @SerializedName("progressEnd")
    private String progressEnd;

    @Expose
    @SerializedName("treatments")
    private String treatments;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    @Expose
    @SerializedName("calendarEveId")
    private String calendarEveId;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("docMobile")
    private String docMobile;

    /**
     * Set by the app from the doctor's colour, and isDeleted while reconciling the day's rows with
     * the server; neither comes from the JSON.
     */
    private String docAppMntColor;

    /**
     * A primitive boolean, so every new or deserialised object starts as false until setIsDeleted
     * is called.
     */
    private boolean isDeleted;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getCalendarEveId() {
        return calendarEveId;
    }

    public void setCalendarEveId(String calendarEveId) {
        this.calendarEveId = calendarEveId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDocAppMntColor() {
        return docAppMntColor;
    }

    public void setDocAppMntColor(String docAppMntColor) {
        this.docAppMntColor = docAppMntColor;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Same value as getImgUrl: the patient photo URL, kept in the imgUrl column of the table.
     */
    public String getImageNewUrl() {
        return imgUrl;
    }

    /**
     * Writes the same imgUrl field as setImgUrl, so whichever setter runs last decides what both
     * getters return.
     */
    public void setImageNewUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Named getIsDeleted rather than isDeleted, so it pairs with setIsDeleted by its exact name.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getJityaid() {
        return jityaid;
    }

    public void setJityaid(String jityaid) {
        this.jityaid = jityaid;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getPmobile() {
        return pmobile;
    }

    public void setPmobile(String pmobile) {
        this.pmobile = pmobile;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getProfileid() {
        return profileid;
    }

    public void setProfileid(String profileid) {
        this.profileid = profileid;
    }

    public String getProgressEnd() {
        return progressEnd;
    }

    public void setProgressEnd(String progressEnd) {
        this.progressEnd = progressEnd;
    }

    public String getProgressStart() {
        return progressStart;
    }

    public void setProgressStart(String progressStart) {
        this.progressStart = progressStart;
    }

    public String getRawdate() {
        return rawdate;
    }

    public void setRawdate(String rawdate) {
        this.rawdate = rawdate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTreatments() {
        return treatments;
    }

    public void setTreatments(String treatments) {
        this.treatments = treatments;
    }

    public String getWaitingEnd() {
        return waitingEnd;
    }

    public void setWaitingEnd(String waitingEnd) {
        this.waitingEnd = waitingEnd;
    }

    public String getWaitingStart() {
        return waitingStart;
    }

    public void setWaitingStart(String waitingStart) {
        this.waitingStart = waitingStart;
    }

    /**
     * These accessors use a lower-case d, so callers must spell them getdocMobile and
     * setdocMobile.
     */
    public String getdocMobile() {
        return docMobile;
    }

    public void setdocMobile(String docMobile) {
        this.docMobile = docMobile;
    }

    /**
     * email has a setter but no getter in this class. A value set here is still part of the
     * object's fields, so it is written when the object is serialised.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
