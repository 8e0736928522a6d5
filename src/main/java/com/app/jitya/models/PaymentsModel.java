/*
 * Holds one payment entry that Gson maps from JSON keys to String fields, with plain getters and
 * setters and no conversion, so amounts and dates stay text and are null when a key is absent.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsModel implements Serializable {
    @Expose
    @SerializedName("payid")
    private String payid;

    @Expose
    @SerializedName("billno")
    private String billno;

    /**
     * Filled from the short key "pid"; the accessors say patientId, but the server key must stay
     * "pid".
     */
    @Expose
    @SerializedName("pid")
    private String patientId;

    /**
     * The paid amount is kept as text, so it must be parsed before summing, and a null or
     * non-numeric value makes that parse fail.
     */
    @Expose
    @SerializedName("paidPayment")
    private String paidPayment;

    /**
     * modeOfPayment is free text as received, and nothing here restricts it to a fixed set.
     */
    @Expose
    @SerializedName("modeOfPayment")
    private String modeOfPayment;

    @Expose
    @SerializedName("desc")
    private String desc;

    @Expose
    @SerializedName("date")
    private String date;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getModeOfPayment() {
        return modeOfPayment;
    }

    public void setModeOfPayment(String modeOfPayment) {
        this.modeOfPayment = modeOfPayment;
    }

    public String getPaidPayment() {
        return paidPayment;
    }

    public void setPaidPayment(String paidPayment) {
        this.paidPayment = paidPayment;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }
}
