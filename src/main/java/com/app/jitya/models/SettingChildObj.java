/*
 * Plain holder, not mapped by Gson annotations, for a name, an isdoctor flag and either a mobile
 * or a price string.
 */
package com.app.jitya.models;

public class SettingChildObj {
    private String doctorName;
    private boolean mIsdoctor;
    private String mPrice;
    private String mMobile;

    public String getDocName() {
        return doctorName;
    }

    public void setDocName(String name) {
        this.doctorName = name;
    }

    public boolean getIsdoctor() {
        return mIsdoctor;
    }

    public void setIsdoctor(boolean pro) {
        this.mIsdoctor = pro;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    /**
     * The third argument goes to mMobile when isdoc is true and to mPrice otherwise, leaving the
     * other field null. For example, ("A", true, "123") sets mobile to "123" and leaves price
     * null; ("A", false, "50") sets price to "50" and leaves mobile null.
     */
    public SettingChildObj(String name, boolean isdoc, String pro) {
        this.doctorName = name;
        this.mIsdoctor = isdoc;
        if (isdoc == true) {
            this.mMobile = pro;
        } else {
            this.mPrice = pro;
        }
    }
}
