/*
 * Checks StatisticsActivity's reports under a UTC default zone: a few weight readings go to the
 * local peer, and the test then switches kind (devices, teams, tags) and span (session, day,
 * month, year) through menu items. choose() clicks an item and waits until the title no longer
 * starts with "Waiting". report() gathers the rows by their statusRight name and asserts that
 * "Total" comes last. One reading pair sits in the current session, and three b2 readings sit in
 * this month and the month before, so month stepping and year totals have known sums.
 */
package net.velvatec.puff;

import android.support.v7.widget.Toolbar;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import peer.PeerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StatisticsActivity: reports by device, team and tag over sessions, days, months and years. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final String A1 = "00000000000000a1";
    private static final String B2 = "00000000000000b2";
    private TimeZone zone;

    @Before
    public void setUp() {
        // Kept so tearDown can restore it, since TimeZone.setDefault changes the whole JVM.
        zone = TimeZone.getDefault();
        // the default schedule then starts each working day at 16:00 the day before
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
        TimeZone.setDefault(zone);
    }

    /** Report rows by their name (statusRight), "Total" last. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> report(StatisticsActivity a) {
        ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.StatisticsListView)).getAdapter())
                .getWrappedAdapter();
        Map<String, Map<String, Object>> rows = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<String, Object> row = (Map<String, Object>) adapter.getItem(i);
            // The "Total" row is also kept in the map, so sizes count it: one team plus Total
            // gives 2.
            rows.put((String) row.get("statusRight"), row);
        }
        assertEquals("Total", ((Map<String, Object>) adapter.getItem(adapter.getCount() - 1)).get("statusRight"));
        return rows;
    }

    private static String newest(StatisticsActivity a, String row) {
        Map<String, Object> r = report(a).get(row);
        // content0 holds the newest column; a missing row gives null.
        return r == null ? null : (String) r.get("content0");
    }

    private static void choose(StatisticsActivity a, int action, String title) {
        shadowOf(a).clickMenuItem(action);
        AppHost.waitFor(title, () -> !a.getTitle().toString().startsWith("Waiting"));
        assertEquals(title, a.getTitle().toString());
    }

    private static long utc(Calendar c, int monthsBack, int day, int minute) {
        Calendar d = (Calendar) c.clone();
        // Setting day 1 before stepping back months stops Calendar.add from clamping a day such as
        // the 31st into a shorter month. The wanted day (1 or 20) is set only after the step.
        d.set(Calendar.DAY_OF_MONTH, 1);
        d.add(Calendar.MONTH, -monthsBack);
        d.set(Calendar.DAY_OF_MONTH, day);
        d.set(Calendar.HOUR_OF_DAY, 6);
        d.set(Calendar.MINUTE, minute);
        d.set(Calendar.SECOND, 0);
        // Milliseconds left on the clone are dropped by the division to seconds.
        return d.getTimeInMillis() / 1000;
    }

    @Test
    public void reportsByDeviceTeamAndTagOverEachSpanAndStepMonths() throws Exception {
        PeerServer peer = AppHost.startPeer();
        // The session start in seconds, the unit the peer's reading lines take.
        long session = ScreensTest.sessionStart() / 1000;
        peer.addLine(A1 + " weight 10 " + (session + 1));
        peer.addLine(A1 + " weight 2300 " + (session + 2));
        // b2: one reading this month and two the month before, on a day well away from the last four days
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // After the 6th, day 1 lies at least six days back; on an earlier date, day 20 is used
        // instead.
        int day = now.get(Calendar.DAY_OF_MONTH) > 6 ? 1 : 20;
        peer.addLine(B2 + " weight 20 " + utc(now, 0, day, 0));
        peer.addLine(B2 + " weight 20 " + utc(now, 1, day, 0));
        peer.addLine(B2 + " weight 21 " + utc(now, 1, day, 1));
        peer.sealFloor();
        AppHost.setUser(AppHost.ACCOUNT);
        PuffActivity puff = AppHost.launch(PuffActivity.class, null);
        AppHost.runStartedServices();
        AppDatabase db = AppHost.database();
        // Five readings in all: two for a1 and three for b2.
        AppHost.waitFor("the readings", () -> AppHost.db(() -> db.recordDao().getAll(0, Long.MAX_VALUE).size()) == 5);

        shadowOf(puff).clickMenuItem(R.id.action_statistics);
        StatisticsActivity a = (StatisticsActivity) AppHost.launchNext(puff);
        AppHost.waitFor("the first report", () -> !a.getTitle().toString().startsWith("Waiting"));
        assertEquals("Devices / Session", a.getTitle().toString());
        // Two readings, 10 + 2300 = 2310, one of them out of range, so 1 of 2 = 50.00% invalid.
        String a1Session = "2\n2310\n1\n50.00%";
        assertEquals(a1Session, newest(a, A1));
        assertEquals("0x", ((TextView) a.findViewById(R.id.foot).findViewById(R.id.content0)).getText().toString());

        choose(a, R.id.action_span_day, "Devices / Day");
        // Both a1 readings lie within today, so the day column matches the session column.
        assertEquals(a1Session, newest(a, A1));

        choose(a, R.id.action_statistics_teams, "Teams / Day");
        // Teams report rows are named "T" followed by the team number stored on a1's record.
        int team = AppHost.db(() -> db.recordDao().getAll(0xa1, 0, Long.MAX_VALUE).get(0).team);
        assertEquals(2, report(a).size());
        assertEquals(a1Session, newest(a, "T" + team));
        assertEquals(a1Session, newest(a, "Total"));

        choose(a, R.id.action_tags, "Tags / Day");
        assertEquals(2, report(a).size());
        // Readings without a tag are grouped under an empty name.
        assertEquals("untagged readings", a1Session, newest(a, ""));

        choose(a, R.id.action_statistics_devices, "Devices / Day");
        choose(a, R.id.action_span_month, "Devices / Month");
        assertEquals("this month's reading in the newest column", "1\n20\n0\n0.00%", newest(a, B2));
        // content1 is the month before: 20 + 21 = 41 over two readings.
        assertEquals("2\n41\n0\n0.00%", report(a).get(B2).get("content1"));
        Toolbar bar = a.findViewById(R.id.toolbar);
        // The newest month can't be stepped past.
        assertFalse(bar.getMenu().findItem(R.id.action_next).isEnabled());

        choose(a, R.id.action_prev, "Devices / Month");
        assertEquals("one month back", "2\n41\n0\n0.00%", newest(a, B2));
        assertTrue(bar.getMenu().findItem(R.id.action_next).isEnabled());
        choose(a, R.id.action_next, "Devices / Month");
        assertEquals("and forth", "1\n20\n0\n0.00%", newest(a, B2));

        choose(a, R.id.action_span_year, "Devices / Year");
        boolean january = now.get(Calendar.MONTH) == Calendar.JANUARY;
        // In January, the month before belongs to last year, so only this month's single 20
        // counts; otherwise 20 + 20 + 21 = 61.
        assertEquals(january ? "1\n20\n0\n0.00%" : "3\n61\n0\n0.00%", newest(a, B2));
    }

    @Test
    public void reportsFetchedTogetherAreEachShownWhole() throws Exception {
        // Launched with no peer and no readings, so every report holds only its Total row.
        StatisticsActivity a = AppHost.launch(StatisticsActivity.class, null);
        shadowOf(a).clickMenuItem(R.id.action_span_day);
        shadowOf(a).clickMenuItem(R.id.action_span_month);
        // Two quick menu clicks start overlapping fetches. The join waits up to 20000 ms for every
        // StatisticsActivity.TestThread to finish before the result is checked.
        AppHost.join(t -> t instanceof StatisticsActivity.TestThread, 20000);
        AppHost.idle();
        assertEquals("Devices / Month", a.getTitle().toString());
        // A single row, Total, shows that the last report was shown on its own.
        assertEquals(1, report(a).size());
    }
}
