/*
 * Starts the app under Robolectric as Android's launcher would, with its stand-ins, for a person to
 * try it (README, "Start the app"). It brings up the SSH stand-in on 127.0.0.1:2222 (user vortex,
 * password vortex-secret), the ZoneMinder stand-in (stubs/zoneminder_standin.py, on a copy of
 * stubs/zoneminder.json at target/zoneminder.json) and a static update host on 127.0.0.1:18180
 * (stubs/update-host). It saves the app data of stubs/appdata.json, where ${ssh.fingerprint}
 * stands for the SSH stand-in's host key, then opens the Application and an activity, by default
 * MainActivity, with the extras given, and runs it in real time. Each tap (a view id, or text that
 * a view, dialog button or selector row shows) is followed by the same run time; after each, it
 * prints what the screen shows. Activities that the app starts are opened in turn; other intents
 * are printed, a file picker is answered with a file in target/downloads, and services that it
 * starts are created and started as the system would. A service named
 * instead of an activity starts with no screen open; posted notifications are printed, and a tap
 * on one's title opens what it opens.
 *   -Dvortex.activity=CameraActivity -Dvortex.extras=vortex_motion_monitor_id=2
 *   -Dvortex.taps=btnMainAlerts,btnAlertSettings -Dvortex.seconds=5
 */
package com.quanetro.vortex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanetro.vortex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final List<Process> standIns = new ArrayList<>();
    private final java.util.Set<Integer> printedNotifications = new java.util.HashSet<>();
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    /** The task's activities, the one on screen last. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private Activity current;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers (WorkManager's initializer among them)
        // as the app's process starts; Robolectric only when one is first asked for.
        for (android.content.pm.ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        try (SshStandIn ssh = new SshStandIn(2222, "vortex", "vortex-secret", SshStandIn.SHELL)) {
            JSONObject appData = new JSONObject(Files.readString(Path.of(System.getProperty("vortex.appdata", "stubs/appdata.json")))
                    .replace("${ssh.fingerprint}", ssh.getFingerprint()));
            save(app, appData);
            Files.copy(Path.of("stubs/zoneminder.json"), Path.of("target/zoneminder.json"), StandardCopyOption.REPLACE_EXISTING);
            System.out.println(">> ZoneMinder data: " + Path.of("target/zoneminder.json").toAbsolutePath() + " (an event added there is new motion)");
            standIns.add(new ProcessBuilder("python3", "stubs/zoneminder_standin.py", "--data", "target/zoneminder.json", "--token",
                    appData.getJSONObject("vortex_video_tokens").getString("video_token_127.0.0.1")).inheritIO().start());
            standIns.add(new ProcessBuilder("python3", "-m", "http.server", "18180", "--bind", "127.0.0.1", "--directory", "stubs/update-host")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
            Thread.sleep(1000);

            String name = System.getProperty("vortex.activity", "MainActivity");
            Intent launch = new Intent().setClassName(app, name.contains(".") ? name
                    : (name.endsWith("Service") ? "com.quanetro.vortex.Classes." : "com.quanetro.vortex.Activities.") + name);
            for (String extra : System.getProperty("vortex.extras", "").split(",")) {
                if (extra.isEmpty()) continue;
                String[] pair = extra.split("=", 2);
                if (pair[1].matches("-?\\d+")) launch.putExtra(pair[0], Integer.parseInt(pair[1])); else launch.putExtra(pair[0], pair[1]);
            }
            if (name.endsWith("Service")) {
                // Started with no screen open, as the system restarts a sticky service.
                startService(launch);
            } else {
                open(launch);
            }
            run();
            for (String tap : System.getProperty("vortex.taps", "").split(",")) {
                if (tap.isEmpty()) continue;
                System.out.println(">> tap " + tap);
                tap(tap);
                run();
            }
        } finally {
            for (Process process : standIns) process.destroy();
        }
    }

    /** Puts each value of {file: {key: value}} into that preferences file. */
    private static void save(Context context, JSONObject appData) throws Exception {
        for (String file : iterable(appData.keys())) {
            SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
            JSONObject values = appData.getJSONObject(file);
            for (String key : iterable(values.keys())) {
                Object value = values.get(key);
                if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else editor.putString(key, value.toString());
            }
            editor.commit();
        }
    }

    private static Iterable<String> iterable(java.util.Iterator<String> keys) {
        return () -> keys;
    }

    /** Creates the service the first time, as the system does, and hands it each start. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
        }
        services.get(name).withIntent(intent).startCommand(0, 1);
    }

    /** As Android does: the screen below pauses, the new one starts, then the one below stops. */
    private void open(Intent intent) {
        ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1).pause();
        task.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
        current = task.get(task.size() - 1).get();
        if (below != null) below.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No activity " + intent.getComponent().getClassName(), e);
        }
    }

    /** Runs the app in real time, following the activities it starts, then prints the screen. */
    private void run() throws Exception {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("vortex.seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (current != null && current.isFinishing() && task.size() > 1) {
                task.remove(task.size() - 1).pause().stop().destroy();
                current = task.get(task.size() - 1).restart().start().resume().get();
            }
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                startService(service);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) continue;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals("com.quanetro.vortex")) {
                System.out.println(">> app opens " + next.getComponent().getShortClassName() + " " + next.getExtras());
                open(next);
            } else if (Intent.ACTION_CREATE_DOCUMENT.equals(next.getAction())) {
                File file = new File("target/downloads", next.getStringExtra(Intent.EXTRA_TITLE));
                file.getParentFile().mkdirs();
                System.out.println(">> file picker: the user picks " + file.getAbsolutePath());
                shadowOf(current).receiveResult(next, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } else {
                Intent shown = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : next;
                System.out.println(">> app sends " + next.getAction() + " " + (shown.getDataString() != null ? shown.getDataString() : shown.getExtras()));
            }
        }
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (printedNotifications.add(System.identityHashCode(notification))) {
                System.out.println("== notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());
            }
        }
        if (current == null) return;
        System.out.println("== " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finished)" : ""));
        System.out.print(texts(current.getWindow().getDecorView(), ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        if (dialog != null && dialog.isShowing() && owner == current) {
            System.out.println("== dialog");
            System.out.print(texts(dialog.getWindow().getDecorView(), ""));
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== selector");
            System.out.print(texts(popup.getContentView(), ""));
        }
    }

    private static String texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            out.append(indent).append(view instanceof android.widget.EditText ? ((TextView) view).getHint() + ": " : "")
                    .append(view instanceof CompoundButton ? (((CompoundButton) text).isChecked() ? "[x] " : "[ ] ") : "")
                    .append(view.isClickable() && !(view instanceof android.widget.EditText) ? "(" + text.getText() + ")" : text.getText())
                    .append('\n');
        } else if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
            out.append(indent).append("<image ").append(((android.widget.ImageView) view).getDrawable().getIntrinsicWidth())
                    .append('x').append(((android.widget.ImageView) view).getDrawable().getIntrinsicHeight()).append(">\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i), indent));
        }
        return out.toString();
    }

    /**
     * Taps a view by id name, else the first shown view whose text contains the words: selector,
     * dialog, then screen, else a notification with that title. "hint=text" types the text into
     * the field with that hint instead; BOOT_COMPLETED sends the system's boot broadcast.
     */
    private void tap(String target) throws Exception {
        if (target.equals("BOOT_COMPLETED")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            return;
        }
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        if (current == null) {
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                if (target.equals(String.valueOf(shadowOf(notification).getContentTitle()))) {
                    notification.contentIntent.send();
                    return;
                }
            }
            throw new IllegalArgumentException("No notification " + target);
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        if (target.contains("=")) {
            String[] field = target.split("=", 2);
            View root = shown != null && shown.isShowing() ? shown.getWindow().getDecorView() : current.getWindow().getDecorView();
            field(root, field[0]).setText(field[1]);
            return;
        }
        View view = null;
        try {
            view = current.findViewById(R.id.class.getField(target).getInt(null));
        } catch (NoSuchFieldException notAnId) {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) view = find(popup.getContentView(), target);
            if (view == null && shown != null && shown.isShowing()) view = find(shown.getWindow().getDecorView(), target);
            if (view == null) view = find(current.getWindow().getDecorView(), target);
        }
        if (view == null) throw new IllegalArgumentException("Nothing to tap: " + target);
        view.performClick();
    }

    private static TextView field(View view, String hint) {
        if (view instanceof android.widget.EditText && hint.equals(String.valueOf(((TextView) view).getHint()))) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
