/*
 * Wraps the "income" array of a report response as a list of Income entries; the list is null when
 * the key is absent.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RepIncomeModel implements Serializable {
    @Expose
    @SerializedName("income")
    private List<Income> income;

    public List<Income> getIncome() {
        return income;
    }
}
