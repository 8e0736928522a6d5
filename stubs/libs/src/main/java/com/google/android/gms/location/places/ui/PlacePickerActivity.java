// Stand-in for the picker screen of play-services-places (the library is not served by any registry
// reachable here): the user types the latitude and longitude, OK returns them to the caller.
// Must be declared in the app manifest.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText lat = coordinate("Latitude");
        final EditText lng = coordinate("Longitude");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            try {
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlacePicker.EXTRA_LATITUDE, Double.parseDouble(lat.getText().toString().trim()))
                        .putExtra(PlacePicker.EXTRA_LONGITUDE, Double.parseDouble(lng.getText().toString().trim())));
                finish();
            } catch (NumberFormatException e) {
                lat.setError("Enter numbers");
            }
        });
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(lat);
        box.addView(lng);
        box.addView(ok);
        setContentView(box);
    }

    private EditText coordinate(String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return edit;
    }
}
