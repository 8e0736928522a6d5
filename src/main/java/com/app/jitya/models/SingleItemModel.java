package com.app.jitya.models;

import java.io.Serializable;

/**
 * One entry of a SectionDataModel; only its name is shown.
 */
public class SingleItemModel implements Serializable {
    private String name;
    private String url;
    private String description;

    public SingleItemModel(String name, String url, String description) {
        this.name = name;
        this.url = url;
        this.description = description;
    }

    public String getName() {
        return name;
    }
}
