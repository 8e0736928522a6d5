/*
 * One report row pairing a date string with a totalcount string.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportAppModel implements Serializable
{

    @SerializedName("date")
    @Expose
    private String date;
    /**
     * totalcount is text, so parse it before summing: Integer.parseInt("12") gives 12, while an
     * empty string throws NumberFormatException.
     */
    @SerializedName("totalcount")
    @Expose
    private String totalcount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(String totalcount) {
        this.totalcount = totalcount;
    }

}
