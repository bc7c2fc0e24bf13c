/*
 * Drives the camera-notification switch on the main screen and the periodic unique work it
 * schedules, running each period by hand through WorkManager's test driver against a
 * FakeZoneMinder. Setup makes WorkManager run work synchronously on the calling thread, grants the
 * notification permission and saves one server, so a run finishes before runJob returns and its
 * notifications can be read at once. The tests expect the first run to set a baseline without
 * announcing the three starting events, and later runs to announce only newer events, at most five
 * per run.
 */
package com.quanetro.vortex;

import static com.quanetro.vortex.TestSupport.context;
import static com.quanetro.vortex.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.quanetro.vortex.Classes.CameraMotionWorker;
import com.quanetro.vortex.Activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraMotionWorkerTest {

    /**
     * Name of the unique work the switch enqueues; job() looks it up to reach the scheduled
     * request's id and state.
     */
    private static final String WORK = "vortex_zoneminder_motion";

    private FakeZoneMinder zoneMinder;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(context(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf((Application) context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // One saved server with id "zm" on the loopback host, where FakeZoneMinder listens.
        save("vortex_servers", "servers", "[{\"id\":\"zm\",\"name\":\"Cameras\",\"ip\":\"127.0.0.1\"}]");
        // Three starting events, ids 1 to 3, which the first run treats as already seen.
        zoneMinder = new FakeZoneMinder(3);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
        // The fake server binds fixed ports, so it must be closed after every test for the next
        // setup to bind them again.
        zoneMinder.close();
    }

    private WorkInfo job() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context()).getWorkInfosForUniqueWork(WORK).get();
        // Fails unless exactly one work entry exists under the name, so both a missing schedule
        // and duplicate entries are caught.
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private void runJob() throws Exception {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context());
        // For periodic work, meeting both the constraints and the period delay lets the test
        // driver start one run; with the synchronous executor it completes before this method
        // returns.
        driver.setAllConstraintsMet(job().getId());
        driver.setPeriodDelayMet(job().getId());
    }

    private static List<String> notifications() {
        List<String> texts = new ArrayList<>();
        // Sorted, so that they read in event order.
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(shadowOf(notification).getContentText().toString());
        }
        // Sorting is lexicographic, so it matches event order only while ids have the same number
        // of digits, as here: "Event 4" through "Event 8" sort in id order.
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void switchSchedulesThePeriodicCheck() throws Exception {
        main.get().findViewById(R.id.switchMainCameraNotifications).performClick();
        assertEquals(WorkInfo.State.ENQUEUED, job().getState());

        // The first run only sets the baseline, so the three starting events produce no
        // notifications.
        runJob();
        assertEquals(0, notifications().size());
        zoneMinder.addEvent(4, 2, "Motion: Drive", 0);
        zoneMinder.addEvent(5, 1, "Signal", 0);
        zoneMinder.addEvent(6, 1, "Forced Alarm", 0);
        zoneMinder.addEvent(7, 1, "Signal", 3);
        runJob();
        // Expected: events 4, 6 and 7 are announced but not 5, a "Signal" event with zero alarm
        // frames; event 7 shares that cause but has three alarm frames, and event 4 has zero
        // frames but a different cause.
        assertEquals(List.of("Event 4 • 2026-12-16 10:04:00", "Event 6 • 2026-12-16 10:06:00", "Event 7 • 2026-12-16 10:07:00"),
                notifications());
    }

    @Test
    public void announcesAtMostFiveEventsPastTheMark() throws Exception {
        main.get().findViewById(R.id.switchMainCameraNotifications).performClick();
        runJob();
        // Seven new motion events, ids 4 to 10, arrive between two runs.
        for (int id = 4; id <= 10; id++) zoneMinder.addEvent(id, 1, "Motion: Zone", 1);
        runJob();
        // Only five notifications follow, and the fifth in sorted order is event 8, so ids 4 to 8
        // are the ones announced.
        assertEquals(5, notifications().size());
        assertEquals("Event 8 • 2026-12-16 10:08:00", notifications().get(4));

        // The mark moved to the newest id, so 9 and 10 are never announced.
        runJob();
        assertEquals(5, notifications().size());
    }

    @Test
    public void findsNewMotionPastTheFirstHundredEvents() throws Exception {
        // 147 "Signal" events with no alarm frames fill ids 4 to 150 before the switch is turned
        // on, so reaching the newest id needs more than the first hundred of the oldest-first
        // listing the fake returns by default.
        for (int id = 4; id <= 150; id++) zoneMinder.addEvent(id, 1, "Signal", 0);
        main.get().findViewById(R.id.switchMainCameraNotifications).performClick();
        runJob();
        zoneMinder.addEvent(151, 1, "Motion: Zone", 1);
        runJob();
        // Event 151's start minute is 151 % 60 = 31, hence 10:31:00.
        assertEquals(List.of("Event 151 • 2026-12-16 10:31:00"), notifications());
    }

    @Test
    public void switchingOffCancelsTheCheck() throws Exception {
        main.get().findViewById(R.id.switchMainCameraNotifications).performClick();
        runJob();
        zoneMinder.addEvent(4, 1, "Motion: Zone", 1);
        main.get().findViewById(R.id.switchMainCameraNotifications).performClick();

        // Turning the switch off cancels the unique work, and job() still finds its one entry in
        // the cancelled state.
        assertEquals(WorkInfo.State.CANCELLED, job().getState());
        assertEquals("Camera notifications are off", ((android.widget.TextView) main.get().findViewById(R.id.txtMainCameraNotificationStatus)).getText().toString());
        // Running the worker directly, outside the cancelled schedule, must still succeed and,
        // with the switch off, post nothing about motion event 4.
        assertEquals(androidx.work.ListenableWorker.Result.success(),
                androidx.work.testing.TestWorkerBuilder.from(context(), CameraMotionWorker.class, new SynchronousExecutor()).build().doWork());
        assertEquals(0, notifications().size());
    }
}
