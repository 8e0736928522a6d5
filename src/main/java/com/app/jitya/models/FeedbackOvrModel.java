/*
 * Gson target for a feedback summary: counts under "yes", "no" and "total", four question values
 * under "q1" to "q4", and a ReviewsModel list under the key "1". Every scalar arrives as a String,
 * so callers parse any number themselves.
 */
package com.app.jitya.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedbackOvrModel implements Serializable {
    /**
     * Counts are kept as strings. Convert them with Integer.parseInt or similar before doing
     * arithmetic: "7" becomes 7, while an empty or non-numeric value throws NumberFormatException.
     */
    @SerializedName("yes")
    private String recommended_count;
    @SerializedName("no")
    private String not_recommended_count;
    /**
     * The JSON keys are numbered while the fields are named: q1 goes to qus_avilability, q2 to
     * qus_convenience, q3 to qus_friendliness and q4 to qus_waiting_time. These annotations are
     * the only place that pairing is fixed.
     */
    @SerializedName("q1")
    private String qus_avilability;
    @SerializedName("q2")
    private String qus_convenience;
    @SerializedName("q3")
    private String qus_friendliness;
    @SerializedName("q4")
    private String qus_waiting_time;
    @SerializedName("total")
    private String total;

    public String getRecommended_count() {
        return recommended_count;
    }

    public void setRecommended_count(String recommended_count) {
        this.recommended_count = recommended_count;
    }

    public String getNot_recommended_count() {
        return not_recommended_count;
    }

    public void setNot_recommended_count(String not_recommended_count) {
        this.not_recommended_count = not_recommended_count;
    }

    public String getQus_avilability() {
        return qus_avilability;
    }

    public void setQus_avilability(String qus_avilability) {
        this.qus_avilability = qus_avilability;
    }

    public String getQus_convenience() {
        return qus_convenience;
    }

    public void setQus_convenience(String qus_convenience) {
        this.qus_convenience = qus_convenience;
    }

    public String getQus_friendliness() {
        return qus_friendliness;
    }

    public void setQus_friendliness(String qus_friendliness) {
        this.qus_friendliness = qus_friendliness;
    }

    public String getQus_waiting_time() {
        return qus_waiting_time;
    }

    public void setQus_waiting_time(String qus_waiting_time) {
        this.qus_waiting_time = qus_waiting_time;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * The JSON key is the digit string "1". The field is package-private with no accessors, so
     * only classes in com.app.jitya.models reach it, and a missing key leaves the empty list.
     */
    @SerializedName("1")
    List<ReviewsModel> reviews = new ArrayList<>();

}
