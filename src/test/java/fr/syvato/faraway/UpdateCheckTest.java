/*
 * Drives the ping answer from MockWebServer and checks what the activity does with it: the dialog,
 * the "downloadurl" preference, the download button's visibility and the activity started. The
 * answer arrives off the main thread, so tests wait through await before asserting. A newer
 * version saves the URL, shows the button and offers a dialog, while a false flag, an error status
 * or a body that is not JSON only logs.
 */
package fr.syvato.faraway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class UpdateCheckTest extends MapsActivityTestBase {

    private static final String URL = "https://downloads.example/faraway-1.4.0.apk";

    private static void assertOpens(String url, Intent intent) {
        // The flag is masked out of all flags, so other flags set on the intent still pass.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Granted, so that only what the update check starts is in the started activities. */
    private static MapsActivity launchGranted() {
        grantLocation();
        return launch();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // The latest dialog is null until one is shown, so this polls until the answer has opened
        // it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionSavesTheUrlAndOffersTheDownload() throws Exception {
        String answer = "{\"hasnewversion\":true,\"url\":\"" + URL + "\"}";
        server.enqueue(new MockResponse().setBody(answer));
        // Two answers because the test launches twice and each launch pings once.
        server.enqueue(new MockResponse().setBody(answer));

        MapsActivity activity = launchGranted();
        AlertDialog dialog = awaitDialog();
        assertTrue(dialog.isShowing());
        // The title is read from the AppCompat dialog's own title view.
        assertEquals("Nouvelle version", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(URL, prefs().getString("downloadurl", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_btn_download).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Reset clears the first launch's dialog, so awaitDialog waits for the second one.
        ShadowDialog.reset();
        activity = launchGranted();
        dialog = awaitDialog();
        assertEquals("mettre à jour", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(URL, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noDialogWhenTheScreenIsGoneBeforeTheAnswer() throws Exception {
        // The latch holds the server's answer until the activity has been destroyed.
        CountDownLatch gone = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                gone.await();
                return new MockResponse().setBody("{\"hasnewversion\":true,\"url\":\"" + URL + "\"}");
            }
        });
        // The whole lifecycle runs before the answer is let through.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().pause().stop().destroy().get();
        gone.countDown();

        // The answer is still handled on the gone activity, saving the URL and showing the button,
        // but it must open no dialog.
        await(() -> activity.findViewById(R.id.ui_btn_download).getVisibility() == View.VISIBLE);
        assertEquals(URL, prefs().getString("downloadurl", null));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNewVersionOrABadAnswerOnlyLogs() throws Exception {
        // Each row holds a status code, a body and the start of the log line expected under the
        // tag "MainActivity".
        String[][] cases = {
                {"200", "{\"hasnewversion\":false,\"url\":\"" + URL + "\"}", "ping : hasNewVersion=false"},
                {"500", "{\"hasnewversion\":true,\"url\":\"" + URL + "\"}", "ping onResponse: 500"},
                {"200", "<html>not json</html>", "ping error: "},
        };
        for (String[] answer : cases) {
            // Clearing the log keeps an earlier row's line from matching this one.
            ShadowLog.clear();
            server.enqueue(new MockResponse().setResponseCode(Integer.parseInt(answer[0])).setBody(answer[1]));
            MapsActivity activity = launch();
            await(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith(answer[2])));
            // One more idle runs anything posted after the log line before the asserts.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(answer[2], ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith(answer[2])));
            // The 500 row carries a true flag and a URL, yet nothing may be saved.
            assertNull(prefs().getString("downloadurl", null));
            assertEquals(View.GONE, activity.findViewById(R.id.ui_btn_download).getVisibility());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void downloadButtonOpensTheSavedUrlOnly() {
        MapsActivity activity = launchGranted();
        activity.findViewById(R.id.ui_btn_download).performClick();
        // With no saved URL, a click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The URL is saved after launch, so the click reads the preference at click time.
        prefs().edit().putString("downloadurl", URL).apply();
        activity.findViewById(R.id.ui_btn_download).performClick();
        assertOpens(URL, shadowOf(activity).getNextStartedActivity());
    }
}
