/*
 * Holds one row of an unpaid-bills report as Gson reads it, with pname, date, billno, totalcount
 * and amtrcvd all kept as Strings. Only getters exist, so other code can read these values but not
 * change them.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportUnpaidModel implements Serializable {
    @Expose
    @SerializedName("pname")
    private String pname;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("billno")
    private String billno;

    @Expose
    @SerializedName("totalcount")
    private String totalcount;

    /**
     * Any difference between totalcount and amtrcvd is left for callers to compute after parsing
     * both.
     */
    @Expose
    @SerializedName("amtrcvd")
    private String amtrcvd;

    public String getAmtrcvd() {
        return amtrcvd;
    }

    public String getBillno() {
        return billno;
    }

    public String getDate() {
        return date;
    }

    public String getPname() {
        return pname;
    }

    public String getTotalcount() {
        return totalcount;
    }
}
