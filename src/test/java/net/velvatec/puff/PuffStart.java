/*
 * Turns the app into a long-running session inside one Robolectric test. Settings are written
 * first, then the launcher activity is built from the package's launch intent. A loop then repeats
 * three steps: deliver started services, run the main looper, sleep. After each round, screen
 * renders the display as text by walking the decor view for AdapterViews and flattening each row's
 * visible TextViews, and only a changed rendering is printed. Services created in the loop stay in
 * a map until the end, when each is destroyed.
 */
package net.velvatec.puff;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric, its host here, as Android would. It finds the launcher
 * activity through the manifest, starts it, runs its threads and main looper for puff.seconds, starts the services
 * the app asks for, and prints what the screen shows (title and list rows) whenever it changes.
 * What a user would first do on a phone may be given as system properties: puff.account and puff.hosts (written
 * where the Settings screen writes them; hosts default to 127.0.0.1:8449, the stubs/ peer) and puff.connect=true
 * (pressing the Connect menu item).
 * Not a test: surefire runs it only when named with -Dtest=PuffStart.
 */
@RunWith(RobolectricTestRunner.class)
public class PuffStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor settings =
                app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        // Without puff.account the stored account is left as it is.
        if (System.getProperty("puff.account") != null) {
            settings.putString("account", System.getProperty("puff.account"));
        }
        // Without hosts the service would fall back to its built-in peers: point it at this machine.
        settings.putString("hosts_input", System.getProperty("puff.hosts", "127.0.0.1:8449").replace(',', '\n'));
        settings.commit();

        // The launch intent names the launcher activity from the manifest, and its class is loaded
        // by that name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, as a launch on a device
        // would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        if (Boolean.getBoolean("puff.connect")) {
            shadowOf(activity).clickMenuItem(R.id.action_connect);
        }

        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        // Runs for puff.seconds, default 30, by the wall clock.
        long end = System.currentTimeMillis() + Long.getLong("puff.seconds", 30L) * 1000;
        String shown = "";
        while (System.currentTimeMillis() < end) {
            Intent started;
            // Drains every start request queued since the last round before the looper runs again.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ComponentName c = started.getComponent();
                // Keyed by class name, so starting a running service again only delivers another
                // startCommand, with no second create.
                ServiceController<? extends Service> sc = services.get(c.getClassName());
                if (sc == null) {
                    sc = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), started).create();
                    services.put(c.getClassName(), sc);
                }
                // Every delivery passes flags 0 and start id 1.
                sc.withIntent(started).startCommand(0, 1);
            }
            // idleFor advances the main looper's clock by 500 ms and runs what is due, while the
            // real sleep gives the app's own threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(500);
            String screen = screen(activity);
            if (!screen.equals(shown)) {
                System.out.println("---- " + new java.util.Date() + "\n" + screen);
                shown = screen;
            }
        }
        // Destroying each service at the end runs its onDestroy.
        for (ServiceController<? extends Service> sc : services.values()) {
            sc.destroy();
        }
    }

    /** The activity's title and the rows of each list on its screen. */
    private static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("Title: ").append(activity.getTitle()).append('\n');
        List<AdapterView<?>> lists = new ArrayList<>();
        findLists(activity.getWindow().getDecorView(), lists);
        for (AdapterView<?> list : lists) {
            Adapter adapter = list.getAdapter();
            // A list without an adapter adds no rows.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Rows come fresh from getView(i, null, list), so they show even if the list was
                // never laid out.
                View row = adapter.getView(i, null, list);
                StringBuilder line = new StringBuilder();
                texts(row, line);
                sb.append("  ").append(line.toString().trim()).append('\n');
            }
        }
        return sb.toString();
    }

    private static void findLists(View view, List<AdapterView<?>> lists) {
        if (view instanceof AdapterView) {
            // Stops at an AdapterView without descending into it; its rows come from the adapter
            // instead.
            lists.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static void texts(View view, StringBuilder line) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text is followed by " | " with newlines made spaces, so a row with
            // "A" and "B" gives "A | B | ", which screen trims to "A | B |".
            line.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
