/*
 * Robolectric tests of the main screen's controls: the buttons that open other screens, the
 * start-on-boot switch checked through a real boot broadcast, and the appearance toggle, whose
 * effect is read from freshly built Alerts and Camera screens. The appearance test depends on the
 * order of saves in its helpers, since the placeholder check needs no saved server and the camera
 * check briefly saves one.
 */
package com.quanetro.vortex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quanetro.vortex.Activities.AlertsActivity;
import com.quanetro.vortex.Activities.CameraActivity;
import com.quanetro.vortex.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenAlertsAndCameras() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnMainAlerts).performClick();
        // getNextStartedActivity consumes the intent, so the next click's intent is read on its
        // own.
        Intent alerts = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertsActivity.class.getName(), alerts.getComponent().getClassName());

        activity.findViewById(R.id.btnMainSecurityCameras).performClick();
        Intent cameras = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameras.getComponent().getClassName());
    }

    @Test
    public void startOnBootSwitchDecidesWhatBootOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Drops the launch records made so far, so the next read sees only what the boot broadcast
        // starts.
        shadowOf(app).clearNextStartedActivities();

        // The first click turns start-on-boot on; the boot broadcast must then open the main
        // screen.
        activity.findViewById(R.id.switchMainStartOnBoot).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        activity.findViewById(R.id.switchMainStartOnBoot).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the second click the broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A newly built main screen shows the switch off, so the choice is kept beyond the one
        // view.
        assertFalse(((Switch) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.switchMainStartOnBoot)).isChecked());
    }

    @Test
    public void appearanceSwitchColoursAlertsAndCameras() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView theme = activity.findViewById(R.id.txtSettingsTheme);
        // Dark is the appearance before any toggle.
        assertEquals("Appearance: Dark", theme.getText().toString());
        theme.performClick();
        assertEquals("Appearance: Light", theme.getText().toString());
        assertPlaceholder(Color.rgb(24, 45, 66), R.drawable.vortex_alerts_card_light);
        assertCameraText(Color.parseColor("#18334D"));

        theme.performClick();
        assertEquals("Appearance: Dark", theme.getText().toString());
        assertPlaceholder(Color.rgb(195, 230, 248), R.drawable.vortex_alerts_card);
        assertCameraText(Color.parseColor("#D7EEFF"));
    }

    /** With no saved server, Alerts shows its placeholder card. */
    private static void assertPlaceholder(int textColor, int card) {
        // A new Alerts screen is built for each check so it reads the appearance current at that
        // moment.
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // The placeholder is the container's first child while no server is saved.
        TextView empty = (TextView) ((LinearLayout) alerts.findViewById(R.id.layoutAlertsContainer)).getChildAt(0);
        assertEquals("No active alerts detected.", empty.getText().toString());
        assertEquals(textColor, empty.getCurrentTextColor());
        assertEquals(card, shadowOf(empty.getBackground()).getCreatedFromResId());
    }

    private static void assertCameraText(int textColor) throws Exception {
        // Saves one server so the Camera screen loads events from the fake server.
        TestSupport.save("vortex_servers", "servers", "[{\"id\":\"zm\",\"name\":\"Cameras\",\"ip\":\"127.0.0.1\"}]");
        // One event, so the list is ready once it holds a single row; closing the fake frees its
        // ports for the second call.
        try (FakeZoneMinder zoneMinder = new FakeZoneMinder(1)) {
            CameraActivity cameras = Robolectric.buildActivity(CameraActivity.class).setup().get();
            LinearLayout events = cameras.findViewById(R.id.eventsList);
            TestSupport.waitFor("the events", () -> events.getChildCount() == 1);
            assertEquals(textColor, ((TextView) events.getChildAt(0)).getCurrentTextColor());
        }
        // Saves an empty list so the following placeholder check again sees no server.
        TestSupport.save("vortex_servers", "servers", "[]");
    }
}
