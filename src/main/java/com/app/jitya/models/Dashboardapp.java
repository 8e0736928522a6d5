/*
 * Gson target for a dashboard response that gathers public lists into one object: grouped
 * Appointments, Doctors, PatientModel and Treatment entries, DelPatientsModel and
 * DelAppointmentsModel entries, Clidetail, CountryCodes and RolesModel entries, plus one
 * pat_countrycode string.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dashboardapp implements Serializable {

    /**
     * Nested list: the outer array holds groups, and each group is an inner array of Appointments.
     */
    @SerializedName("dashboardapps")
    @Expose
    public List<List<Appointments>> dashboardapps = new ArrayList<>();

    @SerializedName("doctors")
    public List<Doctors> doctors = new ArrayList<>();

    @Expose
    @SerializedName("patients")
    public List<PatientModel> patients = new ArrayList<>();

    /**
     * delpats and delapps have no initializer, so unlike the other lists they are null when their
     * key is missing.
     */
    @SerializedName("delpats")
    public List<DelPatientsModel> delpats;

    @SerializedName("treatments")
    public List<Treatment> treatments = new ArrayList<>();

    @SerializedName("delapps")
    public List<DelAppointmentsModel> delapps;

    @Expose
    @SerializedName("clidetails")
    public List<Clidetail> clidetails = new ArrayList<>();

    @Expose
    @SerializedName("clinic_countrycode")
    public List<CountryCodes> countryCodes = new ArrayList<>();

    @Expose
    @SerializedName("grpdetails")
    public  List<RolesModel> roles = new ArrayList<>();

    /**
     * A single string, not a list like clinic_countrycode.
     */
    @SerializedName("pat_countrycode")
    public  String pat_countryCode;

    public String getPat_countryCode() {
        return pat_countryCode;
    }

    public void setPat_countryCode(String pat_countryCode) {
        this.pat_countryCode = pat_countryCode;
    }

}
