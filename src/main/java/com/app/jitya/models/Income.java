/*
 * Pairs a mode with an amount. Both are Strings read by Gson and exposed through getters only.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Income implements Serializable {
    @Expose
    @SerializedName("mode")
    private String mode;

    @Expose
    @SerializedName("amount")
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getMode() {
        return mode;
    }
}
