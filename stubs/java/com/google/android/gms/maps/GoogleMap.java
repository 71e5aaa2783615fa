// Stand-in for Google Play services' map (a renderer these machines lack): it keeps the markers,
// circles and camera it is given and logs what it would draw. The getters let the start and the
// tests look at the map as a person would.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraUpdate camera;
    private OnMarkerDragListener dragListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        Log.d("GoogleMap", "marker " + marker.getTitle() + " at " + marker.getPosition());
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        Log.d("GoogleMap", "circle of " + circle.getRadius() + " m at " + circle.getCenter());
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        Log.d("GoogleMap", "camera moved to " + update);
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        Log.d("GoogleMap", "camera animated to " + update);
        camera = update;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return dragListener;
    }
}
