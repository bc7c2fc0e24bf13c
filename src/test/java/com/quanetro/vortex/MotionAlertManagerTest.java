/*
 * Tests the application-wide motion alert manager against FakeZoneMinder: a first poll that sets
 * the baseline, polls every five seconds of main-looper time, motion dialogs shown one at a time,
 * their move to a newly opened screen, the queue dropped on a server change, and the foreground
 * service's notifications with no screen open. Progress is read through reflection on the
 * manager's private fields initialized, fetching, lastEventId and pending, so renaming them breaks
 * these helpers. Background fetches are awaited with waitFor, which keeps idling the main looper.
 */
package com.quanetro.vortex;

import static com.quanetro.vortex.TestSupport.context;
import static com.quanetro.vortex.TestSupport.save;
import static com.quanetro.vortex.TestSupport.texts;
import static com.quanetro.vortex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.quanetro.vortex.Activities.AlertsActivity;
import com.quanetro.vortex.Activities.CameraActivity;
import com.quanetro.vortex.Classes.MotionAlertManager;
import com.quanetro.vortex.Classes.MotionMonitoringService;
import com.quanetro.vortex.Classes.VortexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MotionAlertManagerTest {

    private FakeZoneMinder zoneMinder;
    private ActivityController<AlertsActivity> screen;

    @Before
    public void start() throws Exception {
        // Two saved servers on the loopback host: "zm", and "other", which
        // switchingServerDropsQueuedAlerts selects.
        save("vortex_servers", "servers", "[{\"id\":\"zm\",\"name\":\"Cameras\",\"ip\":\"127.0.0.1\"},"
                + "{\"id\":\"other\",\"name\":\"Other\",\"ip\":\"127.0.0.1\"}]");
        // Events 1 to 3 exist before any poll, so the baseline is 3.
        zoneMinder = new FakeZoneMinder(3);
    }

    @After
    public void stop() {
        if (screen != null) screen.pause().stop().destroy();
        zoneMinder.close();
    }

    private static MotionAlertManager manager() {
        // The manager belongs to the application object, so one instance serves every screen and
        // the service.
        return ((VortexApplication) context()).getMotionAlerts();
    }

    /** Waits for the first poll, which only records the newest event id as the baseline. */
    private static void awaitBaseline() {
        // Waits until the first poll has finished, not just started, by requiring initialized and
        // no fetch in flight.
        waitFor("the baseline", () -> ReflectionHelpers.<Boolean>getField(manager(), "initialized")
                && !ReflectionHelpers.<Boolean>getField(manager(), "fetching"));
        assertEquals(3L, (long) ReflectionHelpers.<Long>getField(manager(), "lastEventId"));
    }

    /** Lets five seconds pass, so the next poll runs, and waits for its result. */
    private static void nextPoll() {
        // Advancing the main looper's clock five seconds runs the poll scheduled for then; waiting
        // for fetching to clear covers its work on another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the poll", () -> !ReflectionHelpers.<Boolean>getField(manager(), "fetching"));
    }

    private static Dialog motionDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns only a showing dialog whose text begins with the motion heading, so any other
        // dialog counts as none.
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).startsWith("MOTION DETECTED") ? dialog : null;
    }

    @Test
    public void newMotionShowsDialogsThatOpenTheCamera() {
        screen = Robolectric.buildActivity(AlertsActivity.class).setup();
        awaitBaseline();
        assertNull(motionDialog());

        zoneMinder.addEvent(4, 2, "Motion: Drive", 0);
        zoneMinder.addEvent(5, 1, "Continuous", 0);
        // Event 5's cause is "Continuous" and the test expects no dialog for it; events 4 and 6
        // each get one.
        zoneMinder.addEvent(6, 1, "Motion: Front", 0);
        nextPoll();
        AlertDialog first = (AlertDialog) motionDialog();
        // Button labels are stripped so only the heading, event name and start time are compared.
        assertEquals("MOTION DETECTED\nEvent 4\n2026-12-16 10:04:00\n", texts(first.findViewById(androidx.appcompat.R.id.parentPanel)).replaceAll("\n(DISMISS|VIEW CAMERA)", ""));
        // Dismissing the first dialog lets the queued one show once the looper runs.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog second = (AlertDialog) motionDialog();
        assertTrue(texts(second.getWindow().getDecorView()).contains("Event 6"));
        // The positive button opens the camera for the event's monitor: event 6 is on monitor 1,
        // and the name extra carries the event name.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra(CameraActivity.EXTRA_MONITOR_ID, -1));
        assertEquals("Event 6", camera.getStringExtra(CameraActivity.EXTRA_MONITOR_NAME));
        // Both queued alerts are used up, so no motion dialog remains.
        assertNull(motionDialog());
    }

    @Test
    public void alertsMoveToTheScreenOpenedOverTheDialog() {
        screen = Robolectric.buildActivity(AlertsActivity.class).setup();
        awaitBaseline();
        zoneMinder.addEvent(4, 1, "Motion: Front", 0);
        nextPoll();
        Dialog first = motionDialog();

        // Another screen opens over it in Android's order: pause, the new one starts, then stop.
        ActivityController<AlertsActivity> below = screen.pause();
        screen = Robolectric.buildActivity(AlertsActivity.class).setup();
        below.stop();
        zoneMinder.addEvent(5, 1, "Motion: Front", 0);
        nextPoll();
        // The next alert closes the dialog on the covered screen and shows on the new one.
        assertFalse(first.isShowing());
        assertTrue(texts(motionDialog().getWindow().getDecorView()).contains("Event 5"));
        // The @After method only tears down screen, so the covered screen is destroyed here.
        below.destroy();
    }

    @Test
    public void switchingServerDropsQueuedAlerts() {
        screen = Robolectric.buildActivity(AlertsActivity.class).setup();
        awaitBaseline();
        // With the screen paused, the poll does not show a dialog and queues the alert in pending
        // instead.
        screen.pause();
        zoneMinder.addEvent(4, 1, "Motion: Front", 0);
        nextPoll();
        assertEquals(1, ReflectionHelpers.<java.util.ArrayDeque<?>>getField(manager(), "pending").size());

        // Selects the other server; the following poll is expected to empty the queue, so resuming
        // shows nothing.
        save("vortex_selected_server", "server_id", "other");
        nextPoll();
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(motionDialog());
    }

    @Test
    public void serviceNotifiesWithNoScreenOpen() {
        // A screen opened while a ZoneMinder server is selected starts the service.
        screen = Robolectric.buildActivity(AlertsActivity.class).setup();
        // Robolectric records the service start as an intent without running it, so the test
        // creates the service from it below.
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertEquals(MotionMonitoringService.class.getName(), started.getComponent().getClassName());
        screen.pause().stop().destroy();
        // Cleared so @After does not tear the destroyed screen down again.
        screen = null;

        // create() makes the service post its ongoing foreground notification and poll with no
        // screen open.
        ServiceController<MotionMonitoringService> service = Robolectric.buildService(MotionMonitoringService.class, started).create();
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Vortex motion monitoring", shadowOf(ongoing).getContentTitle().toString());
        awaitBaseline();

        zoneMinder.addEvent(4, 2, "Motion: Drive", 0);
        nextPoll();
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        // The notification is looked up by id 4, the event's own id.
        Notification alert = shadowOf(manager).getNotification(4);
        assertEquals("MOTION DETECTED", shadowOf(alert).getContentTitle().toString());
        // The notification text joins event name and start time with an em dash, unlike the
        // dialog's separate lines.
        assertEquals("Event 4 — 2026-12-16 10:04:00", shadowOf(alert).getContentText().toString());
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens the camera on event 4's monitor, 2.
        assertEquals(2, tap.getIntExtra(CameraActivity.EXTRA_MONITOR_ID, -1));
        service.destroy();
    }
}
