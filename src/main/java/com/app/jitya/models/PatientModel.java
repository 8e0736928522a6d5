/*
 * Holds one patient record as Gson maps it to and from JSON, with each field a String under the
 * key named in its SerializedName annotation. Every server value, numbers and dates included,
 * stays a String. Callers parse age, dob or the phone fields themselves and must handle null,
 * since Gson leaves a field null when its key is absent. Getters and setters just read and write
 * the fields, and none of them validates or converts. Being Serializable, a whole record can be
 * written with Java object serialization, for example into a Bundle, along with the local SMS
 * selection flag.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientModel implements Serializable {
    /**
     * The Java name and the JSON key match here, but several below differ; the SerializedName
     * string, not the field name, is what must match the server.
     */
    @Expose
    @SerializedName("patientid")
    private String patientid;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Read from and written to the JSON key "number", not "mobile", so renaming the field keeps
     * the mapping while editing the annotation string breaks it.
     */
    @Expose
    @SerializedName("number")
    private String mobile;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("address1")
    private String address1;

    @Expose
    @SerializedName("address2")
    private String address2;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("sex")
    private String sex;

    /**
     * dob and age arrive as separate strings, and nothing in this class derives one from the
     * other, so they can disagree if only one is set.
     */
    @Expose
    @SerializedName("dob")
    private String dob;

    @Expose
    @SerializedName("malert")
    private String malert;

    @Expose
    @SerializedName("age")
    private String age;

    @Expose
    @SerializedName("profileid")
    private String profileid;

    /**
     * The JSON key is spelled "jithyaid" while the field and its accessors use jityaid; both
     * spellings must stay as they are for the mapping to hold.
     */
    @Expose
    @SerializedName("jithyaid")
    private String jityaid;

    @Expose
    @SerializedName("bgroup")
    private String bgroup;

    @Expose
    @SerializedName("premainder")
    private String premainder;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("dhistory")
    private String dhistory;

    @Expose
    @SerializedName("mhistory")
    private String mhistory;

    @Expose
    @SerializedName("occupation")
    private String occupation;

    @Expose
    @SerializedName("allergies")
    private String allergies;

    /**
     * mobile1, phone and phone1 are independent numbers alongside mobile, and none falls back to
     * another when empty.
     */
    @Expose
    @SerializedName("mobile1")
    private String mobile1;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("phone1")
    private String phone1;

    /**
     * Mapped from the lowercase key "imgurl"; the value is stored as given, with no check that it
     * forms a URL.
     */
    @Expose
    @SerializedName("imgurl")
    private String imgUrl;

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * iso and phoneCode are kept as separate strings next to the numbers, and this class never
     * joins a code to mobile or phone.
     */
    @Expose
    @SerializedName("iso")
    private String iso;

    @Expose
    @SerializedName("phoneCode")
    private String phoneCode;

    /**
     * Has a getter but no setter, so within this class only deserialization fills it; the value is
     * a String even though the name reads like a flag.
     */
    @Expose
    @SerializedName("isProfileAuto")
    private String isProfileAuto;

    /**
     * Marks the patient as picked in the SMS lists; local only.
     */
    private boolean selectedSms;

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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getBgroup() {
        return bgroup;
    }

    public void setBgroup(String bgroup) {
        this.bgroup = bgroup;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDhistory() {
        return dhistory;
    }

    public void setDhistory(String dhistory) {
        this.dhistory = dhistory;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Returns the raw string as received; callers compare it themselves, and it is null when the
     * key was missing.
     */
    public String getIsProfileAuto() {
        return isProfileAuto;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getJityaid() {
        return jityaid;
    }

    public void setJityaid(String jityaid) {
        this.jityaid = jityaid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMalert() {
        return malert;
    }

    public void setMalert(String malert) {
        this.malert = malert;
    }

    public String getMhistory() {
        return mhistory;
    }

    public void setMhistory(String mhistory) {
        this.mhistory = mhistory;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPremainder() {
        return premainder;
    }

    public void setPremainder(String premainder) {
        this.premainder = premainder;
    }

    public String getProfileid() {
        return profileid;
    }

    public void setProfileid(String profileid) {
        this.profileid = profileid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Being a primitive boolean, it reads false on a fresh instance rather than null, so callers
     * need no null check.
     */
    public boolean isSelectedSms() {
        return selectedSms;
    }

    public void setSelectedSms(boolean selectedSms) {
        this.selectedSms = selectedSms;
    }
}
