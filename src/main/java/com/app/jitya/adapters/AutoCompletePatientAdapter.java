/*
 * Backs a patient autocomplete field. Each suggestion row shows the patient's name, and picking
 * one puts the name into the text field. Matching runs against a copy of the list taken at
 * construction. A patient matches by name prefix, ignoring case, or by a mobile number or profile
 * id that starts with the typed text, with case counted. The published results replace the
 * adapter's contents, which are the same list that getView reads.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.app.jitya.R;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.PatientModel;

import java.util.ArrayList;
import java.util.List;

public class AutoCompletePatientAdapter extends ArrayAdapter<PatientModel> implements AppointmentstAdapter.OnItemClickListener {
    List<PatientModel> items=null;


    /**
     * tempItems holds the full starting set, so each filter pass searches all patients even after
     * earlier passes have shrunk items.
     */
    List<PatientModel> tempItems, suggestions;

    public AutoCompletePatientAdapter(Context context, List<PatientModel> items) {
        super(context,0,items);
        this.items = items;
        tempItems = new ArrayList<>(this.items);

          suggestions = new ArrayList<>();

    }

    /**
     * A new row is inflated on every call, and convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        PatientModel patient = items.get(position);

        // Always inflate a fresh row view
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pateint_autocomplete, parent, false);

        // Lookup view for data population
        TextView tvName = view.findViewById(R.id.txt_filter_patient_name);


        // Populate the data into the template view using the data object
        tvName.setText(patient.getName());

        // Return the completed view to render on screen
        return view;
    }

    @Override
    public Filter getFilter()
    {
        return nameFilter;
    }
    Filter nameFilter = new Filter() {
        public String convertResultToString(Object resultValue) {
            return ((PatientModel) resultValue).getName();

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results, with count 0 and no values, so
            // publishResults keeps the current suggestions.
            if(constraint != null) {
                List<PatientModel> suggestions = new ArrayList<>();
                for (PatientModel people : tempItems) {

                    // Checks run in order, name then mobile then profile id, and stop at the first
                    // match. For example, "98" matches a patient whose mobile starts with 98 even
                    // when the name does not.
                    if(people.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(people);
                    }else if(people.getMobile().startsWith(constraint.toString())){
                        suggestions.add(people);
                    }else if(people.getProfileid().startsWith(constraint.toString())){
                        suggestions.add(people);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }


        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                List<PatientModel> ppl = (ArrayList<PatientModel>) results.values;
                // Suggestions change only when there is at least one match. With zero matches the
                // previous list stays on screen. clear() and add() edit the list passed to
                // ArrayAdapter's constructor, which is also items.
                if (results != null  && results.count > 0) {
                    clear();
                    for (PatientModel av : ppl) {
                        add(av);
                        notifyDataSetChanged();
                    }
                }
            }catch (Exception e){

            }
        }
    };

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onItemClick(Appointments item) {

    }
}
