/*
 * Narrows a patient list to the names that contain the typed text, ignoring case, and tells the
 * owning adapter to redraw. Empty or null input keeps every patient. One result list is reused and
 * cleared at the start of each pass.
 */
package com.app.jitya.adapters;

import android.widget.Filter;

import com.app.jitya.models.PatientModel;

import java.util.ArrayList;
import java.util.List;

public class AutoComPatientFilter extends Filter {
    List<PatientModel> originalList;
    List<PatientModel> filteredList;
    AutoCompletePatientAdapter adapter;

    public AutoComPatientFilter(AutoCompletePatientAdapter adapter, List<PatientModel> originalList) {
        this.adapter = adapter;
        this.originalList = originalList;
        this.filteredList = new ArrayList<>();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        filteredList.clear();
        final FilterResults results = new FilterResults();

        if (constraint == null || constraint.length() == 0) {
            filteredList.addAll(originalList);
        } else {
            // The input is lower-cased and trimmed, so " AN" matches a patient named "Dan".
            final String filterPattern = constraint.toString().toLowerCase().trim();
            /* By Name */
            for (final PatientModel patient : originalList) {
                if (patient.getName().toLowerCase().contains(filterPattern)) {
                    filteredList.add(patient);
                }
            }
        }
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((PatientModel) resultValue).getName();
    }
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter is only notified. It must read its data from this filter's shared filtered
        // list to see the new results.
        adapter.notifyDataSetChanged();
    }
}
