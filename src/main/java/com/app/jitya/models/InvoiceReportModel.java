/*
 * Gson target for an invoice report summary: four totals under totalinv, totaldis, totalrcv and
 * totaldue, plus a success value, all held as strings.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceReportModel implements Serializable
{

    /**
     * Totals are strings, so a caller wanting numbers must parse them. An absent key leaves null,
     * and parsing that throws.
     */
    @SerializedName("totalinv")
    @Expose
    private String totalinv;
    @SerializedName("totaldis")
    @Expose
    private String totaldis;
    @SerializedName("totalrcv")
    @Expose
    private String totalrcv;
    @SerializedName("totaldue")
    @Expose
    private String totaldue;
    /**
     * success is a String here, while ReportAppModelList declares its success as Integer, so
     * checks on this one must compare text.
     */
    @SerializedName("success")
    @Expose
    private String success;

    public String getTotalinv() {
        return totalinv;
    }

    public void setTotalinv(String totalinv) {
        this.totalinv = totalinv;
    }

    public String getTotaldis() {
        return totaldis;
    }

    public void setTotaldis(String totaldis) {
        this.totaldis = totaldis;
    }

    public String getTotalrcv() {
        return totalrcv;
    }

    public void setTotalrcv(String totalrcv) {
        this.totalrcv = totalrcv;
    }

    public String getTotaldue() {
        return totaldue;
    }

    public void setTotaldue(String totaldue) {
        this.totaldue = totaldue;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
