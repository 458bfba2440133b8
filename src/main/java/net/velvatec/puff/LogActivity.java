/*
 * Lists error-log entries with serial, time, text, level icon and a running number. onCreate binds
 * an empty list to a SimpleAdapter and starts FetchThread. FetchThread reads the logs off the main
 * thread into itemListCache, passing getAll a cutoff one year back, then posts an empty message to
 * a Handler on the main looper. The handler copies the cache into the adapter's list and refreshes
 * the view, so the adapter must exist before the thread starts.
 */
package net.velvatec.puff;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class LogActivity extends AppCompatActivity {
    private final String TAG = "LogActivity";
    /**
     * Icons for log levels 0 to 5; levels are clamped into that range before indexing, so all six
     * entries are needed.
     */
    private final int[] arrLevel = new int[]{
            R.drawable.ic_level0,
            R.drawable.ic_level1,
            R.drawable.ic_level2,
            R.drawable.ic_level3,
            R.drawable.ic_level4,
            R.drawable.ic_level5
    };

    private ArrayList<HashMap<String, Object>> itemList;
    /**
     * Filled by the worker thread, then handed to itemList by the handler, which drops it
     * afterwards.
     */
    private ArrayList<HashMap<String, Object>> itemListCache;
    private SimpleAdapter itemAdapter;

    class FetchThread extends Thread {
        @Override
        public void run() {
            AppDatabase db = MyData.getDB(getApplicationContext());
            itemListCache = new ArrayList<>();

            DateFormat df = DateFormat.getDateTimeInstance();
            df.setTimeZone(TimeZone.getDefault());
            Date date = new Date();
            // One year back from now: 3600000 ms per hour times 24 times 365 is 31,536,000,000 ms,
            // and the long literal keeps the product from overflowing int.
            long oldday = System.currentTimeMillis() - 3600000L * 24 * 365;
            int count = db.errLogDao().getCount();
            int idx = 0;
            for (ErrLog log : db.errLogDao().getAll(oldday)) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                // Zero-padded to 16 hex digits, so a serial of 255 shows as 00000000000000ff.
                item.put("serial", String.format("%016x", log.Serial));
                item.put("logtext", log.LogText);
                // Numbers rows downward from the total count: with a count of 10, the rows read
                // 10, 9, 8 and so on.
                item.put("index", String.format("%d", count - idx++));
                date.setTime(log.LogTime);
                item.put("logtime", df.format(date));
                int lv = log.LogLevel;
                // Out-of-range levels are pinned, so -2 shows the level 0 icon and 8 shows the
                // level 5 icon.
                if (lv < 0)
                    lv = 0;
                else if (lv > 5)
                    lv = 5;
                item.put("loglevel", arrLevel[lv]);
                itemListCache.add(item);
            }

            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            itemList.clear();
            itemList.addAll(itemListCache);
            itemListCache = null;
            itemAdapter.notifyDataSetChanged();
        }
    };

    private void runFetchThread() {
        FetchThread thread = new FetchThread();
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        setTitle(getResources().getString(R.string.action_log));

        itemList = new ArrayList<>();
        itemAdapter = new SimpleAdapter(getBaseContext(), itemList,
                R.layout.item_layout_log,
                new String[]{"serial", "logtime", "logtext", "loglevel", "index"},
                new int[]{R.id.serial, R.id.logtime, R.id.logtext, R.id.loglevel, R.id.index}
        );
        ListView lvItem = findViewById(R.id.LogListView);
        lvItem.setAdapter(itemAdapter);

        runFetchThread();
    }
}
