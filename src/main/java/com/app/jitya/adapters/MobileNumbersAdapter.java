/*
 * Supplies list rows that each show one mobile number from the given array, reusing recycled rows
 * through a holder stored in the view's tag.
 */
package com.app.jitya.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;

public class MobileNumbersAdapter extends BaseAdapter {
    String[] mobileNumbers;
    Activity activity;
    LayoutInflater inflater;

    /**
     * The array is kept by reference, so later changes to it show up on the next redraw.
     */
    public MobileNumbersAdapter(DashboardActivity dashboardActivity, String[] mobileNumbers) {
        this.mobileNumbers = mobileNumbers;
        this.activity = dashboardActivity;
        this.inflater = dashboardActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mobileNumbers.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem returns no object and getItemId returns 0 for every row, so callers must read
        // mobileNumbers by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A new row is inflated and its holder stored as the tag; a recycled convertView hands
        // back its holder from the tag, skipping another findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_patientnumbers, parent, false);
            holder.textView = view.findViewById(R.id.txt_item_mobile_numbers);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position must lie within the array; getCount bounds it for list views.
        holder.textView.setText(mobileNumbers[position]);
        return view;
    }
    public class ViewHolder {
        private TextView textView;
        private ImageView imageView;
    }
}
