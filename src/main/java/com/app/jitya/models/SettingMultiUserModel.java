/*
 * Carries one sub-user account as Gson maps it, with a userId, username, password and one role
 * String per app area. Local fields let the same class also serve as a row of a role editor. No
 * method moves values between the server fields and the editor fields: a role string is never
 * turned into the add, edit, delete and view flags here, nor back. Every setter just assigns, so
 * any mixing of the two sets happens in the calling code.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SettingMultiUserModel implements Serializable {
    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("username")
    private String username;

    /**
     * The password is held as a plain String and is written under "password" whenever Gson
     * serializes this object with a value in it.
     */
    @Expose
    @SerializedName("password")
    private String password;

    /**
     * Each role from here to inventoryrole is a raw String as received; this class gives its
     * values no meaning and does no parsing.
     */
    @Expose
    @SerializedName("appsrole")
    private String appsrole;

    @Expose
    @SerializedName("settingsrole")
    private String settingsrole;

    @Expose
    @SerializedName("ehrrole")
    private String ehrrole;

    @Expose
    @SerializedName("accountsrole")
    private String accountsrole;

    @Expose
    @SerializedName("profilerole")
    private String profilerole;

    @Expose
    @SerializedName("reportsrole")
    private String reportsrole;

    @Expose
    @SerializedName("inventoryrole")
    private String inventoryrole;

    /**
     * Title and the four flags are the rows of the role editor (one per area), not server data.
     */
    private String title;

    /**
     * These four flags are primitives, so a new row starts with all of them false until their
     * setters are called.
     */
    private boolean add;

    private boolean edit;

    private boolean delete;

    private boolean view;

    public String getAccountsrole() {
        return accountsrole;
    }

    public void setAccountsrole(String accountsrole) {
        this.accountsrole = accountsrole;
    }

    public String getAppsrole() {
        return appsrole;
    }

    public void setAppsrole(String appsrole) {
        this.appsrole = appsrole;
    }

    public String getEhrrole() {
        return ehrrole;
    }

    public void setEhrrole(String ehrrole) {
        this.ehrrole = ehrrole;
    }

    public String getInventoryrole() {
        return inventoryrole;
    }

    public void setInventoryrole(String inventoryrole) {
        this.inventoryrole = inventoryrole;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfilerole() {
        return profilerole;
    }

    public void setProfilerole(String profilerole) {
        this.profilerole = profilerole;
    }

    public String getReportsrole() {
        return reportsrole;
    }

    public void setReportsrole(String reportsrole) {
        this.reportsrole = reportsrole;
    }

    public String getSettingsrole() {
        return settingsrole;
    }

    public void setSettingsrole(String settingsrole) {
        this.settingsrole = settingsrole;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * isAdd, isEdit, isDelete and isView read only the local flags, never the role strings above.
     */
    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }
}
