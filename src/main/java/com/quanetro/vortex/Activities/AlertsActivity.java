/*
 * Polls the saved servers over SSH every ten seconds, turns each server's shell report into alerts
 * and shows them as filtered cards with summary counts. onResume loads the server list and starts
 * the self-reposting ticker. Each tick calls refresh, which copies the selected servers, runs
 * fetch and analyze for each one on a single background thread, and posts the result back to the
 * UI thread; render then rebuilds every card from that result. The busy flag allows only one check
 * at a time, and the generation counter lets pause or a server switch discard a check that is
 * still running. Acknowledgements, thresholds, the chosen server and per-server service lists are
 * kept in separate preference files.
 */
package com.quanetro.vortex.Activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.quanetro.vortex.Classes.ServerCredentials;
import com.quanetro.vortex.Classes.ServerStorage;
import com.quanetro.vortex.Classes.ThemePreferences;
import com.quanetro.vortex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.kex.ECDHNistP;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AlertsActivity extends AppCompatActivity {

    /**
     * Milliseconds between ticks: 10000 ms is one refresh every 10 seconds, counted from the end
     * of the previous tick's refresh call.
     */
    private static final long INTERVAL = 10000;
    private static final String SELECT_PREF = "vortex_selected_server";
    private static final String SELECT_KEY = "server_id";
    private static final String SERVICE_PREF = "vortex_monitored_services";
    /**
     * Newline-separated unit names used when no list is saved for a server under its id in
     * SERVICE_PREF; fetch normalizes each entry before it reaches the shell.
     */
    private static final String DEFAULT_SERVICES = "jellyfin\nsmbd\nssh\napache2\nzoneminder\nmariadb\nmysql";
    /**
     * Holds one host-key fingerprint per key of the form "id|ip:port"; this class only reads it,
     * and fetch will not connect without a matching entry.
     */
    private static final String TRUST_PREF = "vortex_trusted_ssh_keys";
    /**
     * The index into this array is filterIndex: render shows everything for 0, only severity 0, 1
     * or 2 for indexes 1 to 3, and only unacknowledged alerts for 4.
     */
    private static final String[] FILTER_NAMES = {
            "All alerts", "Critical", "Warnings", "Information", "Unacknowledged"
    };

    /**
     * Bound to the main looper, so the ticker and the refresh it calls always run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs checks one after another; a check queued after a server switch waits
     * until the previous one ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ArrayList<ServerStorage.Server> servers = new ArrayList<>();
    /**
     * Alerts from the last accepted check, keyed by "serverId|key"; the linked map keeps the order
     * in which analyze added them, and cards appear in that order.
     */
    private final LinkedHashMap<String, AlertItem> current = new LinkedHashMap<>();

    private TextView serverSelector, filterSelector, serverText, statusText;
    private TextView criticalText, warningText, infoText, activeText;
    private LinearLayout container;
    private Button acknowledgeButton, clearButton, settingsButton;

    /**
     * True only between onResume and onPause; the ticker stops reposting once it is false.
     */
    private boolean active;
    /**
     * Set when a check starts and cleared only by the callback whose generation still matches, or
     * by whatever code bumps the generation.
     */
    private boolean busy;
    /**
     * While false, refresh shows the "checking" status; once a result has arrived, later ticks
     * leave the last status on screen.
     */
    private boolean hasMonitoringResult = false;
    /**
     * Each check captures the value after incrementing it; any later increment makes that check's
     * result stale.
     */
    private int generation;
    private String selectedId;
    private int filterIndex;
    private PopupWindow selectorPopup;

    /**
     * Runs refresh and schedules itself again; onResume removes pending callbacks before posting,
     * so only one chain of ticks exists.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (active) {
                refresh();
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.enableEdgeToEdge(getWindow());
        setContentView(R.layout.activity_alerts);
        // Edge-to-edge drawing puts content under the system bars, so the root is padded by their
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.alertsRoot), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        serverSelector = findViewById(R.id.txtAlertServerSelector);
        filterSelector = findViewById(R.id.txtAlertFilter);
        serverText = findViewById(R.id.txtAlertsServer);
        statusText = findViewById(R.id.txtAlertsConnectionStatus);
        criticalText = findViewById(R.id.txtCriticalAlerts);
        warningText = findViewById(R.id.txtWarningAlerts);
        infoText = findViewById(R.id.txtInfoAlerts);
        activeText = findViewById(R.id.txtActiveAlerts);
        container = findViewById(R.id.layoutAlertsContainer);
        acknowledgeButton = findViewById(R.id.btnAcknowledgeAllAlerts);
        clearButton = findViewById(R.id.btnClearResolvedAlerts);
        settingsButton = findViewById(R.id.btnAlertSettings);

        // Changing the filter only re-renders the current alerts; no new check is started.
        filterSelector.setOnClickListener(v -> {
            ArrayList<String> labels = new ArrayList<>();
            Collections.addAll(labels, FILTER_NAMES);
            showSelectorPopup(filterSelector, labels, filterIndex, index -> {
                filterIndex = index; filterSelector.setText("▣  " + FILTER_NAMES[index] + "  ⌄"); render();
            });
        });
        // Label 0 is "All Servers", so server i appears at label i + 1; selectedIndex marks the
        // current choice, staying 0 when nothing or an unknown id is selected.
        serverSelector.setOnClickListener(v -> {
            ArrayList<String> labels = new ArrayList<>(); labels.add("All Servers"); int selectedIndex = 0;
            for (int i = 0; i < servers.size(); i++) { ServerStorage.Server s = servers.get(i); labels.add(s.name + " (" + s.ip + ")"); if (s.id.equals(selectedId)) selectedIndex = i + 1; }
            showSelectorPopup(serverSelector, labels, selectedIndex, index -> {
                // Picking the current choice again does nothing; index 0 maps to null, meaning all
                // servers.
                String next = index == 0 ? null : servers.get(index - 1).id; if ((next == null ? selectedId == null : next.equals(selectedId))) return; selectedId = next;
                if (selectedId == null) getSharedPreferences(SELECT_PREF, MODE_PRIVATE).edit().remove(SELECT_KEY).apply(); else getSharedPreferences(SELECT_PREF, MODE_PRIVATE).edit().putString(SELECT_KEY, selectedId).apply();
                serverSelector.setText("▣  " + (selectedId == null ? "All Servers" : selectedName()) + "  ⌄");
                // The generation bump makes any running check's result be ignored, and busy is
                // reset because that check's callback will return without clearing it; the list is
                // emptied and a new check starts at once.
                generation++; busy = false; hasMonitoringResult = false; current.clear(); render(); refresh();
            });
        });
        filterSelector.setText("▣  " + FILTER_NAMES[filterIndex] + "  ⌄");
        // Marks every current alert as acknowledged and saves a true flag under its id, so the
        // flag survives the next check, which rebuilds all items.
        acknowledgeButton.setOnClickListener(v -> { for (AlertItem item : current.values()) { item.acknowledged = true; getSharedPreferences("vortex_alert_ack", MODE_PRIVATE).edit().putBoolean(item.id, true).apply(); } render(); });
        clearButton.setOnClickListener(v -> {
            SharedPreferences ack = getSharedPreferences("vortex_alert_ack", MODE_PRIVATE);
            SharedPreferences.Editor editor = ack.edit(); int cleared = 0;
            // Removes acknowledgement records whose id is not among the current alerts. Example:
            // records "a|ram" and "a|temp" with only "a|ram" current removes "a|temp" and shows "1
            // resolved records cleared". Records of servers outside the selection or unable to be
            // monitored stay, and nothing is removed until a check has answered.
            for (String key : ack.getAll().keySet()) { String server = key.substring(0, Math.max(0, key.indexOf('|'))); if (hasMonitoringResult && !current.containsKey(key) && (selectedId == null || selectedId.equals(server)) && !current.containsKey(server + "|offline")) { editor.remove(key); cleared++; } }
            editor.apply(); Toast.makeText(this, cleared + " resolved records cleared", Toast.LENGTH_SHORT).show(); render();
        });
        settingsButton.setOnClickListener(v -> showSettings());
        settingsButton.setEnabled(true);
        clearButton.setEnabled(true);
    }

    @Override
    protected void onResume() { super.onResume(); active = true; hasMonitoringResult = false; loadServers(); handler.removeCallbacks(ticker); handler.post(ticker); }
    @Override
    protected void onPause() { active = false; generation++; busy = false; handler.removeCallbacks(ticker); super.onPause(); }

    private void loadServers() {
        // Reloads the list. The saved selection replaces the in-memory one when nothing is
        // selected or a different id is saved; a null saved value leaves the in-memory choice in
        // place.
        servers.clear(); servers.addAll(ServerStorage.getServers(this)); String saved = getSharedPreferences(SELECT_PREF, MODE_PRIVATE).getString(SELECT_KEY, null); if (selectedId == null || (saved != null && !saved.equals(selectedId))) { selectedId = saved; }
        serverSelector.setText("▣  " + (selectedId == null ? "All Servers" : selectedName()) + "  ⌄"); render();
    }

    /**
     * Converts dp to pixels and rounds: 48 dp at density 2.0 gives 96 px.
     */
    private int selectorDp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    private GradientDrawable selectorBackground(int top, int bottom, int border) { GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom}); drawable.setCornerRadius(selectorDp(12)); drawable.setStroke(selectorDp(2), border); return drawable; }
    private interface SelectorChoice { void onSelected(int index); }
    /**
     * Acts as a toggle: a tap while the popup is open only dismisses it. Otherwise it builds one
     * row per label, puts a check mark on the selected index, and has each row dismiss the popup
     * before passing its index to the callback.
     */
    private void showSelectorPopup(TextView anchor, List<String> labels, int selected, SelectorChoice callback) {
        if (selectorPopup != null && selectorPopup.isShowing()) { selectorPopup.dismiss(); return; }
        LinearLayout list = new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL); list.setPadding(selectorDp(10), selectorDp(10), selectorDp(10), selectorDp(10)); list.setBackground(selectorBackground(Color.rgb(35, 87, 139), Color.rgb(13, 37, 74), Color.rgb(47, 213, 255)));
        for (int i = 0; i < labels.size(); i++) { TextView item = new TextView(this); item.setText((i == selected ? "✓  " : "▣  ") + labels.get(i)); item.setTextColor(Color.WHITE); item.setTextSize(15); item.setGravity(Gravity.CENTER_VERTICAL); item.setPadding(selectorDp(14), 0, selectorDp(12), 0); item.setBackground(selectorBackground(Color.rgb(27, 67, 109), Color.rgb(27, 67, 109), Color.rgb(49, 129, 183))); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, selectorDp(48)); params.bottomMargin = selectorDp(5); list.addView(item, params); final int choice = i; item.setOnClickListener(v -> { if (selectorPopup != null) selectorPopup.dismiss(); callback.onSelected(choice); }); }
        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(false); scroll.addView(list);
        // Width is at least 250 dp. Height is the smallest of 340 dp, half the screen height and
        // 53 dp per row (48 dp row plus 5 dp margin) plus 20 dp padding; for example, 3 labels
        // need 179 dp.
        int width = Math.max(anchor.getWidth(), selectorDp(250)); int height = Math.min(Math.min(selectorDp(340), getResources().getDisplayMetrics().heightPixels / 2), selectorDp(labels.size() * 53 + 20));
        // A focusable popup with outside touch dismisses on taps elsewhere; the transparent window
        // background lets the list's rounded gradient show.
        selectorPopup = new PopupWindow(scroll, width, height, true); selectorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); selectorPopup.setOutsideTouchable(true); selectorPopup.setElevation(selectorDp(12)); selectorPopup.showAsDropDown(anchor, 0, selectorDp(4));
    }

    private void refresh() {
        // Returns without work when paused, when a check is running or when there are no servers;
        // only the no-servers case updates the screen.
        if (!active || busy || servers.isEmpty()) {
            if (servers.isEmpty()) {
                statusText.setText("● NO SAVED SERVERS");
                statusText.setTextColor(Color.rgb(185, 70, 65));
                render();
            }
            return;
        }
        // Pre-increment, so this check owns the new generation value and any later bump
        // invalidates it.
        busy = true; final int generationId = ++generation;
        final ArrayList<ServerStorage.Server> selected = new ArrayList<>();
        // The selection is copied on the UI thread, so the background task never reads the servers
        // list that loadServers clears and refills.
        for (ServerStorage.Server server : servers) if (selectedId == null || server.id.equals(selectedId)) selected.add(server);
        if (!hasMonitoringResult) {
            statusText.setText("● CHECKING SERVERS...");
            statusText.setTextColor(Color.rgb(165, 201, 222));
        }
        executor.execute(() -> {
            LinkedHashMap<String, AlertItem> found = new LinkedHashMap<>(); int online = 0;
            for (ServerStorage.Server server : selected) {
                try {
                    // A server counts as online only if fetch returns; analyze runs only on a
                    // successful report.
                    String data = fetch(server); online++; analyze(server, data, found);
                } catch (Exception e) {
                    // Any failure, including an untrusted key or a missing password, becomes one
                    // critical alert with key "offline"; a null exception message falls back to
                    // "SSH error".
                    add(found, server, "offline", 0, "Unable to monitor: " + (e.getMessage() == null ? "SSH error" : e.getMessage()));
                }
            }
            final int finalOnline = online;
            runOnUiThread(() -> {
                // Drops the result if the screen is paused, finishing or has started a newer
                // check; the code that bumped the generation is then responsible for busy.
                if (!active || generationId != generation || isFinishing()) return;
                busy = false; hasMonitoringResult = true; current.clear(); current.putAll(found);
                // Items are new objects on every check, so acknowledgement flags are reloaded from
                // preferences by alert id.
                for (AlertItem item : current.values()) item.acknowledged = getSharedPreferences("vortex_alert_ack", MODE_PRIVATE).getBoolean(item.id, false);
                statusText.setText("● MONITORING " + finalOnline + " / " + selected.size() + " SERVER(S) ONLINE");
                // Green only when every selected server answered; for example 2 / 3 shows red.
                statusText.setTextColor(finalOnline == selected.size() ? Color.rgb(21, 150, 94) : Color.rgb(216, 67, 67));
                render();
            });
        });
    }

    /**
     * The id is the server id, a pipe and the key, for example "s1|disk:/"; a second alert with
     * the same key on the same server replaces the first in the map.
     */
    private void add(Map<String, AlertItem> target, ServerStorage.Server server, String key, int severity, String message) {
        String id = server.id + "|" + key; target.put(id, new AlertItem(id, server.id, server.name, message, severity));
    }

    /**
     * Returns the user's saved value, or the fallback when none was ever saved.
     */
    private int threshold(String key, int fallback) {
        return getSharedPreferences("vortex_alert_settings", MODE_PRIVATE).getInt(key, fallback);
    }

    /**
     * Parses lines of the form "TAG|a|b". The split is capped at 4 fields, lines with fewer than 2
     * fields are skipped, and a malformed number skips only its own line through the catch.
     */
    private void analyze(ServerStorage.Server server, String output, Map<String, AlertItem> target) {
        for (String line : output.split("\\r?\\n")) {
            String[] fields = line.split("\\|", 4);
            if (fields.length < 2) continue;
            try {
                if (fields[0].equals("MEM") && fields.length >= 3) {
                    long total = Long.parseLong(fields[1]); long avail = Long.parseLong(fields[2]);
                    // Used percent is (total − avail) × 100 / total in integer math: total 8000000
                    // and avail 1000000 give 87, which is a warning at the default 85 and 95. The
                    // critical limit is checked first, so each key gets at most one alert, and
                    // total 0 is skipped to avoid dividing by zero.
                    if (total > 0) { int percent = (int) (((total - avail) * 100) / total); if (percent >= threshold("ramCritical", 95)) add(target, server, "ram", 0, "Memory critically high: " + percent + "%"); else if (percent >= threshold("ramWarning", 85)) add(target, server, "ram", 1, "Memory usage high: " + percent + "%"); }
                } else if (fields[0].equals("DISK") && fields.length >= 3) {
                    // The df use column arrives as text such as "42%", so the sign is removed
                    // before parsing.
                    String mount = fields[1]; int percent = Integer.parseInt(fields[2].replace("%", ""));
                    if (percent >= threshold("diskCritical", 95)) add(target, server, "disk:" + mount, 0, "Disk " + mount + " critically full: " + percent + "%"); else if (percent >= threshold("diskWarning", 85)) add(target, server, "disk:" + mount, 1, "Disk " + mount + " usage high: " + percent + "%");
                } else if (fields[0].equals("TEMP")) {
                    // TEMP carries whole degrees Celsius; the defaults are 75 for a warning and 85
                    // for critical.
                    int temp = Integer.parseInt(fields[1]); if (temp >= threshold("tempCritical", 85)) add(target, server, "temp", 0, "CPU temperature critical: " + temp + "°C"); else if (temp >= threshold("tempWarning", 75)) add(target, server, "temp", 1, "CPU temperature high: " + temp + "°C");
                } else if (fields[0].equals("SERVICE") && fields.length >= 3) {
                    String service = fields[1]; String state = fields[2];
                    // "failed" is critical, any other state except "active" (for example
                    // "inactive") is a warning, and "active" gives no alert.
                    if ("failed".equals(state)) add(target, server, "service:" + service, 0, service + " service FAILED");
                    else if (!"active".equals(state)) add(target, server, "service:" + service, 1, service + " service is " + state);
                }
            } catch (NumberFormatException ignored) { }
        }
    }

    /**
     * Rebuilds every card. The counters count all current alerts before filtering, so the summary
     * shows totals while the list may be filtered.
     */
    private void render() {
        if (container == null) return;
        container.removeAllViews(); int critical = 0, warning = 0, info = 0;
        for (AlertItem item : current.values()) {
            if (item.severity == 0) critical++; else if (item.severity == 1) warning++; else info++;
            if (filterIndex == 1 && item.severity != 0) continue;
            if (filterIndex == 2 && item.severity != 1) continue;
            if (filterIndex == 3 && item.severity != 2) continue;
            // The unacknowledged filter hides acknowledged alerts of every severity.
            if (filterIndex == 4 && item.acknowledged) continue;
            String severity = item.severity == 0 ? "CRITICAL" : item.severity == 1 ? "WARNING" : "INFO";
            View card = LayoutInflater.from(this).inflate(R.layout.item_alert, container, false);
            TextView severityView = card.findViewById(R.id.txtAlertSeverity); TextView title = card.findViewById(R.id.txtAlertTitle); TextView description = card.findViewById(R.id.txtAlertDescription); TextView server = card.findViewById(R.id.txtAlertServerName); TextView category = card.findViewById(R.id.txtAlertCategory); TextView source = card.findViewById(R.id.txtAlertSource); TextView timestamp = card.findViewById(R.id.txtAlertTimestamp); TextView status = card.findViewById(R.id.txtAlertStatus); Button acknowledge = card.findViewById(R.id.btnAcknowledgeAlert); Button details = card.findViewById(R.id.btnAlertDetails);
            severityView.setText("● " + severity); severityView.setTextColor(item.severity == 0 ? Color.rgb(255, 105, 112) : item.severity == 1 ? Color.rgb(255, 194, 92) : Color.rgb(110, 218, 255));
            title.setText(severity + " ALERT"); description.setText(item.message); server.setText("Server: " + item.serverName); category.setText("Category: " + severity); source.setText("Source: Server monitoring"); timestamp.setText("Detected: Time not recorded"); status.setText("Status: " + (item.acknowledged ? "ACKNOWLEDGED" : "ACTIVE")); acknowledge.setText(item.acknowledged ? "UNACKNOWLEDGE" : "ACKNOWLEDGE"); acknowledge.setEnabled(true); details.setEnabled(true);
            // The listener captures this card's item, toggles it, saves the new flag under its id
            // and re-renders.
            acknowledge.setOnClickListener(v -> { item.acknowledged = !item.acknowledged; getSharedPreferences("vortex_alert_ack", MODE_PRIVATE).edit().putBoolean(item.id, item.acknowledged).apply(); render(); });
            details.setOnClickListener(v -> showAlertDetails(item, severity)); container.addView(card);
        }
        // The placeholder tells apart no alerts at all from alerts that the filter hides.
        if (container.getChildCount() == 0) {
            TextView empty = new TextView(this); empty.setText(current.isEmpty() ? "No active alerts detected." : "No alerts match this filter."); empty.setTextColor(ThemePreferences.isLight(this) ? Color.rgb(24, 45, 66) : Color.rgb(195, 230, 248)); empty.setTextSize(17); empty.setPadding(24, 30, 24, 30); empty.setBackgroundResource(ThemePreferences.isLight(this) ? R.drawable.vortex_alerts_card_light : R.drawable.vortex_alerts_card); container.addView(empty);
        }
        // The active count is the size of the whole map and includes acknowledged alerts;
        // acknowledge-all is disabled when there are none.
        criticalText.setText(String.valueOf(critical)); warningText.setText(String.valueOf(warning)); infoText.setText(String.valueOf(info)); activeText.setText(String.valueOf(current.size())); acknowledgeButton.setEnabled(!current.isEmpty()); serverText.setText(selectedId == null ? "All Servers" : selectedName());
    }

    private void showAlertDetails(AlertItem item, String severity) {
        // The button label is fixed when the dialog opens; tapping it toggles and saves the flag
        // the same way the card button does.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(item.serverName + " — " + severity).setMessage(item.message).setNegativeButton("CLOSE", null).setPositiveButton(item.acknowledged ? "UNACKNOWLEDGE" : "ACKNOWLEDGE", (dialog, which) -> { item.acknowledged = !item.acknowledged; getSharedPreferences("vortex_alert_ack", MODE_PRIVATE).edit().putBoolean(item.id, item.acknowledged).apply(); render(); }).show();
    }

    /**
     * Returns "All Servers" when the selected id is not in the loaded list.
     */
    private String selectedName() { for (ServerStorage.Server s : servers) if (s.id.equals(selectedId)) return s.name + " • " + s.ip; return "All Servers"; }

    private void showSettings() {
        // keys, defaults and labels are parallel arrays; the defaults match the fallbacks analyze
        // uses.
        String[] keys = {"ramWarning", "ramCritical", "diskWarning", "diskCritical", "tempWarning", "tempCritical"};
        int[] defaults = {85, 95, 85, 95, 75, 85};
        String[] labels = {"RAM warning %", "RAM critical %", "Disk warning %", "Disk critical %", "CPU warning °C", "CPU critical °C"};
        LinearLayout layout = new LinearLayout(this); layout.setOrientation(LinearLayout.VERTICAL); int pad = (int)(16 * getResources().getDisplayMetrics().density); layout.setPadding(pad, 0, pad, 0);
        EditText[] fields = new EditText[keys.length];
        for (int i = 0; i < keys.length; i++) { fields[i] = new EditText(this); fields[i].setSingleLine(true); fields[i].setInputType(android.text.InputType.TYPE_CLASS_NUMBER); fields[i].setHint(labels[i]); fields[i].setText(String.valueOf(threshold(keys[i], defaults[i]))); layout.addView(fields[i]); }
        // On save, empty, non-numeric or out-of-range (outside 1 to 100) fields keep their stored
        // value. The new thresholds apply from the next check that starts; refresh does nothing
        // while one is running.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Alert thresholds").setView(layout).setNegativeButton("CANCEL", null).setPositiveButton("SAVE", (dialog, which) -> { SharedPreferences.Editor editor = getSharedPreferences("vortex_alert_settings", MODE_PRIVATE).edit(); for (int i = 0; i < keys.length; i++) { try { int value = Integer.parseInt(fields[i].getText().toString()); if (value >= 1 && value <= 100) editor.putInt(keys[i], value); } catch (NumberFormatException ignored) {} } editor.apply(); refresh(); }).show();
    }

    /**
     * Under a lock on Security.class, puts a BouncyCastleProvider first in the list when no
     * provider named "BC" exists or the one registered is a different class.
     */
    private static void installBC() { synchronized (Security.class) { java.security.Provider provider = Security.getProvider("BC"); if (provider == null || !provider.getClass().equals(BouncyCastleProvider.class)) { Security.removeProvider("BC"); Security.insertProviderAt(new BouncyCastleProvider(), 1); } } }

    private String fetch(ServerStorage.Server server) throws Exception {
        // Limits key exchange to the ECDH P-256 factory, then requires a stored fingerprint for
        // "id|ip:port" and a non-empty saved password. Each exception thrown here becomes that
        // server's offline alert.
        installBC(); DefaultConfig config = new DefaultConfig(); config.setKeyExchangeFactories(Collections.singletonList(new ECDHNistP.Factory256())); SharedPreferences trust = getApplicationContext().getSharedPreferences(TRUST_PREF, MODE_PRIVATE); String trustedKey = trust.getString(server.id + "|" + server.ip + ":" + server.port, null); if (trustedKey == null) throw new Exception("SSH host key not trusted. Open Dashboard or Services to verify it."); String password = new ServerCredentials(getApplicationContext()).getPassword(server.id); if (password == null || password.isEmpty()) throw new Exception("Saved SSH password unavailable");
        // Tries the trimmed ip first and then tailscaleIp, skipping blanks and a duplicate of the
        // first address.
        ArrayList<String> endpoints = new ArrayList<>(); if (server.ip != null && !server.ip.trim().isEmpty()) endpoints.add(server.ip.trim()); if (server.tailscaleIp != null && !server.tailscaleIp.trim().isEmpty() && !endpoints.contains(server.tailscaleIp.trim())) endpoints.add(server.tailscaleIp.trim()); if (endpoints.isEmpty()) throw new Exception("No server IP address configured");
        // Each address gets a new client that try-with-resources closes. The verifier hashes the
        // key blob with SHA-256, encodes it as unpadded Base64 with a "SHA256:" prefix and
        // compares it to the stored string; a mismatch ends the whole fetch, while other connect
        // errors move on to the next address. An authentication failure is thrown directly and
        // does not try the other address.
        Exception lastError = null; for (String endpoint : endpoints) try (SSHClient client = new SSHClient(config)) { final boolean[] rejected = {false}; client.addHostKeyVerifier(new HostKeyVerifier() { @Override public boolean verify(String hostname, int port, java.security.PublicKey key) { try { byte[] blob = new net.schmizz.sshj.common.Buffer.PlainBuffer().putPublicKey(key).getCompactData(); String actual = "SHA256:" + Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(blob), Base64.NO_PADDING | Base64.NO_WRAP); boolean matched = trustedKey.equals(actual); if (!matched) rejected[0] = true; return matched; } catch (Exception ex) { rejected[0] = true; return false; } } @Override public List<String> findExistingAlgorithms(String hostname, int port) { return Collections.emptyList(); } }); client.setConnectTimeout(5000); client.setTimeout(7000); try { client.connect(endpoint, server.port); } catch (IOException e) { lastError = e; if (rejected[0]) throw new Exception("SSH host key mismatch. Connection refused for safety.", e); continue; } client.authPassword(server.username, password);
            // All probes go into one script; each prints a "TAG|..." line that analyze reads,
            // starting with the MemTotal and MemAvailable values from /proc/meminfo.
            StringBuilder cmd = new StringBuilder(); cmd.append("LC_ALL=C; awk '/MemTotal:/ {t=$2} /MemAvailable:/ {a=$2} END {printf \"MEM|%s|%s\\n\",t,a}' /proc/meminfo; ");
            // With -P output, row 2 column 5 is the root filesystem's use percentage.
            cmd.append("df -P / | awk 'NR==2 {print \"DISK|/|\" $5}'; ");
            // Takes the first readable sensor whose hwmon name is coretemp and whose value is
            // between 0 and 120000, divides it by 1000 and stops the loop.
            cmd.append("for f in /sys/class/hwmon/hwmon*/temp*_input; do [ -r \"$f\" ] || continue; ");
            cmd.append("name=$(cat \"$(dirname \"$f\")/name\" 2>/dev/null); ");
            cmd.append("case \"$name\" in coretemp) val=$(cat \"$f\"); ");
            cmd.append("if [ \"$val\" -ge 0 ] 2>/dev/null && [ \"$val\" -le 120000 ] 2>/dev/null; then echo \"TEMP|$((val/1000))\"; break; fi;; esac; done; ");
            // Uses the list saved for this server, or the defaults.
            String rawServices = getSharedPreferences(SERVICE_PREF, MODE_PRIVATE).getString(server.id, DEFAULT_SERVICES); LinkedHashSet<String> safeUnits = new LinkedHashSet<>();
            // Lowercases each entry, removes a ".service" suffix (8 characters), keeps only names
            // of 1 to 90 characters from the allowed set and adds the suffix back; the set drops
            // duplicates. "Jellyfin.service" becomes "jellyfin.service", while "my app" is dropped
            // because of the space.
            for (String item : rawServices.split("\\r?\\n")) { String service = item.trim().toLowerCase(Locale.US); if (service.endsWith(".service")) service = service.substring(0, service.length() - 8); if (service.matches("[a-z0-9_@.:-]{1,90}")) safeUnits.add(service + ".service"); }
            // Units systemd reports as not-found, or with an empty load state, print nothing, so
            // uninstalled services raise no alert.
            for (String unit : safeUnits) cmd.append("load=$(systemctl show -p LoadState --value ").append(unit).append(" 2>/dev/null); if [ \"$load\" != not-found ] && [ -n \"$load\" ]; then state=$(systemctl show -p ActiveState --value ").append(unit).append(" 2>/dev/null); printf 'SERVICE|%s|%s\\n' ").append(unit).append(" \"$state\"; fi; ");
            // The script is wrapped in sh -c single quotes, with each embedded quote written as
            // '\''. Output is read to the end before waiting up to 15 s; a null exit status means
            // a timeout, and a non-zero one means failure. The first successful address returns.
            try (Session session = client.startSession()) { Session.Command command = session.exec("sh -c '" + cmd.toString().replace("'", "'\\''") + "'"); String output = readAll(command.getInputStream()); command.join(15000, TimeUnit.MILLISECONDS); if (command.getExitStatus() == null) throw new Exception("Alert check timed out"); if (command.getExitStatus() != 0) throw new Exception("Alert check failed"); return output; }
        }
        // Reached only when every address failed to connect with an I/O error that was not a key
        // mismatch.
        throw new Exception("LAN and Tailscale unreachable" + (lastError == null ? "" : ": " + lastError.getMessage()));
    }

    /**
     * Reads until end of stream in 4096-byte chunks and decodes the bytes as UTF-8.
     */
    private static String readAll(InputStream stream) throws Exception { ByteArrayOutputStream out = new ByteArrayOutputStream(); byte[] b = new byte[4096]; int n; while ((n = stream.read(b)) != -1) out.write(b, 0, n); return out.toString(StandardCharsets.UTF_8.name()); }

    /**
     * One alert from a check. Severity 0 is critical, 1 a warning and 2 info; acknowledged is the
     * only field the screen changes.
     */
    private static class AlertItem {
        final String id; final String serverId; final String serverName; final String message; final int severity; boolean acknowledged;
        AlertItem(String id, String serverId, String serverName, String message, int severity) { this.id = id; this.serverId = serverId; this.serverName = serverName; this.message = message; this.severity = severity; }
    }

    @Override
    protected void onDestroy() {
        // Closing the popup keeps its window from outliving the activity, and shutdownNow
        // interrupts a check that is still running.
        if (selectorPopup != null) selectorPopup.dismiss();
        handler.removeCallbacks(ticker);
        executor.shutdownNow();
        super.onDestroy();
    }
}
