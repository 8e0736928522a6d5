/*
 * Holds one feedback entry that Gson reads from the keys date, comments, questions and recommend.
 * The class has getters only, so callers receive the deserialised values unchanged.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackModel implements Serializable {
    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("comments")
    private String comments;

    @Expose
    @SerializedName("questions")
    private String questions;

    @Expose
    @SerializedName("recommend")
    private String recommend;

    public String getComments() {
        return comments;
    }

    public String getDate() {
        return date;
    }

    public String getQuestions() {
        return questions;
    }

    public String getRecommend() {
        return recommend;
    }
}
