package net.velvatec.puff;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import peer.PeerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
    }

    @Test
    public void connectSyncsFloorsIntoDevicesAndRecordsAndHangupStops() throws Exception {
        PeerServer peer = AppHost.startPeer();
        peer.addLine("00000000000000a1 weight 12.5 1700000000");
        peer.addLine("00000000000000a1 info scale one");
        peer.sealFloor();
        AppHost.setUser(AppHost.ACCOUNT);

        PuffActivity activity = AppHost.launch(PuffActivity.class, null);
        assertEquals(1, AppHost.runStartedServices());
        AppDatabase db = AppHost.database();
        AppHost.waitFor("the floor's record", () -> AppHost.db(() -> db.recordDao().getAll(0xa1, 0, Long.MAX_VALUE).size()) == 1);
        Device d = AppHost.db(() -> db.deviceDao().getAll(0).get(0));
        assertEquals(0xa1, d.uid);
        assertEquals(125000, d.LastValue);
        AppHost.waitFor("floor 1 in the title", () -> activity.getTitle().toString().startsWith("F1 "));
        assertEquals(1, AppHost.settings().getInt("TOP_FLOOR", 0));

        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_hangup);
        AppHost.runStartedServices();
        assertFalse(GlobeFunc.serviceRunning);
    }
}
