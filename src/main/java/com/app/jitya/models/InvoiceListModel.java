/*
 * Wraps the "invoice" array in a package-private list that stays null when the key is absent.
 */
package com.app.jitya.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InvoiceListModel implements Serializable {
    @SerializedName("invoice")
    List<InvoiceModel> invoiceModels;
}
