package com.quanetro.vortex.Classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quanetro.vortex.Activities.MainActivity;

/** Opens the main activity after Android boot when start-on-boot is enabled. */
public class VortexBootReceiver extends BroadcastReceiver {
    private static final String PREFS_NAME = "vortex_tablet_control";
    private static final String KEY_START_ON_BOOT = "start_on_boot";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_START_ON_BOOT, false)) return;

        Intent activity = new Intent(context, MainActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(activity);
        } catch (Exception ignored) {
            // Background activity starts may be refused; nothing else to do here.
        }
    }
}
