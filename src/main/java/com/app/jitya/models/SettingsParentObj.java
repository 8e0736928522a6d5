package com.app.jitya.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * A group header of the expandable settings list ("List of Doctors", "Treatments") holding its
 * SettingChildObj rows. Groups start collapsed.
 */
public class SettingsParentObj implements ParentListItem {
    private String title;
    private List<SettingChildObj> childItemList;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChildItemList(List<SettingChildObj> childItemList) {
        this.childItemList = childItemList;
    }

    @Override
    public List<SettingChildObj> getChildItemList() {
        return childItemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
