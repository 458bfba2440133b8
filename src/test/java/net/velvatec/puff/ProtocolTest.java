/*
 * Plays the peer side of PuffService's socket protocol by hand. The test binds a local port,
 * points the hosts setting at it, and reads and writes raw frames. frame builds the 8-byte header
 * with both checksums, reading and floor lay out a device block and a 512-byte floor, and
 * sendFloors deflates a run of floors into one frame. nextQuery skips the client's other frames
 * until a floor query and keeps its hash in queryHash, so the floor test alternates sending floors
 * with reading the next query. Results are read back from the database and settings.
 */
package net.velvatec.puff;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The receive rules of PuffService, against a raw peer written here. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Frame type codes written to or matched in byte 6 of the header; as Java bytes, codes with
     * the high bit set are negative.
     */
    private static final byte CLIENT_DATA = 0, REQ_NEXT_FLOOR = -128, NEXT_FLOOR_SUCCESS = -112, WRONG_FLOOR = -110;

    private ServerSocket server;
    private Socket conn;
    private DataInputStream in;
    /**
     * Parent hash from the client's latest floor query, the first 32 bytes of its payload.
     */
    private byte[] queryHash;
    private AppDatabase db;

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
        if (conn != null) {
            conn.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /** Starts the service against this test's peer and takes its connection. */
    private void connect() throws Exception {
        // Tries 0x3101, 0x3201 and onward by 0x100 until a bind works; a failure at 0x5101, the
        // first port above 0x5001, is thrown, so 33 ports are tried.
        for (int port = 0x3101; server == null; port += 0x100) {
            try {
                server = new ServerSocket();
                server.bind(new InetSocketAddress("127.0.0.1", port));
            } catch (IOException e) {
                server.close();
                server = null;
                if (port > 0x5001) {
                    throw e;
                }
            }
        }
        // The account and hosts must be stored before the service starts, since the hosts setting
        // is what sends it to this socket.
        AppHost.settings().edit().putString("account", AppHost.ACCOUNT)
                .putString("hosts_input", "127.0.0.1:" + server.getLocalPort()).commit();
        db = AppHost.database();
        AppHost.runService(new Intent(AppHost.app(), PuffService.class).putExtra("working", true));
        // Both timeouts make a client that never connects or stops sending fail the test instead
        // of hanging it.
        server.setSoTimeout(20000);
        conn = server.accept();
        conn.setSoTimeout(20000);
        in = new DataInputStream(conn.getInputStream());
    }

    private static byte[] frame(byte type, byte[] payload) {
        byte[] f = new byte[8 + payload.length];
        f[0] = -52;
        // Only a floor reply carries bits 16 to 23 of the length in byte 1, so a deflated batch
        // may exceed 65535 bytes. Example: a 24-byte reading gives f[2]=0, f[3]=24 and a 32-byte
        // frame.
        f[1] = (type == NEXT_FLOOR_SUCCESS) ? (byte) (payload.length >> 16) : -35;
        f[2] = (byte) (payload.length >> 8);
        f[3] = (byte) payload.length;
        // The CRC16 covers the payload only, high byte first; the CRC8 covers the first seven
        // header bytes, so it has to be computed last.
        int c16 = GlobeFunc.crc16(payload, 0, payload.length);
        f[4] = (byte) (c16 >> 8);
        f[5] = (byte) c16;
        f[6] = type;
        f[7] = GlobeFunc.crc8(f, 0, 7);
        System.arraycopy(payload, 0, f, 8, payload.length);
        return f;
    }

    /** A device block's used part: serial, one UTCTIME atom, zero padding to 24 bytes (whole 8-byte reads). */
    private static byte[] reading(long serial, int seconds, int value) {
        // Serial (8), two bytes, seconds (4) and value (4) fill 18 bytes; allocate leaves the last
        // 6 zero.
        return ByteBuffer.allocate(24).putLong(serial).put((byte) 8).put((byte) 1).putInt(seconds).putInt(value).array();
    }

    private static byte[] floor(int number, byte[] parent, long serial, int seconds) {
        // Number and 512 fill the first eight bytes, the parent hash goes at 160, the time as a
        // long at 232 and one reading at 256; the rest stays zero apart from byte 511.
        ByteBuffer f = ByteBuffer.allocate(512).putInt(number).putInt(512);
        f.position(160);
        f.put(parent);
        f.position(232);
        f.putLong(seconds);
        f.position(256);
        f.put(reading(serial, seconds, 7));
        f.put(511, (byte) 18);
        return f.array();
    }

    private static byte[] hash(byte[] floor) throws Exception {
        // Only bytes 160 to 255 are hashed, the parent hash and the time, so the floor number and
        // the reading at 256 leave a floor's hash unchanged.
        return MessageDigest.getInstance("SHA-256").digest(Arrays.copyOfRange(floor, 160, 256));
    }

    private void send(byte[]... frames) throws IOException {
        // All frames leave in one write, so the client has to split several frames that arrive
        // together.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            all.write(f);
        }
        conn.getOutputStream().write(all.toByteArray());
        conn.getOutputStream().flush();
    }

    private void sendFloors(byte[] floors) throws IOException {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // Closing the deflater finishes the stream; reading z before that would send a cut-off
        // payload.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(floors);
        }
        send(frame(NEXT_FLOOR_SUCCESS, z.toByteArray()));
    }

    /** Reads the client's frames up to its next floor query; returns the floor it asks from. */
    private int nextQuery() throws IOException {
        while (true) {
            byte[] head = new byte[8];
            in.readFully(head);
            // Reads only the low 16 bits of the length, enough for client frames, and always
            // consumes the payload so the stream stays in step.
            byte[] payload = new byte[((head[2] & 0xff) << 8) | (head[3] & 0xff)];
            in.readFully(payload);
            if (head[6] == REQ_NEXT_FLOOR) {
                queryHash = Arrays.copyOf(payload, 32);
                // A query payload is the 32-byte parent hash followed by the floor number as a
                // big-endian int at offset 32.
                return ByteBuffer.wrap(payload, 32, 4).getInt();
            }
        }
    }

    private int recordsOf(long serial) {
        // Counts over the whole time range from 0 to Long.MAX_VALUE.
        return AppHost.db(() -> db.recordDao().getAll(serial, 0, Long.MAX_VALUE).size());
    }

    private static int topFloor() {
        // -1 while no floor has been stored.
        return AppHost.settings().getInt("TOP_FLOOR", -1);
    }

    @Test
    public void framesWithAWrongHeaderOrPayloadChecksumAreIgnored() throws Exception {
        connect();
        byte[] badHead = frame(CLIENT_DATA, reading(0xb1, 1700000001, 1));
        // Flips one bit of the CRC8 so the header check fails.
        badHead[7] ^= 1;
        byte[] badPayload = frame(CLIENT_DATA, reading(0xb2, 1700000002, 2));
        // Here the CRC16 is broken and the CRC8 recomputed, so the header passes and only the
        // payload check fails.
        badPayload[5] ^= 1;
        badPayload[7] = GlobeFunc.crc8(badPayload, 0, 7);
        send(badHead, badPayload, frame(CLIENT_DATA, reading(0xb3, 1700000003, 3)));

        // The three frames arrive in order, so once the good one's record is stored the two bad
        // ones have been handled.
        AppHost.waitFor("the good frame's record", () -> recordsOf(0xb3) == 1);
        assertEquals(0, recordsOf(0xb1) + recordsOf(0xb2));
        // Only the device of the good frame gets a row.
        assertEquals(1, (int) AppHost.db(() -> db.deviceDao().getAll(0).size()));
    }

    @Test
    public void onlyTheNextFloorOnTheTopHashIsTakenAndWrongFloorStepsBack() throws Exception {
        connect();
        assertEquals(0, nextQuery());
        assertArrayEquals(new byte[32], queryHash);

        // a floor number that isn't top+1: rejected, asked again from the same floor
        sendFloors(floor(2, new byte[32], 0xc2, 1700000102));
        assertEquals(0, nextQuery());
        assertEquals(0, recordsOf(0xc2));

        // the right floor (no parent check at floor 0): taken, its hash stored and sent as the parent
        byte[] floor1 = floor(1, filled((byte) 0x55), 0xc1, 1700000101);
        sendFloors(floor1);
        assertEquals(1, nextQuery());
        assertArrayEquals(hash(floor1), queryHash);
        assertEquals(GlobeFunc.byteArrayToHexString(hash(floor1), 0, 32), AppHost.settings().getString("FLOOR-1", ""));
        assertEquals(1, topFloor());
        assertEquals(1, recordsOf(0xc1));

        // the next floor on another parent: rejected, the client steps one floor back
        sendFloors(floor(2, filled((byte) 0x66), 0xc3, 1700000103));
        assertEquals(0, nextQuery());
        assertEquals(0, recordsOf(0xc3));
        assertEquals(1, topFloor());

        // back at floor 0, one batch of floor 1 and floor 2 on floor 1's hash: both taken
        byte[] floor2 = floor(2, hash(floor1), 0xc4, 1700000104);
        // Floor 1 is sent again in the same batch because the query is back at floor 0; the 1024
        // bytes are deflated together into one frame.
        ByteArrayOutputStream batch = new ByteArrayOutputStream();
        batch.write(floor1);
        batch.write(floor2);
        sendFloors(batch.toByteArray());
        assertEquals(2, nextQuery());
        assertArrayEquals(hash(floor2), queryHash);
        assertEquals(2, topFloor());
        assertEquals(1, recordsOf(0xc4));

        // An empty WRONG_FLOOR frame makes the client step back from floor 2 to 1 and ask again
        // with floor 1's hash.
        send(frame(WRONG_FLOOR, new byte[0]));
        assertEquals(1, nextQuery());
        assertArrayEquals(hash(floor1), queryHash);
    }

    private static byte[] filled(byte b) {
        byte[] a = new byte[32];
        Arrays.fill(a, b);
        return a;
    }
}
