/*
 * Shows motion alerts from the selected ZoneMinder server while an activity is visible or the
 * monitoring service runs, polling every five seconds. The onStarted, onResumed, onPaused,
 * onStopped and onDestroyed methods take activity lifecycle events, and setServiceRunning takes
 * service state from MotionMonitoringService; together they decide whether the self-rescheduling
 * tick on the main looper keeps going. Each tick runs poll, which does the HTTP fetch on one
 * background thread and posts the parsed events back to the main thread, so shared fields are only
 * changed from callbacks and main-thread posts. New motion events past the per-server baseline
 * either become system notifications or join a queue that showPending drains one dialog at a time.
 */
package com.quanetro.vortex.Classes;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.quanetro.vortex.Activities.CameraActivity;
import com.quanetro.vortex.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MotionAlertManager {

    /**
     * Delay between the end of one tick and the next.
     */
    private static final long POLL_MS = 5000;

    private final Handler main =
            new Handler(Looper.getMainLooper());

    /**
     * Single thread, so only one fetch executes at a time; the fetching flag also stops a second
     * one from being queued.
     */
    private final ExecutorService worker =
            Executors.newSingleThreadExecutor();

    private final Application app;

    /**
     * Used as a set of activities between onStarted and onStopped; empty means none of them is
     * started.
     */
    private final Map<Activity, Boolean> started =
            new HashMap<>();

    /**
     * Motion events waiting to be shown as dialogs, oldest first.
     */
    private final ArrayDeque<Event> pending =
            new ArrayDeque<>();

    /**
     * The activity currently between onResumed and onPaused, or null; dialogs are only attached to
     * it.
     */
    private Activity resumed;

    /**
     * The single alert dialog on screen, if any; set back to null when it is dismissed.
     */
    private AlertDialog dialog;

    /**
     * Server selection key the baseline belongs to; a different key resets the state.
     */
    private String selectedKey;

    /**
     * Highest event id already handled for selectedKey; events at or below it are not announced.
     */
    private long lastEventId;

    /**
     * False until the first successful poll for the current key has stored a baseline.
     */
    private boolean initialized;

    /**
     * True from queuing a fetch until its result is handled on the main thread.
     */
    private boolean fetching;

    /**
     * Reflects the monitoring service's state; keeps polling alive with no started activity.
     */
    private boolean serviceRunning;

    /**
     * Polls and reschedules itself only while something needs alerts. Once no activity is started
     * and the service is not running, the next run does nothing and the chain ends by itself.
     */
    private final Runnable tick =
            new Runnable() {

                @Override
                public void run() {

                    if (!started.isEmpty()
                            || serviceRunning) {

                        poll();

                        main.postDelayed(
                                this,
                                POLL_MS
                        );
                    }
                }
            };

    public MotionAlertManager(
            Application app
    ) {

        this.app = app;
    }

    /**
     * Starts the loop on the change from no started activity to one, unless the service already
     * keeps it running. Removing queued callbacks first ensures only one self-rescheduling chain
     * exists, and tick.run polls at once instead of after five seconds.
     */
    public void onStarted(
            Activity activity
    ) {

        boolean wasIdle =
                started.isEmpty();

        started.put(
                activity,
                true
        );

        if (wasIdle && !serviceRunning) {

            main.removeCallbacks(tick);
            tick.run();
        }
    }

    /**
     * Tries to show queued alerts as soon as an activity becomes visible, e.g. events queued while
     * no activity was resumed.
     */
    public void onResumed(
            Activity activity
    ) {

        resumed = activity;

        showPending();
    }

    /**
     * Clears the reference only when it still points at this activity, so a pause reported for
     * another activity leaves it untouched.
     */
    public void onPaused(
            Activity activity
    ) {

        if (resumed == activity) {

            resumed = null;
        }
    }

    /**
     * When the last started activity stops, the loop is cancelled unless the service needs it, and
     * any open dialog is closed; so is a dialog shown on this activity while another one is started.
     * Queued events stay in pending for the next resume.
     */
    public void onStopped(
            Activity activity
    ) {

        started.remove(
                activity
        );

        if (started.isEmpty()) {

            if (!serviceRunning) {

                main.removeCallbacks(tick);
            }

            if (dialog != null) {

                dialog.dismiss();

                dialog = null;
            }

        } else if (dialog != null
                && dialog.getOwnerActivity() == activity) {

            dialog.dismiss();

            dialog = null;
        }
    }

    /**
     * Also removes the activity here, so a destroyed activity does not stay in started or as
     * resumed and keep the loop alive.
     */
    public void onDestroyed(
            Activity activity
    ) {

        started.remove(
                activity
        );

        if (resumed == activity) {

            resumed = null;
        }
    }

    /**
     * Repeated calls with the same value are ignored. Turning on restarts the loop at once.
     * Turning off cancels it only when no activity is started; otherwise the activity callbacks
     * keep it going.
     */
    public void setServiceRunning(
            boolean running
    ) {

        if (serviceRunning == running) {

            return;
        }

        serviceRunning = running;

        if (running) {

            main.removeCallbacks(tick);
            tick.run();

        } else if (started.isEmpty()) {

            main.removeCallbacks(tick);
        }
    }

    /**
     * Runs on the main thread from tick. It handles server changes, then hands the HTTP request to
     * the worker thread, which posts the outcome back.
     */
    private void poll() {

        String key =
                SelectedZoneMinderServer
                        .selectionKey(app);

        // With no selected server, the key and baseline are forgotten so a later selection starts
        // fresh.
        if (key == null) {

            selectedKey = null;
            initialized = false;

            return;
        }

        // On a new server, the baseline is reset, queued events are dropped and the dialog is
        // closed, so alerts from the old server are not shown.
        if (!key.equals(selectedKey)) {

            selectedKey = key;
            initialized = false;
            lastEventId = 0;

            pending.clear();

            if (dialog != null) {

                dialog.dismiss();

                dialog = null;
            }
        }

        // Skips this tick while an earlier fetch is still outstanding; the key reset above still
        // happens.
        if (fetching) {

            return;
        }

        String base =
                SelectedZoneMinderServer
                        .base(app);

        if (base == null) {

            return;
        }

        fetching = true;

        // The lambda captures key and base from this call; key is used later to reject a result
        // for a server that was switched away from during the fetch.
        worker.execute(() -> {

            ArrayList<Event> motionEvents =
                    new ArrayList<>();

            boolean success = false;
            long newestId = 0;

            try {

                // Requests the 10 newest events per poll.
                HttpURLConnection connection =
                        (HttpURLConnection)
                                new URL(
                                        base
                                                + "/api/index.php/events.json?page=1&limit=10&sort=Id&direction=desc"
                                ).openConnection();

                // Both timeouts are 3.5 s; exceeding one throws into the catch below, leaving
                // success false.
                connection.setConnectTimeout(
                        3500
                );

                connection.setReadTimeout(
                        3500
                );

                try {

                    // A non-200 status becomes an exception so it follows the same logging path as
                    // network errors.
                    if (connection.getResponseCode()
                            != HttpURLConnection.HTTP_OK) {

                        throw new Exception(
                                "HTTP "
                                        + connection.getResponseCode()
                        );
                    }

                    // The whole body is buffered as bytes and decoded once as UTF-8, so multi-byte
                    // characters split across reads stay intact.
                    ByteArrayOutputStream body =
                            new ByteArrayOutputStream();

                    try (InputStream input =
                                 connection.getInputStream()) {

                        byte[] buffer =
                                new byte[4096];

                        int count;

                        while ((count =
                                        input.read(buffer))
                                != -1) {

                            body.write(
                                    buffer,
                                    0,
                                    count
                            );
                        }
                    }

                    JSONArray rows =
                            new JSONObject(
                                    body.toString(
                                            "UTF-8"
                                    )
                            )
                                    .optJSONArray(
                                            "events"
                                    );

                    // A body without an "events" array counts as a failed poll, so neither the
                    // baseline nor lastEventId changes.
                    success = rows != null;

                    if (rows != null) {

                        for (int index = 0;
                             index < rows.length();
                             index++) {

                            JSONObject wrapper =
                                    rows.optJSONObject(
                                            index
                                    );

                            JSONObject event =
                                    wrapper == null
                                            ? null
                                            : wrapper.optJSONObject(
                                                    "Event"
                                            );

                            if (event == null) {

                                continue;
                            }

                            // A missing Id defaults to -1 and is rejected by the check below,
                            // along with 0 and negative ids.
                            long id =
                                    event.optLong(
                                            "Id",
                                            -1
                                    );

                            if (id <= 0) {

                                continue;
                            }

                            // newestId covers all valid events, not only motion ones, so
                            // non-motion events also advance the baseline.
                            newestId =
                                    Math.max(
                                            newestId,
                                            id
                                    );

                            String cause =
                                    event.optString(
                                            "Cause",
                                            ""
                                    );

                            // Unlike CameraMotionWorker, only the Cause text decides here. It must
                            // contain "motion" in any case, e.g. "Motion: Zone 1"; AlarmFrames is
                            // not read.
                            if (cause
                                    .toLowerCase(
                                            Locale.US
                                    )
                                    .contains(
                                            "motion"
                                    )) {

                                motionEvents.add(
                                        new Event(
                                                id,

                                                event.optInt(
                                                        "MonitorId",
                                                        -1
                                                ),

                                                event.optString(
                                                        "Name",
                                                        "Camera motion"
                                                ),

                                                event.optString(
                                                        "StartDateTime",

                                                        event.optString(
                                                                "StartTime",
                                                                ""
                                                        )
                                                )
                                        )
                                );
                            }
                        }
                    }

                } finally {

                    connection.disconnect();
                }

            } catch (Exception error) {

                // Errors are only logged; the result still goes back to the main thread so
                // fetching gets reset.
                Log.w(
                        "VORTEX_MOTION",
                        "Unable to poll motion events",
                        error
                );
            }

            // Ascending id order makes queued dialogs and notifications appear oldest first.
            Collections.sort(
                    motionEvents,
                    Comparator.comparingLong(
                            event -> event.id
                    )
            );

            // Copied into effectively final locals for the main-thread lambda, since success and
            // newestId were reassigned.
            boolean pollSucceeded = success;
            long pollNewestId = newestId;

            main.post(() -> {

                // Reset before any early return, so the next tick can fetch again whatever the
                // outcome.
                fetching = false;

                // Nothing needs alerts any more, so the result is dropped without updating the
                // baseline.
                if (started.isEmpty()
                        && !serviceRunning) {

                    return;
                }

                if (!pollSucceeded) {

                    return;
                }

                String activeKey =
                        SelectedZoneMinderServer
                                .selectionKey(app);

                // The selection changed during the fetch; the result belongs to another server and
                // is discarded.
                if (!key.equals(activeKey)) {

                    return;
                }

                // The first successful poll only sets the baseline; earlier events are not shown.
                if (!initialized) {

                    initialized = true;

                    // If every event was invalid, pollNewestId is 0, so any positive id on the
                    // next poll counts as new.
                    lastEventId =
                            pollNewestId;

                    Log.d(
                            "VORTEX_MOTION",
                            "Initialized event baseline: "
                                    + lastEventId
                    );

                    return;
                }

                // The old value is kept for filtering, and lastEventId only ever increases.
                // Example: lastEventId 120, newest 125, motion ids 118, 122 and 125. 118 is
                // skipped, 122 and 125 are delivered in that order, and lastEventId becomes 125.
                long previous =
                        lastEventId;

                lastEventId =
                        Math.max(
                                lastEventId,
                                pollNewestId
                        );

                int newEvents = 0;

                for (Event event : motionEvents) {

                    if (event.id
                            <= previous) {

                        continue;
                    }

                    newEvents++;

                    // With no usable visible activity, a running service posts a system
                    // notification; otherwise the event waits for the next onResumed. With a
                    // visible activity the event is queued and shown as a dialog below.
                    if (resumed == null
                            || resumed
                            .isFinishing()
                            || resumed
                            .isDestroyed()) {

                        if (serviceRunning) {

                            showNotification(
                                    event
                            );

                        } else {

                            pending.addLast(
                                    event
                            );
                        }

                    } else {

                        pending.addLast(
                                event
                        );
                    }
                }

                if (newEvents > 0) {

                    Log.d(
                            "VORTEX_MOTION",
                            "New motion events: "
                                    + newEvents
                    );
                }

                // Shows the head of the queue if an activity is resumed and no dialog is open.
                showPending();
            });
        });
    }

    /**
     * Posts one high-importance system notification that opens CameraActivity for the event's
     * monitor. It uses the application context because it is only called when no usable activity
     * is resumed.
     */
    private void showNotification(
            Event event
    ) {

        if (event == null) {

            return;
        }

        NotificationManager manager =
                (NotificationManager)
                        app.getSystemService(
                                Context.NOTIFICATION_SERVICE
                        );

        if (manager == null) {

            return;
        }

        // Uses its own channel id, separate from CameraMotionWorker's; registering the same id
        // again does not create a second channel.
        NotificationChannel channel =
                new NotificationChannel(
                        "vortex_motion",
                        "ZoneMinder motion alerts",
                        NotificationManager.IMPORTANCE_HIGH
                );

        manager.createNotificationChannel(
                channel
        );

        Intent intent =
                new Intent(
                        app,
                        CameraActivity.class
                );

        // NEW_TASK is needed when starting from the application context. CLEAR_TOP with SINGLE_TOP
        // reuses an existing CameraActivity instead of stacking another.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        intent.putExtra(
                CameraActivity.EXTRA_MONITOR_ID,
                event.monitorId
        );

        intent.putExtra(
                CameraActivity.EXTRA_MONITOR_NAME,
                event.name
        );

        // The sign-bit mask gives a non-negative request code, and distinct ids below 2^31 get
        // distinct codes, so one event's extras do not overwrite another's under
        // FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        app,

                        (int)
                                (event.id
                                        & 0x7FFFFFFF),

                        intent,

                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );

        Notification.Builder builder =
                new Notification.Builder(
                        app,
                        "vortex_motion"
                );

        builder
                .setSmallIcon(
                        R.mipmap.ic_launcher
                )

                .setContentTitle(
                        "MOTION DETECTED"
                )

                .setContentText(
                        event.name
                                + (event.time.isEmpty()
                                ? ""
                                : " — " + event.time)
                )

                .setContentIntent(
                        pendingIntent
                )

                .setAutoCancel(
                        true
                )

                .setDefaults(
                        Notification.DEFAULT_ALL
                );

        try {

            // The notification id equals the request code, so posting the same event again
            // replaces its notification instead of adding one.
            manager.notify(

                    (int)
                            (event.id
                                    & 0x7FFFFFFF),

                    builder.build()
            );

            Log.d(
                    "VORTEX_MOTION",
                    "Motion notification posted for event "
                            + event.id
            );

        } catch (SecurityException error) {

            // A SecurityException, e.g. when notifications are not allowed, is logged and the
            // event is dropped without being queued again.
            Log.w(
                    "VORTEX_MOTION",
                    "Notifications not permitted",
                    error
            );
        }
    }

    /**
     * Shows at most one dialog at a time. It returns when the queue is empty, no live activity is
     * resumed, or a dialog is already visible; otherwise it takes the oldest event.
     */
    private void showPending() {

        if (pending.isEmpty()
                || resumed == null
                || resumed.isFinishing()
                || resumed.isDestroyed()
                || (dialog != null
                && dialog.isShowing())) {

            return;
        }

        // Captures the activity so the button handler launches from the activity that showed the
        // dialog, even if resumed changes later.
        Activity activity =
                resumed;

        Event event =
                pending.removeFirst();

        dialog =
                new AlertDialog.Builder(
                        activity
                )
                        .setTitle(
                                "MOTION DETECTED"
                        )

                        .setMessage(
                                event.name
                                        + (event.time.isEmpty()
                                        ? ""
                                        : "\n"
                                        + event.time)
                        )

                        .setNegativeButton(
                                "DISMISS",

                                (d, w) ->
                                        d.dismiss()
                        )

                        .setPositiveButton(
                                "VIEW CAMERA",

                                (d, w) -> {

                                    // Failures to start the activity are caught and logged instead
                                    // of being thrown out of the click handler.
                                    try {

                                        Intent intent =
                                                new Intent(
                                                        activity,
                                                        CameraActivity.class
                                                );

                                        // Launched from an activity, so NEW_TASK is not needed;
                                        // CLEAR_TOP with SINGLE_TOP brings back an existing
                                        // CameraActivity.
                                        intent.addFlags(

                                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        );

                                        intent.putExtra(
                                                CameraActivity.EXTRA_MONITOR_ID,
                                                event.monitorId
                                        );

                                        intent.putExtra(
                                                CameraActivity.EXTRA_MONITOR_NAME,
                                                event.name
                                        );

                                        activity.startActivity(
                                                intent
                                        );

                                        Log.d(
                                                "VORTEX_MOTION",

                                                "VIEW CAMERA: Monitor ID "
                                                        + event.monitorId
                                                        + " launched from "
                                                        + activity.getClass()
                                                        .getSimpleName()
                                        );

                                    } catch (Exception error) {

                                        Log.e(
                                                "VORTEX_MOTION",
                                                "Failed to open live camera",
                                                error
                                        );
                                    }
                                }
                        )

                        .create();

        dialog.setOwnerActivity(
                activity
        );

        // Every dismissal, whether by a button, back navigation or onStopped, clears the reference
        // and tries the next queued event, so queued alerts appear one after another.
        dialog.setOnDismissListener(
                dismissedDialog -> {

                    dialog = null;

                    showPending();
                }
        );

        dialog.show();

        // A sound plays for each dialog shown; lookup or playback failures are ignored and the
        // dialog stays up.
        try {

            Uri notificationSound =
                    RingtoneManager.getDefaultUri(
                            RingtoneManager
                                    .TYPE_NOTIFICATION
                    );

            if (notificationSound != null) {

                RingtoneManager.getRingtone(
                        activity,
                        notificationSound
                ).play();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Immutable snapshot of one motion event's id, monitor, display name and start time. It is
     * built on the worker thread and read on the main thread.
     */
    private static final class Event {

        final long id;
        final int monitorId;
        final String name;
        final String time;

        Event(

                long id,
                int monitorId,
                String name,
                String time

        ) {

            this.id = id;
            this.monitorId = monitorId;
            this.name = name;
            this.time = time;
        }
    }
}
