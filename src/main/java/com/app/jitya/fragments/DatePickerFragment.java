/*
 * Shows a date picker dialog that opens on today's date and reports the chosen date to the
 * listener given through setCallBack.
 */
package com.app.jitya.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    DatePickerDialog myDatePicker;
    DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Has to be called before the dialog is built, because onCreateDialog is the only place the
     * listener is passed on.
     */
    public void setCallBack(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String monthString;
        // Calendar months are zero-based, and the pad-and-parse round trip leaves the number
        // unchanged: March gives 2, then "02", then 2 again.
        if (month < 10) {
            DecimalFormat myFormatter = new DecimalFormat("00");
            monthString = myFormatter.format(month);
        } else {
            monthString = String.valueOf(month);
        }
        myDatePicker= new DatePickerDialog(getActivity(), dateSetListener, year, Integer.parseInt(monthString), day);
        return myDatePicker;
    }
}
