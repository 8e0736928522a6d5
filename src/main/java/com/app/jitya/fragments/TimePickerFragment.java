/*
 * Shows a time picker set to the current hour and minute, in 12- or 24-hour form per the device
 * setting, and reports the chosen time to the listener passed to setCallBack.
 */
package com.app.jitya.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
{

    TimePickerDialog.OnTimeSetListener timeSetListener;


    public TimePickerFragment()
    {

    }
    /**
     * Must be called before the dialog is created, because onCreateDialog hands this listener
     * straight to the dialog.
     */
    public void setCallBack(TimePickerDialog.OnTimeSetListener onTime)
    {
        timeSetListener = onTime;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // is24HourFormat follows the device's time-format setting.
        return new TimePickerDialog(getActivity(), timeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

}
