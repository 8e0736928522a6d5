/*
 * Holds one expense entry mapped by Gson: an id from the key "ide", name, notes, date, bill
 * number, category, amount, payment mode and due date. Only amount, date and mode have setters;
 * callers can only read the other fields, which come from the JSON.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExpensesModel implements Serializable {
    /**
     * Both the field and its key are spelled ide, and callers read it through getIde.
     */
    @Expose
    @SerializedName("ide")
    private String ide;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("notes")
    private String notes;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("billno")
    private String billno;

    @Expose
    @SerializedName("category")
    private String category;

    /**
     * amount is a String, so a total over several expenses needs each value parsed by the caller.
     */
    @Expose
    @SerializedName("amount")
    private String amount;

    @Expose
    @SerializedName("mode")
    private String mode;

    @Expose
    @SerializedName("duedate")
    private String duedate;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBillno() {
        return billno;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIde() {
        return ide;
    }

    public String getDuedate() {
        return duedate;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }
}
