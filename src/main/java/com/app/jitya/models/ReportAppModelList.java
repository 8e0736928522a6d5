/*
 * Gson target for a report response: the apps array of ReportAppModel rows and an Integer success
 * value.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReportAppModelList implements Serializable
{

    @SerializedName("apps")
    @Expose
    private List<ReportAppModel> apps = null;
    /**
     * This is a boxed Integer, so it is null when the key is missing, and unboxing it into an int
     * then throws NullPointerException.
     */
    @SerializedName("success")
    @Expose
    private Integer success;

    public List<ReportAppModel> getApps() {
        return apps;
    }

    public void setApps(List<ReportAppModel> apps) {
        this.apps = apps;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

}
