// Stand-in for Place of play-services-places (Places picker): the library is not served by any
// registry reachable here (and was removed upstream). Only what com.app.jitya calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** The place the picker returned: only its position is used. */
public class Place {

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
