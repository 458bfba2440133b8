/*
 * Checks the RecordDao queries directly on the app database. Each test inserts hand-built Records
 * through rec, then reads counts and weight sums per serial, team, tag or time window. The tests
 * pin down the limit edges of a bad reading, the [from, to) window, zero from empty aggregates,
 * ignored duplicate readings and how far a retag reaches.
 */
package net.velvatec.puff;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The RecordDao rules that the device list, ListActivity and StatisticsActivity rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
    }

    /**
     * Builds one reading; min, nom and max are the weight limits stored with it.
     */
    private static Record rec(long serial, long time, long value, int team, int session, String tags,
                              long min, long nom, long max) {
        Record r = new Record();
        r.Serial = serial;
        r.Time = time;
        r.Value = value;
        r.team = team;
        r.session = session;
        r.tags = tags;
        r.MinWeight = min;
        r.NominalWeight = nom;
        r.MaxWeight = max;
        return r;
    }

    private static RecordDao dao() {
        return AppHost.database().recordDao();
    }

    private static Record find(List<Record> all, long serial, long time) {
        // Linear search by serial and time; null if no row matches.
        for (Record r : all)
            if (r.Serial == serial && r.Time == time)
                return r;
        return null;
    }

    @Test
    public void badIsOutsideTheAbsoluteLimitsWithEdgesGood() {
        RecordDao d = dao();
        // Limits are 490 to 520: 489 and 521 count as bad, and the edges 490 and 520 as good.
        AppHost.db(() -> d.insertAll(
                rec(0xa1, 1000, 489, 1, 1, ";w;", 490, 505, 520),
                rec(0xa1, 2000, 490, 1, 1, ";w;", 490, 505, 520),
                rec(0xa1, 3000, 520, 1, 1, ";w;", 490, 505, 520),
                rec(0xa1, 4000, 521, 1, 1, ";w;", 490, 505, 520),
                rec(0xa1, 5000, 489, 2, 1, null, 490, 505, 520),
                rec(0xa1, 6000, 505, 2, 1, "", 490, 505, 520)));

        // Three bad rows for 0xa1: 489 and 521 in team 1, and 489 in team 2.
        assertEquals(3L, (long) AppHost.db(() -> d.getBadItemCount(0xa1, 0, 10000)));
        assertEquals(2L, (long) AppHost.db(() -> d.getBadTeamCount(1, 0, 10000)));
        // The pattern is passed with its % wildcards; the two bad rows tagged ";w;" match.
        assertEquals(2L, (long) AppHost.db(() -> d.getBadTagCount("%;w;%", 0, 10000)));
        // The null-tag row holds 489, so there is one bad reading without a tag.
        assertEquals(1L, (long) AppHost.db(() -> d.getBadTagNullCount(0, 10000)));
        // Both the null and the empty tag count as untagged, giving 2.
        assertEquals(2L, (long) AppHost.db(() -> d.getTagNullCount(0, 10000)));
    }

    @Test
    public void perDeviceQueriesFilterBySerialAndEmptyAggregatesReadZero() {
        RecordDao d = dao();
        AppHost.db(() -> d.insertAll(
                rec(2, 1000, 100, 1, 1, ";a;", 90, 100, 110),
                rec(2, 2000, 200, 1, 3, ";a;", 90, 100, 110),
                rec(5, 1500, 700, 1, 2, ";a;", 90, 100, 110)));   // another device, in session 2

        List<Record> list = AppHost.db(() -> d.getAll(2, 0, 10000));
        assertEquals(2, list.size());
        assertEquals(2000, list.get(0).Time);                       // newest first
        assertEquals(3, list.get(0).session);
        assertEquals(90, list.get(0).MinWeight);
        assertEquals(110, list.get(0).MaxWeight);
        // Device 5's row at 1500 lies in the window but is not counted.
        assertEquals(2L, (long) AppHost.db(() -> d.getItemCount(2, 0, 10000)));
        // 100 + 200 = 300, for device 2 only.
        assertEquals(300L, (long) AppHost.db(() -> d.getItemWeight(2, 0, 10000)));
        // 200 is above the limit 110.
        assertEquals(1L, (long) AppHost.db(() -> d.getBadItemCount(2, 0, 10000)));
        // The row at 1000 is inside and the one at 2000 is outside.
        assertEquals(1L, (long) AppHost.db(() -> d.getItemCount(2, 1000, 2000)));  // [from, to)

        long f = 20000, t = 30000;
        // With no rows after 20000 each aggregate reads 0, not null, so the unboxing casts do not
        // throw.
        assertEquals(0L, (long) AppHost.db(() -> d.getTotalWeight(f)));
        assertEquals(0, (int) AppHost.db(() -> d.getMaxTeam(f, t)));
        assertEquals(0, (int) AppHost.db(() -> d.getMinTeam(f, t)));
        assertEquals(0L, (long) AppHost.db(() -> d.getTeamWeight(1, f, t)));
        assertEquals(0L, (long) AppHost.db(() -> d.getTagWeight("%;a;%", f, t)));
        assertEquals(0L, (long) AppHost.db(() -> d.getTagNullWeight(f, t)));
        assertEquals(0L, (long) AppHost.db(() -> d.getItemWeight(2, f, t)));
    }

    @Test
    public void insertIgnoresARepeatedReadingAndRetagTouchesOnlyTheDeviceWindow() {
        RecordDao d = dao();
        assertTrue(AppHost.db(() -> d.insertAll(rec(0xa1, 1000, 100, 0, 0, "", 0, 0, 0)))[0] > 0);
        long[] ids = AppHost.db(() -> d.insertAll(
                rec(0xa1, 1000, 999, 0, 0, "", 0, 0, 0),                // same device, same time
                rec(0xb2, 1000, 300, 0, 0, "", 0, 0, 0)));              // other device, same time
        // The repeat of serial and time is dropped with id -1, and a1000 below keeps its value
        // 100; another serial at the same time is inserted.
        assertEquals(-1, ids[0]);
        assertTrue(ids[1] > 0);

        AppHost.db(() -> d.insertAll(
                rec(0xa1, 999, 50, 1, 1, ";old;", 1, 2, 3),
                rec(0xa1, 1500, 150, 2, 2, ";old;", 1, 2, 3),
                rec(0xa1, 2000, 200, 3, 3, ";old;", 1, 2, 3),
                rec(0xb2, 1500, 350, 1, 1, ";old;", 1, 2, 3)));
        AppHost.db(() -> {
            // The window 1000 to 2000 for 0xa1 covers the rows at 1000 and 1500 only.
            d.updateWeightAndTags(0xa1, 1000, 2000, ";new;", 10, 20, 30);
            return null;
        });
        List<Record> all = AppHost.db(d::getAllOldestFirst);
        // Six rows: the first insert, 0xb2 at 1000, and the four added after.
        assertEquals(6, all.size());
        Record a1000 = find(all, 0xa1, 1000), a1500 = find(all, 0xa1, 1500);
        assertEquals(100, a1000.Value);
        for (Record r : new Record[]{a1000, a1500}) {
            assertEquals(";new;", r.tags);
            assertEquals(10, r.MinWeight);
            assertEquals(20, r.NominalWeight);
            assertEquals(30, r.MaxWeight);
        }
        // Value, team and session stay as inserted; only the tags and limits change.
        assertEquals(150, a1500.Value);
        assertEquals(2, a1500.team);
        assertEquals(2, a1500.session);
        // 999 lies before the window and 2000 at its excluded end.
        assertEquals(";old;", find(all, 0xa1, 999).tags);
        assertEquals(";old;", find(all, 0xa1, 2000).tags);
        assertEquals(";old;", find(all, 0xb2, 1500).tags);
        assertEquals(3, find(all, 0xb2, 1500).MaxWeight);
        assertEquals("", find(all, 0xb2, 1000).tags);
    }
}
