// Stand-in for Google Play services' circle (see GoogleMap): it keeps its shape and logs a move.
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Circle {
    private final double radius;
    private final int fillColor;
    private LatLng center;

    public Circle(CircleOptions options) {
        radius = options.radius;
        fillColor = options.fillColor;
        center = options.center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng latLng) {
        Log.d("GoogleMap", "circle moved to " + latLng);
        center = latLng;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }
}
