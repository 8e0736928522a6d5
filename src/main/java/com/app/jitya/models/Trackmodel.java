/*
 * Wraps the "apts" JSON array as TrackListModel entries in a public list that stays empty when the
 * key is absent.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Trackmodel implements Serializable {

    @SerializedName("apts")
    @Expose
    public List<TrackListModel> trackListModels = new ArrayList<>();

}
