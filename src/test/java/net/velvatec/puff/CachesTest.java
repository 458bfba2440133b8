/*
 * Tests TeamSessionCache and WeightAndTagCache against schedules written straight into Room by
 * helpers that follow the service's write order. Every database call runs on AppHost's worker
 * thread. Times are milliseconds from the fixed start E, so each expected span bound follows from
 * the day number and the session lengths. tearDown closes the database, so each test begins with a
 * fresh one.
 */
package net.velvatec.puff;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The rules PuffService.commitRecords, ListActivity and StatisticsActivity take from TeamSessionCache (session and
 * team of a time) and WeightAndTagCache (the weight limits and tags in force for a device), on schedules stored the
 * way PuffService stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class CachesTest {
    /**
     * H is one hour and D one day, in milliseconds: 3600000 and 86400000.
     */
    private static final long H = 3600000L, D = 24 * H;
    /** The execFrom of the schedule PuffService stores on a resync. */
    private static final long E = 1577808000L * 1000L;

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
    }

    /** As PuffService.setSchedule: expire the old rows, one row per session of non-zero length. */
    private static void storeSessions(AppDatabase db, long execFrom, int... minutes) {
        AppHost.db(() -> {
            // The old rows are expired at execFrom before the new ones go in, which is how a
            // change takes over exactly at execFrom.
            db.scheduleTimeDao().updateExpireTime(execFrom);
            // Sessions are laid end to end from minute 0. For example, 480, 480, 480 gives
            // [0,480), [480,960) and [960,1440). A zero entry is skipped but still uses up its
            // number, so 0, 480 gives only session 2, at [0,480).
            int min = 0;
            for (int i = 0; i < minutes.length; i++) {
                if (minutes[i] <= 0)
                    continue;
                ScheduleTime st = new ScheduleTime();
                st.stamp = execFrom - D;
                st.session = i + 1;
                st.execFrom = execFrom;
                st.execTo = Long.MAX_VALUE;
                st.hourMinFrom = min;
                st.hourMinTo = min + minutes[i];
                min += minutes[i];
                db.scheduleTimeDao().insert(st);
            }
            db.scheduleTimeDao().clearInvalid();
            return null;
        });
    }

    /** As PuffService.setScheduleTeam. */
    private static void storeTeams(AppDatabase db, long execFrom, String schema) {
        AppHost.db(() -> {
            ScheduleTeam t = new ScheduleTeam();
            t.stamp = execFrom - D;
            t.schema = schema;
            t.execFrom = execFrom;
            t.execTo = Long.MAX_VALUE;
            // clearInvalid runs before the expiry here. An older row that starts at the same
            // execFrom is left with ExecTo equal to ExecFrom; getSchema never returns it, and the
            // next store's clearInvalid deletes it.
            db.scheduleTeamDao().clearInvalid();
            db.scheduleTeamDao().updateExpireTime(execFrom);
            db.scheduleTeamDao().insert(t);
            return null;
        });
    }

    /** As PuffService.setNominal. */
    private static void storeWeight(AppDatabase db, long mac, long exec, long min, long nom, long max, String tags) {
        AppHost.db(() -> {
            ScheduleWeight w = new ScheduleWeight();
            w.mac = mac;
            w.minWeight = min;
            w.nominalWeight = nom;
            w.maxWeight = max;
            w.execFrom = exec;
            w.execTo = Long.MAX_VALUE;
            w.stamp = exec - D;
            // Per the assertions below, "w1;p1" is stored as ";w1;p1;".
            w.tags = GlobeFunc.surroundTags(tags);
            // The device's earlier rows are ended at exec before the insert; device b's row is
            // untouched by a's second schedule, as the b lookup shows.
            db.scheduleWeightDao().setMacEndTime(mac, exec);
            db.scheduleWeightDao().insert(w);
            db.scheduleWeightDao().clearBadItem();
            return null;
        });
    }

    private static void assertSpan(TeamSessionSpan s, int session, int team, long from, long to) {
        assertNotNull(s);
        assertEquals("session", session, s.Session);
        assertEquals("team", team, s.Team);
        assertEquals("from", from, s.TimeFrom);
        assertEquals("to", to, s.TimeTo);
    }

    private static TeamSessionSpan at(TeamSessionCache c, long t) {
        return AppHost.db(() -> c.getTeamSession(t));
    }

    private static void assertWeight(ScheduleWeight w, long min, long nom, long max, String tags) {
        assertEquals(min, w.minWeight);
        assertEquals(nom, w.nominalWeight);
        assertEquals(max, w.maxWeight);
        assertEquals(tags, w.tags);
    }

    @Test
    public void sessionAndTeamOfATimeAcrossDayBoundariesAndTheRotation() {
        AppDatabase db = AppHost.database();
        storeSessions(db, E, 480, 480, 480);
        storeTeams(db, E, "333333322222221111111"); // the 21-day, 3-team rotation PuffService stores
        TeamSessionCache c = new TeamSessionCache(8, AppHost.app());

        assertSpan(at(c, E + H), 1, 3, E, E + 8 * H);
        // The last millisecond of day 0 lies in session 3, whose span ends at E + D; E + D itself
        // opens day 1's session 1.
        assertSpan(at(c, E + D - 1), 3, 1, E + 16 * H, E + D);
        assertSpan(at(c, E + D), 1, 3, E + D, E + D + 8 * H);
        // 9 h into day 7 falls in session 2's [8 h, 16 h) span of that day.
        assertSpan(at(c, E + 7 * D + 9 * H), 2, 1, E + 7 * D + 8 * H, E + 7 * D + 16 * H);
        // day 41 = day 20 of the rotation: team 2 works session 3 (schema index 27 wraps to 6)
        assertSpan(at(c, E + 41 * D + 17 * H), 3, 2, E + 41 * D + 16 * H, E + 42 * D);
        // a time inside a span already looked up gets that span
        assertSpan(at(c, E + 2 * H), 1, 3, E, E + 8 * H);
    }

    @Test
    public void aScheduleChangeTakesOverAtItsExecFrom() {
        AppDatabase db = AppHost.database();
        storeSessions(db, E, 480, 480, 480);
        storeTeams(db, E, "333333322222221111111");
        TeamSessionCache c = new TeamSessionCache(8, AppHost.app());
        // e2 is 6 h into day 100, in the middle of session 1 of the old schedule.
        long e2 = E + 100 * D + 6 * H;
        // This lookup runs before the change is stored, so it caches a span from the old schedule
        // (day 102 = rotation day 18); clearAll below drops it.
        assertSpan(at(c, e2 + 2 * D + H), 1, 1, E + 102 * D, E + 102 * D + 8 * H);

        storeSessions(db, e2, 720, 720);
        storeTeams(db, e2, "11223344"); // sequential: 4 teams, two characters apart
        c.clearAll();

        // the old day's session ends at the change (day 100 = rotation day 16: team 1 on session 1)
        assertSpan(at(c, e2 - 1), 1, 1, E + 100 * D, e2);
        // The new 720-minute session 1 starts at e2 itself and ends 12 h later.
        assertSpan(at(c, e2), 1, 1, e2, e2 + 12 * H);
        // day 2 of "11223344": teams have '2','3','4','1'
        assertSpan(at(c, e2 + 2 * D + H), 1, 4, e2 + 2 * D, e2 + 2 * D + 12 * H);
        // Under the new schedule, days count from e2, so day 2's session 2 ends at e2 + 3 D, not
        // at a whole number of days after E.
        assertSpan(at(c, e2 + 2 * D + 13 * H), 2, 1, e2 + 2 * D + 12 * H, e2 + 3 * D);
    }

    @Test
    public void noScheduleMeansNoSessionAndNoTeam() {
        AppDatabase db = AppHost.database();
        TeamSessionCache c = new TeamSessionCache(8, AppHost.app());
        // With no rows at all, a span still comes back, with session and team both 0.
        TeamSessionSpan none = at(c, E + H);
        assertNotNull(none);
        assertEquals(0, none.Session);
        assertEquals(0, none.Team);

        storeSessions(db, E, 480, 480, 480);
        assertSpan(at(c, E + H), 1, 0, E, E + 8 * H);      // sessions but no team schema
        assertEquals(0, at(c, E - H).Session);              // before the schedule starts
    }

    @Test
    public void weightScheduleInForceForTheDeviceElseTheDefaults() {
        AppDatabase db = AppHost.database();
        // Device a has schedules from t1 and from t2, b has one from t1, and 0xc3 has none.
        long a = 0xa1, b = 0xb2, t1 = E + 10 * D, t2 = E + 20 * D;
        storeWeight(db, a, t1, 490, 505, 520, "w1;p1");
        storeWeight(db, a, t2, 100, 110, 120, "w2");
        storeWeight(db, b, t1, 7, 8, 9, "bb");
        WeightAndTagCache c = new WeightAndTagCache(1); // one slot: every other device replaces it

        // Before a's first execFrom the GlobeFunc defaults come back with empty tags. t2 - 1 still
        // gets the first schedule and t2 the second, so each schedule covers [execFrom, next
        // execFrom).
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, a, t1 - 1)), GlobeFunc.DEFAULT_MIN_WEIGHT,
                GlobeFunc.DEFAULT_NOMINAL_WEIGHT, GlobeFunc.DEFAULT_MAX_WEIGHT, "");
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, a, t1)), 490, 505, 520, ";w1;p1;");
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, a, t2 - 1)), 490, 505, 520, ";w1;p1;");
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, a, t2)), 100, 110, 120, ";w2;");
        // With a one-slot cache, switching between a, b and 0xc3 replaces the cached device on
        // every lookup.
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, b, t2)), 7, 8, 9, ";bb;");
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, 0xc3, t2)), GlobeFunc.DEFAULT_MIN_WEIGHT,
                GlobeFunc.DEFAULT_NOMINAL_WEIGHT, GlobeFunc.DEFAULT_MAX_WEIGHT, "");
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, a, t2 + D)), 100, 110, 120, ";w2;");

        // a new schedule from earlier than a cached time: clearAll (as setNominal does) drops the cached one
        storeWeight(db, a, t2 + H, 200, 210, 220, "w3");
        c.clearAll();
        assertWeight(AppHost.db(() -> c.getWeightAndTag(db, a, t2 + D)), 200, 210, 220, ";w3;");
    }
}
