package fr.syvato.faraway;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays Android and the phone under Robolectric, then launches MapsActivity. Run it with
 * JUnitCore (see README); its name keeps it out of the tests. Settings: -Dping.url points
 * Config.PINGURL at a ping server, -Dgps="lat,lng;lat,lng" gives GPS fixes (the first is the last
 * known one, the others come later).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        String pingUrl = System.getProperty("ping.url", "");
        if (!pingUrl.isEmpty()) Config.PINGURL = pingUrl;

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        String[] fixes = System.getProperty("gps", "").split(";");
        if (!fixes[0].isEmpty()) shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(fixes[0]));

        Robolectric.buildActivity(MapsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < fixes.length; i++) {
            shadowOf(locationManager).simulateLocation(fix(fixes[i]));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Long enough for the ping's answer, which comes back on the main looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Location fix(String latLng) {
        String[] parts = latLng.split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
