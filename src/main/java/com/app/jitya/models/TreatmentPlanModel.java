/*
 * Holds one row of a treatment plan as Gson maps it, carrying per-line tname, tcost, tquantity,
 * tdiscount and amount alongside the discountovall, taxovall, total and grandtotal values. Those
 * totals are stored, not computed: this class does no arithmetic, so whether they agree with the
 * line values depends on the server or on whoever calls the setters. Each value is a String and
 * stays null when its key is missing.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TreatmentPlanModel implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("pid")
    private String pid;

    /**
     * Mapped from the key "plan", while the accessors use planName.
     */
    @Expose
    @SerializedName("plan")
    private String planName;

    @Expose
    @SerializedName("tname")
    private String tname;

    @Expose
    @SerializedName("tcost")
    private String tcost;

    @Expose
    @SerializedName("tquantity")
    private String tquantity;

    @Expose
    @SerializedName("tdiscount")
    private String tdiscount;

    /**
     * Unlike its t-prefixed neighbours, this field is named amount although the key is "tamount".
     */
    @Expose
    @SerializedName("tamount")
    private String amount;

    @Expose
    @SerializedName("discountovall")
    private String discountovall;

    /**
     * No rate or base is stored beside taxovall, so the tax cannot be recomputed from this object
     * alone.
     */
    @Expose
    @SerializedName("taxovall")
    private String taxovall;

    @Expose
    @SerializedName("total")
    private String total;

    @Expose
    @SerializedName("grandtotal")
    private String grandtotal;

    /**
     * date is kept as received text with no format enforced, so sorting by it needs parsing first.
     */
    @Expose
    @SerializedName("date")
    private String date;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDiscountovall() {
        return discountovall;
    }

    public void setDiscountovall(String discountovall) {
        this.discountovall = discountovall;
    }

    public String getGrandtotal() {
        return grandtotal;
    }

    public void setGrandtotal(String grandtotal) {
        this.grandtotal = grandtotal;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getTaxovall() {
        return taxovall;
    }

    public void setTaxovall(String taxovall) {
        this.taxovall = taxovall;
    }

    public String getTcost() {
        return tcost;
    }

    public void setTcost(String tcost) {
        this.tcost = tcost;
    }

    public String getTdiscount() {
        return tdiscount;
    }

    public void setTdiscount(String tdiscount) {
        this.tdiscount = tdiscount;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTquantity() {
        return tquantity;
    }

    public void setTquantity(String tquantity) {
        this.tquantity = tquantity;
    }
}
