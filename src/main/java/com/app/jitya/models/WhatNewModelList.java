/*
 * Wraps the "messages" JSON array as WhatsNewModel entries in a public list that stays empty if
 * the key is missing.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WhatNewModelList implements Serializable {

    @SerializedName("messages")
    @Expose
    public List<WhatsNewModel> whatsNewModels = new ArrayList<>();

}
