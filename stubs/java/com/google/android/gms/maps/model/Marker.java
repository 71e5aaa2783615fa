// Stand-in for Google Play services' marker (see GoogleMap): it keeps its place and logs a move.
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
    private final String title;
    private final boolean draggable;
    private LatLng position;

    public Marker(MarkerOptions options) {
        title = options.title;
        draggable = options.draggable;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        Log.d("GoogleMap", "marker " + title + " moved to " + latLng);
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
