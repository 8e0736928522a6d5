// Stand-in for PlacePicker of play-services-places: the library is not served by any registry
// reachable here (and was removed upstream). Only what com.app.jitya calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * build() gives the Intent of PlacePickerActivity, where the user types a latitude and longitude;
 * getPlace() reads them back from the result Intent.
 */
public class PlacePicker {

    static final String EXTRA_LATITUDE = "latitude";
    static final String EXTRA_LONGITUDE = "longitude";

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }

    public static Place getPlace(Intent data, Context context) {
        return new Place(new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0d), data.getDoubleExtra(EXTRA_LONGITUDE, 0d)));
    }
}
