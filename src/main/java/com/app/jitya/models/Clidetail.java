/*
 * Holds the clinic account as a flat record of Strings that Gson fills from JSON by the keys in
 * @SerializedName. It covers address and contact details, location, phone code, a session id,
 * several role values and profile numbering settings. The three country-code fields are not in the
 * JSON and get their values only through their setters. No method checks or converts a value: each
 * getter returns exactly what was deserialised or last set, which is null when the key was absent.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The clinic account record. JSON keys are the columns of the local Clidetail table.
 */
public class Clidetail implements Serializable {
    @Expose
    @SerializedName("clinicid")
    private String clinicid;

    @Expose
    @SerializedName("cname")
    private String cname;

    @Expose
    @SerializedName("address1")
    private String address1;

    @Expose
    @SerializedName("address2")
    private String address2;

    @Expose
    @SerializedName("area")
    private String area;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("pincode")
    private String pincode;

    /**
     * lnumber and cnumber are two separate phone strings from the keys "lnumber" and "cnumber",
     * and smsNumber below is a third, independent number.
     */
    @Expose
    @SerializedName("lnumber")
    private String lnumber;

    @Expose
    @SerializedName("cnumber")
    private String cnumber;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("landmark")
    private String landmark;

    @Expose
    @SerializedName("country")
    private String country;

    /**
     * The field is spelled websitAddr and is read from the key "website". Its accessors keep the
     * field's spelling.
     */
    @Expose
    @SerializedName("website")
    private String websitAddr;

    @Expose
    @SerializedName("speciality")
    private String speciality;

    @Expose
    @SerializedName("smsnumber")
    private String smsNumber;

    /**
     * The keys "lat" and "long" arrive as Strings, so callers must parse them before using them as
     * numbers. The accessors keep the field's spelling, latitue.
     */
    @Expose
    @SerializedName("lat")
    private String latitue;

    @Expose
    @SerializedName("long")
    private String longitude;

    /**
     * phoneCode comes from the key "phonecode". It is separate from the three country-code fields
     * below, which are set from CountryCodes rather than read from this JSON.
     */
    @Expose
    @SerializedName("phonecode")
    private String phoneCode;

    @Expose
    @SerializedName("sessionid")
    private String sessionid;

    /**
     * Each of the five role keys (settingsrole, appsrole, ehrrole, accountsrole and profilerole)
     * maps to its own String field. This class does not interpret their values, so any access
     * decision belongs to the code that reads them.
     */
    @Expose
    @SerializedName("settingsrole")
    private String settingsrole;

    @Expose
    @SerializedName("appsrole")
    private String appsrole;

    @Expose
    @SerializedName("ehrrole")
    private String ehrrole;

    @Expose
    @SerializedName("accountsrole")
    private String accountsrole;

    @Expose
    @SerializedName("profilerole")
    private String profilerole;

    /**
     * groupflag is a String rather than a boolean, so whatever text the JSON carries is kept
     * unchanged.
     */
    @Expose
    @SerializedName("groupflag")
    private String groupflag;

    @Expose
    @SerializedName("prefix")
    private String prefix;

    /**
     * profileauto, profileatoid and prefix are kept as separate Strings, and nothing in this class
     * combines them into an id.
     */
    @Expose
    @SerializedName("profileauto")
    private String profileauto;

    @Expose
    @SerializedName("profileatoid")
    private String profileatoid;

    /**
     * Country codes copied in from CountryCodes by the settings screens; not part of the JSON.
     */
    private String mCode;

    /**
     * aCode and cCode, like mCode above, have setters but no getters in this class, so callers can
     * write them but not read them.
     */
    private String aCode;

    private String cCode;

    public String getAccountsrole() {
        return accountsrole;
    }

    public void setAccountsrole(String accountsrole) {
        this.accountsrole = accountsrole;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAppsrole() {
        return appsrole;
    }

    public void setAppsrole(String appsrole) {
        this.appsrole = appsrole;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getClinicid() {
        return clinicid;
    }

    public void setClinicid(String clinicid) {
        this.clinicid = clinicid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCnumber() {
        return cnumber;
    }

    public void setCnumber(String cnumber) {
        this.cnumber = cnumber;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEhrrole() {
        return ehrrole;
    }

    public void setEhrrole(String ehrrole) {
        this.ehrrole = ehrrole;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGroupflag() {
        return groupflag;
    }

    public void setGroupflag(String groupflag) {
        this.groupflag = groupflag;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLatitue() {
        return latitue;
    }

    public void setLatitue(String latitue) {
        this.latitue = latitue;
    }

    public String getLnumber() {
        return lnumber;
    }

    public void setLnumber(String lnumber) {
        this.lnumber = lnumber;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getProfileatoid() {
        return profileatoid;
    }

    public void setProfileatoid(String profileatoid) {
        this.profileatoid = profileatoid;
    }

    public String getProfileauto() {
        return profileauto;
    }

    public void setProfileauto(String profileauto) {
        this.profileauto = profileauto;
    }

    public String getProfilerole() {
        return profilerole;
    }

    public void setProfilerole(String profilerole) {
        this.profilerole = profilerole;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getSettingsrole() {
        return settingsrole;
    }

    public void setSettingsrole(String settingsrole) {
        this.settingsrole = settingsrole;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getWebsitAddr() {
        return websitAddr;
    }

    public void setWebsitAddr(String websitAddr) {
        this.websitAddr = websitAddr;
    }

    /**
     * The setter names keep the lower-case first letter of each field (setaCode, setcCode,
     * setmCode), matching the accessor names in CountryCodes so values can be copied one field at
     * a time.
     */
    public void setaCode(String aCode) {
        this.aCode = aCode;
    }

    public void setcCode(String cCode) {
        this.cCode = cCode;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }
}
