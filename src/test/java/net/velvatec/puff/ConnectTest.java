/*
 * Drives the connection life cycle of PuffActivity and PuffService under Robolectric against a
 * local PeerServer started through AppHost. Each test sets the stored account, launches the
 * activity and runs the services it started. It then polls the database or the shared settings,
 * because the service works on its own threads. The tests cover a sealed floor landing as device
 * and record rows, the refusal to start with a malformed account, a one-time resync that wipes
 * stored data, and an update offer shown only once. AppHost.shutdown in tearDown runs after every
 * test so no service or database state carries over.
 */
package net.velvatec.puff;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import peer.PeerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Set only by the update test, which builds its own PeerServer on a free port; tearDown stops
     * it when it is present.
     */
    private PeerServer updatePeer;

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
        if (updatePeer != null) {
            updatePeer.stop();
        }
    }

    @Test
    public void connectSyncsFloorsIntoDevicesAndRecordsAndHangupStops() throws Exception {
        // Two lines for device a1 are added and the floor is sealed before the activity launches,
        // so the first sync already has a complete floor to fetch.
        PeerServer peer = AppHost.startPeer();
        peer.addLine("00000000000000a1 weight 12.5 1700000000");
        peer.addLine("00000000000000a1 info scale one");
        peer.sealFloor();
        AppHost.setUser(AppHost.ACCOUNT);

        PuffActivity activity = AppHost.launch(PuffActivity.class, null);
        // Exactly one started service is expected, because launching with a valid account starts
        // the service once.
        assertEquals(1, AppHost.runStartedServices());
        AppDatabase db = AppHost.database();
        AppHost.waitFor("the floor's record", () -> AppHost.db(() -> db.recordDao().getAll(0xa1, 0, Long.MAX_VALUE).size()) == 1);
        Device d = AppHost.db(() -> db.deviceDao().getAll(0).get(0));
        assertEquals(0xa1, d.uid);
        // The weight line carries 12.5 and the row stores 125000, so weights are kept as integers
        // scaled by 10000.
        assertEquals(125000, d.LastValue);
        // The title prefix F1 and a TOP_FLOOR of 1 both show that the one sealed floor was
        // counted.
        AppHost.waitFor("floor 1 in the title", () -> activity.getTitle().toString().startsWith("F1 "));
        assertEquals(1, AppHost.settings().getInt("TOP_FLOOR", 0));

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_hangup);
        AppHost.runStartedServices();
        assertFalse(GlobeFunc.serviceRunning);
    }

    @Test
    public void withoutAValidAccountNeitherTheScreenNorConnectNorTheJobStartsTheService() {
        // Both accounts fail GlobeFunc.checkPassword, the first with 15 hex digits and the second
        // with a non-hex g. So neither the screen, nor connect, nor the job may start the service.
        for (String account : new String[] {"0123456789abcde", "0123456789abcdeg"}) {
            AppHost.setUser(account);
            PuffActivity activity = AppHost.launch(PuffActivity.class, null);
            shadowOf(activity).clickMenuItem(R.id.action_connect);
            // onStartJob gets a null parameter; the assertion only needs it to start nothing for a
            // bad account.
            Robolectric.buildService(PuffJobService.class).create().get().onStartJob(null);
            assertEquals(account, 0, AppHost.runStartedServices());
        }
        assertFalse(GlobeFunc.serviceRunning);
    }

    @Test
    public void resyncClearsTheStoredDataOnce() throws Exception {
        AppHost.startPeer();
        AppHost.setUser(AppHost.ACCOUNT);
        // The old account matches the current one, resync is set and TOP_FLOOR holds a stale 7;
        // the record and device inserted next must be gone after the resync.
        AppHost.settings().edit().putString("old_account", AppHost.ACCOUNT).putBoolean("resync", true)
                .putInt("TOP_FLOOR", 7).commit();
        AppDatabase db = AppHost.database();
        AppHost.db(() -> {
            Record r = new Record();
            r.Serial = 0xa1;
            r.Time = 1700000000000L;
            db.recordDao().insertAll(r);
            Device d = new Device();
            d.uid = 0xa1;
            return db.deviceDao().insert(d);
        });

        // Starts the service directly with working set, without launching the screen.
        AppHost.runService(new Intent(AppHost.app(), PuffService.class).putExtra("working", true));
        AppHost.waitFor("the resync", () -> AppHost.settings().getInt("TOP_FLOOR", -1) == 0);
        assertFalse(AppHost.settings().getBoolean("resync", true));
        // Device and record tables are both empty afterwards, summed into one count.
        assertEquals(0, (int) AppHost.db(() -> db.deviceDao().getAll(0).size() + db.recordDao().getAllOldestFirst().size()));
        assertEquals(3, (int) AppHost.db(() -> db.scheduleTimeDao().getAll().size()));
        // Besides clearing, the resync refills the schedule tables with three time rows and this
        // team schema, the one GlobeFuncTest accepts for three sessions.
        assertEquals("333333322222221111111", AppHost.db(() -> db.scheduleTeamDao().getAll().get(0).schema));
    }

    @Test
    public void theServicesUpdateCheckIsOfferedOnceOnTheNextStart() throws Exception {
        File version = File.createTempFile("puff-version", ".txt");
        version.deleteOnExit();
        // The first line is read as the version number, seen below as LastVersion 300; the second
        // line is the text the offer shows.
        Files.write(version.toPath(), "300\nPuff 3.0\n".getBytes());
        int port = 0x3001;
        // Tries ports 0x3001, 0x3101 and so on up to 0x4001, seventeen in all, and rethrows the
        // last failure when none can be bound.
        while (updatePeer == null) {
            try {
                updatePeer = new PeerServer(port, 8080, version.getPath(), 3600);
                updatePeer.start();
            } catch (IOException e) {
                updatePeer.stop();
                updatePeer = null;
                port += 0x100;
                if (port > 0x4001) {
                    throw e;
                }
            }
        }
        AppHost.peerPort = port;
        AppHost.setUser(AppHost.ACCOUNT);

        AppHost.launch(PuffActivity.class, null);
        // The first start shows no offer; the service's check only records LastVersion, and the
        // offer appears on the next launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, AppHost.runStartedServices());
        AppHost.waitFor("the update check", () -> AppHost.settings().getInt("LastVersion", 0) == 300);

        AppHost.launch(PuffActivity.class, null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Version Found", shadowOf(offer).getTitle().toString());
        assertEquals("Puff 3.0", shadowOf(offer).getMessage().toString().trim());
        // Declining closes the dialog; after the shadow reset a third launch shows nothing, so a
        // declined offer is not repeated.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(offer.isShowing());

        ShadowAlertDialog.reset();
        AppHost.launch(PuffActivity.class, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
