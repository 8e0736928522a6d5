/*
 * Gson target for one profile response. It groups appointments, invoices, notes, case sheets,
 * prescriptions and treatment plans into public lists that start empty, so a missing key leaves an
 * empty list.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileApts implements Serializable {

    /**
     * JSON key apts fills the field named dashboardapps. It is a flat list here, unlike the nested
     * list in Dashboardapp.
     */
    @SerializedName("apts")
    @Expose
    public List<Appointments> dashboardapps = new ArrayList<>();

    @SerializedName("invoice")
    @Expose
    public List<InvoiceModel> invoiceModels = new ArrayList<>();

    @SerializedName("notes")
    @Expose
    public List<NotesModel> notesModels = new ArrayList<>();

    @SerializedName("casesheet")
    @Expose
    public List<CaseSheetModel> caseSheetModels = new ArrayList<>();

    @SerializedName("prescription")
    @Expose
    public List<PrescriptionModel> prescriptionModels =new ArrayList<>();

    @SerializedName("treatmentplan")
    @Expose
    public List<TreatmentPlanModel> treatmentPlanModels =new ArrayList<>();
}
