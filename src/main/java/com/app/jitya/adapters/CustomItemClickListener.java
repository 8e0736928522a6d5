/*
 * Reports a tapped row's view and its adapter position.
 */
package com.app.jitya.adapters;

import android.view.View;

public interface CustomItemClickListener {
    public void onItemClick(View v, int position);
}
