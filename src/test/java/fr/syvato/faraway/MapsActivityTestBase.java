/*
 * Gives every map test a MockWebServer as the ping server, started and wired into Config.PINGURL
 * before each test and shut down after, so the request an activity sends at launch goes to this
 * test's own server. The static helpers grant location, feed GPS fixes to Robolectric's
 * LocationManager through Launcher.fix, launch MapsActivity, fetch its map and find markers by
 * title. Helpers that post work idle the main looper themselves, so tests can assert straight
 * after.
 */
package fr.syvato.faraway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MapsActivity as the phone runs it: a MockWebServer as the ping server, fixes from the platform LocationManager. */
@RunWith(RobolectricTestRunner.class)
public abstract class MapsActivityTestBase {

    protected final MockWebServer server = new MockWebServer();

    @Before
    public void pointPingAtServer() throws Exception {
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail fast, a request that finds no queued answer gets a failure response at once
        // instead of waiting.
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        // Config.PINGURL is static, so each test points it at its own server's port.
        Config.PINGURL = server.url("/api/faraway/ping").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    protected static void lastFix(double lat, double lng) {
        // The numbers are joined as "lat,lng", the form Launcher.fix splits on the comma; 48.85
        // and 2.35 become "48.85,2.35".
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, Launcher.fix(lat + "," + lng));
    }

    protected static void laterFix(double lat, double lng) {
        shadowOf(locationManager()).simulateLocation(Launcher.fix(lat + "," + lng));
        // Idling runs the update on the main looper, so the activity has handled the fix when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MapsActivity's own preferences, as getPreferences names them. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MapsActivity", Context.MODE_PRIVATE);
    }

    protected static MapsActivity launch() {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Idling runs what start-up posted, such as the map callback and the handling of the first
        // fix.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static GoogleMap map(MapsActivity activity) {
        // The callback is posted to the main looper, so the map is only set once the idle below
        // has run it.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    protected static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with that title, or null when none matches.
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        return null;
    }

    protected static void assertAt(double lat, double lng, LatLng pos) {
        assertEquals(lat, pos.latitude, 1e-9);
        assertEquals(lng, pos.longitude, 1e-9);
    }

    /** Runs the main looper until the condition holds, as the ping's answer comes from another thread. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds; it returns quietly if the condition never
        // holds, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
