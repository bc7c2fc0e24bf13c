/*
 * Foreground service that keeps motion polling alive while no activity of the app is started.
 * onCreate posts an ongoing low-importance notification, enters the foreground and tells the
 * application's MotionAlertManager that the service is running. onDestroy reports the opposite, so
 * the polling loop's lifetime follows the service's.
 */
package com.quanetro.vortex.Classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.quanetro.vortex.R;

public class MotionMonitoringService
        extends Service {

    private static final String CHANNEL =
            "vortex_monitoring";

    @Override
    public void onCreate() {

        super.onCreate();

        // The channel is created before the notification that uses it; creating it again on a
        // later onCreate does not duplicate it.
        NotificationManager manager =
                getSystemService(
                        NotificationManager.class
                );

        manager.createNotificationChannel(

                new NotificationChannel(

                        CHANNEL,
                        "ZoneMinder monitoring",

                        NotificationManager.IMPORTANCE_LOW
                )
        );

        // Marked ongoing so it stays in place for as long as the service runs in the foreground.
        Notification notification =
                new Notification.Builder(
                        this,
                        CHANNEL
                )

                        .setSmallIcon(
                                R.mipmap.ic_launcher
                        )

                        .setContentTitle(
                                "Vortex motion monitoring"
                        )

                        .setContentText(
                                "Monitoring selected ZoneMinder server"
                        )

                        .setOngoing(
                                true
                        )

                        .build();

        // On API 34 and above a foreground service type is passed with the call; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            startForeground(

                    7311,

                    notification,

                    ServiceInfo
                            .FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            );

        } else {

            startForeground(

                    7311,
                    notification
            );
        }

        ((VortexApplication) getApplication())
                .getMotionAlerts()
                .setServiceRunning(true);
    }

    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again and reports the running state once more.
     */
    @Override
    public int onStartCommand(
            Intent intent,
            int flags,
            int startId
    ) {

        return START_STICKY;
    }

    /**
     * Reports the stop before super.onDestroy; MotionAlertManager then stops polling unless an
     * activity is still started.
     */
    @Override
    public void onDestroy() {

        ((VortexApplication) getApplication())
                .getMotionAlerts()
                .setServiceRunning(false);

        super.onDestroy();
    }
}
