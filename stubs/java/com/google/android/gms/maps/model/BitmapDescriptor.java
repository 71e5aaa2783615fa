// Stand-in for Google Play services' marker image (see GoogleMap), which draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
