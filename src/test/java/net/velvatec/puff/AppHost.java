/*
 * Static harness shared by the Robolectric tests. It routes database calls through one worker
 * thread, drives the main looper by hand, and runs activities and services through controllers it
 * remembers. It also points the app at a PeerServer on loopback. shutdown, called from each test's
 * @After, tears all of that down and resets the process-wide state. startPeer must run before
 * setUser, because setUser reads peerPort.
 */
package net.velvatec.puff;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import peer.PeerServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays the parts of Android that Robolectric leaves to the test (running started services, the main
 * looper, worker threads for Room, which refuses the main thread), starts the stubs/ peer on loopback, and puts the
 * process-wide state (the service flag, the database) back after each test.
 */
final class AppHost {
    /** A valid account: 16 hex digits. */
    static final String ACCOUNT = "0123456789abcdef";

    /**
     * A single thread keeps Room off the main thread and runs db calls one after another, in
     * submit order.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final List<ServiceController<PuffService>> services = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static PeerServer peer;
    static int peerPort;

    private AppHost() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        return app().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Runs the main looper's due messages. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a database call on a worker thread, as the app does. */
    static <T> T db(Callable<T> call) {
        try {
            // get blocks until the callable ends; any failure, including one thrown inside the
            // call, surfaces as an AssertionError.
            return worker.submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static AppDatabase database() {
        return db(() -> MyData.getDB(app()));
    }

    /** How many uploads are queued. */
    static int queueSize() {
        return db(() -> MyData.getDB(app()).uploadBufferDao().getSum());
    }

    /** Types into a screen's text field. */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits up to 20 s for cond, running the main looper meanwhile. */
    static void waitFor(String what, BooleanSupplier cond) {
        // Each round runs the looper before testing cond, so posted callbacks can make it true. An
        // interrupt ends the loop early and also fails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits up to ms for each running thread that matches to end, without running the main looper. */
    static void join(Predicate<Thread> which, long ms) throws InterruptedException {
        // The thread set is a snapshot, so threads started later are not awaited. Each match gets
        // its own ms timeout, so the total wait can be several times ms.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (which.test(t)) {
                t.join(ms);
            }
        }
    }

    /** Starts the stubs/ peer on a loopback port whose low byte is the test data group; it seals floors only when told. */
    static PeerServer startPeer() throws IOException {
        // High bytes are tried upward from 0x21 while the low byte stays DATA_GRP_TEST. An
        // IOException moves on to the next one, and the failure at 0x41 is rethrown.
        for (int high = 0x21; ; high++) {
            try {
                peer = new PeerServer((high << 8) | GlobeFunc.DATA_GRP_TEST, 0, null, 3600);
                peerPort = (high << 8) | GlobeFunc.DATA_GRP_TEST;
                peer.start();
                return peer;
            } catch (IOException e) {
                if (high > 0x40) {
                    throw e;
                }
            }
        }
    }

    /** Writes what the user types into Settings: the account and the peer on this machine. */
    static void setUser(String account) {
        // commit, not apply, writes synchronously, so the app sees the values at once.
        settings().edit().putString("account", account)
                .putString("hosts_input", "127.0.0.1:" + peerPort).putBoolean("working", true).commit();
    }

    /** Runs PuffService for a start intent, as Android would for startService. */
    static ServiceController<PuffService> runService(Intent intent) {
        // create, then startCommand(0, 1), replays the calls Android would make. The controller is
        // kept so that shutdown destroys the service.
        ServiceController<PuffService> sc = Robolectric.buildService(PuffService.class, intent).create();
        services.add(sc);
        sc.startCommand(0, 1);
        return sc;
    }

    /** Runs the services the app asked Android to start since the last call. */
    static int runStartedServices() {
        int n = 0;
        Intent started;
        // Drains the queue of started-service intents and runs each one; returns 0 when nothing
        // was started.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            runService(started);
            n++;
        }
        return n;
    }

    /** Starts a screen as Android does for startActivity(intent) (intent may be null). */
    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through its startup lifecycle to resumed; the idle that follows
        // runs the messages posted meanwhile.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        c.setup();
        idle();
        return c.get();
    }

    /** Starts the screen that the activity asked Android to start last. */
    static Activity launchNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops the service threads, the peer and the database, so the next test starts clean. */
    static void shutdown() throws Exception {
        // Activities are finished and serviceRunning is cleared before the services are destroyed.
        // RX and TX then get up to 15 s each to end, and only after that are the peer and the
        // database closed.
        for (ActivityController<? extends Activity> c : activities) {
            c.pause().stop().destroy();
        }
        activities.clear();
        GlobeFunc.serviceRunning = false;
        for (ServiceController<PuffService> sc : services) {
            sc.destroy();
        }
        services.clear();
        join(t -> t.getName().equals("RX") || t.getName().equals("TX"), 15000);
        if (peer != null) {
            peer.stop();
            peer = null;
        }
        // MyData's database is held in a private static db field; reflection closes it and clears
        // the field.
        Field f = MyData.class.getDeclaredField("db");
        f.setAccessible(true);
        AppDatabase db = (AppDatabase) f.get(null);
        if (db != null) {
            db.close();
            f.set(null, null);
        }
        // Restores the data group a test may have changed; this is the low byte startPeer uses.
        GlobeFunc.DATA_GRP = GlobeFunc.DATA_GRP_TEST;
    }
}
