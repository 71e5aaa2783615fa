/*
 * Checks that a launch finds the map and banner, keeps both panels hidden and sends one ping
 * asking about version 1.3.0.
 */
package fr.syvato.faraway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StartTest extends MapsActivityTestBase {

    @Test
    public void opensWithPanelsHiddenAndAsksForUpdate() throws Exception {
        MapsActivity activity = launch();

        assertNotNull(map(activity));
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(View.GONE, activity.findViewById(R.id.ui_gotit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ui_btn_download).getVisibility());
        // takeRequest waits up to five seconds for the request sent at launch.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("/api/faraway/ping/1.3.0"));
    }
}
