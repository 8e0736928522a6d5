// Stand-in for MultiSelectSpinnerSearchFilter (com.androidbuts.multispinnerfilter): the library is not
// served by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A spinner whose click opens a dialog listing the items with check boxes and a search box that
 * filters them by name. The spinner shows, and getSelectedItem() returns, the picked names joined
 * by "," or, with nothing picked, the layout's android:hint (or "" without one).
 */
public class MultiSpinnerSearch extends AppCompatSpinner {

    private List<KeyPairBoolData> items = new ArrayList<>();
    private SpinnerListener listener;
    private String hint = "";

    public MultiSpinnerSearch(Context context) {
        super(context);
        showText();
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        readHint(context, attrs);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readHint(context, attrs);
    }

    private void readHint(Context context, AttributeSet attrs) {
        // This stub reads the hint from android:hint; the library takes it from its own
        // app:hintText attribute instead.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        CharSequence text = a.getText(0);
        a.recycle();
        if (text != null) {
            hint = text.toString();
        }
        showText();
    }

    /** position is the index to pre-pick; the callers pass -1 (none beyond the items' own flags). */
    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
        }
        showText();
    }

    public List<KeyPairBoolData> getSelectedItems() {
        List<KeyPairBoolData> picked = new ArrayList<>();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                picked.add(item);
            }
        }
        return picked;
    }

    private void showText() {
        StringBuilder text = new StringBuilder();
        for (KeyPairBoolData item : getSelectedItems()) {
            if (text.length() > 0) {
                text.append(",");
            }
            text.append(item.getName());
        }
        String shown = text.length() > 0 ? text.toString() : hint;
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new ArrayList<>(Collections.singletonList(shown))));
    }

    @Override
    public boolean performClick() {
        Context context = getContext();
        final List<KeyPairBoolData> shown = new ArrayList<>(items);
        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final ArrayAdapter<KeyPairBoolData> adapter =
                new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, shown);
        list.setAdapter(adapter);
        final Runnable showChecks = () -> {
            for (int i = 0; i < shown.size(); i++) {
                list.setItemChecked(i, shown.get(i).isSelected());
            }
        };
        showChecks.run();
        list.setOnItemClickListener((parent, view, pos, id) -> shown.get(pos).setSelected(list.isItemChecked(pos)));

        EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setHint("Search");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase();
                shown.clear();
                for (KeyPairBoolData item : items) {
                    if (item.getName() != null && item.getName().toLowerCase().contains(query)) {
                        shown.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
                showChecks.run();
            }
        });

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(search);
        box.addView(list);
        new AlertDialog.Builder(context)
                .setView(box)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> report(false))
                .setNeutralButton("Add New", (dialog, which) -> report(true))
                .setOnDismissListener(dialog -> showText())
                .show();
        return true;
    }

    private void report(boolean addNew) {
        showText();
        if (listener != null) {
            listener.onItemsSelected(items, addNew);
        }
    }
}
