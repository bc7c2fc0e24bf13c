/*
 * Robolectric tests run CameraActivity against a FakeZoneMinder server, after @Before saves one
 * server entry and a video token for its address into the preferences the activity reads.
 * open(events) starts the server with that many events and waits until the status line stops
 * reading "Refreshing". Tests then click monitor, event, recording and delete controls, and check
 * views, the server's recorded requests and the intents the activity starts. Recording tests share
 * openFirstEvent, which waits out preparation, and download, which pauses playback before
 * answering the file picker. @After destroys the activity before closing the server.
 */
package com.quanetro.vortex;

import static com.quanetro.vortex.TestSupport.save;
import static com.quanetro.vortex.TestSupport.texts;
import static com.quanetro.vortex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import com.quanetro.vortex.Activities.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FakeZoneMinder zoneMinder;
    private ActivityController<CameraActivity> controller;

    @Before
    public void start() throws Exception {
        // The entry has only id, name and address, so ServerStorage fills in the port and other
        // fields with its defaults.
        save("vortex_servers", "servers", "[{\"id\":\"zm\",\"name\":\"Cameras\",\"ip\":\"127.0.0.1\"}]");
        // The token key is built from the server address. refusedTokenFailsThePreparation
        // overwrites it to provoke a 403.
        save("vortex_video_tokens", "video_token_127.0.0.1", "test-token");
    }

    @After
    public void stop() {
        // Either field may be null if a test fails early, so each is only torn down when it was
        // created.
        if (controller != null) controller.pause().stop().destroy();
        if (zoneMinder != null) zoneMinder.close();
    }

    private CameraActivity open(int events) throws Exception {
        zoneMinder = new FakeZoneMinder(events);
        return open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
    }

    private CameraActivity open(Intent intent) {
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        // Waits until the status no longer starts with "Refreshing", so both success and failure
        // texts end the wait.
        waitFor("camera information", () -> !text(activity, R.id.txtCameraStatus).startsWith("Refreshing"));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsMonitorsAndNewestEvents() throws Exception {
        CameraActivity activity = open(12);

        assertEquals("ZONEMINDER  /  CONNECTED", text(activity, R.id.txtCameraStatus));
        String monitors = texts(activity.findViewById(R.id.cameraList));
        assertTrue(monitors, monitors.startsWith("Front Door\nSTATUS: Connected     FPS: 10.00     MODE: Modect\nTODAY'S EVENTS: 4\nLIVE\n"
                + "Garage\nSTATUS: Connected     FPS: 5.00     MODE: Monitor\nLIVE\n"));
        LinearLayout events = activity.findViewById(R.id.eventsList);
        // Twelve events list as only ten rows, newest first: Event 12 at the top down to Event 3
        // at the bottom.
        assertEquals(10, events.getChildCount());
        assertEquals("▶  Event 12  •  2026-12-16 10:12:00", ((TextView) events.getChildAt(0)).getText().toString());
        assertEquals("▶  Event 3  •  2026-12-16 10:03:00", ((TextView) events.getChildAt(9)).getText().toString());
    }

    @Test
    public void explainsWhyCamerasCannotLoad() throws Exception {
        CameraActivity activity = open(1);
        // With the server closed, the next refresh is expected to fail with a status prefixed
        // "Unable to load cameras: ".
        zoneMinder.close();
        activity.findViewById(R.id.btnCameraRefresh).performClick();
        waitFor("the failure", () -> text(activity, R.id.txtCameraStatus).startsWith("Unable to load cameras: "));

        // An empty server list leaves nothing to select, which gives the exact "No server
        // selected" message.
        save("vortex_servers", "servers", "[]");
        activity.findViewById(R.id.btnCameraRefresh).performClick();
        waitFor("the failure", () -> text(activity, R.id.txtCameraStatus).equals("Unable to load cameras: No server selected"));
    }

    @Test
    public void liveViewShowsFramesAndCloses() throws Exception {
        CameraActivity activity = open(1);
        LinearLayout monitors = activity.findViewById(R.id.cameraList);

        monitors.getChildAt(0).findViewById(R.id.btnMonitorLive).performClick();
        assertTrue(shown(activity, R.id.cameraViewerArea));
        assertFalse(shown(activity, R.id.cameraDashboard));
        assertEquals("Front Door", text(activity, R.id.txtCameraViewerTitle));
        waitFor("a frame", () -> ((ImageView) activity.findViewById(R.id.webCameraViewer)).getDrawable() != null);
        // The live view requests the JPEG stream of the monitor whose card was tapped, at scale 70
        // and maxfps 10.
        assertTrue(zoneMinder.requests.contains("GET /zm/cgi-bin/nph-zms?mode=jpeg&monitor=1&scale=70&maxfps=10"));

        activity.findViewById(R.id.btnCameraCloseViewer).performClick();
        assertFalse(shown(activity, R.id.cameraViewerArea));
        assertTrue(shown(activity, R.id.cameraDashboard));

        monitors.getChildAt(1).findViewById(R.id.btnMonitorLive).performClick();
        assertEquals("Garage", text(activity, R.id.txtCameraViewerTitle));
        // Back first closes the viewer and returns to the dashboard. Only a second press, from the
        // dashboard, finishes the activity.
        activity.findViewById(R.id.btnCameraBack).performClick();
        assertTrue(shown(activity, R.id.cameraDashboard));
        activity.findViewById(R.id.btnCameraBack).performClick();
        assertTrue(activity.isFinishing());
    }

    private void openFirstEvent(CameraActivity activity) {
        ((LinearLayout) activity.findViewById(R.id.eventsList)).getChildAt(0).performClick();
        assertTrue(shown(activity, R.id.cameraRecordingArea));
        assertEquals("Event 3", text(activity, R.id.txtCameraRecordingTitle));
        // With three events the top row is Event 3. The wait ends once the status leaves
        // "Preparing", whether preparation succeeded or failed.
        waitFor("the prepared recording", () -> !text(activity, R.id.txtCameraRecordingStatus).startsWith("Preparing"));
    }

    @Test
    public void playsPausesAndClosesRecording() throws Exception {
        CameraActivity activity = open(3);
        openFirstEvent(activity);
        // Preparation is requested with the event id and its monitor, here event 3 of monitor 2.
        assertTrue(zoneMinder.requests.contains("/prepare?id=3&monitor=2"));
        waitFor("playback", () -> text(activity, R.id.txtCameraRecordingStatus).startsWith("Recording ready"));
        // recordingPlayer is read by reflection. The play button toggles playWhenReady, and the
        // two clicks check both directions.
        ExoPlayer player = ReflectionHelpers.getField(activity, "recordingPlayer");
        waitFor("playing", player::isPlaying);

        activity.findViewById(R.id.btnRecordingPlay).performClick();
        assertFalse(player.getPlayWhenReady());
        activity.findViewById(R.id.btnRecordingPlay).performClick();
        assertTrue(player.getPlayWhenReady());

        activity.findViewById(R.id.btnRecordingClose).performClick();
        assertFalse(shown(activity, R.id.cameraRecordingArea));
        assertTrue(shown(activity, R.id.cameraDashboard));
    }

    @Test
    public void refreshesWhileARecordingIsPrepared() throws Exception {
        CameraActivity activity = open(3);
        // The latch is installed before the event row is tapped and released only at the end, so
        // the refresh below is expected to run while the preparation request is still held.
        zoneMinder.prepareGate = new CountDownLatch(1);
        ((LinearLayout) activity.findViewById(R.id.eventsList)).getChildAt(0).performClick();
        waitFor("the preparation", () -> zoneMinder.requests.contains("/prepare?id=3&monitor=2"));

        zoneMinder.addEvent(4, 1, "Motion: Zone", 1);
        activity.findViewById(R.id.btnCameraRefresh).performClick();
        waitFor("the new event", () -> texts(activity.findViewById(R.id.eventsList)).contains("Event 4"));
        // Releasing the latch lets the held preparation finish before @After destroys the
        // activity.
        zoneMinder.prepareGate.countDown();
    }

    @Test
    public void refusedTokenFailsThePreparation() throws Exception {
        // A stored token the server rejects is expected to end preparation with "Conversion HTTP
        // 403".
        save("vortex_video_tokens", "video_token_127.0.0.1", "wrong");
        CameraActivity activity = open(3);
        openFirstEvent(activity);
        assertEquals("Recording preparation failed: Conversion HTTP 403", text(activity, R.id.txtCameraRecordingStatus));
    }

    private void download(CameraActivity activity, File destination) {
        // Paused, the player's state changes no longer write over the download's status.
        ExoPlayer player = ReflectionHelpers.getField(activity, "recordingPlayer");
        waitFor("playing", player::isPlaying);
        activity.findViewById(R.id.btnRecordingPlay).performClick();
        activity.findViewById(R.id.btnRecordingDownload).performClick();
        // Download asks the system to create a document titled with the event id. The test answers
        // with a file URI for a temporary file, as the picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("ZoneMinder_Event_3.mp4", picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(destination)));
        // Either outcome ends the wait, so a failed download shows up in the caller's assertion
        // instead of as a timeout.
        waitFor("the download", () -> text(activity, R.id.txtCameraRecordingStatus).matches("Recording saved.|Download failed.*"));
    }

    @Test
    public void downloadsRecordingToPickedFile() throws Exception {
        CameraActivity activity = open(3);
        openFirstEvent(activity);
        File destination = folder.newFile("event.mp4");
        download(activity, destination);

        assertEquals("Recording saved.", text(activity, R.id.txtCameraRecordingStatus));
        // The file written through the picked URI must match the served video byte for byte.
        assertArrayEquals(zoneMinder.video, Files.readAllBytes(destination.toPath()));
    }

    @Test
    public void downloadRefusesWhatIsNotVideo() throws Exception {
        CameraActivity activity = open(3);
        openFirstEvent(activity);
        // With the content type changed to text/html, the download is expected to stop with a
        // message naming that type.
        zoneMinder.videoType = "text/html";
        download(activity, folder.newFile("event.mp4"));

        assertEquals("Download failed: ZoneMinder did not return a video file (text/html)", text(activity, R.id.txtCameraRecordingStatus));
    }

    /**
     * Confirms DELETE ALL, then waits until a newer dialog replaces the confirmation, and returns
     * that result dialog.
     */
    private AlertDialog deleteAll(CameraActivity activity) {
        activity.findViewById(R.id.btnCameraClearEvents).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DELETE ALL", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the result", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deletesEveryRecordingPageByPage() throws Exception {
        CameraActivity activity = open(150);
        // 150 events is expected to take more than one request page, so every event is deleted
        // only if deletion continues page by page until none remain.
        AlertDialog result = deleteAll(activity);

        assertEquals("RECORDINGS CLEARED", shadowOf(result).getTitle().toString());
        assertEquals("150 event(s) deleted.", shadowOf(result).getMessage().toString());
        assertTrue(zoneMinder.events.isEmpty());
        waitFor("the empty list", () -> texts(activity.findViewById(R.id.eventsList)).equals("No recent motion events.\n"));
    }

    @Test
    public void reportsFailedDeletions() throws Exception {
        CameraActivity activity = open(3);
        // Event 2's delete fails with HTTP 500 while the other two succeed. The message gives the
        // counts first, then one detail line per failure.
        zoneMinder.failingDeletes.add(2);
        AlertDialog result = deleteAll(activity);

        assertEquals("DELETION RESULT", shadowOf(result).getTitle().toString());
        assertEquals("2 event(s) deleted.\n1 deletion(s) failed.\nDetails: Event 2: HTTP 500", shadowOf(result).getMessage().toString());
    }

    @Test
    public void panelButtonOpensZoneMinderInBrowser() throws Exception {
        CameraActivity activity = open(1);
        activity.findViewById(R.id.btnCameraPanel).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The panel button opens the ZoneMinder web path on the saved server's address with
        // ACTION_VIEW.
        assertEquals("http://127.0.0.1:8081/zm", browser.getDataString());
    }

    @Test
    public void motionAlertOpensItsCamera() throws Exception {
        zoneMinder = new FakeZoneMinder(1);
        // Monitor id and name extras make the activity open the viewer for that monitor directly
        // instead of the dashboard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(CameraActivity.EXTRA_MONITOR_ID, 2)
                .putExtra(CameraActivity.EXTRA_MONITOR_NAME, "Garage");
        CameraActivity activity = open(intent);

        assertTrue(shown(activity, R.id.cameraViewerArea));
        assertEquals("Garage", text(activity, R.id.txtCameraViewerTitle));
        waitFor("a frame", () -> ((ImageView) activity.findViewById(R.id.webCameraViewer)).getDrawable() != null);
        // The stream request carries monitor 2 from the extra, not the first monitor in the list.
        assertTrue(zoneMinder.requests.contains("GET /zm/cgi-bin/nph-zms?mode=jpeg&monitor=2&scale=70&maxfps=10"));
    }
}
