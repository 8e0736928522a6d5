/*
 * Shows patients in a dropdown. Each row has the name, the mobile number, an "ID:" label and a
 * circular photo. Photos load from the network without any Picasso caching when online, and come
 * from the local patient database when offline. A row click hands the patient to the
 * CustomItemClickListener given at construction.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.PatientModel;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/* Autocomplete patient adapter showing patient images loaded with Picasso */
public class AutocompleteCustomArrayAdapter extends ArrayAdapter<PatientModel> {
    private OnLoadMoreListener onLoadMoreListener;
    List<PatientModel> items=null;
    int layoutResourceId;

    Context mContext;

    CustomItemClickListener listener;


    public AutocompleteCustomArrayAdapter(Context context, List<PatientModel> items,
                                          CustomItemClickListener eventHandler) {
        super(context,0,items);
        this.mContext = context;
        // The list passed to ArrayAdapter is kept as items, and getView reads rows from it by
        // position.
        this.items = items;
        this.listener = eventHandler;
    }


    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PatientModel patient = items.get(position);
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_patients, parent, false);
        final TextView txtName = (TextView) rowView.findViewById(R.id.txt_item_patient_name);
        final TextView txtMobile = (TextView) rowView.findViewById(R.id.txt_item_patient_mobile);
        final ImageView imgAvathar = (ImageView) rowView.findViewById(R.id.img_item_patient_avathar);
        TextView txtProId = (TextView) rowView.findViewById(R.id.txt_item_patient_proid);

        txtName.setText(patient.getName());
        txtMobile.setText(patient.getMobile());

        // An empty profile id, or the text "N/A", shows as "ID:N/A". Any other value is prefixed,
        // so "P12" shows "ID:P12". A null profile id would throw here.
        if (!patient.getProfileid().equals("") && !patient.getProfileid().equals("N/A"))
            txtProId.setText("ID:" + patient.getProfileid());
        else
            txtProId.setText("ID:N/A");


        try {

            // Online with a null URL, the image keeps the layout's default. Online with a URL,
            // memory and disk caching are both turned off, so each getView call downloads the
            // photo again. Offline, the stored bitmap is found by patient id, not profile id.
            if ((ApiServiceFactory.isNetworkAvailable(mContext))) {
                if (patient.getImgUrl() != null) {
                    try {
                        Picasso.with(mContext).invalidate("");
                        Picasso.with(mContext)
                                .load(patient.getImgUrl())
                                .transform(new ImageTrans_CircleTransform())
                                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .placeholder(R.drawable.docprofile_placeholder)
                                .fit()
                                .into(imgAvathar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Offline: use the image stored in the local database
                PatientDbAdapter adapter = new PatientDbAdapter();
                imgAvathar.setImageBitmap(adapter.getProfileImage(patient.getPatientid()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The listener receives the patient object this row was built from, which the click
        // handler holds directly.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.CustomItemClickListener(patient);

            }
        });

        return rowView;
    }

    public interface CustomItemClickListener {
        void CustomItemClickListener(PatientModel item);
    }
}
