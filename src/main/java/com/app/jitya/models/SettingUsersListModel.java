/*
 * Wraps the "users" JSON array as an ArrayList of SettingMultiUserModel.
 */
package com.app.jitya.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingUsersListModel implements Serializable {
    /**
     * The list starts null and stays null when the key is absent, so check it before iterating.
     */
    @SerializedName("users")
    private ArrayList<SettingMultiUserModel> users = null;

    public ArrayList<SettingMultiUserModel> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<SettingMultiUserModel> users) {
        this.users = users;
    }
}
