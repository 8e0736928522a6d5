// Stand-in for MultiSelectSpinnerSearchFilter (com.androidbuts.multispinnerfilter): the library is not
// served by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.androidbuts.multispinnerfilter;

/** One choice of a MultiSpinnerSearch: an id, the name shown, and whether it is picked. */
public class KeyPairBoolData {

    private long id;
    private String name;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The name, so a list of items (getSelectedItems().toString()) reads as its names. */
    @Override
    public String toString() {
        return name;
    }
}
