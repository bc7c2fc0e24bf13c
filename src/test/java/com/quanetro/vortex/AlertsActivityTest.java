/*
 * Robolectric tests drive AlertsActivity against an SshStandIn server on a system-chosen local
 * port. Server lists, passwords, trusted host keys and alert thresholds are written straight into
 * the preference files the activity reads. Each test saves its data first, then open() builds the
 * activity and blocks until the status line shows a finished check. Clicks on filters, selectors,
 * cards and dialogs are then checked through the visible text. nextCheck advances the main looper
 * ten seconds and waits on the activity's busy field, and pick and fields reach into the popup and
 * dialog view trees.
 */
package com.quanetro.vortex;

import static com.quanetro.vortex.TestSupport.context;
import static com.quanetro.vortex.TestSupport.save;
import static com.quanetro.vortex.TestSupport.texts;
import static com.quanetro.vortex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanetro.vortex.Activities.AlertsActivity;
import com.quanetro.vortex.stubs.SshStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.time.Duration;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AlertsActivityTest {

    private SshStandIn ssh;
    private ActivityController<AlertsActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which saveServers and trust read back through
        // getPort(). The user and password here match what saveServers stores for each server.
        ssh = new SshStandIn(0, "vortex", "secret", SshStandIn.SHELL);
    }

    @After
    public void stop() throws Exception {
        // controller is still null when a test fails before open(), so only an activity that was
        // actually built is torn down before the server closes.
        if (controller != null) controller.pause().stop().destroy();
        ssh.close();
    }

    /**
     * Builds the JSON array that ServerStorage.getServers parses: one object per name, using the
     * name as both id and label, pointing at the local server's port as user vortex, plus that
     * id's saved password. For "home", "office" the comma check adds a separator before office
     * only, since until then the builder holds just "[".
     */
    private void saveServers(String... names) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            if (json.length() > 1) json.append(',');
            json.append("{\"id\":\"").append(name).append("\",\"name\":\"").append(name)
                    .append("\",\"ip\":\"127.0.0.1\",\"port\":").append(ssh.getPort()).append(",\"username\":\"vortex\"}");
            save("vortex_server_credentials", name, "secret");
        }
        save("vortex_servers", "servers", json.append(']').toString());
    }

    /**
     * Stores the server's own fingerprint under the key name|host:port. A server left out of this
     * stays untrusted, which the tests expect to appear as a critical "host key not trusted" card.
     */
    private void trust(String name) throws Exception {
        save("vortex_trusted_ssh_keys", name + "|127.0.0.1:" + ssh.getPort(), ssh.getFingerprint());
    }

    private AlertsActivity open() {
        controller = Robolectric.buildActivity(AlertsActivity.class).setup();
        AlertsActivity activity = controller.get();
        // Waiting for the MONITORING prefix means every later assertion sees the result of a
        // completed check instead of the screen's initial state.
        waitFor("a finished check", () -> status(activity).startsWith("● MONITORING"));
        return activity;
    }

    private static String status(AlertsActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtAlertsConnectionStatus)).getText().toString();
    }

    @Test
    public void checksServersOverSsh() throws Exception {
        // Only home is trusted, so the expected result is one of two servers online, with office
        // giving the untrusted-key card.
        saveServers("home", "office");
        trust("home");
        AlertsActivity activity = open();

        assertEquals("● MONITORING 1 / 2 SERVER(S) ONLINE", status(activity));
        String cards = texts(activity.findViewById(R.id.layoutAlertsContainer));
        assertTrue(cards, cards.contains("Unable to monitor: SSH host key not trusted."));
        assertTrue(cards, cards.contains("Server: office"));

        // Lowered in the settings dialog, the thresholds bring this machine's real figures up.
        activity.findViewById(R.id.btnAlertSettings).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText[] fields = fields(settings);
        // In this dialog, warning 1 with critical 100 for the first two pairs is expected to turn
        // this machine's actual memory and disk usage into warnings.
        fields[0].setText("1");
        fields[1].setText("100");
        fields[2].setText("1");
        fields[3].setText("100");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted to the main looper before the test
        // starts waiting for the rechecked cards.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("memory and disk warnings", () -> texts(activity.findViewById(R.id.layoutAlertsContainer)).contains("Disk / usage high"));

        cards = texts(activity.findViewById(R.id.layoutAlertsContainer));
        assertTrue(cards, Pattern.compile("Memory usage high: \\d+%").matcher(cards).find());
        assertTrue(cards, Pattern.compile("Disk / usage high: \\d+%").matcher(cards).find());
        // Two warnings (memory and disk) plus office's critical card make three active alerts.
        assertEquals("2", text(activity, R.id.txtWarningAlerts));
        assertEquals("1", text(activity, R.id.txtCriticalAlerts));
        assertEquals("3", text(activity, R.id.txtActiveAlerts));
    }

    @Test
    public void selectsOneServerAndFilters() throws Exception {
        // With ramWarning 1 and ramCritical 100 saved before launch, home's memory card is the
        // only warning and office's key card the only critical alert, so each filter can be
        // checked against an exact list. Information matches nothing.
        saveServers("home", "office");
        trust("home");
        context().getSharedPreferences("vortex_alert_settings", Context.MODE_PRIVATE).edit().putInt("ramWarning", 1).putInt("ramCritical", 100).commit();
        AlertsActivity activity = open();

        pick(activity, R.id.txtAlertFilter, "Critical");
        assertEquals("[Unable to monitor: SSH host key not trusted. Open Dashboard or Services to verify it.]", descriptions(activity));
        pick(activity, R.id.txtAlertFilter, "Warnings");
        assertTrue(descriptions(activity).startsWith("[Memory usage high: "));
        pick(activity, R.id.txtAlertFilter, "Information");
        assertTrue(texts(activity.findViewById(R.id.layoutAlertsContainer)).contains("No alerts match this filter."));

        pick(activity, R.id.txtAlertFilter, "All alerts");
        // Choosing one server stores its id in vortex_selected_server and limits the next check to
        // it, leaving a single card. Choosing "All Servers" removes the id again.
        pick(activity, R.id.txtAlertServerSelector, "office (127.0.0.1)");
        assertEquals("office", context().getSharedPreferences("vortex_selected_server", Context.MODE_PRIVATE).getString("server_id", null));
        waitFor("the check of one server", () -> status(activity).startsWith("● MONITORING 0 / 1"));
        assertEquals("office • 127.0.0.1", text(activity, R.id.txtAlertsServer));
        assertEquals("▣  office • 127.0.0.1  ⌄", text(activity, R.id.txtAlertServerSelector));
        assertEquals(1, activity.<LinearLayout>findViewById(R.id.layoutAlertsContainer).getChildCount());

        pick(activity, R.id.txtAlertServerSelector, "All Servers");
        assertEquals(null, context().getSharedPreferences("vortex_selected_server", Context.MODE_PRIVATE).getString("server_id", null));
        waitFor("the check of both servers", () -> status(activity).startsWith("● MONITORING 1 / 2"));
    }

    @Test
    public void acknowledgesAlertsAndClearsResolvedRecords() throws Exception {
        saveServers("home", "office");
        trust("home");
        context().getSharedPreferences("vortex_alert_settings", Context.MODE_PRIVATE).edit().putInt("ramWarning", 1).putInt("ramCritical", 100).commit();
        AlertsActivity activity = open();
        LinearLayout container = activity.findViewById(R.id.layoutAlertsContainer);

        // Acknowledging writes true under id|offline in vortex_alert_ack, which the next check
        // reads back when it rebuilds the cards.
        card(container, "Unable to monitor").findViewById(R.id.btnAcknowledgeAlert).performClick();
        assertTrue(texts(card(container, "Unable to monitor")).contains("Status: ACKNOWLEDGED"));
        assertTrue(context().getSharedPreferences("vortex_alert_ack", Context.MODE_PRIVATE).getBoolean("office|offline", false));
        pick(activity, R.id.txtAlertFilter, "Unacknowledged");
        assertTrue(descriptions(activity).startsWith("[Memory usage high: "));
        pick(activity, R.id.txtAlertFilter, "All alerts");

        // The acknowledgement outlives the next check, which rebuilds every alert.
        nextCheck(activity);
        assertTrue(texts(card(container, "Unable to monitor")).contains("Status: ACKNOWLEDGED"));
        // For an acknowledged card, the details dialog's positive button reads UNACKNOWLEDGE and
        // reverses the acknowledgement.
        card(container, "Unable to monitor").findViewById(R.id.btnAlertDetails).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("UNACKNOWLEDGE", details.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(card(container, "Unable to monitor")).contains("Status: ACTIVE"));

        activity.findViewById(R.id.btnAcknowledgeAllAlerts).performClick();
        // This counts occurrences by splitting. For example, text holding the phrase twice splits
        // into three parts, and 3 − 1 = 2. The limit of -1 keeps a trailing empty part when the
        // text ends with the phrase.
        assertEquals(2, texts(container).split("Status: ACKNOWLEDGED", -1).length - 1);

        // home|temp matches no current alert, so "Clear resolved" removes only that record. One
        // record is cleared, and the two acknowledgements made by the button remain.
        context().getSharedPreferences("vortex_alert_ack", Context.MODE_PRIVATE).edit().putBoolean("home|temp", true).commit();
        activity.findViewById(R.id.btnClearResolvedAlerts).performClick();
        assertEquals("1 resolved records cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(2, context().getSharedPreferences("vortex_alert_ack", Context.MODE_PRIVATE).getAll().size());
    }

    @Test
    public void settingsKeepStoredValuesForBadInput() throws Exception {
        saveServers("home");
        context().getSharedPreferences("vortex_alert_settings", Context.MODE_PRIVATE).edit().putInt("ramWarning", 70).putInt("diskWarning", 60).commit();
        AlertsActivity activity = open();

        activity.findViewById(R.id.btnAlertSettings).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText[] fields = fields(settings);
        assertEquals("70", fields[0].getText().toString());
        // Judging by the keys asserted below, the fields are RAM warning and critical, disk
        // warning and critical, then temperature warning. Empty, non-numeric, 101 and 0 each leave
        // the stored value, or no key if none was stored. Only 65 is saved.
        fields[0].setText("");
        fields[1].setText("lots");
        fields[2].setText("101");
        fields[3].setText("0");
        fields[4].setText("65");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.content.SharedPreferences saved = context().getSharedPreferences("vortex_alert_settings", Context.MODE_PRIVATE);
        assertEquals(70, saved.getInt("ramWarning", -1));
        assertEquals(false, saved.contains("ramCritical"));
        assertEquals(60, saved.getInt("diskWarning", -1));
        assertEquals(false, saved.contains("diskCritical"));
        assertEquals(65, saved.getInt("tempWarning", -1));
    }

    @Test
    public void severityFollowsTheThresholds() throws Exception {
        ssh.close();
        // report is a one-element array so the server's lambda can see a replacement report
        // assigned later in the test. Every command gets the same report back.
        String[] report = {"MEM|1000|50\nDISK|/|85%\nTEMP|84\nSERVICE|nginx.service|failed\nSERVICE|smbd.service|inactive\nSERVICE|ssh.service|active\n"};
        ssh = new SshStandIn(0, "vortex", "secret", (channel, command) -> SshStandIn.SHELL.createCommand(channel, "cat <<'END'\n" + report[0] + "END\n"));
        saveServers("home");
        trust("home");
        AlertsActivity activity = open();

        assertEquals("[Memory critically high: 95%, Disk / usage high: 85%, CPU temperature high: 84°C, "
                + "nginx.service service FAILED, smbd.service service is inactive]", descriptions(activity));

        // The second report mixes thresholds and bad lines. 1000|151 raises no memory alert, and
        // the non-numeric MEM line and the TEMP line without a value add nothing. 95% disk and
        // 85°C become critical, and with no SERVICE lines there are no service alerts.
        report[0] = "MEM|1000|151\nMEM|lots|1\nDISK|/|95%\nTEMP|85\nTEMP\n";
        nextCheck(activity);
        assertEquals("[Disk / critically full: 95%, CPU temperature critical: 85°C]", descriptions(activity));
        assertEquals("2", text(activity, R.id.txtCriticalAlerts));
    }

    @Test
    public void unusableServersBecomeCriticalAlerts() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket gives a port expected to have no listener, so
        // connecting there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // nopass has no username and no saved password. mismatch has a password and a saved
        // fingerprint the test expects to differ from the server's. closed is trusted and has a
        // password, but points at the unused port. Each is expected to give a critical "Unable to
        // monitor" card, in list order.
        save("vortex_servers", "servers", "[{\"id\":\"nopass\",\"name\":\"nopass\",\"ip\":\"127.0.0.1\",\"port\":" + ssh.getPort() + "},"
                + "{\"id\":\"mismatch\",\"name\":\"mismatch\",\"ip\":\"127.0.0.1\",\"port\":" + ssh.getPort() + ",\"username\":\"vortex\"},"
                + "{\"id\":\"closed\",\"name\":\"closed\",\"ip\":\"127.0.0.1\",\"port\":" + closedPort + ",\"username\":\"vortex\"}]");
        trust("nopass");
        save("vortex_trusted_ssh_keys", "mismatch|127.0.0.1:" + ssh.getPort(), "SHA256:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
        save("vortex_server_credentials", "mismatch", "secret");
        save("vortex_trusted_ssh_keys", "closed|127.0.0.1:" + closedPort, ssh.getFingerprint());
        save("vortex_server_credentials", "closed", "secret");
        AlertsActivity activity = open();

        assertEquals("● MONITORING 0 / 3 SERVER(S) ONLINE", status(activity));
        String alerts = descriptions(activity);
        assertTrue(alerts, alerts.startsWith("[Unable to monitor: Saved SSH password unavailable, "
                + "Unable to monitor: SSH host key mismatch. Connection refused for safety., "
                + "Unable to monitor: LAN and Tailscale unreachable: "));
        assertEquals("3", text(activity, R.id.txtCriticalAlerts));
    }

    /** Lets the ten-second ticker start the next check and waits for its result. */
    private static void nextCheck(AlertsActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Reads the activity's private busy field by reflection. False is taken to mean the check
        // started by the ticker has finished.
        waitFor("the next check", () -> !(Boolean) ReflectionHelpers.getField(activity, "busy"));
    }

    private static String text(AlertsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the dialog's view tree depth-first, so the array indexes follow the order of the
     * fields in the layout.
     */
    private static EditText[] fields(Dialog dialog) {
        ArrayList<EditText> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        return found.toArray(new EditText[0]);
    }

    private static void collect(View view, ArrayList<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
    }

    /** Opens a selector and taps the row with that label. */
    private static void pick(AlertsActivity activity, int selector, String label) {
        activity.findViewById(selector).performClick();
        // The popup comes from the private selectorPopup field. Its content is a ScrollView whose
        // first child holds the rows.
        PopupWindow popup = ReflectionHelpers.getField(activity, "selectorPopup");
        LinearLayout rows = (LinearLayout) ((ScrollView) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            // Rows are matched by suffix after two spaces, because each row's text begins with a
            // marker before its label.
            if (row.getText().toString().endsWith("  " + label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No row " + label);
    }

    private static String descriptions(AlertsActivity activity) {
        LinearLayout container = activity.findViewById(R.id.layoutAlertsContainer);
        ArrayList<String> found = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Children without a description view, such as the "No alerts match" message, are
            // skipped. The list's toString gives the "[a, b]" form that the assertions compare.
            TextView description = container.getChildAt(i).findViewById(R.id.txtAlertDescription);
            if (description != null) found.add(description.getText().toString());
        }
        return found.toString();
    }

    private static View card(LinearLayout container, String description) {
        for (int i = 0; i < container.getChildCount(); i++) {
            // Returns the first card whose combined text contains the phrase, so the phrase must
            // be unique among visible cards.
            if (texts(container.getChildAt(i)).contains(description)) return container.getChildAt(i);
        }
        throw new AssertionError("No card " + description);
    }
}

