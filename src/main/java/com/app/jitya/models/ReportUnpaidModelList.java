/*
 * Wraps the "unpaid" JSON array as ReportUnpaidModel entries.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReportUnpaidModelList implements Serializable {
    /**
     * The field is package-private and uninitialized, so it stays null until Gson finds the key or
     * setUnpaidModels runs.
     */
    @SerializedName("unpaid")
    @Expose
    List<ReportUnpaidModel> unpaidModels;

    public List<ReportUnpaidModel> getUnpaidModels() {
        return unpaidModels;
    }

    public void setUnpaidModels(List<ReportUnpaidModel> unpaidModels) {
        this.unpaidModels = unpaidModels;
    }
}
