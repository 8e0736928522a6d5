// Stand-in for MultiSelectSpinnerSearchFilter (com.androidbuts.multispinnerfilter): the library is not
// served by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.androidbuts.multispinnerfilter;

import java.util.List;

/**
 * Told when the pick dialog closes through one of its buttons. items is the whole list, each with
 * its isSelected() state. addNew is true when the user pressed "Add New" (every caller then opens
 * its add-label or add-treatment dialog), false when the user pressed OK.
 */
public interface SpinnerListener {

    void onItemsSelected(List<KeyPairBoolData> items, boolean addNew);
}
