/*
 * Builds the launcher screen, which opens the Alerts and Cameras screens, binds two switches and a
 * theme label to preference files, and checks for updates on every onCreate as well as from the
 * updates button. Each switch reads its stored flag once at creation and writes it back with
 * apply() on every change. The camera switch also passes the new state to
 * CameraMotionWorker.configure and updates its status text. The theme label flips the saved
 * light/dark choice and then redraws from what ThemePreferences reports.
 */
package com.quanetro.vortex.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.quanetro.vortex.Classes.CameraMotionWorker;
import com.quanetro.vortex.Classes.ThemePreferences;
import com.quanetro.vortex.Classes.VortexUpdater;
import com.quanetro.vortex.R;

/** Main screen: opens Alerts and Cameras, holds the app's switches and checks for updates on launch. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.enableEdgeToEdge(getWindow());
        setContentView(R.layout.activity_main);
        // Edge-to-edge drawing puts content under the system bars, so the root view is padded by
        // their insets. Returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        findViewById(R.id.btnMainAlerts).setOnClickListener(v -> startActivity(new Intent(this, AlertsActivity.class)));
        findViewById(R.id.btnMainSecurityCameras).setOnClickListener(v -> startActivity(new Intent(this, CameraActivity.class)));

        // The periodic motion check reads this flag on every run.
        SharedPreferences cameraNotifications = getSharedPreferences("vortex_camera_notifications", MODE_PRIVATE);
        Switch cameraSwitch = findViewById(R.id.switchMainCameraNotifications);
        TextView cameraStatus = findViewById(R.id.txtMainCameraNotificationStatus);
        // A missing key reads as false, so on a fresh install the switch starts unchecked and the
        // text says notifications are off.
        cameraSwitch.setChecked(cameraNotifications.getBoolean("enabled", false));
        cameraStatus.setText(cameraSwitch.isChecked() ? "Camera notifications are on" : "Camera notifications are off");
        // The listener is attached after setChecked, so restoring the saved state does not rewrite
        // the preference or call configure. Only later changes to the switch do.
        cameraSwitch.setOnCheckedChangeListener((view, enabled) -> {
            cameraNotifications.edit().putBoolean("enabled", enabled).apply();
            CameraMotionWorker.configure(this, enabled);
            cameraStatus.setText(enabled ? "Camera notifications are on" : "Camera notifications are off");
        });

        // VortexBootReceiver reads this flag.
        SharedPreferences tabletControl = getSharedPreferences("vortex_tablet_control", MODE_PRIVATE);
        Switch bootSwitch = findViewById(R.id.switchMainStartOnBoot);
        bootSwitch.setChecked(tabletControl.getBoolean("start_on_boot", false));
        bootSwitch.setOnCheckedChangeListener((view, enabled) -> tabletControl.edit().putBoolean("start_on_boot", enabled).apply());

        TextView theme = findViewById(R.id.txtSettingsTheme);
        theme.setText("Appearance: " + (ThemePreferences.isLight(this) ? "Light" : "Dark"));
        theme.setOnClickListener(v -> {
            // The toggle is derived from the current stored value, and the label is then read back
            // from ThemePreferences instead of from the value just passed.
            ThemePreferences.save(this, !ThemePreferences.isLight(this));
            theme.setText("Appearance: " + (ThemePreferences.isLight(this) ? "Light" : "Dark"));
        });

        findViewById(R.id.btnSettingsUpdates).setOnClickListener(v -> VortexUpdater.check(this));
        VortexUpdater.checkOnLaunch(this);
    }
}
