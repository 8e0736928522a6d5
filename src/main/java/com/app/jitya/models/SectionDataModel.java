/*
 * Pairs a header string with its list of SingleItemModel entries; neither field carries a Gson
 * annotation, so both are filled through the setters.
 */
package com.app.jitya.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled group of report entries on the reports screen.
 */
public class SectionDataModel implements Serializable {
    private String headerTitle;
    private ArrayList<SingleItemModel> allItemsInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * section.
     */
    public ArrayList<SingleItemModel> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<SingleItemModel> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }
}
