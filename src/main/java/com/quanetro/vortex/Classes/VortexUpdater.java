/*
 * Checks manually for a newer sideloaded build. On one background thread it fetches version.json
 * from the local base URL, and from the public base only if that fails. It compares versionCode
 * with the installed version code, then posts a dialog to the main thread. The BUSY flag is held
 * from the start of a check until its outcome is settled, so checks never overlap. The update
 * button opens the APK link through a browser chooser. check and checkOnLaunch differ only in
 * whether an "up to date" result is shown.
 */
package com.quanetro.vortex.Classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/** Lightweight manual updater for sideloaded Vortex builds. */
public final class VortexUpdater {
    private static final String TAG = "VortexUpdater";
    // The system properties point the update check at another host (runs and tests use this machine).
    private static final String LAN =
            System.getProperty("vortex.update.lan", "http://192.168.1.31/downloads/vortex/");
    private static final String PUBLIC =
            System.getProperty("vortex.update.public", "http://updates.example:8080/downloads/vortex/");
    /**
     * A single worker thread keeps network reads off the main thread and runs queued work one task
     * at a time.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * BUSY is set when a check starts. It is cleared when the update dialog is dismissed, when no
     * dialog follows, or when the check fails.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean(false);

    private VortexUpdater() {}

    public static void check(Activity activity) { checkInternal(activity, false); }
    public static void checkOnLaunch(Activity activity) { checkInternal(activity, true); }

    private static void checkInternal(Activity activity, boolean automatic) {
        // A call made while a check or its update dialog is still active returns without any
        // feedback, so a manual check during the launch check is dropped.
        if (!BUSY.compareAndSet(false, true)) {
            return;
        }
        WORKER.execute(() -> {
            try {
                JSONObject metadata;
                String baseUrl;

                // Try the local address first, then fall back to the public one
                try {
                    // Any failure here, such as a timeout, a status other than 200, an oversized
                    // body or a versionCode that is not positive, falls through to the public
                    // address.
                    metadata = readManifest(LAN + "version.json");
                    baseUrl = LAN;
                } catch (Exception localError) {
                    Log.w(TAG, "Local update check failed", localError);

                    try {
                        metadata = readManifest(PUBLIC + "version.json");
                        baseUrl = PUBLIC;
                    } catch (Exception publicError) {
                        // Both addresses and both error messages are joined into one message,
                        // which the failure dialog below shows.
                        throw new Exception(
                                "Local address:\n"
                                        + LAN + "version.json"
                                        + "\n"
                                        + localError.getMessage()
                                        + "\n\n"
                                        + "Public address:\n"
                                        + PUBLIC + "version.json"
                                        + "\n"
                                        + publicError.getMessage(),
                                publicError);
                    }
                }

                int remote = metadata.getInt("versionCode");

                String versionName =
                        metadata.optString("versionName", "Unknown");

                String notes =
                        metadata.optString(
                                "notes",
                                "No release notes provided.");

                String apk =
                        metadata.optString("apk", "vortex.apk");

                // Only the exact name vortex.apk is accepted, so the download link is always one
                // of the two base URLs plus that fixed file name.
                if (!"vortex.apk".equals(apk)) {
                    throw new Exception(
                            "Unexpected APK filename in version.json");
                }

                long installed =
                        activity.getPackageManager()
                                .getPackageInfo(
                                        activity.getPackageName(),
                                        0)
                                .getLongVersionCode();

                String downloadUrl = baseUrl + apk;

                // Dialogs must be created on the main thread. The activity may have been closed
                // while the network read ran, which is checked first.
                MAIN.post(() -> {
                    if (activity.isFinishing()
                            || activity.isDestroyed()) {
                        // BUSY is released here because no dialog will be shown.
                        BUSY.set(false);
                        return;
                    }

                    // An equal version counts as current. With remote 41 and installed 41, no
                    // update is offered.
                    if (remote <= installed) {
                        BUSY.set(false);

                        // The launch check stays silent when nothing is new, and a manual check
                        // confirms it.
                        if (!automatic) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("Vortex Updates")
                                    .setMessage("Vortex is up to date.")
                                    .setPositiveButton(
                                            "OK",
                                            null)
                                    .show();
                        }

                        return;
                    }

                    AlertDialog dialog =
                            new AlertDialog.Builder(activity)
                                    .setTitle(
                                            "Vortex "
                                                    + versionName
                                                    + " available")
                                    .setMessage(
                                            "New build: "
                                                    + remote
                                                    + "\nInstalled build: "
                                                    + installed
                                                    + "\n\nWhat's new:\n"
                                                    + notes)
                                    .setNegativeButton(
                                            "REMIND ME LATER",
                                            null)
                                    .setPositiveButton(
                                            "UPDATE NOW",
                                            (d, w) ->
                                                    openDownload(
                                                            activity,
                                                            downloadUrl))
                                    .create();

                    // Dismissal covers both buttons and cancelling, so BUSY is released however
                    // the update dialog closes.
                    dialog.setOnDismissListener(
                            d -> BUSY.set(false));

                    dialog.show();
                });

            } catch (Exception e) {
                // BUSY is released before the dialog is posted, so the RETRY button can start a
                // new check right away.
                BUSY.set(false);

                Log.e(
                        TAG,
                        "Update check failed",
                        e);

                // Failure dialogs are shown for launch checks too. RETRY repeats the check with
                // the same automatic flag.
                MAIN.post(() -> {
                    if (activity.isFinishing()
                            || activity.isDestroyed()) {
                        return;
                    }

                    new AlertDialog.Builder(activity)
                            .setTitle("Update check failed")
                            .setMessage(
                                    "Vortex could not retrieve the update information."
                                            + "\n\n"
                                            + e.getMessage())
                            .setPositiveButton(
                                    "OK",
                                    null)
                            .setNeutralButton(
                                    "RETRY",
                                    (d, w) ->
                                            checkInternal(activity, automatic))
                            .show();
                });
            }
        });
    }

    /**
     * Opens the link through a chooser limited to browsable handlers. If no app handles it, or the
     * launch throws, a dialog shows the link instead.
     */
    private static void openDownload(Activity activity, String apkUrl) {
        try {
            Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
            download.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(Intent.createChooser(download, "Open Vortex download link"));
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(activity).setTitle("Cannot open download link")
                    .setMessage("No browser could open:\n" + apkUrl)
                    .setPositiveButton("OK", null).show();
        } catch (Exception e) {
            new AlertDialog.Builder(activity).setTitle("Cannot open download link")
                    .setMessage(e.getMessage() + "\n\n" + apkUrl)
                    .setPositiveButton("OK", null).show();
        }
    }

    /**
     * Returns the parsed manifest only for a 200 response whose body is at most 16 KiB and whose
     * versionCode is positive. Every other case throws, and checkInternal treats that as a failure
     * of this address.
     */
    private static JSONObject readManifest(String address) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(address).openConnection();

        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Redirects are not followed, so a 3xx answer fails with a message such as "HTTP 301".
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Accept", "application/json");

            int status = connection.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }

            long declaredLength = connection.getContentLengthLong();

            // A declared length over 16 KiB is rejected before reading. An unknown length comes
            // back as -1 and passes this check, so the loop below enforces the limit.
            if (declaredLength > 16 * 1024) {
                throw new Exception("Manifest too large");
            }

            try (InputStream in = connection.getInputStream();
                 ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

                byte[] chunk = new byte[2048];
                int count;

                while ((count = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, count);

                    // The limit is checked after each chunk, so a 16384-byte body passes and 16385
                    // bytes fail. At most one extra 2048-byte chunk is buffered before the
                    // exception.
                    if (buffer.size() > 16 * 1024) {
                        throw new Exception("Manifest too large");
                    }
                }

                // The body is decoded as UTF-8. Text that is not a JSON object throws a
                // JSONException here.
                JSONObject manifest =
                        new JSONObject(
                                new String(
                                        buffer.toByteArray(),
                                        StandardCharsets.UTF_8));

                if (manifest.getInt("versionCode") <= 0) {
                    throw new Exception("Invalid versionCode");
                }

                return manifest;
            }

        } finally {
            // Disconnect runs on every path, including each exception thrown above.
            connection.disconnect();
        }
    }
}
