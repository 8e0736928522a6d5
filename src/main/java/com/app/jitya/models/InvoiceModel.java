/*
 * Gson target for one invoice row. Every value, including ids, dates, amounts, quantities, tax,
 * discount and payment details, is held as a String exactly as the server sent it. Invoice-level
 * keys (date, invno, total, tax, discount, grand) sit beside keys starting with t (tname, tprice,
 * tqty, tdiscount, trid) and payment keys (amount, mode, paydetails, paydate, payid), so one
 * object carries all three groups of values together.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceModel implements Serializable {
    /**
     * No field is initialized, so any key absent from the JSON leaves its getter returning null.
     */
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Key pid is stored as patientId.
     */
    @Expose
    @SerializedName("pid")
    private String patientId;
    @Expose
    @SerializedName("date")
    private String invoicedate;
    /**
     * Key invno is stored as billno.
     */
    @Expose
    @SerializedName("invno")
    private String billno;
    /**
     * total, tax, discount and grand are independent strings. Nothing here derives one from
     * another, so each keeps whatever the server sent. To add amounts, parse them first, e.g. new
     * BigDecimal("100.50").add(new BigDecimal("20")) gives 120.50, whereas joining the strings
     * gives "100.5020".
     */
    @Expose
    @SerializedName("total")
    private String total;
    @Expose
    @SerializedName("tax")
    private String tax_Oll;
    @Expose
    @SerializedName("tname")
    private String tname;
    @Expose
    @SerializedName("tdiscount")
    private String tdiscount;
    /**
     * Key tprice is stored in tcost, so getTcost returns the tprice value.
     */
    @Expose
    @SerializedName("tprice")
    private String tcost;
    /**
     * Key doctorname is stored in tdocname.
     */
    @Expose
    @SerializedName("doctorname")
    private String tdocname;
    /**
     * Key tqty is stored in tquantity; it is text, so parse it before multiplying it by tcost.
     */
    @Expose
    @SerializedName("tqty")
    private String tquantity;
    @Expose
    @SerializedName("discount")
    private String discount_Oll;
    @Expose
    @SerializedName("grand")
    private String grandTotalAmt;
    /**
     * Key amount is stored in paidPayment, and key mode in modeOfPayment.
     */
    @Expose
    @SerializedName("amount")
    private String paidPayment;
    @Expose
    @SerializedName("mode")
    private String modeOfPayment;

    /**
     * Key trid is stored in tId, whose accessors are spelled gettId and settId.
     */
    @Expose
    @SerializedName("trid")
    private String tId;

    /**
     * Key paydetails is stored in paydesc.
     */
    @Expose
    @SerializedName("paydetails")
    private String paydesc;

    @Expose
    @SerializedName("paydate")
    private String paydate;

    @Expose
    @SerializedName("payid")
    private String payid;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPaydesc() {
        return paydesc;
    }

    public void setPaydesc(String paydesc) {
        this.paydesc = paydesc;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTcost() {
        return tcost;
    }

    public void setTcost(String tcost) {
        this.tcost = tcost;
    }

    public String getTdocname() {
        return tdocname;
    }

    public void setTdocname(String tdocname) {
        this.tdocname = tdocname;
    }

    public String getTquantity() {
        return tquantity;
    }

    public void setTquantity(String tquantity) {
        this.tquantity = tquantity;
    }

    public String getTdiscount() {
        return tdiscount;
    }

    public void setTdiscount(String tdiscount) {
        this.tdiscount = tdiscount;
    }

    public String getInvoicedate() {
        return invoicedate;
    }

    public void setInvoicedate(String invoicedate) {
        this.invoicedate = invoicedate;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getModeOfPayment() {
        return modeOfPayment;
    }

    public String getGrandTotalAmt() {
        return grandTotalAmt;
    }

    public String getPaidPayment() {
        return paidPayment;
    }

    public void setPaidPayment(String paidPayment) {
        this.paidPayment = paidPayment;
    }

    public void setModeOfPayment(String modeOfPayment) {
        this.modeOfPayment = modeOfPayment;
    }

    public void setGrandTotalAmt(String grandTotalAmt) {
        this.grandTotalAmt = grandTotalAmt;
    }

    public String getDiscount_Oll() {
        return discount_Oll;
    }

    public void setDiscount_Oll(String discount_Oll) {
        this.discount_Oll = discount_Oll;
    }

    public String getTax_Oll() {
        return tax_Oll;
    }

    public void setTax_Oll(String tax_Oll) {
        this.tax_Oll = tax_Oll;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }
}
