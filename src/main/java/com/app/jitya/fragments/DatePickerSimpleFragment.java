/*
 * Shows the same today-based date picker as DatePickerFragment, but in the Holo light
 * minimum-width dialog theme with a transparent window background. The chosen date goes to the
 * listener set through setCallBack.
 */
package com.app.jitya.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DatePickerSimpleFragment extends DialogFragment {
    DatePickerDialog myDatePicker;
    DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Has to be called before the dialog is built, because the listener is handed over only in
     * onCreateDialog.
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
        // The zero-based month comes through unchanged: December is 11 and skips formatting, so
        // the picker opens on the current month.
        if (month < 10) {
            DecimalFormat myFormatter = new DecimalFormat("00");
            monthString = myFormatter.format(month);
        } else {
            monthString = String.valueOf(month);
        }
        myDatePicker = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, year, Integer.parseInt(monthString), day) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Runs when the dialog is created, making the window behind the picker
                // transparent.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        };
        return myDatePicker;
    }
}
