// Stand-in for ColorPickerView (com.github.danielnilsson9:colorpickerview): the library is not served
// by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.github.danielnilsson9.colorpickerview.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A preference holding a colour as an int. A click asks the listener to show a picker (with the
 * title and current colour); saveValue stores the picked colour. The row shows a swatch of it.
 */
public class ColorPreference extends Preference {

    public interface OnShowDialogListener {
        void onShowColorPickerDialog(String title, int currentColor);
    }

    private OnShowDialogListener listener;
    private int color = Color.BLACK;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnShowDialogListener(OnShowDialogListener listener) {
        this.listener = listener;
    }

    public void saveValue(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected void onClick() {
        if (listener != null) {
            listener.onShowColorPickerDialog(String.valueOf(getTitle()), color);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        color = getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : color);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            frame.removeAllViews();
            frame.addView(swatch, new ViewGroup.LayoutParams(size, size));
            frame.setVisibility(View.VISIBLE);
        }
    }
}
