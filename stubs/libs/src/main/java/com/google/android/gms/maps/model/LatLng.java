// Stand-in for LatLng of play-services-maps: the app uses it only as Place.getLatLng()'s type from
// the Places picker stand-in (play-services-places is not served by any registry reachable here),
// so play-services-maps is not otherwise needed.
package com.google.android.gms.maps.model;

/** A point on the earth, in degrees. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
