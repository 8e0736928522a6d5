// Stand-in for ColorPickerView (com.github.danielnilsson9:colorpickerview): the library is not served
// by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog with a colour preview and one slider per channel (alpha only when asked). OK reports
 * the colour, and any dismissal reports the dismissal, to the hosting Activity when it implements
 * ColorPickerDialogListener.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_OK = "ok";
    private static final String ARG_COLOR = "color";
    private static final String ARG_ALPHA = "alpha";

    private int color;

    /** title and okButtonText may be null: then "Pick a colour" and the system OK text are used. */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
                                                        int initialColor, boolean showAlphaSlider) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_OK, okButtonText);
        args.putInt(ARG_COLOR, initialColor);
        args.putBoolean(ARG_ALPHA, showAlphaSlider);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean showAlpha = args.getBoolean(ARG_ALPHA);
        color = savedInstanceState != null ? savedInstanceState.getInt(ARG_COLOR) : args.getInt(ARG_COLOR);
        if (!showAlpha) {
            color |= 0xFF000000;
        }
        float dp = getResources().getDisplayMetrics().density;
        final View preview = new View(getActivity());
        preview.setBackgroundColor(color);
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), 0);
        box.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * dp)));

        // Channel shifts: alpha 24, red 16, green 8, blue 0.
        int[] shifts = showAlpha ? new int[]{24, 16, 8, 0} : new int[]{16, 8, 0};
        // Plain channel sliders stand in for the library's picker, which shows a saturation-value
        // square with a hue bar, and an alpha bar only when asked.
        for (final int shift : shifts) {
            SeekBar bar = new SeekBar(getActivity());
            bar.setMax(255);
            bar.setProgress((color >>> shift) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xFF << shift)) | (progress << shift);
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            box.addView(bar);
        }

        String title = args.getString(ARG_TITLE);
        String ok = args.getString(ARG_OK);
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(title != null ? title : "Pick a colour")
                .setView(box)
                .setPositiveButton(ok != null ? ok : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof ColorPickerDialogListener) {
                            ((ColorPickerDialogListener) getActivity()).onColorSelected(getArguments().getInt(ARG_ID), color);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_COLOR, color);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof ColorPickerDialogListener) {
            ((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt(ARG_ID));
        }
    }
}
