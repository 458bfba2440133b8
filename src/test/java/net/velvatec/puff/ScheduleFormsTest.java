/*
 * Fills the schedule, team schema and authorize forms that InfoActivity opens, and follows each
 * accepted form to its effect. A form must first refuse bad input with its error text and queue
 * nothing. Accepted input queues one UploadBuffer item whose content is checked byte for byte.
 * uploadAndSeal then runs the service, waits for the queue to empty and has the peer seal a floor,
 * after which the matching table or the privilege changes. openInfo must run before uploadAndSeal,
 * since it starts the peer kept in the field.
 */
package net.velvatec.puff;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import peer.PeerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFormsTest {
    /**
     * Set by openInfo and used by uploadAndSeal to seal a floor.
     */
    private PeerServer peer;

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
    }

    /**
     * A user who has connected before (so the service keeps the queue) opens InfoActivity from the device list;
     * the service the list asked for is not run yet, so what a form queues stays queued.
     */
    private Activity openInfo(int privilege) throws Exception {
        peer = AppHost.startPeer();
        AppHost.setUser(AppHost.ACCOUNT);
        // privilege_level is stored before the activity starts, with old_account for the user who
        // connected before.
        AppHost.settings().edit().putString("old_account", AppHost.ACCOUNT).putInt("privilege_level", privilege).commit();
        PuffActivity a = AppHost.launch(PuffActivity.class, null);
        shadowOf(a).clickMenuItem(R.id.action_info);
        return AppHost.launchNext(a);
    }

    private static RoboMenu menu(Activity info) {
        // Built fresh on each call, so it shows the items for the current settings.
        RoboMenu menu = new RoboMenu(info);
        info.onCreateOptionsMenu(menu);
        return menu;
    }

    private static Activity open(Activity info, int item) {
        // Fails early if the item is not offered, rather than clicking nothing.
        assertNotNull(menu(info).findItem(item));
        shadowOf(info).clickMenuItem(item);
        return AppHost.launchNext(info);
    }

    private static UploadBuffer queued() {
        // Exactly one item must be queued; a leftover from a refused attempt would show as a
        // larger count.
        AppHost.waitFor("one queued item", () -> AppHost.queueSize() == 1);
        return AppHost.db(() -> MyData.getDB(AppHost.app()).uploadBufferDao().pickOneItem());
    }

    /** Runs the service the device list asked for, waits until it has uploaded the queue, then seals a floor. */
    private void uploadAndSeal() {
        AppHost.runStartedServices();
        AppHost.waitFor("the upload to be acked", () -> AppHost.queueSize() == 0);
        peer.sealFloor();
    }

    /** Local yyyyMMdd of the day after tomorrow: always more than 12 h ahead. */
    private static String inTwoDays() {
        // Adds 48 h in milliseconds and keeps only the date.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 2 * 86400000L));
    }

    private static long localMs(String yyyyMMddHHmm) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        // Parsed in the default time zone, so the result is the instant a local user means.
        return f.parse(yyyyMMddHHmm).getTime();
    }

    private static String utc(long ms) {
        // Locale.US keeps the digits ASCII, and the UTC zone gives the time form the queued
        // message holds.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    @Test
    public void sessionScheduleFormRejectsSessionsNotMaking24hAndItsMessageReplacesScheduleTime() throws Exception {
        Activity form = open(openInfo(3), R.id.action_schedule);
        String day = inTwoDays();
        // 6 + 8 + 9 h make 23 h, which is refused; changing the last to 10 h makes 24.
        AppHost.type(form, R.id.Session0, "0600");
        AppHost.type(form, R.id.Session1, "0800");
        AppHost.type(form, R.id.Session2, "0900");
        AppHost.type(form, R.id.ExecDate, day);
        AppHost.type(form, R.id.ExecTime, "0630");
        form.findViewById(R.id.fab).performClick();
        assertEquals("First work time equ zero or Total work time does not equ 24 hours", AppHost.text(form, R.id.errorMessage));
        assertEquals(0, AppHost.queueSize());

        AppHost.type(form, R.id.Session2, "1000");
        form.findViewById(R.id.fab).performClick();
        long execFrom = localMs(day + "0630");
        UploadBuffer item = queued();
        assertEquals(0x70, item.dstChannel);
        assertEquals((byte) 0x92, item.dataType);
        // The message is the local start time converted to UTC, followed by the three durations as
        // typed, "060008001000".
        assertEquals(utc(execFrom) + "060008001000", new String(item.dataContent, StandardCharsets.UTF_8));

        uploadAndSeal();
        AppDatabase db = AppHost.database();
        AppHost.waitFor("the new sessions", () -> AppHost.db(() -> db.scheduleTimeDao().getAllValid(0)).size() == 3);
        List<String> sessions = new ArrayList<>();
        // Every new session starts at the same execFrom and has no end.
        for (ScheduleTime st : AppHost.db(() -> db.scheduleTimeDao().getAllValid(0))) {
            assertEquals(execFrom, st.execFrom);
            assertEquals(Long.MAX_VALUE, st.execTo);
            sessions.add(st.session + ":" + st.hourMinFrom + "-" + st.hourMinTo);
        }
        // Sorted so the check does not rest on the DAO's order.
        sessions.sort(null);
        // Minutes of the day: 6 h is 0 to 360, 8 h adds 480 to reach 840, and 10 h adds 600 to
        // reach 1440.
        assertEquals(List.of("1:0-360", "2:360-840", "3:840-1440"), sessions);
    }

    @Test
    public void teamSchemaFormRejectsBadSchemasAndItsMessageAddsAScheduleTeamRow() throws Exception {
        Activity form = open(openInfo(3), R.id.action_schedule_team);
        String day = inTwoDays();
        AppHost.type(form, R.id.SchemaExecDate, day);
        // A seven-character schema gives error1, and an eight-character one with 5s gives error2.
        AppHost.type(form, R.id.Schema, "1122334");
        form.findViewById(R.id.fab).performClick();
        assertEquals("Line1 error1", AppHost.text(form, R.id.errorSchemaMessage));
        AppHost.type(form, R.id.Schema, "11223355");
        form.findViewById(R.id.fab).performClick();
        assertEquals("Line1 error2", AppHost.text(form, R.id.errorSchemaMessage));
        assertEquals(0, AppHost.queueSize());

        AppHost.type(form, R.id.Schema, "11223344");
        form.findViewById(R.id.fab).performClick();
        // The schema is expected to start at local midnight of the typed day.
        long execFrom = localMs(day + "0000");
        UploadBuffer item = queued();
        assertEquals(0x70, item.dstChannel);
        assertEquals((byte) 0x93, item.dataType);
        assertEquals(utc(execFrom) + "11223344", new String(item.dataContent, StandardCharsets.UTF_8));

        uploadAndSeal();
        AppDatabase db = AppHost.database();
        AppHost.waitFor("the team schema", () -> AppHost.db(() -> db.scheduleTeamDao().getSchema(execFrom)) != null);
        ScheduleTeam team = AppHost.db(() -> db.scheduleTeamDao().getSchema(execFrom));
        assertEquals("11223344", team.schema);
        assertEquals(execFrom, team.execFrom);
        // One millisecond earlier no schema applies, so the new row starts exactly at execFrom.
        assertNull("none before", AppHost.db(() -> db.scheduleTeamDao().getSchema(execFrom - 1)));
        assertEquals(Long.MAX_VALUE, team.execTo);
    }

    @Test
    public void authorizeIsOfferedToTheRootUserOnlyAndSetsTheTerminalsPrivilege() throws Exception {
        Activity info = openInfo(3);
        // privilege_level 3 alone does not bring the item.
        assertNull("not root", menu(info).findItem(R.id.action_authorize));
        // the admin code of a root user: the last 8 bytes of SHA-256 of the account bytes each XOR 0x5A
        byte[] account = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Reads AppHost.ACCOUNT two hex digits at a time, so it must hold at least 16 hex
            // digits.
            account[i] = (byte) (Integer.parseInt(AppHost.ACCOUNT.substring(2 * i, 2 * i + 2), 16) ^ 0x5A);
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(account);
        StringBuilder admin = new StringBuilder();
        // Bytes 24 to 31 of the 32-byte digest become 16 lowercase hex digits.
        for (int i = 24; i < 32; i++) {
            admin.append(String.format("%02x", digest[i] & 0xff));
        }
        AppHost.settings().edit().putString("admin", admin.toString()).commit();
        Activity form = open(info, R.id.action_authorize);

        int terminal = AppHost.settings().getInt("terminal_id", 0);
        // Only the terminal id is typed, so the form shows its input error and queues nothing.
        AppHost.type(form, R.id.TerminalID, String.valueOf(terminal));
        form.findViewById(R.id.fab).performClick();
        assertEquals("error input", AppHost.text(form, R.id.errorAuthMessage));
        assertEquals(0, AppHost.queueSize());

        AppHost.type(form, R.id.TerminalID, String.valueOf(terminal));
        AppHost.type(form, R.id.PrivilegeLevel, "7");
        form.findViewById(R.id.fab).performClick();
        UploadBuffer item = queued();
        assertEquals(0x70, item.dstChannel);
        assertEquals((byte) 0x94, item.dataType);
        // Content is the terminal id, '=' and the privilege, so terminal 5 would give "5=7".
        assertEquals(terminal + "=7", new String(item.dataContent, StandardCharsets.UTF_8));

        uploadAndSeal();
        // The privilege changes only once the sealed floor reaches the service, hence the wait.
        AppHost.waitFor("privilege 7", () -> GlobeFunc.getPrivilege(AppHost.app()) == 7);
    }
}
