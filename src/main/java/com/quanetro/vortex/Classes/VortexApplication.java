/*
 * Builds one MotionAlertManager for the process and forwards to it the started, resumed, paused,
 * stopped and destroyed events of every activity. When an activity starts, it also tries to start
 * the foreground monitoring service if SelectedZoneMinderServer.base returns non-null. When an
 * activity resumes on Android 13 or later, it asks once for notification permission.
 */
package com.quanetro.vortex.Classes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/** Application-wide motion alerts driven by activity lifecycle callbacks. */
public class VortexApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private MotionAlertManager motionAlerts;

    public MotionAlertManager getMotionAlerts() { return motionAlerts; }

    @Override public void onCreate() {
        super.onCreate();
        // The manager is created before the callbacks are registered, so no lifecycle callback can
        // reach a null field.
        motionAlerts = new MotionAlertManager(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityStarted(Activity activity) {
        motionAlerts.onStarted(activity);
        if (SelectedZoneMinderServer.base(this) != null) {
            // Any exception from starting the foreground service, including a start the system
            // refuses, is logged and does not stop the activity's start.
            try { startForegroundService(new Intent(this, MotionMonitoringService.class)); }
            catch (Exception e) { Log.w("VORTEX_MOTION", "Could not start monitoring service", e); }
        }
    }

    @Override public void onActivityResumed(Activity activity) {
        motionAlerts.onResumed(activity);
        // Ask for notification permission only once
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
                !getSharedPreferences("vortex_motion", MODE_PRIVATE).getBoolean("notification_requested", false)) {
            // The flag is written before the request, so the prompt is not shown again on later
            // resumes, even if the user dismisses or denies it.
            getSharedPreferences("vortex_motion", MODE_PRIVATE).edit().putBoolean("notification_requested", true).apply();
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 7312);
        }
    }
    @Override public void onActivityPaused(Activity activity) { motionAlerts.onPaused(activity); }
    @Override public void onActivityStopped(Activity activity) { motionAlerts.onStopped(activity); }
    @Override public void onActivityDestroyed(Activity activity) { motionAlerts.onDestroyed(activity); }

    @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
