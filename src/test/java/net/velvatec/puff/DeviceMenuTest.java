/*
 * Exercises the device list's context menu and the options menu of PuffActivity, checking which
 * actions each privilege level sees and what each action puts into the UploadBuffer table. Most
 * tests connect to a PeerServer so a device row appears, then hang up so that queued items stay in
 * the table. They act through menus and dialogs and read the queue back through queued. Where a
 * test reconnects, connectAndUpload waits for the queue to drain, and sealing a floor brings the
 * result back into the list or the database. Dialogs are reached through ShadowAlertDialog, so
 * each step reads the latest one shown.
 */
package net.velvatec.puff;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import peer.PeerServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {
    /**
     * Serial of device a1, the one the peer reports in every test that connects.
     */
    private static final long SERIAL = 0xa1;

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
    }

    /** Connects a new user to a peer whose floor holds device a1, waits for its row, then gives the user privilege as the service would. */
    private static PuffActivity connectedWithDevice(PeerServer peer, int privilege) {
        peer.addLine("00000000000000a1 weight 12.5");
        peer.sealFloor();
        AppHost.setUser(AppHost.ACCOUNT);
        PuffActivity a = AppHost.launch(PuffActivity.class, null);
        AppHost.runStartedServices();
        AppHost.waitFor("device row", () -> rows(a).size() == 1);
        // The privilege is written only after the row shows up, once the first sync has completed.
        AppHost.settings().edit().putInt("privilege_level", privilege).commit();
        return a;
    }

    /** Hangs up through the menu and waits for the service threads to end, so queued items stay queued. */
    private static void hangUp(PuffActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_hangup);
        AppHost.runStartedServices();
        // Thread names RX and TX are matched exactly; hanging up counts as done only when no
        // thread of either name remains.
        AppHost.waitFor("service threads to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("RX") || t.getName().equals("TX")));
    }

    /** The names shown in the device list. */
    private static List<String> rows(PuffActivity a) {
        ListView lv = a.findViewById(R.id.DeviceListView);
        List<String> names = new ArrayList<>();
        // The adapter's count includes footer views, so they are subtracted to keep only device
        // rows.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            // Each row view is built fresh from the adapter instead of being read from the
            // laid-out list, so this works before any layout pass.
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(((TextView) row.findViewById(R.id.id)).getText().toString());
        }
        return names;
    }

    /** Long-presses a device row as a user would and returns the context menu shown. */
    private static AlertDialog contextMenu(PuffActivity a, int position) {
        View root = a.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 by 1920 so the list has child views;
        // without layout, getChildAt returns null and no context menu can be shown.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ListView lv = a.findViewById(R.id.DeviceListView);
        assertTrue(lv.showContextMenuForChild(lv.getChildAt(position)));
        // Idling the main looper lets the menu dialog show before it is fetched.
        AppHost.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Items are turned into text through String.valueOf, so they can be compared with
            // resource strings.
            titles.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        }
        return titles;
    }

    private static void choose(AlertDialog menu, int titleRes) {
        // Looks an item up by its title instead of a fixed position, because which items the menu
        // holds depends on the privilege level.
        int i = items(menu).indexOf(AppHost.app().getString(titleRes));
        assertTrue("menu item " + AppHost.app().getString(titleRes), i >= 0);
        shadowOf(menu).clickOnItem(i);
        AppHost.idle();
    }

    /** The upload queue, oldest first. */
    private static List<UploadBuffer> queue() {
        return AppHost.db(() -> {
            AppDatabase db = MyData.getDB(AppHost.app());
            List<UploadBuffer> items = new ArrayList<>();
            // Row ids are read with a raw query in uid order, and each item is then loaded through
            // the DAO, which gives the oldest-first order.
            try (Cursor c = db.query("SELECT uid FROM UploadBuffer ORDER BY uid", null)) {
                while (c.moveToNext()) {
                    items.add(db.uploadBufferDao().pickItem(c.getLong(0)));
                }
            }
            return items;
        });
    }

    private static List<UploadBuffer> queued(int n) {
        // The queue is filled by work the UI starts, so the count is polled until it reaches n.
        AppHost.waitFor(n + " queued items", () -> queue().size() == n);
        return queue();
    }

    private static byte[] serialAnd(long serial, int value) {
        // Twelve bytes: the 8-byte serial, then the 4-byte value, both big-endian as ByteBuffer
        // writes by default. For example, serialAnd(0xb2, 1) gives seven zero bytes, b2, then 00
        // 00 00 01.
        return ByteBuffer.allocate(12).putLong(serial).putInt(value).array();
    }

    private static void connectAndUpload(PuffActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_connect);
        AppHost.runStartedServices();
        // An empty queue means every item was sent, acknowledged and removed.
        AppHost.waitFor("the upload to be acked", () -> queue().isEmpty());
    }

    @Test
    public void nameEditIsQueuedUploadedAndShownFromTheFloor() throws Exception {
        PeerServer peer = AppHost.startPeer();
        PuffActivity a = connectedWithDevice(peer, 1);
        // Hanging up before the edit keeps the new item in the queue so it can be inspected.
        hangUp(a);

        choose(contextMenu(a, 0), R.string.action_edit_name);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The edit dialog shows the serial as 16 lowercase hex digits, zero padded.
        assertEquals("00000000000000a1", ((EditText) dlg.findViewById(R.id.sn)).getText().toString());
        ((EditText) dlg.findViewById(R.id.name)).setText("Mixer Süd");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        UploadBuffer item = queued(1).get(0);
        assertEquals(0x70, item.dstChannel);
        assertEquals((byte) 0x99, item.dataType);
        byte[] name = "Mixer Süd".getBytes(StandardCharsets.UTF_8);
        // UTF-8 turns the ü into two bytes, so the 9-character name takes 10 bytes and the content
        // is 18 bytes with the serial in front.
        assertArrayEquals(ByteBuffer.allocate(8 + name.length).putLong(SERIAL).put(name).array(), item.dataContent);

        connectAndUpload(a);
        // Sealing a second floor after the upload brings the new name back and raises TOP_FLOOR to
        // 2.
        peer.sealFloor();
        AppHost.waitFor("the new name in the list", () -> rows(a).contains("Mixer Süd"));
        assertEquals(2, AppHost.settings().getInt("TOP_FLOOR", 0));
    }

    @Test
    public void bindQueuesAGoodPasscodeRejectsABadOneAndUnbindIsQueued() {
        // stored as PuffService stores a device's info; no service runs, so the queue stays put
        AppHost.db(() -> {
            AppDatabase db = MyData.getDB(AppHost.app());
            Device d = new Device();
            d.uid = SERIAL;
            db.deviceDao().insert(d);
            db.deviceDao().updateInfo(SERIAL, System.currentTimeMillis(), "scale");
            return null;
        });
        AppHost.settings().edit().putInt("privilege_level", 1).commit();
        PuffActivity a = AppHost.launch(PuffActivity.class, null);
        AppHost.waitFor("device row", () -> rows(a).size() == 1);
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // Privilege 1 hides bind from the options menu; a fresh menu is built after the setting
        // changes, because items are chosen when the menu is created.
        assertNull("bind needs privilege 2", menu.findItem(R.id.action_bind));
        AppHost.settings().edit().putInt("privilege_level", 2).commit();
        menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_bind));

        shadowOf(a).clickMenuItem(R.id.action_bind);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.hex_value)).setText("12345xyz");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(((TextView) dlg.findViewById(R.id.hex_label)).getText().toString().startsWith("ERROR"));
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.hex_value)).setText("00000000000000b2");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dlg.isShowing());
        UploadBuffer bind = queued(1).get(0);
        assertEquals(0x60, bind.dstChannel);
        assertArrayEquals(serialAnd(0xb2, 1), bind.dataContent);

        choose(contextMenu(a, 0), R.string.unbind);
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        // Unbind from the context menu prefills the row's serial; its item also goes on channel
        // 0x60, with value 0, behind the bind item.
        assertEquals("00000000000000a1", ((EditText) dlg.findViewById(R.id.hex_value)).getText().toString());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UploadBuffer unbind = queued(2).get(1);
        assertEquals(0x60, unbind.dstChannel);
        assertArrayEquals(serialAnd(SERIAL, 0), unbind.dataContent);
    }

    @Test
    public void aSerialWithTheTopBitIsRenamedAndItsWeightFormSubmitsUnchangedWhereDecimalsTakeAComma() {
        // The top bit set makes this serial negative as a long, so any signed formatting would
        // show a minus sign.
        long serial = 0xf0000000000000a1L;
        AppHost.db(() -> {
            AppDatabase db = MyData.getDB(AppHost.app());
            Device d = new Device();
            d.uid = serial;
            db.deviceDao().insert(d);
            db.deviceDao().updateInfo(serial, System.currentTimeMillis(), "scale");
            return null;
        });
        AppHost.settings().edit().putInt("privilege_level", 2).commit();
        PuffActivity a = AppHost.launch(PuffActivity.class, null);
        AppHost.waitFor("device row", () -> rows(a).size() == 1);
        choose(contextMenu(a, 0), R.string.action_edit_name);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.name)).setText("Mixer");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Thirteen bytes: the 8-byte serial and the 5 bytes of Mixer; the top bit survives
        // unchanged in the first byte.
        assertArrayEquals(ByteBuffer.allocate(13).putLong(serial).put("Mixer".getBytes(StandardCharsets.UTF_8)).array(),
                queued(1).get(0).dataContent);

        Locale locale = Locale.getDefault();
        // The German default locale is set only around building and submitting the form, and
        // finally restores it so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            choose(contextMenu(a, 0), R.string.action_schedule_weight);
            Activity form = AppHost.launchNext(a);
            form.findViewById(R.id.fab).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // The id line stays unsigned hex, and the values the form submits untouched come out as
        // plain integers despite the comma locale.
        assertTrue(new String(queued(2).get(1).dataContent, StandardCharsets.UTF_8)
                .startsWith("id=f0000000000000a1\nmin=0\nnom=0\nmax=22000000\n"));
    }

    @Test
    public void controlOptionNeedsPrivilege9AndIsSentOnChannel0x40() throws Exception {
        PeerServer peer = AppHost.startPeer();
        PuffActivity a = connectedWithDevice(peer, 2);
        // The ctrl line is sent while still connected, and the test waits until the row's ctrl
        // field reads 5.
        peer.addLine("00000000000000a1 ctrl 5");
        ListView lv = a.findViewById(R.id.DeviceListView);
        AppHost.waitFor("ctrl 5 shown", () -> ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.ctrl))
                .getText().toString().equals("5"));
        hangUp(a);
        AlertDialog menu = contextMenu(a, 0);
        // With privilege 2, the option item is absent from the context menu.
        assertFalse(items(menu).contains(a.getString(R.string.action_edit_option)));
        menu.dismiss();
        AppHost.settings().edit().putInt("privilege_level", 9).commit();

        choose(contextMenu(a, 0), R.string.action_edit_option);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device=00000000000000a1\r\nValue=5", shadowOf(dlg).getTitle().toString());
        ((EditText) dlg.findViewById(R.id.input_number)).setText("not hex");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(queue().isEmpty());

        choose(contextMenu(a, 0), R.string.action_edit_option);
        dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.input_number)).setText("8000001f");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UploadBuffer item = queued(1).get(0);
        assertEquals(0x40, item.dstChannel);
        // The device's serial goes in dstID.
        assertEquals(SERIAL, item.dstID);
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0, 0x1f}, item.dataContent);
        // the stubs/ peer prints the device commands it takes
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped only for the upload and restored in finally, so the peer's
        // printout can be searched.
        System.setOut(new PrintStream(printed, true));
        try {
            connectAndUpload(a);
        } finally {
            System.setOut(out);
        }
        // The printed line carries the item's creation time, which ties the command the peer took
        // to this queued item.
        assertTrue(printed.toString().contains("device command 0x40 to 00000000000000a1 at " + item.dataCTime + ": 8000001f"));
    }

    @Test
    public void weightScheduleFormRejectsBadLimitsQueuesGoodOnesAndRetagsRecords() throws Exception {
        PeerServer peer = AppHost.startPeer();
        PuffActivity a = connectedWithDevice(peer, 2);
        hangUp(a);
        choose(contextMenu(a, 0), R.string.action_schedule_weight);
        ScheduleWeightActivity form = (ScheduleWeightActivity) AppHost.launchNext(a);
        assertEquals("00000000000000A1", AppHost.text(form, R.id.machineSerialNumber));

        AppHost.type(form, R.id.minValue, "20");
        AppHost.type(form, R.id.nominalValue, "10");
        AppHost.type(form, R.id.maxValue, "30");
        form.findViewById(R.id.fab).performClick();
        // A min of 20 above a nominal of 10 breaks the order rule, so nothing is queued.
        assertEquals("ERROR must be min<=nominal<=max", AppHost.text(form, R.id.errorMessage));
        assertTrue(queue().isEmpty());

        // from half an hour ago (the form allows up to an hour back), so the record already synced is covered
        String from = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 30 * 60 * 1000L));
        AppHost.type(form, R.id.minValue, "12");
        AppHost.type(form, R.id.nominalValue, "12.5");
        // Values are scaled by 10000, so 12, 12.5 and 13.25 become 120000, 125000 and 132500; the
        // tags ws and p1 are joined with a semicolon.
        AppHost.type(form, R.id.maxValue, "13.25");
        AppHost.type(form, R.id.workshop, "ws");
        AppHost.type(form, R.id.product, "p1");
        // The first eight characters of from are the date as yyyyMMdd and the last four the time
        // as HHmm, the shapes checkDate and checkTime accept.
        AppHost.type(form, R.id.ExecDate, from.substring(0, 8));
        AppHost.type(form, R.id.ExecTime, from.substring(8));
        form.findViewById(R.id.fab).performClick();
        UploadBuffer item = queued(1).get(0);
        assertEquals(0x70, item.dstChannel);
        assertEquals((byte) 0x95, item.dataType);
        assertTrue(new String(item.dataContent, StandardCharsets.UTF_8)
                .startsWith("id=00000000000000a1\nmin=120000\nnom=125000\nmax=132500\ntags=ws;p1\nexec="));

        connectAndUpload(a);
        peer.sealFloor();
        AppDatabase db = AppHost.database();
        // After the upload and a sealed floor, the schedule comes back from the peer; it is looked
        // up for the current time.
        AppHost.waitFor("the weight schedule", () -> AppHost.db(() -> db.scheduleWeightDao().get(SERIAL, System.currentTimeMillis())) != null);
        ScheduleWeight sw = AppHost.db(() -> db.scheduleWeightDao().get(SERIAL, System.currentTimeMillis()));
        assertEquals(120000, sw.minWeight);
        assertEquals(125000, sw.nominalWeight);
        assertEquals(132500, sw.maxWeight);
        // Stored tags are wrapped in semicolons, as GlobeFunc.surroundTags does.
        assertEquals(";ws;p1;", sw.tags);
        // The earlier record now carries the schedule's tags and its min and max limits.
        Record r = AppHost.db(() -> db.recordDao().getAll(SERIAL, 0, Long.MAX_VALUE).get(0));
        assertEquals(";ws;p1;", r.tags);
        assertEquals(120000, r.MinWeight);
        assertEquals(132500, r.MaxWeight);
    }
}
