/*
 * Holds three country codes, mCode, aCode and cCode, each read by Gson from a key of the same
 * name. The accessor names keep the lower-case first letter, matching the setters in Clidetail.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountryCodes implements Serializable {
    @Expose
    @SerializedName("mCode")
    private String mCode;

    @Expose
    @SerializedName("aCode")
    private String aCode;

    @Expose
    @SerializedName("cCode")
    private String cCode;

    public String getaCode() {
        return aCode;
    }

    public void setaCode(String aCode) {
        this.aCode = aCode;
    }

    public String getcCode() {
        return cCode;
    }

    public void setcCode(String cCode) {
        this.cCode = cCode;
    }

    public String getmCode() {
        return mCode;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }
}
