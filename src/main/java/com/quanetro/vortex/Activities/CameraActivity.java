/*
 * Shows the selected ZoneMinder server's cameras and latest events, plays live camera streams, and
 * plays or saves event recordings. Monitor and event lists come from the server's JSON API on
 * `executor`, which also runs the bulk delete. Live streams are MJPEG over HTTP, read on
 * `streamWorker`, which cuts out each JPEG frame and posts it to an `ImageView`. Recordings first
 * go through a separate video service on the same host at port 18765: a prepare request runs on
 * `recordingWorker`, then ExoPlayer plays the resulting video URL. Every background result comes
 * back through `runOnUiThread`, and generation counters and id checks drop results that belong to
 * a stream or recording no longer shown. A 15-second ticker refreshes the lists while the activity
 * is resumed.
 */
package com.quanetro.vortex.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.quanetro.vortex.Classes.SelectedZoneMinderServer;
import com.quanetro.vortex.Classes.ThemePreferences;
import com.quanetro.vortex.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen with a dashboard, a live viewer area and a recording area. The back button and the system
 * back gesture both close the recording area first, then the viewer, and only then leave the
 * screen.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Intent extra naming a monitor to open live. It is read in `onNewIntent` and `onResume` and
     * removed after the first read, so a given intent opens the viewer at most once.
     */
    public static final String EXTRA_MONITOR_ID =
            "vortex_motion_monitor_id";

    /**
     * Optional viewer title for that monitor. A missing or blank value becomes "CAMERA <id>".
     */
    public static final String EXTRA_MONITOR_NAME =
            "vortex_motion_monitor_name";

    /**
     * Value `videoToken` returns when no token is stored for the server host or the host can't be
     * worked out.
     */
    private static final String LEGACY_VIDEO_TOKEN =
            "YOUR_VIDEO_TOKEN";
    /**
     * Port of the video service. It is reached over plain http on the ZoneMinder server's host for
     * both the prepare and video endpoints.
     */
    private static final int VIDEO_PORT = 18765;
    /**
     * Request code that links the save-file picker started in `requestRecordingDownload` to its
     * result in `onActivityResult`.
     */
    private static final int CREATE_RECORDING_FILE = 8142;

    /**
     * Runs refreshes and the bulk delete one at a time on a single thread. It is shut down with
     * interrupts in `onDestroy`.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Main-thread handler that schedules `refreshTicker`.
     */
    private final Handler handler =
            new Handler(Looper.getMainLooper());

    private TextView status;
    private LinearLayout cameraList;
    private LinearLayout eventsList;

    private ImageView viewer;

    /**
     * Theme flag, read once in `onCreate`. It picks the colors in `section`, `text` and `button`.
     */
    private boolean light;

    private View dashboard;
    private View viewerArea;
    private View recordingArea;
    private ImageView recordingFrames;
    private ExoPlayer recordingPlayer;
    private PlayerView recordingVideo;
    /**
     * When true, the play button toggles `recordingPaused` instead of driving ExoPlayer, and
     * frames from the stream code are not drawn while paused. `openRecording` and `closeRecording`
     * reset it to false.
     */
    private boolean recordingJpegMode = false;
    private boolean recordingPaused = false;
    private TextView recordingStatus;

    /**
     * Video URL for the open recording. It stays null until preparation succeeds, and the download
     * request refuses to start while it is null.
     */
    private String recordingUrl;

    /**
     * Event id of the open recording, or -1 when none is open. Player callbacks and prepare
     * results compare against it so they ignore a recording that has since been replaced or
     * closed.
     */
    private int recordingEventId = -1;
    /**
     * Raised on every open and close of a recording. A prepare result is applied only if the value
     * it captured still matches, so opening the same event twice drops the first, older result.
     */
    private int recordingRequestGeneration = 0;
    private int recordingMonitorId = -1;

    /**
     * Live-stream connection. The stream thread writes it and the main thread reads it to
     * disconnect. It is volatile so the main thread sees the newest connection without holding a
     * lock.
     */
    private volatile HttpURLConnection streamConnection;

    /**
     * Single thread for the blocking MJPEG read loop. A new stream waits in its queue until the
     * old loop ends, which happens once the old connection is disconnected or its generation is
     * out of date.
     */
    private final ExecutorService streamWorker =
            Executors.newSingleThreadExecutor();

    // A recording's preparation or download may take minutes, so it keeps off the executor that
    // refreshes and deletes.
    private final ExecutorService recordingWorker =
            Executors.newSingleThreadExecutor();

    /**
     * Raised to start or stop a stream. Each read loop, each posted frame and each error report
     * checks the value it captured, so only the newest stream draws or reports anything.
     */
    private final AtomicInteger streamGeneration =
            new AtomicInteger();

    /**
     * Server selection key the screen was built for. `onResume` closes the viewer and the
     * recording when the key has changed.
     */
    private String displayedServerKey;

    private Button clearEventsButton;

    /**
     * True while a bulk delete runs. It blocks refreshes and a second delete, and is cleared on
     * the main thread when the delete finishes.
     */
    private boolean deletingEvents = false;

    /**
     * True from `onResume` to `onPause`. The ticker stops rescheduling itself once this is false.
     */
    private boolean active;

    /**
     * Returns the selected server's base URL, or null when none is selected; `api`, `videoToken`,
     * `videoEndpoint` and the viewer methods all build on it.
     */
    private String base() {
        return SelectedZoneMinderServer.base(this);
    }

    /**
     * A null result makes `api() + path` start with "null", which is why `fetch` and `openViewer`
     * reject URLs with that prefix.
     */
    private String api() {
        String server = base();
        if (server == null) return null;
        return server + "/api/index.php";
    }

    /**
     * Looks up a token stored per server host under "video_token_<host>" in the
     * "vortex_video_tokens" preferences. Any exception, such as one from a null or malformed base
     * URL, returns `LEGACY_VIDEO_TOKEN` instead.
     */
    private String videoToken() {
        try {
            String host =
                    new URL(base()).getHost();
            return getSharedPreferences(
                    "vortex_video_tokens",
                    MODE_PRIVATE).getString(
                    "video_token_" + host,
                    LEGACY_VIDEO_TOKEN);
        } catch (Exception ignored) {
            return LEGACY_VIDEO_TOKEN;
        }
    }

    private String videoEndpoint(
            String endpoint,
            int eventId,
            int monitorId) throws Exception {
        String host = new URL(base()).getHost();
        return "http://" + host + ":"
                + VIDEO_PORT + "/" + endpoint
                + "?id=" + eventId
                + "&monitor=" + monitorId;
    }

    /**
     * Header map given to ExoPlayer's data source, so every media request carries the same token
     * that prepare and download set by hand.
     */
    private Map<String, String> videoHeaders() {
        return Collections.singletonMap(
                "X-Vortex-Token", videoToken());
    }

    /**
     * Refreshes now and then reposts itself every 15 seconds. Callers remove pending posts before
     * starting it, so only one chain of posts exists at a time.
     */
    private final Runnable refreshTicker =
            new Runnable() {
                @Override
                public void run() {

                    // After `onPause` the chain ends here without posting again; `onResume` starts
                    // a new one.
                    if (!active) return;

                    refreshData();

                    handler.postDelayed(
                            this,
                            15000);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any view is built, because `section`, `text` and `button` use it for colors.
        light = ThemePreferences.isLight(this);

        setContentView(R.layout.activity_camera);

        status =
                findViewById(R.id.txtCameraStatus);

        cameraList =
                findViewById(R.id.cameraList);

        eventsList =
                findViewById(R.id.eventsList);

        dashboard =
                findViewById(R.id.cameraDashboard);

        viewerArea =
                findViewById(R.id.cameraViewerArea);

        viewer =
                findViewById(
                        R.id.webCameraViewer);

        recordingArea =
                findViewById(
                        R.id.cameraRecordingArea);

        // The layout holds a plain placeholder view. It is replaced by a `PlayerView` created in
        // code at the same index, with the same layout params, visibility and id, so the layout
        // keeps its order and `findViewById` still finds the player.
        View playerPlaceholder =
                findViewById(
                        R.id.videoCameraRecording);

        ViewGroup playerParent =
                (ViewGroup)
                        playerPlaceholder.getParent();

        int playerIndex =
                playerParent.indexOfChild(
                        playerPlaceholder);

        ViewGroup.LayoutParams playerParams =
                playerPlaceholder.getLayoutParams();

        int playerVisibility =
                playerPlaceholder.getVisibility();

        // The placeholder is removed before the player is added, so `playerIndex` points to the
        // same slot.
        playerParent.removeViewAt(
                playerIndex);

        recordingVideo =
                new PlayerView(this);
        recordingVideo.setId(
                R.id.videoCameraRecording);
        // The controls appear only on touch and hide after 2.5 seconds; auto-show is off, so they
        // don't pop up on each state change.
        recordingVideo.setUseController(true);
        recordingVideo.setControllerShowTimeoutMs(2500);
        recordingVideo.setControllerHideOnTouch(true);
        recordingVideo.setControllerAutoShow(false);
        recordingVideo.hideController();
        recordingVideo.setVisibility(
                playerVisibility);

        playerParent.addView(
                recordingVideo,
                playerIndex,
                playerParams);
        recordingFrames =
                findViewById(
                        R.id.imageCameraRecording);
        recordingStatus =
                findViewById(
                        R.id.txtCameraRecordingStatus);

        // In JPEG mode the button only flips the pause flag, which the frame poster checks.
        // Otherwise it pauses or resumes ExoPlayer, and does nothing before a player exists.
        findViewById(R.id.btnRecordingPlay)
                .setOnClickListener(v -> {
                    if (recordingJpegMode) {
                        recordingPaused =
                                !recordingPaused;
                        recordingStatus.setText(
                                recordingPaused ?
                                        "Recording paused" :
                                        "Playing JPEG recording");
                        return;
                    }

                    if (recordingPlayer == null) {
                        return;
                    }
                    if (recordingPlayer.isPlaying()) {
                        recordingPlayer.pause();
                    } else {
                        if (recordingPlayer
                                .getPlaybackState()
                                == Player.STATE_ENDED) {
                            // Calling play() at the ended state would not replay, so the player
                            // seeks back to the start first.
                            recordingPlayer.seekTo(0);
                        }
                        recordingPlayer.play();
                    }
                });
        findViewById(R.id.btnRecordingDownload)
                .setOnClickListener(v ->
                        requestRecordingDownload());
        findViewById(R.id.btnRecordingClose)
                .setOnClickListener(v ->
                        closeRecording());

        // Same order as the system back callback: recording first, then viewer, otherwise the
        // activity finishes.
        findViewById(R.id.btnCameraBack)
                .setOnClickListener(v -> {
                    if (recordingArea.getVisibility()
                            == View.VISIBLE) {
                        closeRecording();
                    } else if (viewerArea.getVisibility()
                            == View.VISIBLE) {
                        closeViewer();
                    } else {
                        finish();
                    }
                });

        findViewById(R.id.btnCameraRefresh)
                .setOnClickListener(v ->
                        refreshData());

        clearEventsButton =
                findViewById(
                        R.id.btnCameraClearEvents);

        clearEventsButton.setOnClickListener(v ->
                confirmClearEvents());

        // Opens the server's base URL with ACTION_VIEW in another app. An empty or missing server
        // shows a message instead.
        findViewById(R.id.btnCameraPanel)
                .setOnClickListener(v -> {

                    String server = base();

                    if (server == null ||
                            server.isEmpty()) {

                        status.setText(
                                "No server selected for ZoneMinder.");

                        return;
                    }

                    Intent intent =
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(server));

                    startActivity(intent);
                });

        findViewById(R.id.btnCameraCloseViewer)
                .setOnClickListener(v ->
                        closeViewer());

        // Handles the system back gesture. Only when nothing is open does it disable itself and
        // re-dispatch, letting the default back behavior run. Without `setEnabled(false)` the
        // dispatch would call this callback again.
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {

                        if (recordingArea.getVisibility()
                                == View.VISIBLE) {

                            closeRecording();

                        } else if (viewerArea.getVisibility()
                                == View.VISIBLE) {

                            closeViewer();

                        } else {

                            setEnabled(false);

                            getOnBackPressedDispatcher()
                                    .onBackPressed();
                        }
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent. `onResume`, which runs after this, then reads the same
        // object, whose extras this method has already removed, so the viewer opens only once.
        setIntent(intent);

        openRequestedMotionCamera(intent);
    }

    /**
     * Opens the live viewer for the monitor named in the intent extras. It returns quietly when
     * the extra is absent, the id is not positive or no server is selected.
     */
    private void openRequestedMotionCamera(Intent intent) {

        if (intent == null
                || !intent.hasExtra(
                EXTRA_MONITOR_ID)) {

            return;
        }

        int monitorId = intent.getIntExtra(
                EXTRA_MONITOR_ID,
                -1);

        String monitorName = intent.getStringExtra(
                EXTRA_MONITOR_NAME);

        // Removing the extras makes the request one-shot. If they stayed, every later `onResume`
        // would reopen the viewer.
        intent.removeExtra(
                EXTRA_MONITOR_ID);

        intent.removeExtra(
                EXTRA_MONITOR_NAME);

        if (monitorId <= 0) {

            return;
        }

        String server = base();

        if (server == null) {

            return;
        }

        if (server == null ||
                server.trim().isEmpty()) {

            Log.e(
                    "VORTEX_CAMERA",
                    "SERVER BASE IS NULL OR EMPTY");

            return;
        }

        if (monitorId <= 0) {

            Log.e(
                    "VORTEX_CAMERA",
                    "INVALID MONITOR ID: " + monitorId);

            return;
        }

        if (monitorName == null
                || monitorName.trim().isEmpty()) {

            monitorName =
                    "CAMERA " + monitorId;
        }

        // ZoneMinder's streaming CGI in JPEG mode, at 70% scale and at most 10 fps. For monitor 5
        // the path is "/cgi-bin/nph-zms?mode=jpeg&monitor=5&scale=70&maxfps=10". It is the same
        // form the live buttons in `showMonitors` build.
        String url =
                server
                        + "/cgi-bin/nph-zms?mode=jpeg&monitor="
                        + monitorId
                        + "&scale=70&maxfps=10";

        Log.d(
                "VORTEX_CAMERA",
                "SERVER BASE: " + server);

        Log.d(
                "VORTEX_CAMERA",
                "MONITOR ID: " + monitorId);

        Log.d(
                "VORTEX_CAMERA",
                "MONITOR NAME: " + monitorName);

        Log.d(
                "VORTEX_CAMERA",
                "CAMERA URL: " + url);

        openViewer(
                url,
                monitorName);
    }

    /**
     * Streams into the main live viewer.
     */
    private void startCameraStream(String url) {
        startCameraStream(url, viewer);
    }

    /**
     * Starts an MJPEG stream into `imageView`. It first invalidates any running stream by raising
     * the generation and disconnecting its connection, which makes the old blocking read fail.
     * Then it clears the image and queues a new read loop on `streamWorker`.
     */
    private void startCameraStream(
            String url, ImageView imageView) {
        int generation = streamGeneration.incrementAndGet();
        HttpURLConnection previousConnection = streamConnection;
        if (previousConnection != null) {
            previousConnection.disconnect();
        }
        imageView.setImageDrawable(null);
        streamWorker.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection =
                        (HttpURLConnection)
                                new URL(url)
                                        .openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(false);
                // Published before `getResponseCode`, which is where the connection opens. A stop
                // that arrives while connecting can therefore disconnect it.
                streamConnection = connection;
                int response =
                        connection.getResponseCode();
                if (response != HttpURLConnection.HTTP_OK) {
                    throw new Exception(
                            "Camera HTTP " + response);
                }
                // The buffer matters because the loop reads one byte at a time.
                try (BufferedInputStream input =
                             new BufferedInputStream(
                                     connection.getInputStream(),
                                     32768)) {
                    // `previous` keeps the last byte, so a marker split across two reads is still
                    // recognized.
                    int previous = -1;
                    ByteArrayOutputStream frame =
                            new ByteArrayOutputStream(
                                    64 * 1024);
                    boolean inFrame = false;
                    // Cut JPEG frames out of the MJPEG stream by their
                    // start (FF D8) and end (FF D9) markers.
                    while (generation == streamGeneration.get()) {
                        int current = input.read();
                        if (current == -1) break;
                        if (!inFrame) {
                            // Bytes outside a frame, such as multipart boundaries and part
                            // headers, are skipped until the next FF D8. A frame is restarted with
                            // those two bytes, since they were read before it began.
                            if (previous == 0xFF
                                    && current == 0xD8) {
                                frame.reset();
                                frame.write(0xFF);
                                frame.write(0xD8);
                                inFrame = true;
                            }
                        } else {
                            frame.write(current);
                            // Caps a frame that never ends: if no FF D9 arrives within 8 MB, the
                            // stream stops with an error rather than growing the buffer without
                            // limit.
                            if (frame.size()
                                    > 8 * 1024 * 1024) {
                                throw new Exception(
                                        "Camera JPEG frame exceeds 8 MB");
                            }
                            // `current` has already been written, so the frame ends with FF D9 and
                            // is a complete JPEG.
                            if (previous == 0xFF
                                    && current == 0xD9) {
                                byte[] bytes =
                                        frame.toByteArray();
                                Bitmap bitmap =
                                        BitmapFactory
                                                .decodeByteArray(
                                                        bytes,
                                                        0,
                                                        bytes.length);
                                // A frame that fails to decode yields null and is dropped; the
                                // loop goes on with the next frame.
                                if (bitmap != null) {
                                    runOnUiThread(() -> {
                                        // Checked again on the main thread, because a stop or a
                                        // new stream may come between decoding and drawing. In
                                        // JPEG recording mode, frames are also skipped while
                                        // paused.
                                        if (generation
                                                == streamGeneration.get()
                                                && !isFinishing()
                                                && !isDestroyed()
                                                && (!recordingJpegMode
                                                || !recordingPaused)) {
                                            imageView.setImageBitmap(
                                                    bitmap);
                                        }
                                    });
                                }
                                frame.reset();
                                inFrame = false;
                            }
                        }
                        previous = current;
                    }
                }
            } catch (Exception ex) {
                // A superseded stream stays silent here. This covers the exception the read throws
                // when `stopCameraStream` or a new stream disconnects it.
                if (generation == streamGeneration.get()) {
                    Log.e("VORTEX_CAMERA",
                            "Native camera stream failed", ex);
                    String message = ex.getMessage();
                    runOnUiThread(() -> {
                        if (generation == streamGeneration.get()
                                && !isFinishing()
                                && !isDestroyed()) {
                            // The error goes to the recording status when the target is the
                            // recording frame view, and otherwise to the viewer title.
                            if (imageView == recordingFrames) {
                                recordingStatus.setText(
                                        "Recording stream failed: " + message);
                            } else {
                                TextView title = findViewById(
                                        R.id.txtCameraViewerTitle);
                                title.setText(
                                        "CAMERA ERROR: "
                                                + (message == null
                                                ? "Stream unavailable"
                                                : message));
                            }
                        }
                    });
                }
            } finally {
                // The shared field is cleared only if it still holds this connection, so a newer
                // stream's connection is not lost.
                if (connection != null) {
                    connection.disconnect();
                }
                if (streamConnection == connection) {
                    streamConnection = null;
                }
            }
        });
    }

    /**
     * Stops the live stream without starting another. It clears only the main viewer's image, not
     * `recordingFrames`.
     */
    private void stopCameraStream() {
        streamGeneration.incrementAndGet();
        HttpURLConnection currentConnection = streamConnection;
        if (currentConnection != null) {
            currentConnection.disconnect();
        }
        streamConnection = null;
        viewer.setImageDrawable(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        active = true;

        String currentKey =
                SelectedZoneMinderServer.selectionKey(this);

        // The key is null on the first resume, so it is recorded then. After that, a different
        // server selection closes any open viewer or recording, since those belong to the old
        // server.
        if (displayedServerKey == null
                || !displayedServerKey.equals(currentKey)) {

            displayedServerKey = currentKey;

            if (viewerArea.getVisibility()
                    == View.VISIBLE) {

                closeViewer();
            }

            if (recordingArea.getVisibility()
                    == View.VISIBLE) {

                closeRecording();
            }
        }

        // Handles a launch intent that carries a monitor id. After `onNewIntent` the extras are
        // already gone, so this does nothing.
        openRequestedMotionCamera(
                getIntent());

        // Removing first keeps one ticker chain. `run()` refreshes at once and schedules the next
        // run in 15 seconds.
        handler.removeCallbacks(refreshTicker);

        refreshTicker.run();

        Log.d(
                "VORTEX_CAMERA",
                "CameraActivity RESUMED");
    }

    @Override
    protected void onPause() {
        // Cleared before removing callbacks, so a tick already running does not repost.
        active = false;

        handler.removeCallbacks(refreshTicker);

        super.onPause();
    }

    /**
     * Loads monitors and then the latest events on `executor`. A monitor failure fails the whole
     * refresh and shows an error in `status`. An events failure only replaces the events list with
     * a message and still shows monitors as connected.
     */
    private void refreshData() {
        // Skipped during a bulk delete, so the lists are not rebuilt from a half-deleted state;
        // the delete refreshes when it finishes.
        if (deletingEvents) return;

        status.setText(
                "Refreshing camera information...");

        executor.execute(() -> {

            try {

                JSONObject monitors =
                        new JSONObject(
                                fetch(
                                        api() +
                                                "/monitors.json"));

                JSONObject events = null;

                String eventError = null;

                try {

                    // First page of 10 events, newest first by Id.
                    events =
                            new JSONObject(
                                    fetch(
                                            api() +
                                                    "/events.json?page=1&limit=10&sort=Id&direction=desc"));

                } catch (Exception ex) {

                    eventError = ex.getMessage();
                }

                JSONObject finalEvents = events;

                String finalEventError = eventError;

                runOnUiThread(() -> {

                    // Views are left alone once the activity is finishing or destroyed.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    showMonitors(
                            monitors.optJSONArray(
                                    "monitors"));

                    showEvents(
                            finalEvents == null
                                    ? null
                                    : finalEvents.optJSONArray(
                                    "events"),
                            finalEventError);

                    status.setText(
                            "ZONEMINDER  /  CONNECTED");
                });

            } catch (Exception ex) {

                runOnUiThread(() -> {

                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    status.setText(
                            "Unable to load cameras: " +
                                    ex.getMessage());
                });
            }
        });
    }

    /**
     * Asks for confirmation before `clearAllEvents`; a delete already running makes this do
     * nothing.
     */
    private void confirmClearEvents() {
        if (deletingEvents) return;

        new AlertDialog.Builder(this)
                .setTitle("DELETE ALL RECORDINGS?")
                .setMessage(
                        "Permanently delete all existing ZoneMinder events "
                                + "and their recordings? This cannot be undone. "
                                + "Cameras and their settings will remain.")
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("DELETE ALL", (dialog, which) ->
                        clearAllEvents())
                .show();
    }

    /**
     * Deletes every event in two phases. First it lists pages of 100 event ids, up to 100 pages.
     * Then it deletes them one at a time, counting successes and failures. The ticker is stopped
     * and the clear button disabled until the result is shown.
     */
    private void clearAllEvents() {
        if (deletingEvents) return;

        deletingEvents = true;
        clearEventsButton.setEnabled(false);
        handler.removeCallbacks(refreshTicker);
        status.setText("Finding recordings to delete...");

        executor.execute(() -> {
            int deleted = 0;
            int failed = 0;
            String listError = null;

            try {
                List<Integer> ids = new ArrayList<>();
                Set<Integer> seen = new HashSet<>();

                // Enumerates at most 100 pages × 100 = 10,000 events.
                for (int page = 1; page <= 100; page++) {
                    JSONObject json = new JSONObject(
                            fetch(
                                    api() +
                                            "/events.json?page=" +
                                            page +
                                            "&limit=100"));
                    JSONArray found =
                            json.optJSONArray("events");
                    // A response without an "events" array ends the listing with an error before
                    // anything is deleted.
                    if (found == null) {
                        throw new Exception(
                                "Unexpected events API response");
                    }
                    if (found.length() == 0) {
                        break;
                    }

                    for (int index = 0;
                         index < found.length();
                         index++) {
                        JSONObject object =
                                found.optJSONObject(index);
                        JSONObject event =
                                object == null
                                        ? null
                                        : object.optJSONObject("Event");
                        int id = event == null
                                ? -1
                                : event.optInt("Id", -1);
                        // Only positive ids are kept. An id seen on an earlier page is skipped, so
                        // each event is deleted once. Malformed entries are ignored.
                        if (id > 0 && seen.add(id)) {
                            ids.add(id);
                        }
                    }

                    // A short page is the last one. With 250 events, pages hold 100, 100 and 50,
                    // and the loop stops after page 3.
                    if (found.length() < 100) break;
                    // A full 100th page means more events may exist. The whole operation fails at
                    // this point, before any deletion, so nothing is removed.
                    if (page == 100) {
                        throw new Exception(
                                "Too many events to safely enumerate "
                                        + "in one operation");
                    }
                }

                // A failed deletion doesn't stop the rest. Only the first failure's message is
                // kept for the report.
                for (int id : ids) {
                    try {
                        deleteEvent(id);
                        deleted++;
                    } catch (Exception ex) {
                        failed++;
                        if (listError == null) {
                            listError = ex.getMessage();
                        }
                    }
                }
            } catch (Exception ex) {
                // Reached only when listing fails; in that case the delete loop never ran and both
                // counts stay 0.
                listError = ex.getMessage();
            }

            final int finalDeleted = deleted;
            final int finalFailed = failed;
            final String finalError = listError;
            runOnUiThread(() -> {
                // Cleared before the finishing check, so the flag never stays set.
                deletingEvents = false;
                if (isFinishing() || isDestroyed()) return;

                clearEventsButton.setEnabled(true);
                // For 8 deleted, 2 failed and the first error "Event 17: HTTP 500", the message
                // reads "8 event(s) deleted.", then "2 deletion(s) failed.", then "Details: Event
                // 17: HTTP 500", each on its own line.
                String message =
                        finalDeleted + " event(s) deleted."
                                + (finalFailed > 0
                                ? "\n" + finalFailed
                                + " deletion(s) failed."
                                : "")
                                + (finalError != null
                                ? "\nDetails: " + finalError
                                : "");

                new AlertDialog.Builder(this)
                        .setTitle(finalError == null
                                ? "RECORDINGS CLEARED"
                                : "DELETION RESULT")
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
                // Runs now that the flag is clear. The ticker is restarted only if the activity is
                // still resumed, with its next run 15 seconds later.
                refreshData();
                if (active) {
                    handler.removeCallbacks(refreshTicker);
                    handler.postDelayed(
                            refreshTicker, 15000);
                }
            });
        });
    }

    /**
     * Sends DELETE to /events/<id>.json and accepts any 2xx status. Any other status throws, with
     * the event id in the message.
     */
    private void deleteEvent(int id) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection)
                        new URL(api() +
                                "/events/" +
                                id +
                                ".json").openConnection();
        connection.setRequestMethod("DELETE");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        try {
            int response =
                    connection.getResponseCode();
            if (response < 200 ||
                    response >= 300) {
                throw new Exception(
                        "Event " + id +
                                ": HTTP " +
                                response);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * GETs a URL and returns its body as one string. URLs that are null or start with "null"
     * (built from a null `api()`) are rejected. Anything but 200 throws "HTTP <code>". Timeouts
     * are 5 s to connect and 7 s per read.
     */
    private String fetch(String url) throws Exception {

        if (url == null ||
                url.startsWith("null")) {

            throw new Exception(
                    "No server selected");
        }

        HttpURLConnection conn =
                (HttpURLConnection)
                        new URL(url).openConnection();

        conn.setConnectTimeout(5000);
        conn.setReadTimeout(7000);

        try {

            int code =
                    conn.getResponseCode();

            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception(
                        "HTTP " + code);
            }

            StringBuilder body =
                    new StringBuilder();

            try (
                    InputStream input =
                            conn.getInputStream();

                    BufferedReader reader =
                            new BufferedReader(
                                    new InputStreamReader(
                                            input))
            ) {

                String line;

                while ((line = reader.readLine())
                        != null) {

                    // Lines are joined without their line breaks, which leaves JSON structure
                    // intact.
                    body.append(line);
                }
            }

            return body.toString();

        } finally {

            conn.disconnect();
        }
    }

    /**
     * Rebuilds the camera list from the monitors array. Each entry needs a "Monitor" object;
     * "Monitor_Status" and "Event_Summary" are optional and fall back to "Unknown", "?" or a
     * hidden events line.
     */
    private void showMonitors(JSONArray monitors) {
        cameraList.removeAllViews();

        if (monitors == null || monitors.length() == 0) {
            cameraList.addView(
                    text("No cameras configured in ZoneMinder.",
                            15,
                            false));
            return;
        }

        for (int i = 0; i < monitors.length(); i++) {
            JSONObject entry =
                    monitors.optJSONObject(i);

            if (entry == null) continue;

            JSONObject monitor =
                    entry.optJSONObject("Monitor");

            if (monitor == null) continue;

            JSONObject monitorStatus =
                    entry.optJSONObject(
                            "Monitor_Status");

            JSONObject eventSummary =
                    entry.optJSONObject(
                            "Event_Summary");

            int id =
                    monitor.optInt("Id", -1);

            String name =
                    monitor.optString(
                            "Name",
                            "Camera " + id);

            String state =
                    monitorStatus == null
                            ? "Unknown"
                            : monitorStatus.optString(
                            "Status",
                            "Unknown");

            String fps =
                    monitorStatus == null
                            ? "?"
                            : monitorStatus.optString(
                            "CaptureFPS",
                            "?");

            String functionName =
                    monitor.optString(
                            "Function",
                            "Unknown");

            View row =
                    getLayoutInflater()
                            .inflate(
                                    R.layout.item_camera_monitor,
                                    cameraList,
                                    false);

            TextView title =
                    row.findViewById(
                            R.id.txtMonitorName);

            TextView details =
                    row.findViewById(
                            R.id.txtMonitorStatus);

            TextView events =
                    row.findViewById(
                            R.id.txtMonitorEvents);

            AppCompatButton liveButton =
                    row.findViewById(
                            R.id.btnMonitorLive);

            title.setText(name);

            details.setText(
                    "STATUS: " + state +
                            "     FPS: " + fps +
                            "     MODE: " + functionName);

            if (eventSummary != null) {
                events.setText(
                        "TODAY'S EVENTS: " +
                                eventSummary.optString(
                                        "DayEvents",
                                        "0"));

                events.setVisibility(
                        View.VISIBLE);
            } else {

                events.setVisibility(
                        View.GONE);
            }

            // Monitors without a positive id can't open a live view.
            liveButton.setEnabled(id > 0);

            liveButton.setOnClickListener(v -> {

                // The base URL is read again on click, since the selected server may have changed
                // since the list was built.
                String baseUrl = base();

                if (baseUrl == null ||
                        baseUrl.trim().isEmpty() ||
                        id <= 0) {

                    Log.e(
                            "VORTEX_CAMERA",
                            "INVALID CAMERA: base="
                                    + baseUrl
                                    + ", id="
                                    + id);

                    status.setText(
                            "Invalid camera URL or monitor ID.");

                    return;
                }

                String url =
                        baseUrl +
                                "/cgi-bin/nph-zms?mode=jpeg&monitor=" +
                                id +
                                "&scale=70&maxfps=10";

                Log.d(
                        "VORTEX_CAMERA",
                        "LIVE CAMERA URL: " + url);

                openViewer(
                        url,
                        name);
            });

            cameraList.addView(row);
        }
    }

    /**
     * Rebuilds the events list. A null array means the fetch failed and shows the error. An empty
     * array shows a "no events" line. At most 10 rows are shown.
     */
    private void showEvents(
            JSONArray events,
            String error) {

        eventsList.removeAllViews();

        if (events == null) {

            eventsList.addView(
                    text(
                            "Motion events unavailable" +
                                    (error == null
                                            ? ""
                                            : ": " + error),
                            13,
                            false));

            return;
        }

        if (events.length() == 0) {

            eventsList.addView(
                    text(
                            "No recent motion events.",
                            13,
                            false));

            return;
        }

        int count =
                Math.min(
                        events.length(),
                        10);

        for (int i = 0; i < count; i++) {

            JSONObject entry =
                    events.optJSONObject(i);

            JSONObject event =
                    entry == null
                            ? null
                            : entry.optJSONObject(
                            "Event");

            if (event == null) continue;

            String name =
                    event.optString(
                            "Name",
                            "Motion Event");

            // StartDateTime is preferred, then StartTime, then an empty string.
            String time =
                    event.optString(
                            "StartDateTime",
                            event.optString(
                                    "StartTime",
                                    ""));

            TextView row =
                    text(
                            name +
                                    "  •  " +
                                    time,
                            13,
                            false);

            row.setPadding(
                    10,
                    10,
                    10,
                    10);

            int eventId =
                    event.optInt("Id", -1);

            // Only events with a positive id are clickable and marked with ▶. A missing MonitorId
            // is passed on as -1.
            if (eventId > 0) {
                row.setClickable(true);
                row.setFocusable(true);
                row.setOnClickListener(v -> openRecording(
                        eventId,
                        event.optInt("MonitorId", -1),
                        name));
                row.setText("▶  " + name
                        + "  •  " + time);
            }

            eventsList.addView(row);
        }
    }

    /**
     * Opens the recording view for an event. It closes the live viewer, starts a new request
     * generation and resets the recording state. On `recordingWorker` it then asks the video
     * service to prepare the event, and on success plays the video endpoint with ExoPlayer.
     */
    private void openRecording(
            int eventId,
            int monitorId,
            String title) {
        String server = base();
        if (server == null || server.trim().isEmpty()) {
            status.setText("No ZoneMinder server selected.");
            return;
        }
        if (viewerArea.getVisibility() == View.VISIBLE) {
            closeViewer();
        }

        int generation =
                ++recordingRequestGeneration;
        recordingEventId = eventId;
        recordingMonitorId = monitorId;
        recordingJpegMode = false;
        recordingPaused = false;
        recordingUrl = null;
        dashboard.setVisibility(View.GONE);
        recordingArea.setVisibility(View.VISIBLE);
        recordingVideo.setVisibility(View.VISIBLE);
        recordingFrames.setVisibility(View.GONE);
        ((TextView) findViewById(
                R.id.txtCameraRecordingTitle))
                .setText(title);
        recordingStatus.setText(
                "Preparing compatible video on server "
                        + "(4K conversion may take time)...");

        recordingWorker.execute(() -> {
            String url = null;
            String error = null;
            try {
                String prepare =
                        videoEndpoint(
                                "prepare",
                                eventId,
                                monitorId);
                HttpURLConnection conn =
                        (HttpURLConnection)
                                new URL(prepare)
                                        .openConnection();
                conn.setRequestProperty(
                        "X-Vortex-Token",
                        videoToken());
                conn.setConnectTimeout(7000);
                // The read timeout is 30 minutes because the service replies only after
                // converting, which can take long for large recordings.
                conn.setReadTimeout(30 * 60 * 1000);
                try {
                    int response =
                            conn.getResponseCode();
                    if (response !=
                            HttpURLConnection.HTTP_OK) {
                        throw new Exception(
                                "Conversion HTTP "
                                        + response);
                    }
                    try (InputStream input =
                                 conn.getInputStream()) {
                        // The body is read to its end and thrown away; only the 200 status
                        // matters.
                        byte[] buffer = new byte[1024];
                        while (input.read(buffer) != -1) {
                            // Discard the response body.
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                // The video URL is built only after prepare succeeded, so `finalUrl` is non-null
                // exactly when preparation worked.
                url = videoEndpoint(
                        "video",
                        eventId,
                        monitorId);
            } catch (Exception ex) {
                error = ex.getMessage();
            }
            String finalUrl = url;
            String finalError = error;
            runOnUiThread(() -> {
                // Drops the result if the activity is going away, another event is open, a newer
                // open or a close has happened, or the recording area is hidden.
                if (isFinishing() || isDestroyed()
                        || recordingEventId != eventId
                        || recordingRequestGeneration != generation
                        || recordingArea.getVisibility()
                        != View.VISIBLE) {
                    return;
                }
                if (finalUrl == null) {
                    recordingStatus.setText(
                            "Recording preparation failed: "
                                    + finalError);
                    return;
                }
                recordingUrl = finalUrl;
                recordingStatus.setText(
                        "Loading compatible H.264 recording...");
                // Releases any player from an earlier recording before making a new one, so only
                // one player holds the view.
                releaseRecordingPlayer();
                // Every request carries the token header. Redirects may switch between http and
                // https.
                DefaultHttpDataSource.Factory httpFactory =
                        new DefaultHttpDataSource.Factory()
                                .setDefaultRequestProperties(
                                        videoHeaders())
                                .setConnectTimeoutMs(10000)
                                .setReadTimeoutMs(30000)
                                .setAllowCrossProtocolRedirects(true);
                recordingPlayer =
                        new ExoPlayer.Builder(this)
                                .setMediaSourceFactory(
                                        new DefaultMediaSourceFactory(
                                                httpFactory))
                                .build();
                recordingVideo.setPlayer(recordingPlayer);
                recordingPlayer.addListener(
                        new Player.Listener() {
                            @Override
                            public void onPlaybackStateChanged(
                                    int state) {
                                // Ignores state changes once another event is open or the area is
                                // closed.
                                if (recordingEventId != eventId
                                        || recordingArea
                                        .getVisibility()
                                        != View.VISIBLE) {
                                    return;
                                }
                                if (state
                                        == Player.STATE_READY) {
                                    recordingStatus.setText(
                                            "Recording ready — tap "
                                                    + "DOWNLOAD VIDEO to save");
                                } else if (state
                                        == Player.STATE_BUFFERING) {
                                    recordingStatus.setText(
                                            "Buffering recording...");
                                } else if (state
                                        == Player.STATE_ENDED) {
                                    recordingStatus.setText(
                                            "Recording finished");
                                }
                            }

                            @Override
                            public void onPlayerError(
                                    PlaybackException error) {
                                if (recordingEventId
                                        != eventId) {
                                    return;
                                }
                                recordingStatus.setText(
                                        "Playback error: "
                                                + error.getMessage());
                                Log.e("VORTEX_CAMERA",
                                        "Recording playback failed",
                                        error);
                            }
                        });
                MediaItem item =
                        MediaItem.fromUri(finalUrl);
                recordingPlayer.setMediaItem(item);
                recordingPlayer.prepare();
                recordingPlayer.play();
            });
        });
    }

    /**
     * Detaches the view before releasing, so it never holds a released player. It does nothing
     * when no player exists.
     */
    private void releaseRecordingPlayer() {
        if (recordingVideo != null) {
            recordingVideo.setPlayer(null);
        }
        if (recordingPlayer != null) {
            recordingPlayer.release();
            recordingPlayer = null;
        }
    }

    private void closeRecording() {
        // Raising the generation makes any prepare still running drop its result.
        recordingRequestGeneration++;
        if (recordingJpegMode) stopCameraStream();
        releaseRecordingPlayer();
        recordingArea.setVisibility(View.GONE);
        dashboard.setVisibility(View.VISIBLE);
        recordingUrl = null;
        recordingEventId = -1;
        recordingMonitorId = -1;
        recordingJpegMode = false;
        recordingPaused = false;
    }

    /**
     * Asks the user where to save the open recording, suggesting "ZoneMinder_Event_<id>.mp4". The
     * download itself starts in `onActivityResult`. It requires a prepared URL.
     */
    private void requestRecordingDownload() {
        if (recordingUrl == null
                || recordingEventId <= 0) {
            recordingStatus.setText(
                    "This event has no directly downloadable MP4. "
                            + "JPEG event export requires a separate conversion.");
            return;
        }
        Intent intent =
                new Intent(
                        Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(
                Intent.CATEGORY_OPENABLE);
        intent.setType("video/mp4");
        intent.putExtra(
                Intent.EXTRA_TITLE,
                "ZoneMinder_Event_"
                        + recordingEventId
                        + ".mp4");
        try {
            startActivityForResult(
                    intent,
                    CREATE_RECORDING_FILE);
        } catch (ActivityNotFoundException ex) {
            recordingStatus.setText(
                    "No file-save app available.");
        }
    }

    /**
     * On a confirmed save location, copies the recording to it on `recordingWorker`. The URL is
     * copied on the main thread so a later close can't change it mid-download. The task may wait
     * behind a prepare still running on the same thread.
     */
    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(
                requestCode,
                resultCode,
                data);
        if (requestCode ==
                CREATE_RECORDING_FILE
                && resultCode == RESULT_OK
                && data != null
                && data.getData() != null) {
            Uri destination = data.getData();
            String url = recordingUrl;
            if (url == null) return;
            recordingStatus.setText(
                    "Downloading recording...");
            recordingWorker.execute(() -> {
                String error = null;
                HttpURLConnection connection = null;
                try {
                    connection =
                            (HttpURLConnection)
                                    new URL(url)
                                            .openConnection();
                    connection.setConnectTimeout(7000);
                    connection.setReadTimeout(
                            120000);
                    connection.setRequestProperty(
                            "X-Vortex-Token",
                            videoToken());
                    int response =
                            connection.getResponseCode();
                    if (response !=
                            HttpURLConnection.HTTP_OK) {
                        throw new Exception(
                                "HTTP "
                                        + response);
                    }
                    String contentType =
                            connection.getContentType();
                    // Compared in lower case: "video/mp4" and "application/octet-stream" pass,
                    // while "text/html" or a missing type fails before anything is written.
                    if (contentType == null
                            || (!contentType
                            .toLowerCase(
                                    Locale.US)
                            .startsWith("video/")
                            && !contentType
                            .toLowerCase(
                                    Locale.US)
                            .contains(
                                    "octet-stream"))) {
                        throw new Exception(
                                "ZoneMinder did not return "
                                        + "a video file ("
                                        + contentType
                                        + ")");
                    }
                    try (
                            InputStream input =
                                    connection
                                            .getInputStream();
                            OutputStream output =
                                    getContentResolver()
                                            .openOutputStream(
                                                    destination)) {
                        // `openOutputStream` can return null, so it is checked before writing.
                        if (output == null) {
                            throw new Exception(
                                    "Cannot write selected file");
                        }
                        // The body is copied in 32 KB chunks, so the whole file is never held in
                        // memory.
                        byte[] buffer =
                                new byte[32 * 1024];
                        int read;
                        while ((read = input.read(
                                buffer))
                                != -1) {
                            output.write(
                                    buffer,
                                    0,
                                    read);
                        }
                    }
                } catch (Exception ex) {
                    error = ex.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                String finalError = error;
                runOnUiThread(() -> {
                    // The status is updated only while the activity is still alive.
                    if (isFinishing()
                            || isDestroyed()) return;
                    recordingStatus.setText(
                            finalError == null
                                    ? "Recording saved."
                                    : "Download failed: "
                                    + finalError);
                });
            });
        }
    }

    /**
     * Builds a vertical panel, full width and wrap-content in height, with the theme's background
     * color and a 12-pixel bottom margin.
     */
    private LinearLayout section() {

        LinearLayout layout =
                new LinearLayout(this);

        layout.setOrientation(
                LinearLayout.VERTICAL);

        layout.setPadding(
                16,
                14,
                16,
                14);

        layout.setBackgroundColor(
                Color.parseColor(
                        light
                                ? "#E9F1F8"
                                : "#172B40"));

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams
                                .MATCH_PARENT,
                        LinearLayout.LayoutParams
                                .WRAP_CONTENT);

        params.bottomMargin = 12;

        layout.setLayoutParams(params);

        return layout;
    }

    /**
     * Builds a `TextView` in the theme's text color. `size` is in sp; padding is in pixels.
     */
    private TextView text(
            String value,
            int size,
            boolean bold) {

        TextView view =
                new TextView(this);

        view.setText(value);

        view.setTextSize(size);

        view.setTextColor(
                Color.parseColor(
                        light
                                ? "#18334D"
                                : "#D7EEFF"));

        if (bold) {
            view.setTypeface(
                    null,
                    Typeface.BOLD);
        }

        view.setPadding(
                0,
                4,
                0,
                6);

        return view;
    }

    /**
     * In the light theme, returns an `AppCompatButton` with the vortex_3d_button drawable. Its
     * background tint is cleared so the drawable shows its own colors. The dark theme uses a plain
     * `Button`.
     */
    private Button button(String value) {
        if (light) {
            AppCompatButton view =
                    new AppCompatButton(this);
            view.setText(value);
            view.setAllCaps(false);
            view.setTextColor(Color.WHITE);
            view.setBackgroundTintList(null);
            view.setBackground(
                    AppCompatResources.getDrawable(
                            this,
                            R.drawable.vortex_3d_button));
            return view;
        } else {
            Button view =
                    new Button(this);
            view.setText(value);
            return view;
        }
    }

    /**
     * Switches from the dashboard to the live viewer and starts streaming. A null URL, or one
     * built from a missing server, shows a message instead.
     */
    private void openViewer(
            String url,
            String title) {
        if (url == null || url.startsWith("null")) {
            status.setText(
                    "No server selected for ZoneMinder.");
            return;
        }
        dashboard.setVisibility(View.GONE);
        viewerArea.setVisibility(View.VISIBLE);
        TextView name =
                findViewById(
                        R.id.txtCameraViewerTitle);
        name.setText(title);
        startCameraStream(url);
    }

    /**
     * Stops the stream before hiding the viewer, so no frames keep arriving for a hidden view.
     */
    private void closeViewer() {

        stopCameraStream();

        viewerArea.setVisibility(
                View.GONE);

        dashboard.setVisibility(
                View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker first so no refresh is queued during teardown. `stopCameraStream`
        // disconnects the blocking read so its thread can end. `shutdownNow` interrupts what is
        // still running on each executor.
        handler.removeCallbacks(refreshTicker);
        executor.shutdownNow();
        stopCameraStream();
        releaseRecordingPlayer();
        streamWorker.shutdownNow();
        recordingWorker.shutdownNow();
        super.onDestroy();
    }
}
