/*
 * Gson target holding two lists of option strings, dspecialityoptions and cspecialityoptions, each
 * read and written through its own getter and setter.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SpecialityOptionsModel implements Serializable
{

    /**
     * Both lists start null and stay null when their key is absent, so guard against null before
     * iterating or reading the size. An explicit empty JSON array gives an empty list instead.
     */
    @SerializedName("dspecialityoptions")
    @Expose
    private List<String> dspecialityoptions = null;
    @SerializedName("cspecialityoptions")
    @Expose
    private List<String> cspecialityoptions = null;

    public List<String> getCspecialityoptions() {
        return cspecialityoptions;
    }

    public void setCspecialityoptions(List<String> cspecialityoptions) {
        this.cspecialityoptions = cspecialityoptions;
    }

    public List<String> getDspecialityoptions() {
        return dspecialityoptions;
    }

    public void setDspecialityoptions(List<String> dspecialityoptions) {
        this.dspecialityoptions = dspecialityoptions;
    }
}
