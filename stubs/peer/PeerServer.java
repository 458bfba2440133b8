// A stand-in for the peer server, which can't be had here: a small working peer for tests and trials,
// written from the client's side of the protocol, as PuffService speaks it.
// Loopback only. One file, JDK classes only, so it also runs alone with the single-file source launcher:
//
//   java stubs/peer/PeerServer.java [--port 8449] [--readings FILE] [--seal-seconds 5]
//                                   [--http-port 8080] [--version-file FILE]
//
// The port's low byte must equal the client's data group (8449 = 0x2101: test group 1; 8450: work group 2).
// Device readings come from the --readings file (sealed into floors at start) and from lines typed on
// standard input (sent live as CLIENT_DATA, sealed into the next floor). One line a reading:
//
//   <serial> weight <value> [utc-seconds]   value in display units (stored as value*10000);
//                                           with a time: UTCTIME atom, without: MAJOR_RECORD at now (ms)
//   <serial> info <text>                    INFO atom at now
//   <serial> rssi <0..255>                  SIGNAL_STRENGTH atom
//   <serial> ctrl <int>                     BATTERY_CONTROL atom (decimal, as the client shows it)
//
// <serial> is up to 16 hex digits (the device's 64-bit serial). Blank lines and lines starting with # are
// skipped. The client updates rssi and ctrl only of devices it already has (from a weight or info line).
//
// Uploads (USER_DATA): a 0x70 user message becomes a block of the next floor (sender = the first 8 bytes of
// SHA-256 of the uploader's auth bytes) and goes live to every client; 0x60 and 0x40 device commands are
// printed. GET /appstore/puff-version.txt on the HTTP port serves the --version-file (404 without one).
//
// Floors: 256-byte header, then 256-byte blocks (byte 255 = used length). Header: [0..4) number,
// [4..8) length in bytes, [160..192) parent's hash (zeros above floor 0), [192..224) SHA-256 of the blocks,
// [232..240) time in seconds. A floor's hash = SHA-256 of header bytes [160..256); floor 0's hash is zeros.
package peer;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

public class PeerServer {

    static final byte CLIENT_DATA = 0;
    static final byte USER_REQ_NEXT_FLOOR = -128;
    static final byte USER_NEXT_FLOOR_SUCCESS = -112;
    static final byte USER_NEXT_FLOOR_PREGNANT = -111;
    static final byte USER_WRONG_FLOOR = -110;
    static final byte USER_AUTH = -109;
    static final byte USER_DATA = -107;
    static final byte USER_ACK_OK = -106;
    static final byte USER_ACK_ERR = -105;
    static final byte USER_REQ_CACHED_DATA = -104;
    static final byte USER_CACHED_DATA = -103;
    static final byte USER_PEER_LIST = -102;

    static final int ATOM_UTCTIME = 1;
    static final int ATOM_SIGNAL_STRENGTH = 2;
    static final int ATOM_BATTERY_CONTROL = 3;
    static final int ATOM_MAJOR_RECORD = 4;
    static final int ATOM_INFO = 255;

    static final long USER_CHANNEL = 0x70;
    static final int FLOOR_MAX_BLOCKS = 4096;     // keeps a floor, and so a deflated answer, far below the
    static final int BATCH_BYTES = 1 << 20;       // client's 24-bit frame length and receive buffer
    static final long KEEPALIVE_MS = 60_000;      // the client drops a connection silent for 100 s

    private final int port;
    private final int httpPort;
    private final String versionFile;
    private final int sealSeconds;

    private ServerSocket serverSocket;
    private HttpServer http;
    private ScheduledExecutorService ticker;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    // floors.get(n) is floor n, hashes.get(n) its hash; floor 0 is empty and its hash is zeros
    private final List<byte[]> floors = new ArrayList<>();
    private final List<byte[]> hashes = new ArrayList<>();
    private final List<byte[]> pending = new ArrayList<>();

    public PeerServer(int port, int httpPort, String versionFile, int sealSeconds) {
        this.port = port;
        this.httpPort = httpPort;
        this.versionFile = versionFile;
        this.sealSeconds = sealSeconds;
        floors.add(new byte[0]);
        hashes.add(new byte[32]);
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(lo, port));

        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/appstore/puff-version.txt", ex -> {
            byte[] body = null;
            if (versionFile != null && ex.getRequestURI().getPath().equals("/appstore/puff-version.txt")) {
                try {
                    body = Files.readAllBytes(Paths.get(versionFile));
                } catch (IOException e) {
                    log("cannot read " + versionFile + ": " + e);
                }
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        http.start();

        Thread acceptor = new Thread(this::acceptLoop, "peer-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "peer-seal");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleWithFixedDelay(this::tick, sealSeconds, sealSeconds, TimeUnit.SECONDS);
        log("listening on 127.0.0.1:" + port + " (data group " + (port & 0xff) + "), http on 127.0.0.1:"
                + httpPort + ", sealing every " + sealSeconds + " s");
    }

    public void stop() {
        if (ticker != null)
            ticker.shutdownNow();
        if (http != null)
            http.stop(0);
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Conn c : conns)
            c.close();
    }

    /** Adds one reading line (format above): sent live to connected clients, sealed into the next floor. */
    public void addLine(String line) {
        String[] w = line.trim().split("\\s+", 3);
        if (w.length < 3)
            throw new IllegalArgumentException("want <serial> weight|info|rssi|ctrl <value>");
        long serial;
        try {
            if (w[0].length() > 16)
                throw new NumberFormatException();
            serial = Long.parseUnsignedLong(w[0], 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("serial must be up to 16 hex digits: " + w[0]);
        }
        if (serial == USER_CHANNEL)
            throw new IllegalArgumentException("serial 0x70 marks user messages");
        ByteBuffer atom;
        try {
            switch (w[1]) {
                case "weight": {
                    String[] v = w[2].split("\\s+");
                    long value = Math.round(Double.parseDouble(v[0]) * 10000);
                    if (value < 0 || value > 0xffffffffL)
                        throw new IllegalArgumentException("weight out of range: " + v[0]);
                    if (v.length > 1) {
                        long secs = Long.parseLong(v[1]);
                        if (secs < 0 || secs > 0xffffffffL)
                            throw new IllegalArgumentException("utc-seconds out of range: " + v[1]);
                        atom = atom(ATOM_UTCTIME, 8).putInt((int) secs).putInt((int) value);
                    } else {
                        atom = atom(ATOM_MAJOR_RECORD, 12).putLong(System.currentTimeMillis()).putInt((int) value);
                    }
                    break;
                }
                case "info": {
                    byte[] text = w[2].getBytes(StandardCharsets.UTF_8);
                    if (text.length > 255 - 8 - 2 - 4)
                        throw new IllegalArgumentException("info text longer than 241 bytes");
                    atom = atom(ATOM_INFO, 4 + text.length)
                            .putInt((int) (System.currentTimeMillis() / 1000)).put(text);
                    break;
                }
                case "rssi": {
                    int rssi = Integer.parseInt(w[2]);
                    if (rssi < 0 || rssi > 255)
                        throw new IllegalArgumentException("rssi must be 0..255");
                    atom = atom(ATOM_SIGNAL_STRENGTH, 1).put((byte) rssi);
                    break;
                }
                case "ctrl":
                    atom = atom(ATOM_BATTERY_CONTROL, 4).putInt(Integer.parseInt(w[2]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown kind " + w[1]);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + w[2]);
        }
        byte[] block = new byte[256];
        ByteBuffer.wrap(block).putLong(serial);
        int used = 8 + atom.position();
        System.arraycopy(atom.array(), 0, block, 8, atom.position());
        // the client drops live blocks shorter than 12 bytes; it skips an empty atom ([0][0])
        block[255] = (byte) Math.max(used, 12);
        addBlock(block);
    }

    /** Seals the pending blocks into new floors and pushes them to clients at the top; returns the top floor. */
    public int sealFloor() {
        int top;
        synchronized (this) {
            while (!pending.isEmpty()) {
                List<byte[]> part = pending.subList(0, Math.min(pending.size(), FLOOR_MAX_BLOCKS));
                int n = floors.size();
                byte[] f = new byte[256 + 256 * part.size()];
                ByteBuffer h = ByteBuffer.wrap(f);
                h.putInt(0, n);
                h.putInt(4, f.length);
                System.arraycopy(hashes.get(n - 1), 0, f, 160, 32);
                for (int i = 0; i < part.size(); i++)
                    System.arraycopy(part.get(i), 0, f, 256 + 256 * i, 256);
                System.arraycopy(sha256(f, 256, f.length - 256), 0, f, 192, 32);
                h.putLong(232, System.currentTimeMillis() / 1000);
                floors.add(f);
                hashes.add(sha256(f, 160, 96));
                log("sealed floor " + n + " (" + part.size() + " blocks) hash " + hex(hashes.get(n)));
                part.clear();
            }
            top = floors.size() - 1;
        }
        for (Conn c : conns)
            c.pushFloors();
        return top;
    }

    private static ByteBuffer atom(int type, int len) {
        return ByteBuffer.allocate(2 + len).put((byte) len).put((byte) type);
    }

    private void addBlock(byte[] block) {
        synchronized (this) {
            pending.add(block);
        }
        byte[] live = Arrays.copyOf(block, block[255] & 0xff);
        for (Conn c : conns)
            if (c.sender != null)
                c.send(CLIENT_DATA, live);
    }

    private void tick() {
        try {
            sealFloor();
            for (Conn c : conns)
                if (c.sender != null && System.currentTimeMillis() - c.lastSent >= KEEPALIVE_MS)
                    c.send(USER_PEER_LIST, peerList());
        } catch (RuntimeException e) {
            log("tick: " + e);
        }
    }

    private byte[] peerList() {
        return ("127.0.0.1:" + port + "\n").getBytes(StandardCharsets.US_ASCII);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(c, "peer-conn-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed())
                    log("accept: " + e);
            }
        }
    }

    /** Floors after {@code from} up to the top, at most about BATCH_BYTES (at least one floor). Caller holds the lock. */
    private ByteArrayOutputStream floorsAfter(int from) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n = from + 1; n < floors.size() && (out.size() == 0 || out.size() + floors.get(n).length <= BATCH_BYTES); n++)
            out.write(floors.get(n), 0, floors.get(n).length);
        return out;
    }

    private class Conn implements Runnable {
        final Socket socket;
        OutputStream out;
        volatile byte[] sender;      // set by USER_AUTH
        int clientTop = -1;          // the client's top floor as far as known, -1 unknown (guarded by PeerServer.this)
        volatile long lastSent;

        Conn(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            log("connection from " + socket.getRemoteSocketAddress());
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[8];
                while (true) {
                    in.readFully(head);
                    if (head[0] != (byte) 0xCC || head[1] != (byte) 0xDD || crc8(head, 0, 8) != 0) {
                        log("bad frame header " + hex(head) + ", closing");
                        break;
                    }
                    byte[] payload = new byte[((head[2] & 0xff) << 8) | (head[3] & 0xff)];
                    in.readFully(payload);
                    int c16 = crc16(payload, 0, payload.length);
                    if (head[4] != (byte) (c16 >> 8) || head[5] != (byte) c16) {
                        log("payload crc error, frame type " + head[6] + " dropped");
                        continue;
                    }
                    handle(head[6], payload);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
                log("connection closed " + socket.getRemoteSocketAddress());
            }
        }

        private void handle(byte type, byte[] p) {
            if (type == USER_AUTH) {
                if (p.length != 8 && p.length != 32) {
                    log("auth of " + p.length + " bytes refused");
                    return;
                }
                sender = Arrays.copyOf(sha256(p, 0, p.length), 8);
                log("auth ok, sender " + hex(sender));
                send(USER_PEER_LIST, peerList());
                return;
            }
            if (sender == null) {
                log("frame type " + type + " before auth ignored");
                return;
            }
            switch (type) {
                case USER_REQ_NEXT_FLOOR:
                    if (p.length == 36)
                        answerFloor(ByteBuffer.wrap(p).getInt(32), Arrays.copyOf(p, 32));
                    break;
                case USER_REQ_CACHED_DATA: {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    synchronized (PeerServer.this) {
                        for (byte[] b : pending)
                            all.write(b, 0, 256);
                    }
                    send(USER_CACHED_DATA, deflate(all.toByteArray()));
                    break;
                }
                case USER_DATA:
                    String err = upload(p);
                    if (err == null)
                        send(USER_ACK_OK, new byte[0]);
                    else {
                        log("upload refused: " + err);
                        send(USER_ACK_ERR, err.getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                default:
                    log("frame type " + type + " ignored");
            }
        }

        private void answerFloor(int n, byte[] hash) {
            synchronized (this) {
                byte type;
                byte[] payload = new byte[0];
                synchronized (PeerServer.this) {
                    int top = floors.size() - 1;
                    if (n < 0 || n > top || !Arrays.equals(hash, hashes.get(n))) {
                        type = USER_WRONG_FLOOR;
                        clientTop = -1;
                    } else if (n == top) {
                        type = USER_NEXT_FLOOR_PREGNANT;
                        clientTop = n;
                    } else {
                        type = USER_NEXT_FLOOR_SUCCESS;
                        ByteArrayOutputStream raw = floorsAfter(n);
                        clientTop = lastFloorIn(raw.toByteArray());
                        payload = deflate(raw.toByteArray());
                    }
                }
                log("client at floor " + n + ": " + (type == USER_WRONG_FLOOR ? "wrong floor"
                        : type == USER_NEXT_FLOOR_PREGNANT ? "at the top" : "sent floors " + (n + 1) + ".." + clientTop));
                send(type, payload);
            }
        }

        /** Sends the floors a client at a known top lacks (after a seal). */
        void pushFloors() {
            synchronized (this) {
                byte[] payload;
                synchronized (PeerServer.this) {
                    if (sender == null || clientTop < 0 || clientTop >= floors.size() - 1)
                        return;
                    byte[] raw = floorsAfter(clientTop).toByteArray();
                    clientTop = lastFloorIn(raw);
                    payload = deflate(raw);
                }
                send(USER_NEXT_FLOOR_SUCCESS, payload);
            }
        }

        /** Checks one USER_DATA upload and acts on it; returns null when done, else the error text. */
        private String upload(byte[] p) {
            if (p.length < 24)
                return "upload shorter than 24 bytes";
            ByteBuffer b = ByteBuffer.wrap(p);
            long channel = b.getLong(0);
            if (channel == USER_CHANNEL) {
                if (p.length < 34 || p.length > 255 || (p[16] & 0xff) + 18 != p.length)
                    return "user message of " + p.length + " bytes does not fit one block";
                byte[] block = Arrays.copyOf(p, 256);
                System.arraycopy(sender, 0, block, 8, 8);
                block[255] = (byte) p.length;
                int kind = p[17] & 0xff;
                String text = kind == 153
                        ? String.format("%016x %s", b.getLong(34), new String(p, 42, p.length - 42, StandardCharsets.UTF_8))
                        : new String(p, 34, p.length - 34, StandardCharsets.UTF_8);
                log("user message " + kind + " ctime " + b.getLong(18) + " mtime " + b.getLong(26) + ": "
                        + text.replace("\n", "\\n"));
                addBlock(block);
                return null;
            }
            if (channel == 0x60 || channel == 0x40) {
                log(String.format("device command 0x%02x to %016x at %d: %s", channel, b.getLong(8), b.getLong(16),
                        hex(Arrays.copyOfRange(p, 24, p.length))));
                return null;
            }
            return String.format("unknown channel 0x%x", channel);
        }

        void send(byte type, byte[] payload) {
            int len = payload.length;
            byte[] f = new byte[8 + len];
            f[0] = (byte) 0xCC;
            f[1] = (type == USER_NEXT_FLOOR_SUCCESS || type == USER_CACHED_DATA) ? (byte) (len >> 16) : (byte) 0xDD;
            f[2] = (byte) (len >> 8);
            f[3] = (byte) len;
            int c16 = crc16(payload, 0, len);
            f[4] = (byte) (c16 >> 8);
            f[5] = (byte) c16;
            f[6] = type;
            f[7] = crc8(f, 0, 7);
            System.arraycopy(payload, 0, f, 8, len);
            synchronized (this) {
                try {
                    if (out != null) {
                        out.write(f);     // header and payload in one write: the client reads the header whole
                        out.flush();
                        lastSent = System.currentTimeMillis();
                    }
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    private static int lastFloorIn(byte[] raw) {
        int ofs = 0;
        int last = -1;
        while (ofs < raw.length) {
            ByteBuffer b = ByteBuffer.wrap(raw, ofs, 8);
            last = b.getInt();
            ofs += b.getInt();
        }
        return last;
    }

    /** CRC-8, polynomial 0x07, initial 0, no final xor: over a header with its crc byte it gives 0. */
    static byte crc8(byte[] buf, int ofs, int len) {
        int crc = 0;
        for (int i = ofs; i < ofs + len; i++) {
            crc ^= buf[i] & 0xff;
            for (int k = 0; k < 8; k++)
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
        }
        return (byte) crc;
    }

    /** CRC-16, polynomial 0x1021, initial 0, no final xor. */
    static int crc16(byte[] buf, int ofs, int len) {
        int crc = 0;
        for (int i = ofs; i < ofs + len; i++) {
            crc ^= (buf[i] & 0xff) << 8;
            for (int k = 0; k < 8; k++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
        }
        return crc;
    }

    static byte[] sha256(byte[] buf, int ofs, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(buf, ofs, len);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] deflate(byte[] raw) {
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!d.finished())
            out.write(chunk, 0, d.deflate(chunk));
        d.end();
        return out.toByteArray();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static void log(String s) {
        System.out.println("[peer] " + s);
    }

    public static void main(String[] args) throws Exception {
        int port = 8449;
        int httpPort = 8080;
        int sealSeconds = 5;
        String readings = null;
        String versionFile = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                case "--seal-seconds": sealSeconds = Integer.parseInt(args[i + 1]); break;
                case "--readings": readings = args[i + 1]; break;
                case "--version-file": versionFile = args[i + 1]; break;
                default:
                    System.err.println("usage: java stubs/peer/PeerServer.java [--port 8449] [--readings FILE]"
                            + " [--seal-seconds 5] [--http-port 8080] [--version-file FILE]");
                    System.exit(2);
            }
        }
        if (args.length % 2 != 0) {
            System.err.println("option " + args[args.length - 1] + " wants a value");
            System.exit(2);
        }
        PeerServer server = new PeerServer(port, httpPort, versionFile, sealSeconds);
        if (readings != null) {
            List<String> lines = Files.readAllLines(Paths.get(readings), StandardCharsets.UTF_8);
            for (int i = 0; i < lines.size(); i++)
                addTyped(server, lines.get(i), readings + ":" + (i + 1));
            server.sealFloor();
        }
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; )
            addTyped(server, line, "stdin");
        Thread.currentThread().join();   // standard input closed: serve on until killed
    }

    private static void addTyped(PeerServer server, String line, String where) {
        String t = line.trim();
        if (t.isEmpty() || t.startsWith("#"))
            return;
        try {
            server.addLine(t);
        } catch (IllegalArgumentException e) {
            System.err.println(where + ": " + e.getMessage());
        }
    }
}
