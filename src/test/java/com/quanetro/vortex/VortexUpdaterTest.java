/*
 * Serves the update manifest from a local HttpServer and checks the dialogs the main screen's
 * update check shows: an offer for a newer build, silence at launch but an up-to-date message on a
 * manual check, a failure naming both addresses with a retry, and a refused APK name. A null
 * manifest makes the server answer 500 with no body. Each request increments a counter that tests
 * wait on, because the check runs off the main thread and its dialog appears later.
 */
package com.quanetro.vortex;

import static com.quanetro.vortex.TestSupport.texts;
import static com.quanetro.vortex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.quanetro.vortex.Activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The update host is this machine: the test configuration points the updater's first address at port 18180. */
@RunWith(RobolectricTestRunner.class)
public class VortexUpdaterTest {

    private HttpServer host;
    /**
     * Set by each test before launch and read on the server thread, hence volatile.
     */
    private volatile String manifest;
    /**
     * Counts manifest requests; tests wait on it and assert how many checks ran.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 18180), 0);
        host.createContext("/downloads/vortex/version.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = manifest == null ? new byte[0] : manifest.getBytes(StandardCharsets.UTF_8);
            // -1 sends no body, which goes with the 500 answer.
            exchange.sendResponseHeaders(manifest == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        host.start();
    }

    @After
    public void stop() {
        if (main != null) main.pause().stop().destroy();
        // Stopping with zero delay frees the port for the next test's setup.
        host.stop(0);
    }

    /** Opens the main screen, which checks on launch, and waits for that check's answer. */
    private MainActivity launch(int expectedRequests) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The count reaching the expected value only proves the request arrived; awaitDialog then
        // waits for the result on screen.
        waitFor("the launch check", () -> requests.get() >= expectedRequests);
        return main.get();
    }

    private static AlertDialog awaitDialog(String title) {
        waitFor(title, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).startsWith(title);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click posted to the main looper, such as starting an activity or closing
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerBuildIsOffered() {
        // Build 2 against installed build 1, per the message checked below.
        manifest = "{\"versionCode\":2,\"versionName\":\"2.0\",\"notes\":\"Faster alerts\",\"apk\":\"vortex.apk\"}";
        MainActivity activity = launch(1);
        AlertDialog offer = awaitDialog("Vortex 2.0 available");
        assertTrue(texts(offer.getWindow().getDecorView()).contains("New build: 2\nInstalled build: 1\n\nWhat's new:\nFaster alerts"));

        tap(offer, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The download opens through a chooser; the inner intent's data is the manifest's host
        // path with the APK name in place of version.json.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent download = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("http://127.0.0.1:18180/downloads/vortex/vortex.apk", download.getDataString());

        // The manual check offers the same build again; the negative button just closes it.
        activity.findViewById(R.id.btnSettingsUpdates).performClick();
        AlertDialog again = awaitDialog("Vortex 2.0 available");
        tap(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!again.isShowing());
    }

    @Test
    public void currentBuildIsUpToDate() {
        // Same build as installed, so no offer is made.
        manifest = "{\"versionCode\":1,\"versionName\":\"1.0\",\"apk\":\"vortex.apk\"}";
        MainActivity activity = launch(1);
        activity.findViewById(R.id.btnSettingsUpdates).performClick();
        // The launch check says nothing; the manual one says the build is current.
        AlertDialog dialog = awaitDialog("Vortex Updates");
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Vortex is up to date."));
        // Two requests: the silent launch check and the manual one.
        assertEquals(2, requests.get());
    }

    @Test
    public void failureNamesBothAddressesAndRetries() {
        // manifest is left null, so the local address answers 500.
        MainActivity activity = launch(1);
        AlertDialog failure = awaitDialog("Update check failed");
        String message = texts(failure.getWindow().getDecorView());
        // The public address, one port up, has nothing listening in this test, and the message
        // lists it after the local one.
        assertTrue(message, message.contains("Local address:\nhttp://127.0.0.1:18180/downloads/vortex/version.json\nHTTP 500\n\n"
                + "Public address:\nhttp://127.0.0.1:18181/downloads/vortex/version.json\n"));

        tap(failure, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts a new check, counted as the second request.
        waitFor("the second check", () -> requests.get() == 2);
    }

    @Test
    public void otherApkNameIsRefused() {
        // Only the expected APK name is accepted; another name fails the check even with a newer
        // build.
        manifest = "{\"versionCode\":2,\"apk\":\"other.apk\"}";
        launch(1);
        AlertDialog failure = awaitDialog("Update check failed");
        assertTrue(texts(failure.getWindow().getDecorView()).contains("Unexpected APK filename in version.json"));
    }
}
