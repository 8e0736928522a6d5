/*
 * Gson target for one role set: five strings under appsrole, settingsrole, ehrrole, accountsrole
 * and profilerole. They can be reached both as public fields and through getters and setters.
 */
package com.app.jitya.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RolesModel implements Serializable {

    /**
     * Values are stored exactly as sent and nothing here interprets them, so any check against an
     * expected role value happens in calling code and must match the server's exact text.
     */
    @SerializedName("appsrole")
    @Expose
    public String appsrole;

    @SerializedName("settingsrole")
    @Expose
    public String settingsrole;

    @SerializedName("ehrrole")
    @Expose
    public String ehrrole;

    @SerializedName("accountsrole")
    @Expose
    public String accountsrole;

    @SerializedName("profilerole")
    @Expose
    public String profilerole;

    /**
     * Accessors and direct field access share the same storage, so a write through either one is
     * seen by both.
     */
    public String getAppsrole() {
        return appsrole;
    }

    public void setAppsrole(String appsrole) {
        this.appsrole = appsrole;
    }

    public String getSettingsrole() {
        return settingsrole;
    }

    public void setSettingsrole(String settingsrole) {
        this.settingsrole = settingsrole;
    }

    public String getEhrrole() {
        return ehrrole;
    }

    public void setEhrrole(String ehrrole) {
        this.ehrrole = ehrrole;
    }

    public String getAccountsrole() {
        return accountsrole;
    }

    public void setAccountsrole(String accountsrole) {
        this.accountsrole = accountsrole;
    }

    public String getProfilerole() {
        return profilerole;
    }

    public void setProfilerole(String profilerole) {
        this.profilerole = profilerole;
    }
}
