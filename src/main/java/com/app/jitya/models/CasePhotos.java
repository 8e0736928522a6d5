/*
 * Holds one case photo record. Gson fills id, pid, imgname, desc, date and imgUrl from the keys
 * named in @SerializedName, while imgLocalUrl gets its value only through its setter.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CasePhotos implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("pid")
    private String pid;

    @Expose
    @SerializedName("imgname")
    private String imgname;

    @Expose
    @SerializedName("desc")
    private String desc;

    @Expose
    @SerializedName("date")
    private String date;

    /**
     * imgUrl holds the value from the JSON and imgLocalUrl is a separate field, so setting one
     * never changes the other.
     */
    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    /**
     * Where the picture is shown from when read back from the local table.
     */
    private String imgLocalUrl;

    /**
     * date and id have getters but no setters, so callers can only read them; their values come
     * from deserialised data.
     */
    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getImgLocalUrl() {
        return imgLocalUrl;
    }

    public void setImgLocalUrl(String imgLocalUrl) {
        this.imgLocalUrl = imgLocalUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgname() {
        return imgname;
    }

    public void setImgname(String imgname) {
        this.imgname = imgname;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
