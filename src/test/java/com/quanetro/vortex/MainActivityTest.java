package com.quanetro.vortex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quanetro.vortex.Activities.AlertsActivity;
import com.quanetro.vortex.Activities.CameraActivity;
import com.quanetro.vortex.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenAlertsAndCameras() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnMainAlerts).performClick();
        Intent alerts = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertsActivity.class.getName(), alerts.getComponent().getClassName());

        activity.findViewById(R.id.btnMainSecurityCameras).performClick();
        Intent cameras = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameras.getComponent().getClassName());
    }
}
