/*
 * Runs the app's screens under Robolectric against a local peer that is fed weight readings placed
 * inside the current schedule session, then checks the row maps behind each list, the rendered
 * texts, the titles and the menu states. connect() is the shared setup: it queues and seals the
 * readings, logs in, launches PuffActivity, starts the services and blocks until the database
 * holds every reading. It also stores in base the session start that the time assertions compute
 * from. Follow-on screens are reached with AppHost.launchNext after a click or menu action, and
 * tearDown shuts AppHost down after each test.
 */
package net.velvatec.puff;

import android.app.Activity;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import peer.PeerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that show what the service stored: device list, one device's records, error log, info, settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Start of the default schedule the service installs; its sessions are 8 h long. */
    private static final long SCHEDULE_FROM = 1577808000000L;
    /**
     * Eight hours in milliseconds: 8 × 3,600,000 = 28,800,000.
     */
    private static final long SESSION = 8 * 3600000L;

    /** The session start the readings were placed after. */
    private static long base;

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included.
        AppHost.shutdown();
    }

    /** The start of the default schedule's session that holds now. */
    static long sessionStart() {
        long now = System.currentTimeMillis();
        // Floors now to the last whole number of sessions after SCHEDULE_FROM. For example, with
        // now 20 h after it, (20 h % 8 h) = 4 h is taken off, which gives SCHEDULE_FROM + 16 h.
        return now - (now - SCHEDULE_FROM) % SESSION;
    }

    /** Feeds the peer readings "serial value seconds-after-sessionStart", connects and waits for them all. */
    private static PuffActivity connect(String... readings) throws Exception {
        PeerServer peer = AppHost.startPeer();
        base = sessionStart();
        for (String r : readings) {
            String[] w = r.split(" ");
            // Turns "serial value offset" into the peer's "serial weight value utc-seconds". For
            // example, "00000000000000a1 10 1" becomes a reading of 10 one second after base. A
            // negative offset such as -3600 places it an hour before the session, so in the
            // previous one.
            peer.addLine(w[0] + " weight " + w[1] + " " + (base / 1000 + Long.parseLong(w[2])));
        }
        // Gives a1 the device info "scale one", which the device list shows in device_info.
        peer.addLine("00000000000000a1 info scale one");
        // Seals before the app starts, so the readings already sit in floors when the client
        // connects.
        peer.sealFloor();
        AppHost.setUser(AppHost.ACCOUNT);
        PuffActivity activity = AppHost.launch(PuffActivity.class, null);
        AppHost.runStartedServices();
        AppDatabase db = AppHost.database();
        // The count is compared to readings.length, so the info line is expected to add no record.
        AppHost.waitFor("the readings", () -> AppHost.db(() -> db.recordDao().getAll(0, Long.MAX_VALUE).size()) == readings.length);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(ListAdapter adapter, int i) {
        // The adapters behind these screens hold one Map per row, keyed by the row's field names.
        return (Map<String, Object>) adapter.getItem(i);
    }

    private static ListAdapter rows(Activity a, int listId) {
        // The lists carry header views, so the ListView's adapter is a HeaderViewListAdapter.
        // Unwrapping it gives the data rows alone, with headers left out of positions and counts.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(listId)).getAdapter()).getWrappedAdapter();
    }

    private static Map<String, Map<String, Object>> devicesById(PuffActivity a) {
        ListAdapter adapter = rows(a, R.id.DeviceListView);
        Map<String, Map<String, Object>> byId = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are keyed by their "id", and a repeated id keeps only the last row.
            byId.put((String) item(adapter, i).get("id"), item(adapter, i));
        }
        return byId;
    }

    @Test
    public void deviceListShowsStoredDevicesTotalsAndOutOfRangeDiff() throws Exception {
        // a1 gets 10 at +1 s and 12.5 at +2 s; b2 gets 2300 at +3 s.
        PuffActivity activity = connect("00000000000000a1 10 1", "00000000000000a1 12.5 2", "00000000000000b2 2300 3");
        AppHost.waitFor("both device rows with a1's two readings", () -> {
            Map<String, Map<String, Object>> d = devicesById(activity);
            // Waits for the title and for both rows to be fully loaded, since rows can appear
            // before a1's count and info are filled in.
            return activity.getTitle().toString().startsWith("F1 ") && d.size() == 2 && d.containsKey("00000000000000a1") && "2".equals(d.get("00000000000000a1").get("sum"))
                    && d.get("00000000000000a1").get("device_info") != null;
        });
        Map<String, Map<String, Object>> d = devicesById(activity);
        Map<String, Object> a1 = d.get("00000000000000a1");
        // weight is the newest reading, and weight_sum is 10 + 12.5 = 22.50.
        assertEquals("12.50", a1.get("weight"));
        assertEquals("22.50", a1.get("weight_sum"));
        // time is the newest a1 reading, 2 s after base, in local HH:mm:ss.
        assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(base + 2000), a1.get("time"));
        assertTrue((String) a1.get("device_info"), ((String) a1.get("device_info")).startsWith("scale one@"));
        assertNull("within range: no diff", a1.get("diff"));
        assertNull(a1.get("diff_icon"));

        Map<String, Object> b2 = d.get("00000000000000b2");
        assertEquals("2300.00", b2.get("weight"));
        assertEquals("1", b2.get("sum"));
        // 2300 lies 100 above the upper bound of 2200 (the range the records screen shows as
        // [0.00-2200.00]), hence +100.00 and the over icon.
        assertEquals("+100.00", b2.get("diff"));
        assertEquals(R.drawable.ic_diff_over, b2.get("diff_icon"));

        // the row view shows the map's texts
        ListView lv = activity.findViewById(R.id.DeviceListView);
        // Row order isn't fixed, so the position is found by comparing identity with the b2 map.
        int pos = rows(activity, R.id.DeviceListView).getItem(0) == b2 ? 0 : 1;
        View row = lv.getAdapter().getView(pos, null, lv);
        assertEquals("+100.00", ((TextView) row.findViewById(R.id.weight_diff)).getText().toString());
        assertEquals("2300.00", ((TextView) row.findViewById(R.id.package_weight)).getText().toString());

        String title = activity.getTitle().toString();
        // The title is "F1 " followed by an HH:mm:ss time.
        assertTrue(title, title.matches("F1 \\d\\d:\\d\\d:\\d\\d.*"));
    }

    @Test
    public void recordsListShowsTheSessionsRecordsValidityAveragesAndSteps() throws Exception {
        // Three readings fall in the current session, and the one at -3600 s falls in the session
        // before.
        PuffActivity puff = connect("00000000000000a1 10 1", "00000000000000a1 2300 2", "00000000000000a1 12 3",
                "00000000000000a1 5 -3600");
        AppHost.waitFor("the device row", () -> rows(puff, R.id.DeviceListView).getCount() == 1);
        ListView lv = puff.findViewById(R.id.DeviceListView);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ListActivity list = (ListActivity) AppHost.launchNext(puff);
        // Only the current session's three records are listed at first.
        AppHost.waitFor("the records", () -> rows(list, R.id.ItemListView).getCount() == 3);
        assertEquals("00000000000000a1", list.getTitle().toString());

        ListAdapter r = rows(list, R.id.ItemListView);
        AppDatabase db = AppHost.database();
        // The serial is the number 0xa1, and records from base onward belong to the current
        // session.
        int session = AppHost.db(() -> db.recordDao().getAll(0xa1, base, Long.MAX_VALUE).get(0).session);
        // newest first, numbered down; valid rows show the running average of valid values up to them
        assertEquals(3, item(r, 0).get("msg1"));
        assertEquals("12.00", item(r, 0).get("msg2"));
        // The running average of valid values up to that row: (10 + 12) / 2 = 11.00. The invalid
        // 2300 shows the allowed range in msg3 instead, and the oldest row averages 10 alone.
        assertEquals("11.00", item(r, 0).get("msg3"));
        assertTrue(((String) item(r, 0).get("msg4")).endsWith(" S" + session));
        assertEquals("2300.00", item(r, 1).get("msg2"));
        assertEquals("[0.00-2200.00]", item(r, 1).get("msg3"));
        assertEquals("10.00", item(r, 2).get("msg3"));
        String header = ((TextView) list.findViewById(R.id.header_info)).getText().toString();
        assertTrue(header, header.contains("Valid items : 2\nValid total weight : 22.00\nValid average : 11.00\nInvalid items : 1"));
        Toolbar bar = list.findViewById(R.id.toolbar);
        // Stepping forward stays disabled while the shown session is still running.
        assertFalse("the current session has not ended", bar.getMenu().findItem(R.id.action_next).isEnabled());

        shadowOf(list).clickMenuItem(R.id.action_prev);
        // "Fetching..." is the title while a session loads.
        AppHost.waitFor("the previous session", () -> !list.getTitle().toString().equals("Fetching..."));
        assertEquals(1, rows(list, R.id.ItemListView).getCount());
        // The previous session holds only the reading placed an hour before base.
        assertEquals("5.00", item(rows(list, R.id.ItemListView), 0).get("msg2"));
        assertTrue(bar.getMenu().findItem(R.id.action_next).isEnabled());

        shadowOf(list).clickMenuItem(R.id.action_next);
        AppHost.waitFor("the session again", () -> !list.getTitle().toString().equals("Fetching..."));
        assertEquals(3, rows(list, R.id.ItemListView).getCount());
    }

    @Test
    public void errorLogListsOverweightReadingForPrivilegeNine() throws Exception {
        PuffActivity puff = connect("00000000000000a1 12 1", "00000000000000b2 2300 2");
        Toolbar bar = puff.findViewById(R.id.toolbar);
        // With privilege level 0, the log menu item is not created at all.
        assertNull("privilege 0 has no log", bar.getMenu().findItem(R.id.action_log));
        AppHost.settings().edit().putInt("privilege_level", 9).commit();
        // The menu is built again to pick up the committed level, and idle runs the posted work.
        puff.invalidateOptionsMenu();
        AppHost.idle();
        assertNotNull(bar.getMenu().findItem(R.id.action_log));

        shadowOf(puff).clickMenuItem(R.id.action_log);
        Activity log = AppHost.launchNext(puff);
        assertEquals(LogActivity.class, log.getClass());
        AppHost.waitFor("the log row", () -> ((ListView) log.findViewById(R.id.LogListView)).getAdapter().getCount() == 1);
        Map<String, Object> row = item(((ListView) log.findViewById(R.id.LogListView)).getAdapter(), 0);
        assertEquals("00000000000000b2", row.get("serial"));
        // The peer stores value × 10000, so 2300 appears as 23000000.
        assertEquals("23000000", row.get("logtext"));
        assertEquals("1", row.get("index"));
    }

    @Test
    public void infoShowsTerminalPrivilegeVersionAndSchedules() throws Exception {
        PuffActivity puff = connect("00000000000000a1 12 1");
        AppHost.settings().edit().putInt("privilege_level", 5).commit();
        // Read back so the expectation matches whatever id the app holds; 0 if none is stored.
        int terminal = AppHost.settings().getInt("terminal_id", 0);
        shadowOf(puff).clickMenuItem(R.id.action_info);
        Activity info = AppHost.launchNext(puff);
        TextView text = info.findViewById(R.id.SystemInformation);
        AppHost.waitFor("the schedules", () -> text.getText().toString().contains("Team schedule"));
        String s = text.getText().toString();
        assertTrue(s, s.startsWith("Terminal ID : " + terminal + "\nPrivilege level : 5\nVersion : v2.1-7-g0b2add5-259"));
        // Three 8 h sessions of 480 minutes cover a day of 1440 minutes.
        assertTrue(s, s.contains("Session 1: 480 minutes(0-480)\nSession 2: 480 minutes(480-960)\nSession 3: 480 minutes(960-1440)"));
        assertTrue(s, s.contains("Team 1 : 333333322222221111111\nTeam 2 : 222222211111113333333\nTeam 3 : 111111133333332222222"));
    }

    @Test
    public void settingsMarkBadAccountAsErrorAndMaskGoodOne() {
        // The account is 16 hex digits, while the admin value holds non-hex characters, so only
        // admin gets the error title.
        AppHost.settings().edit().putString("account", "0123456789abcdef").putString("admin", "nothex-0123456").commit();
        Activity info = AppHost.launch(InfoActivity.class, null);
        info.findViewById(R.id.fab).performClick();
        Activity settings = AppHost.launchNext(info);
        assertEquals(SettingsActivity.class, settings.getClass());
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) ((SettingsActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        Preference account = f.findPreference("account");
        Preference admin = f.findPreference("admin");
        assertEquals("Account", account.getTitle().toString());
        // The summary keeps a leading part of the value and pads it with asterisks, as the three
        // expected texts show.
        assertEquals("0123****************", account.getSummary().toString());
        assertEquals("Admin error", admin.getTitle().toString());
        assertEquals("nothex-012**********", admin.getSummary().toString());

        // an edit while the screen shows is judged again
        ((EditTextPreference) account).setText("12345");
        // "12345" fails the same check that flagged admin, so the title changes while the screen
        // is open.
        assertEquals("Account error", account.getTitle().toString());
        assertEquals("12345**********", account.getSummary().toString());
    }
}
