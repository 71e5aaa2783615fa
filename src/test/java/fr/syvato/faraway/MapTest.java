/*
 * Each test sets up the saved home, the location permission and GPS fixes through the base
 * helpers, launches MapsActivity, then reads the map's markers, circle and camera and the
 * activity's preferences to check where "home" and "you" end up. Home comes from the stored
 * latitude and longitude strings when present, or else from the first fix, while later fixes move
 * only "you". Other tests cover the permission request, dragging home, stopping updates with the
 * screen, and the panel shown after the first fix.
 */
package fr.syvato.faraway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MapTest extends MapsActivityTestBase {

    @Test
    public void storedHomeIsRestoredAndKeptOverTheFirstFix() {
        // The home is stored as two strings before launch, so the activity finds it when it
        // starts.
        prefs().edit().putString("latitude", "45.5").putString("longitude", "4.8").apply();
        grantLocation();
        // The fix differs from the stored home, so the test can tell which one wins: home and
        // camera stay at 45.5,4.8 while "you" goes to 48.85,2.35.
        lastFix(48.85, 2.35);

        GoogleMap map = map(launch());

        Marker home = marker(map, "home");
        assertAt(45.5, 4.8, home.getPosition());
        assertTrue(home.isDraggable());
        Circle circle = map.getCircles().get(0);
        assertAt(45.5, 4.8, circle.getCenter());
        // A delta of 0 asks for an exact match of radius and zoom.
        assertEquals(20000, circle.getRadius(), 0);
        assertEquals(Color.argb(70, 69, 245, 124), circle.getFillColor());
        assertAt(45.5, 4.8, map.getCamera().target);
        assertEquals(10, map.getCamera().zoom, 0);
        // The stored latitude is still "45.5", so the first fix did not overwrite a saved home.
        assertEquals("45.5", prefs().getString("latitude", null));
        assertAt(48.85, 2.35, marker(map, "you").getPosition());
    }

    @Test
    public void firstFixBecomesHomeAndLaterFixesMoveOnlyYou() {
        grantLocation();
        lastFix(48.85, 2.35);

        // With no stored home, the last known fix is what home, camera and the saved strings must
        // all take.
        GoogleMap map = map(launch());

        assertAt(48.85, 2.35, marker(map, "home").getPosition());
        assertAt(48.85, 2.35, map.getCamera().target);
        assertEquals(10, map.getCamera().zoom, 0);
        assertEquals("48.85", prefs().getString("latitude", null));
        assertEquals("2.35", prefs().getString("longitude", null));

        // laterFix idles the main looper, so the update has been handled before the asserts below.
        laterFix(48.9, 2.4);

        assertAt(48.9, 2.4, marker(map, "you").getPosition());
        assertAt(48.85, 2.35, marker(map, "home").getPosition());
        assertAt(48.85, 2.35, map.getCircles().get(0).getCenter());
        // Still two markers, so the later fix moved the existing "you" rather than adding one.
        assertEquals(2, map.getMarkers().size());
        assertEquals("48.85", prefs().getString("latitude", null));
    }

    @Test
    public void updatesComeWithNoCachedFixAndStopWithTheScreen() {
        grantLocation();
        // No lastFix here, so home can only appear once a fix comes through updates; the
        // controller is kept to drive the lifecycle later.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        GoogleMap map = map(controller.get());

        laterFix(48.85, 2.35);
        assertAt(48.85, 2.35, marker(map, "home").getPosition());
        assertAt(48.85, 2.35, marker(map, "you").getPosition());

        // After the screen is torn down, a further fix must leave "you" at the first place.
        controller.pause().stop().destroy();
        laterFix(48.9, 2.4);
        assertAt(48.85, 2.35, marker(map, "you").getPosition());
    }

    @Test
    public void asksForLocationAndGoesOnOnlyWhenGranted() {
        // Permission is not granted, so launching must ask for it and place no markers yet.
        lastFix(48.85, 2.35);
        MapsActivity activity = launch();
        GoogleMap map = map(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertTrue(map.getMarkers().isEmpty());

        // The request code sent back must be the one the request used, 2 here.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());

        // The shadow app holds the permission before the granted result arrives, as it would on a
        // phone.
        grantLocation();
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(48.85, 2.35, marker(map, "you").getPosition());
    }

    @Test
    public void draggedHomeMovesTheCircleAndIsWhatANewLaunchRestores() {
        prefs().edit().putString("latitude", "45.5").putString("longitude", "4.8").apply();
        GoogleMap map = map(launch());

        Marker home = marker(map, "home");
        home.setPosition(new LatLng(46.2, 6.1));
        // The map does not drag, so the test moves the marker itself and calls the listener the
        // activity set.
        map.getOnMarkerDragListener().onMarkerDragEnd(home);

        assertAt(46.2, 6.1, map.getCircles().get(0).getCenter());
        // A new launch reads the same preferences, so the dragged place must have been saved on
        // drag end.
        assertAt(46.2, 6.1, marker(map(launch()), "home").getPosition());
    }

    @Test
    public void panelShowsAfterTheFirstFixUntilDismissed() {
        grantLocation();
        lastFix(48.85, 2.35);
        MapsActivity activity = launch();
        ViewGroup panel = activity.findViewById(R.id.ui_gotit);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The child at index 1 is the control the test takes as the dismiss button.
        panel.getChildAt(1).performClick();

        assertEquals(View.GONE, panel.getVisibility());
        // A fresh launch keeps the panel gone, so the dismissal outlives the activity.
        assertEquals(View.GONE, launch().findViewById(R.id.ui_gotit).getVisibility());
    }
}
