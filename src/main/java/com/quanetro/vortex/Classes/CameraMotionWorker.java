/*
 * Periodically checks the selected ZoneMinder server for new motion events and posts a system
 * notification for each one, running as a WorkManager job. configure either schedules or cancels
 * one unique 15-minute job that needs a network connection. Each doWork run first checks the
 * enabled flag, the notification permission and the server base URL. It then fetches the latest
 * events and compares their ids with a per-server high-water mark kept in a separate preferences
 * file. notifyEvent builds one notification per new motion event, and prefsAllowed re-reads the
 * enabled flag just before posting, so a toggle made during a run still takes effect.
 */
package com.quanetro.vortex.Classes;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quanetro.vortex.Activities.CameraActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CameraMotionWorker extends Worker {

    /**
     * Preferences file holding the ENABLED flag, which gates every run and every posted
     * notification.
     */
    private static final String PREFS = "vortex_camera_notifications";
    private static final String ENABLED = "enabled";
    private static final String CHANNEL = "vortex_camera_motion";
    private static final String WORK = "vortex_zoneminder_motion";
    /**
     * Separate preferences file that maps "last_" plus the server selection key to the newest
     * event id already seen, so each server keeps its own mark.
     */
    private static final String SEEN = "vortex_camera_event_seen";

    public CameraMotionWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * With enabled=false the unique job is cancelled by name. With true it is enqueued under KEEP,
     * so repeated calls while it is already scheduled leave the existing job and its timing in
     * place instead of restarting the 15-minute period.
     */
    public static void configure(Context context, boolean enabled) {
        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());

        if (!enabled) {
            workManager.cancelUniqueWork(WORK);
            return;
        }

        // The job only runs while some network is connected; WorkManager defers it otherwise.
        Constraints constraints =
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(
                        CameraMotionWorker.class,
                        15,
                        TimeUnit.MINUTES
                )
                        .setConstraints(constraints)
                        .build();

        workManager.enqueueUniquePeriodicWork(
                WORK,
                ExistingPeriodicWorkPolicy.KEEP,
                request
        );
    }

    /**
     * Returns success for every case that should just wait for the next period: disabled,
     * permission missing, no server, or no events array. It returns retry only for a non-200
     * response or a thrown exception, so WorkManager reschedules with backoff.
     */
    @Override
    public ListenableWorker.Result doWork() {

        Context context = getApplicationContext();

        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        if (!prefs.getBoolean(ENABLED, false)) {
            return Result.success();
        }

        // On API 33 and above, posting needs the runtime POST_NOTIFICATIONS grant; without it the
        // run ends early and no baseline is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED) {
            return Result.success();
        }

        String base = SelectedZoneMinderServer.base(context);

        if (base == null || base.trim().isEmpty()) {
            return Result.success();
        }

        base = base.replaceAll("/+$", "");

        HttpURLConnection connection = null;

        try {

            // Only the first page, the 100 newest events, is examined per run; ZoneMinder lists the
            // oldest first unless asked to sort.
            URL url =
                    new URL(base + "/api/index.php/events.json?page=1&limit=100&sort=Id&direction=desc");

            connection = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 8 s to connect and 12 s between reads. Hitting either
            // throws, which leads to a retry.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Result.retry();
            }

            // Lines are joined without separators, which is enough for JSON because line breaks
            // between tokens carry no meaning.
            StringBuilder raw = new StringBuilder();

            try (BufferedReader reader =
                         new BufferedReader(
                                 new InputStreamReader(
                                         connection.getInputStream()
                                 )
                         )) {

                String line;

                while ((line = reader.readLine()) != null) {
                    raw.append(line);
                }
            }

            // Expects a body shaped like {"events":[{"Event":{...}}, ...]}. A missing or non-array
            // "events" ends the run as a success without touching the stored mark.
            JSONArray events =
                    new JSONObject(raw.toString())
                            .optJSONArray("events");

            if (events == null) {
                return Result.success();
            }

            List<JSONObject> motionEvents =
                    new ArrayList<>();

            // Tracks the highest positive id across all events, motion or not, so the stored mark
            // also moves past non-motion events.
            long newestId = 0;

            for (int i = 0; i < events.length(); i++) {

                JSONObject wrapper =
                        events.optJSONObject(i);

                JSONObject event =
                        wrapper == null
                                ? null
                                : wrapper.optJSONObject("Event");

                if (event == null) {
                    continue;
                }

                long eventId =
                        event.optLong("Id", 0);

                // Entries with a missing, non-numeric or non-positive Id are skipped entirely and
                // do not count toward the mark.
                if (eventId <= 0) {
                    continue;
                }

                newestId =
                        Math.max(newestId, eventId);

                String cause =
                        event.optString("Cause", "")
                                .toLowerCase(Locale.ROOT);

                // An event counts as motion if it recorded any alarm frames, or if its cause
                // mentions motion or alarm in any letter case, e.g. AlarmFrames 3 or Cause
                // "Motion: Front".
                boolean motion =
                        event.optInt("AlarmFrames", 0) > 0
                                || cause.contains("motion")
                                || cause.contains("alarm");

                if (motion) {
                    motionEvents.add(event);
                }
            }

            // Keyed by the selected server's id and address, so switching servers or changing the
            // address starts a fresh baseline instead of comparing against another server's ids.
            String selectedKey =
                    "last_"
                            + SelectedZoneMinderServer
                            .selectionKey(context);

            SharedPreferences seen =
                    context.getSharedPreferences(
                            SEEN,
                            Context.MODE_PRIVATE
                    );

            // -1 means no baseline exists yet for this key.
            long previousNewestId =
                    seen.getLong(selectedKey, -1);

            // First run for this server only records a baseline, so old events are not announced.
            if (previousNewestId < 0) {

                seen.edit()
                        .putLong(selectedKey, newestId)
                        .apply();

                return Result.success();
            }

            // Sorts by ascending id so notifications are posted oldest first.
            Collections.sort(
                    motionEvents,
                    (a, b) ->
                            Long.compare(
                                    a.optLong("Id", 0),
                                    b.optLong("Id", 0)
                            )
            );

            // The mark only moves forward; if this page's newest id is lower than the stored one,
            // the stored one is kept.
            if (newestId > previousNewestId) {
                seen.edit()
                        .putLong(selectedKey, newestId)
                        .apply();
            }

            // Checks the setting again after the network round trip, since alerts may have been
            // switched off while the request was running. The mark is already saved either way.
            if (!prefs.getBoolean(ENABLED, false)) {
                return Result.success();
            }

            // Example: stored mark 100, motion ids 98 and 101 to 107. 98 is skipped as seen, 101
            // to 105 are posted and the loop stops at five. Because the mark was already saved as
            // 107, ids 106 and 107 are not announced on later runs.
            int notificationsSent = 0;

            for (JSONObject event : motionEvents) {

                long eventId =
                        event.optLong("Id", 0);

                if (eventId <= previousNewestId) {
                    continue;
                }

                if (notificationsSent >= 5) {
                    break;
                }

                notifyEvent(context, event, eventId);

                notificationsSent++;
            }

            return Result.success();

        } catch (Exception error) {

            // Any failure, such as malformed JSON or an I/O error, is logged and retried by
            // WorkManager; the stored mark changes only if it was saved before the exception.
            Log.w(
                    "VORTEX_MOTION",
                    "Motion check failed",
                    error
            );

            return Result.retry();

        } finally {

            // Disconnect runs on every exit path, including the early returns inside the try.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds and posts a high-priority notification that opens CameraActivity with the event's
     * monitor id and name.
     */
    private void notifyEvent(
            Context context,
            JSONObject event,
            long eventId
    ) {

        NotificationManager manager =
                (NotificationManager)
                        context.getSystemService(
                                Context.NOTIFICATION_SERVICE
                        );

        if (manager == null) {
            return;
        }

        NotificationChannel channel =
                new NotificationChannel(
                        CHANNEL,
                        "Camera motion alerts",
                        NotificationManager.IMPORTANCE_HIGH
                );

        channel.setDescription(
                "ZoneMinder camera motion events"
        );

        // Registering the same channel id again on each call does not create a second channel.
        manager.createNotificationChannel(channel);

        Intent intent =
                new Intent(
                        context,
                        CameraActivity.class
                );

        // The extras default to monitor id -1 and name "Camera" when the event lacks those fields.
        intent.putExtra(
                CameraActivity.EXTRA_MONITOR_ID,
                event.optInt("MonitorId", -1)
        );

        intent.putExtra(
                CameraActivity.EXTRA_MONITOR_NAME,
                event.optString("Name", "Camera")
        );

        // NEW_TASK is needed because the launch comes from an application context rather than an
        // activity. CLEAR_TOP reuses an existing CameraActivity in the task by finishing the
        // activities above it.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        // Clears the sign bit so the request code is a non-negative int, and the same value serves
        // as the notification id, giving each event its own notification and PendingIntent. For
        // example, id 5000000000 keeps its low 31 bits, 705032704; two ids equal in those bits
        // share one slot, and the later replaces the earlier.
        int requestCode =
                (int) (eventId & 0x7FFFFFFF);

        // FLAG_UPDATE_CURRENT refreshes the extras if an intent with this request code already
        // exists; mutability must be declared on API 31 and above.
        PendingIntent pending =
                PendingIntent.getActivity(
                        context,
                        requestCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );

        String name =
                event.optString(
                        "Name",
                        "Camera motion detected"
                );

        // Prefers StartDateTime, falls back to StartTime, then to empty, in which case the text is
        // just the name.
        String time =
                event.optString(
                        "StartDateTime",
                        event.optString("StartTime", "")
                );

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        context,
                        CHANNEL
                )
                        .setSmallIcon(
                                android.R.drawable
                                        .ic_dialog_info
                        )
                        .setContentTitle(
                                "Vortex • Camera motion"
                        )
                        .setContentText(
                                name
                                        + (time.isEmpty()
                                        ? ""
                                        : " • " + time)
                        )
                        .setPriority(
                                NotificationCompat
                                        .PRIORITY_HIGH
                        )
                        .setAutoCancel(true)
                        .setContentIntent(pending);

        // Final check of the enabled flag right before posting.
        if (!prefsAllowed(context)) {
            return;
        }

        manager.notify(
                requestCode,
                builder.build()
        );
    }

    /**
     * Reads ENABLED with false as the default, the same rule doWork applies at its start.
     */
    private boolean prefsAllowed(Context context) {

        return context.getSharedPreferences(
                        PREFS,
                        Context.MODE_PRIVATE
                )
                .getBoolean(ENABLED, false);
    }
}
