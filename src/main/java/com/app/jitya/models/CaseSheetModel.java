/*
 * Holds one treatment line of a patient case sheet as Gson maps it from JSON: the treatment name
 * and id, cost, quantity, discount, amount, doctor, status, description, date and time. Every
 * value is kept as a String, so callers must parse cost, quantity, discount or amount before doing
 * arithmetic. No method here relates these amounts to each other.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaseSheetModel implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("pid")
    private String pid;

    @Expose
    @SerializedName("tname")
    private String tname;

    @Expose
    @SerializedName("tId")
    private String tId;

    @Expose
    @SerializedName("tcost")
    private String tcost;

    @Expose
    @SerializedName("tquantity")
    private String tquantity;

    @Expose
    @SerializedName("tdiscount")
    private String tdiscount;

    @Expose
    @SerializedName("tdocname")
    private String tdocname;

    @Expose
    @SerializedName("tdocid")
    private String tdocid;

    @Expose
    @SerializedName("tstatus")
    private String tstatus;

    /**
     * The JSON key is "desc" but the field is description. Renaming the Java field leaves the
     * mapping intact; changing the key does not.
     */
    @Expose
    @SerializedName("desc")
    private String description;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("time")
    private String time;

    /**
     * Read from the key "tamount", not "amount". The value is stored as given and is never
     * computed here from tcost, tquantity or tdiscount.
     */
    @Expose
    @SerializedName("tamount")
    private String amount;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getTdocid() {
        return tdocid;
    }

    public void setTdocid(String tdocid) {
        this.tdocid = tdocid;
    }

    public String getTdocname() {
        return tdocname;
    }

    public void setTdocname(String tdocname) {
        this.tdocname = tdocname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTquantity() {
        return tquantity;
    }

    public void setTquantity(String tquantity) {
        this.tquantity = tquantity;
    }

    public String getTstatus() {
        return tstatus;
    }

    public void setTstatus(String tstatus) {
        this.tstatus = tstatus;
    }

    /**
     * tId has only a getter, spelled gettId with a lower-case t, so callers cannot set the value;
     * it comes from deserialised data.
     */
    public String gettId() {
        return tId;
    }
}
