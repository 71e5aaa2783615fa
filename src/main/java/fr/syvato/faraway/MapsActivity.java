/*
 * Shows a map with a draggable home marker, a 20 km circle around it, and a marker that follows
 * the user's GPS position. onCreate asks for the map asynchronously, starts ads and analytics, and
 * pings a version endpoint. onMapReady restores any saved home from private preferences, then
 * checks location permission. Once permission is granted, it feeds the last known fix and then GPS
 * updates through onLocationChanged into updatePosition. The first fix becomes home if none is
 * stored, and dragging the home marker moves the circle and saves the new spot. When the ping
 * reports a newer version, its download URL is stored and offered through a dialog and a button.
 */
package fr.syvato.faraway;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.ui.IconGenerator;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity that displays a Google map with a marker (pin) to indicate a particular location.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Set in onMapReady. Location updates are only requested from the onMapReady path, so it is
     * set before any marker or circle is added through it.
     */
    private GoogleMap mMap;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Preference key for the dismissed help panel; getGotIt defaults it to false, so a new key
     * would show the panel again on every install.
     */
    private String GOTIT_PREF = "gotit2";

    private FusedLocationProviderClient fusedLocationClient;
    private LocationManager locationManager;

    /**
     * The Marker is the live map object that gets moved. The MarkerOptions being non-null means
     * the marker already exists on the current map, and onMapReady resets it to null.
     */
    private Marker mUserMarker;
    private MarkerOptions mMarkerUser;

    /**
     * Home marker and its circle. mCircle is re-centred by the drag listener, so it must exist
     * whenever the home marker can be dragged.
     */
    private Marker mHomeMarker;
    private MarkerOptions mMarkerHome;
    private Circle mCircle;
    private CircleOptions mCircleOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the map fragment, adView, ui_gotit and ui_btn_download, which
        // are looked up by id later.
        setContentView(R.layout.activity_maps);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Ask for a callback when the map is ready to use (onMapReady).
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so nothing here may touch mMap.
        mapFragment.getMapAsync(this);

        // The empty callback means the ad request below does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Runs on every creation of the activity, independently of the map and of location
        // permission.
        ping();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GPS listener is this activity, so it goes with it.
        locationManager.removeUpdates(this);
    }

    /**
     * Both coordinates are written together as strings, and getHomeLocation parses them back.
     * String.valueOf keeps enough digits for Double.parseDouble to recover the same double.
     * apply() writes in the background.
     */
    private void saveHomeLocation(LatLng pos) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("latitude", String.valueOf(pos.latitude));
        edit.putString("longitude", String.valueOf(pos.longitude));
        edit.apply();
    }

    /**
     * Live fixes pass restored = false, so a fix can become the saved home when none exists yet.
     */
    private void updatePosition(LatLng pos) {
        updatePosition(pos, false);
    }

    /**
     * Home is set up only once per map, while mMarkerHome is null, because onMapReady resets it.
     * When restored is false, the position is also saved as the home. This is how the first GPS
     * fix becomes home when no home is stored yet.
     */
    private void initHomePosition(LatLng pos, boolean restored) {
        // manage Home Marker
        if (mMarkerHome == null) {
            // A restored position is already in preferences; only a fresh fix needs saving.
            if (!restored) saveHomeLocation(pos);
            IconGenerator iconFactory = new IconGenerator(this);
            iconFactory.setStyle(IconGenerator.STYLE_BLUE);
            Bitmap image = iconFactory.makeIcon("Home");
            // Anchor (0.5, 1) puts the bottom centre of the bubble on the point, so the label sits
            // above home. Draggable lets the drag listener set in onMapReady move it.
            mMarkerHome = new MarkerOptions()
                    .position(pos)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(image))
                    .anchor(0.5f, 1)
                    .title("home");
            mHomeMarker = mMap.addMarker(mMarkerHome);
            // 20000 m is a 20 km radius. Alpha 70 out of 255 is about 27% opacity, so the map
            // stays visible through the fill.
            mCircleOptions = new CircleOptions()
                    .center(pos)                       // set center
                    .radius(20000)                    // set radius in meters
                    .strokeWidth(1)                   // set border width
                    .fillColor(Color.argb(70, 69, 245, 124)); // set fill color
            mCircle = mMap.addCircle(mCircleOptions);

            // A home restored at start-up jumps straight to zoom 10, while a home taken from a fix
            // is reached with an animation.
            if (restored) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 10));
            else mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 10));
        }
    }

    private void updatePosition(LatLng pos, boolean restored) {
        // Null input is ignored, leaving both markers unchanged.
        if (pos == null) return;

        // With restored false, a first fix with no stored home is saved as the new home.
        initHomePosition(pos, restored);

        // manage User Marker
        if (mMarkerUser == null) {
            IconGenerator iconFactory = new IconGenerator(this);

            // Rotating the bubble 180 degrees, and its content back by 180 degrees, turns the
            // pointer upward while the text stays upright. Anchor (0.5, 0) then puts the pointer's
            // top-centre on the position, so "You" hangs below the point, opposite the home label.
            iconFactory.setRotation(180);
            iconFactory.setContentRotation(180);

            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
            Bitmap image = iconFactory.makeIcon("You");
            mMarkerUser = new MarkerOptions()
                    .position(pos)
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(image))
                    .anchor(0.5f, 0.00f)
                    .title("you");

            // Later fixes take the else branch and only move this marker instead of adding
            // another.
            mUserMarker = mMap.addMarker(mMarkerUser);
        } else {
            mUserMarker.setPosition(pos);
            // Keeps the options' position in step with the moved marker.
            mMarkerUser.position(pos);
        }
    }

    // remember or set got it preference
    private void setGotIt() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(GOTIT_PREF, true);
        edit.apply();
    }

    /**
     * Called only when the first cached location arrives, so the help panel appears once location
     * works and until onGotItClick sets the flag.
     */
    private void getGotIt() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (!pref.getBoolean(GOTIT_PREF, false)) {
            findViewById(R.id.ui_gotit).setVisibility(View.VISIBLE);
        }
    }

    // He I have read the explanations :-)
    public void onGotItClick(View view) {
        // Hiding and persisting together means getGotIt will not show the panel again on later
        // launches.
        findViewById(R.id.ui_gotit).setVisibility(View.GONE);
        setGotIt();
    }

    /**
     * Returns null if either coordinate is missing, and onMapReady then treats it as no stored
     * home.
     */
    private LatLng getHomeLocation() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        String latS = pref.getString("latitude", null);
        if (latS == null) return null;
        Double lat = Double.parseDouble(latS);

        String lngS = pref.getString("longitude", null);
        if (lngS == null) return null;
        Double lng = Double.parseDouble(lngS);

        return new LatLng(lat, lng);
    }

    /**
     * True means location can be read now. False means a request is pending and
     * onRequestPermissionsResult with code 2 continues. Before Android M, permissions are granted
     * at install, so it is always true there.
     */
    public boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 2 must match the check in onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // Only the first result is checked, and it is the fine-location permission requested
            // above. On denial nothing happens and the map shows only a stored home, if any.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getMyLocationContinue();
            }
        }
    }

    /**
     * Entry point from onMapReady; it continues now or after the permission dialog.
     */
    private void getMyLocation() {
        Log.d("MAPDEBUG", "getMyLocation");
        if (this.isPermissionGranted()) {
            getMyLocationContinue();
        }
    }

    // if permission was asked and is OK then continue
    @SuppressLint("MissingPermission")
    private void getMyLocationContinue() {
        Log.d("MAPDEBUG", "getMyLocationContinue");
        // getLastLocation can yield null, for example when no fix is cached. Updates are requested
        // either way, so the first GPS fix then places the markers.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    Log.d("MAPDEBUG", "first location received");
                    getGotIt();
                    // Routed through the same path as live fixes, so a first fix with no stored
                    // home becomes home.
                    onLocationChanged(location);
                }
                // now continue for location update
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, MapsActivity.this);
            }
        });
    }

    /**
     * Manipulates the map when it's available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("MAPDEBUG", "Map ready");

        mMap = googleMap;
        // A new map has no markers, so both are cleared. This lets initHomePosition and
        // updatePosition create them again.
        mMarkerUser = null;
        mMarkerHome = null;

        LatLng pos = getHomeLocation();
        if (pos != null) initHomePosition(pos, true);

        getMyLocation();

        // Only the home marker is draggable, so the marker passed here is always home.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Log.d("MAPDEBUG", "marker dragged");
                // The circle follows the dropped marker, and saving the position lets the next
                // onMapReady restore it.
                mCircle.setCenter(marker.getPosition());
                saveHomeLocation(marker.getPosition());
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }
        });
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // method call when location changed
    @Override
    public void onLocationChanged(Location location) {
        Log.d("MAPDEBUG", "location changed");

        // Only latitude and longitude are used; accuracy and the other fields are dropped.
        LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

        updatePosition(pos);
    }

    /**
     * Fire-and-forget version check. Its only effects are the stored download URL, the download
     * button and the update dialog.
     */
    private void ping() {
        OkHttpClient httpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Config.PINGURL).newBuilder();
        // The segment 1.3.0 is appended, already encoded, as the last path segment of
        // Config.PINGURL.
        urlBuilder.addEncodedPathSegment("1.3.0");

        String url = urlBuilder.build().toString();
        Log.d("MainActivity", "ping url: " + url);
        Request request = new Request.Builder().url(url).build();

        // Callbacks run on an OkHttp background thread, which is why UI work below is posted to
        // the main looper.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("MainActivity", "ping onFailure");
                Log.d("MainActivity", "ping error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d("MainActivity", "ping onResponse: " + response.code());
                // A non-2xx response is ignored without a message, its body closed.
                if (response.isSuccessful()) {
                    try {
                        String responseBody = Objects.requireNonNull(response.body()).string();
                        Log.d("MainActivity", "ping say:" + responseBody);
                        JSONObject pingResult = new JSONObject(responseBody);
                        // A missing hasnewversion key, or a missing url when it is true, throws
                        // JSONException, which is caught and logged below.
                        boolean hasnewversion = pingResult.getBoolean("hasnewversion");
                        Log.d("MainActivity", "ping : hasNewVersion=" + hasnewversion);
                        if (hasnewversion) {
                            String url = pingResult.getString("url");
                            Log.d("MainActivity", "ping url=" + url);

                            // save url for button
                            SharedPreferences pref = getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            // Stored so onDownloadClick can open the page later, even after the
                            // dialog is dismissed.
                            edit.putString("downloadurl", url);
                            edit.apply();

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Here is the main thread
                                    Log.d("UI thread", "I am the UI thread");
                                    // The button stays visible for the rest of this activity's
                                    // life, and clicking it reads the stored URL.
                                    findViewById(R.id.ui_btn_download).setVisibility(View.VISIBLE);
                                    // A dialog needs a live window: none once the screen is gone.
                                    if (isFinishing() || isDestroyed()) return;
                                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MapsActivity.this);
                                    dlgBuilder.setMessage("Une mise à jour est disponible.").setTitle("Nouvelle version");
                                    dlgBuilder.setPositiveButton("mettre à jour", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The url captured from the JSON is used directly, not
                                            // the stored preference.
                                            gotoDownloadPage(url);
                                        }
                                    });
                                    dlgBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    AlertDialog myAlert = dlgBuilder.create();
                                    myAlert.show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.d("MainActivity", "ping error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    private void gotoDownloadPage(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK opens the viewer in its own task. ACTION_VIEW lets whichever app handles the
        // URL open it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void onDownloadClick(View view) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The URL exists only after a ping reported a new version; without one the click does
        // nothing.
        String url = preferences.getString("downloadurl", null);
        if (url == null) return;

        gotoDownloadPage(url);
    }
}
