/*
 * Plain pair of latitude and longitude, both zero when built without arguments.
 */
package com.tortavia.clingsdk.model;

public class ClingLatLngModel {
    public double   latitude;
    public double   longitude;

    public ClingLatLngModel() {

    }

    public ClingLatLngModel(double lat, double lng) {
        latitude    = lat;
        longitude   = lng;
    }
}
