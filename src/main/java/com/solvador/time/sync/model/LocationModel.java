/*
 * Holds a location's latitude, longitude and address line for sync; fromLocation copies those
 * three values from a TimeLocation.
 */
package com.solvador.time.sync.model;

import com.solvador.time.entities.TimeLocation;

public class LocationModel {
    public Double latitude;
    public Double longitude;
    public String address;

    public static LocationModel fromLocation(TimeLocation l) {
        LocationModel lm = new LocationModel();
        lm.latitude = l.getLatitude();
        lm.longitude = l.getLongitude();
        lm.address = l.getAddressLine();
        return lm;
    }
}
