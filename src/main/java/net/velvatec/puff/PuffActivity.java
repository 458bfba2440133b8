/*
 * Shows a list of devices read from the local database and lets privileged users rename, bind,
 * unbind and tune them by queueing upload rows. onStart registers with EventBus, starts the
 * service and a background job, and launches SqlThread. While SqlUpdated is set and
 * deviceListCache is null, SqlThread builds one map per device into deviceListCache and posts
 * EVENT_SQL_FINISHED. The main-thread handler copies that list into the adapter's list and nulls
 * the cache, and EVENT_SQL_UPDATED sets SqlUpdated to request the next rebuild. onStop clears
 * SqlThreadRunning, interrupts the thread and joins it before a later onStart creates a new one.
 */
package net.velvatec.puff;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PuffActivity extends AppCompatActivity
        implements View.OnClickListener {
    private static final String TAG = "PuffActivity";
    /**
     * Backing list of deviceAdapter, changed only in the EVENT_SQL_FINISHED handler on the main
     * thread. Each map holds the keys bound in onCreate plus id_long, the raw device uid that the
     * menus and click handler read back.
     */
    private ArrayList<HashMap<String, Object>> deviceList;
    private SimpleAdapter deviceAdapter;

    /**
     * Hand-off slot shared with SqlThread. Null means SqlThread may build a new list. Non-null
     * means a list is being filled or is waiting for the main thread to copy it.
     */
    private ArrayList<HashMap<String, Object>> deviceListCache;
    private SqlThread pSqlThread;
    /**
     * Request flag for a rebuild. onStart and EVENT_SQL_UPDATED set it, and SqlThread clears it
     * when it starts building.
     */
    private boolean SqlUpdated = true;
    /**
     * Loop condition of SqlThread; onStart sets it and onStop clears it.
     */
    private boolean SqlThreadRunning = true;
    /**
     * When set, SqlThread empties the device and record tables on its next pass and then builds a
     * fresh list from the emptied tables.
     */
    private boolean resync;

    /**
     * Sets up the toolbar, the stored terminal id and data group, and the device list, then shows
     * the last stored top info as the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puff);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int id = settings.getInt("terminal_id", 0); // read
        // A missing or non-positive terminal_id becomes a random six-digit number. nextInt(900000)
        // gives 0 to 899999, so adding 100000 yields 100000 to 999999; a draw of 0 gives 100000.
        // It is saved, so later launches keep the same id.
        if (id <= 0) {
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());
            id = rand.nextInt(900000) + 100000;
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("terminal_id", id);
            editor.apply();
        }
        // The data group read here is global and decides how mySetTitle trims titles; without a
        // stored value it is the test group.
        GlobeFunc.DATA_GRP = settings.getInt("data_grp", GlobeFunc.DATA_GRP_TEST);

        deviceList = new ArrayList<>();

        // The key array and the view id array pair by position, so key "weight" fills
        // R.id.package_weight and "diff" fills R.id.weight_diff. A new column needs an entry at
        // the same slot in both arrays.
        deviceAdapter = new SimpleAdapter(
                getBaseContext(),
                deviceList,
                R.layout.item_layout_device,
                new String[]{
                        "index",
                        "id",
                        "time",
                        "tags",
                        "weight",
                        "sum",
                        "ctrl",
                        "weight_icon",
                        "rssi",
                        "weight_sum",
                        "diff",
                        "diff_icon",
                        "device_info",
                        "rssi_icon",
                        "progress"},
                new int[]{
                        R.id.index,
                        R.id.id,
                        R.id.time,
                        R.id.tags,
                        R.id.package_weight,
                        R.id.package_sum,
                        R.id.ctrl,
                        R.id.weight_icon,
                        R.id.rssi,
                        R.id.weight_sum,
                        R.id.weight_diff,
                        R.id.weight_diff_icon,
                        R.id.deviceInfo,
                        R.id.rssi_icon,
                        R.id.progress_id
                }
        );
        // SimpleAdapter's default binding handles only Checkable views, TextViews and ImageViews,
        // so this binder sets a ProgressBar from the Integer stored under "progress".
        SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder()
        {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ProgressBar && data instanceof Integer) {
                    ((ProgressBar) view).setProgress((Integer) data);
                    return true;
                }
                // Returning false lets the adapter bind every other view in its usual way.
                return false;
            }

        };//匿名内部类的使用
        deviceAdapter.setViewBinder(viewBinder);

        ListView lv = findViewById(R.id.DeviceListView);
        lv.setAdapter(deviceAdapter);
        lv.setClickable(true);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setDividerHeight(30);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer adds one list position after the data rows. That is why the click and
        // context-menu handlers compare the position with deviceList.size().
        View footerView = inflater.inflate(R.layout.item_layout_device_footer, null, false);
        lv.addFooterView(footerView);

        // Makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(lv);

        // Sets the title from stored values so something shows before an EVENT_TOP_INFO arrives.
        readConfig();
    }


    /**
     * Builds the long-press menu for a device row, trimmed by the user's privilege level.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        // The footer position, equal to deviceList.size(), and any later one get no menu.
        if (index >= deviceList.size()) {
            return;
        }
        // Privilege 0 gets no menu at all.
        int privilege = GlobeFunc.getPrivilege(this);
        if (privilege == 0) {
            return;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_name, menu);
        // Among the four edit actions, privilege 1 keeps only name edit. Privilege 2 through 8
        // also keep unbind and nominal weight, and 9 or more keep the option item too. A negative
        // privilege passes the zero check but also loses name edit.
        if (privilege < 2) {
            menu.removeItem(R.id.action_unbind);
            menu.removeItem(R.id.action_edit_option);
            menu.removeItem(R.id.action_edit_nominal_weight);
            if (privilege < 1) {
                menu.removeItem(R.id.action_edit_name);
            }
        }
        if (privilege < 9) {
            menu.removeItem(R.id.action_edit_option);
        }
    }

    /**
     * Runs the chosen edit action on the row that was long-pressed, keyed by its raw uid rather
     * than its display name.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        // id_long is stored as a boxed Long, so the (long) casts below unbox it.
        HashMap<String, Object> stringObjectHashMap = deviceList.get(info.position);
        switch (id) {
            case R.id.action_edit_name:
                doNameEditDlg((long)stringObjectHashMap.get("id_long"), (String) stringObjectHashMap.get("id"));
                break;
            case R.id.action_unbind:
                doBindDialog((long)stringObjectHashMap.get("id_long"), 0);
                break;
            case R.id.action_edit_option:
                // ctrl is kept in the row as a decimal string, so it is parsed back to build the
                // title. With uid 0x1A and ctrl 5 the title reads Device=000000000000001a, then
                // Value=5 on the next line. A non-numeric string skips the dialog.
                try {
                    long id_long = (long) stringObjectHashMap.get("id_long");
                    String strCtrl = (String) stringObjectHashMap.get("ctrl");
                    if (strCtrl != null) {
                        int ctrl = Integer.parseInt(strCtrl);
                        doEditCtrlDlg(id_long,
                                String.format(Locale.getDefault(),"Device=%016x\r\nValue=%d", id_long,
                                        ctrl
                                ), "");
                    }
                } catch (NumberFormatException e) {
                    Log.w(TAG, "parse warning");
                }
                break;
            // Hands the uid under "hex" and the display name under "name" to
            // ScheduleWeightActivity.
            case R.id.action_edit_nominal_weight:
                Intent it = new Intent(this, ScheduleWeightActivity.class);
                it.putExtra("hex", (long)stringObjectHashMap.get("id_long"));
                it.putExtra("name", (String) stringObjectHashMap.get("id"));
                startActivity(it);
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows a dialog with the serial as 16 hex digits and the current name, and sends the edited
     * name when OK is pressed.
     */
    void doNameEditDlg(final long serial, final String oldName) {
        Context context = PuffActivity.this;
        LayoutInflater factory = LayoutInflater.from(context);
        View textEntryView = factory.inflate(R.layout.dialog_name_edit, null);
        final EditText editSN = textEntryView.findViewById(R.id.sn);
        final EditText editName = textEntryView.findViewById(R.id.name);
        editSN.setText(
                String.format(Locale.getDefault(), "%016x",
                        serial
                )
        );
        editName.setText(oldName);
        // The serial field is read-only, so the OK handler parses back the same value it was
        // given.
        editSN.setEnabled(false);

        AlertDialog.Builder ad1 = new AlertDialog.Builder(context);
        ad1.setView(textEntryView).setTitle("Name Edit").setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String strHex = editSN.getText().toString();
                        String strName = editName.getText().toString();
                        try {
                            // parseUnsignedLong accepts the full 16 hex digits even when the top
                            // bit is set, which parseLong would reject.
                            long hex = Long.parseUnsignedLong(strHex, 16);
                            // An unchanged name sends nothing.
                            if (!strName.equals(oldName)) {
                                doSendName(hex, strName);
                            }
                        }catch (NumberFormatException e) {
                            Log.v(TAG, "parse hex error ");
                        }
                    }
                }).setNegativeButton("CANCEL",null).create().show();
    }

    /**
     * Queues a name change for device dst as an upload row with type 0x99, dstID 0 and channel
     * 0x70.
     */
    void doSendName(long dst, String strName) {
        UploadBuffer item = new UploadBuffer();
        byte[] byteDevice = new byte[8];
        // The payload is the 8-byte big-endian serial followed by the UTF-8 name. Serial 1 with
        // name "A" gives 00 00 00 00 00 00 00 01 41, and an empty name leaves just the 8 serial
        // bytes.
        ByteBuffer.wrap(byteDevice).putLong(dst);
        item.dataContent = GlobeFunc.combineByteArray(
                byteDevice,
                strName.getBytes(StandardCharsets.UTF_8));
        item.dataCTime = System.currentTimeMillis();
        item.dataMTime = item.dataCTime;
        item.dataType = (byte) 0x99;
        item.dstID = 0L;
        item.dstChannel = 0x70;
        Log.v(TAG, "Start thread insert");
        // The database insert runs on its own threadInsert thread, not on the UI thread.
        threadInsert threadInsert = new threadInsert();
        threadInsert.item = item;
        threadInsert.start();
    }

    /**
     * Polls every 500 ms and rebuilds the row maps off the UI thread. Finished rows are published
     * through deviceListCache plus an EVENT_SQL_FINISHED event.
     */
    class SqlThread extends Thread {
        /**
         * Returns the stored schedule for serial at time ts when the DAO has one. Otherwise it
         * returns an unsaved default that covers all time, from 0 to Long.MAX_VALUE, with the
         * GlobeFunc default minimum, nominal and maximum weights.
         */
        ScheduleWeight getWeightPara(AppDatabase db, long serial, long ts) {
            ScheduleWeight schedulePara = db.scheduleWeightDao().get(serial, ts);
            if (schedulePara != null) {
                return schedulePara;
            }
            schedulePara = new ScheduleWeight();
            schedulePara.mac = serial;
            schedulePara.execFrom = 0;
            schedulePara.execTo = Long.MAX_VALUE;
            schedulePara.minWeight = GlobeFunc.DEFAULT_MIN_WEIGHT;
            schedulePara.nominalWeight = GlobeFunc.DEFAULT_NOMINAL_WEIGHT;
            schedulePara.maxWeight = GlobeFunc.DEFAULT_MAX_WEIGHT;
            schedulePara.stamp = System.currentTimeMillis();
            return schedulePara;
        }
        @Override
        public void run() {

            // One database handle serves every pass of this thread.
            AppDatabase db = MyData.getDB(getApplicationContext());
            // One day in milliseconds: 86,400,000.
            long ts_1d = 24L * 60 * 60 * 1000;
            while (SqlThreadRunning) {
                // Clearing resync before the tables makes each request wipe the tables once.
                if (resync) {
                    resync = false;
                    db.deviceDao().clearTable();
                    db.recordDao().clearTable();
                    SqlUpdated = true;
                    // Dropping any list still waiting for the main thread lets the rebuild below
                    // start on this same pass.
                    deviceListCache = null;
                }
                if (SqlUpdated) {
                    // A new list is built only after the UI thread has taken the previous one and
                    // set deviceListCache back to null in the EVENT_SQL_FINISHED handler. A request that
                    // arrives while a list is still waiting keeps SqlUpdated set, so it is served
                    // on a later pass.
                    if (deviceListCache == null) {
                        // The flag is cleared before the query, so an EVENT_SQL_UPDATED that
                        // arrives during the build sets it again and causes one more build later.
                        SqlUpdated = false;
                        deviceListCache = new ArrayList<>();
                        long now = System.currentTimeMillis();
                        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        // The day count is stored as a string. An unparsable value keeps 7, and
                        // anything below 1 becomes 1.
                        String strLastDays = settings.getString("show_last_days", "7");
                        int LastDays = 7;
                        try {
                            LastDays = Integer.parseInt(strLastDays);
                        } catch (NumberFormatException ignored) {
                        }
                        if (LastDays < 1)  {
                            LastDays = 1;
                        }
                        // ts_1d is long, so the product is computed in long. For 3 days the window
                        // starts 259,200,000 ms before now.
                        long showSince = now - LastDays * ts_1d;
                        long oneDayAgo = now - ts_1d;
                        // Devices seen since showSince, in the order the DAO returns them.
                        List<Device> deviceListX = db.deviceDao().
                                getAll(showSince);
                        int size = deviceListX.size();
                        int row = 0;
                        DateFormat formatTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        formatTime.setTimeZone(TimeZone.getDefault());
                        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
                        dateTimeFormat.setTimeZone(TimeZone.getDefault());
                        for (Device item : deviceListX) {
                            Date date = new Date(item.LastTime);
                            String strDate;
                            // Readings older than one day show date and time; newer ones show only
                            // the time.
                            if (item.LastTime < oneDayAgo) {
                                strDate = dateTimeFormat.format(date);
                            }else {
                                strDate = formatTime.format(date);
                            }
                            String strSession = String.format(Locale.getDefault(),
                                    getResources().getString(R.string.team_session_format),
                                    item.team,
                                    item.session);
                            HashMap<String, Object> map = new HashMap<>();
                            // Numbers rows downward, so the first of 3 devices shows 3 and the
                            // last shows 1.
                            map.put("index", size - row);
                            row++;
                            // Without a name, the row shows the uid as 16 hex digits, such as
                            // 00000000000000ff.
                            if (item.Name==null) {
                                map.put("id", String.format("%016x", item.uid));
                            }else {
                                map.put("id", item.Name);
                            }
                            map.put("id_long", item.uid);
                            map.put("time", strDate);
                            // Semicolons in tags become spaces and the team/session text is
                            // appended, so "a;b" shows as "a b " followed by the session text.
                            if (item.tags==null){
                                map.put("tags", strSession);
                            }else {
                                map.put("tags", item.tags.replaceAll(";", " ")
                                        + " " + strSession);
                            }
                            // Shown weights are the stored integers divided by 10000. LastValue
                            // 12345 shows as 1.23.
                            map.put("weight",
                                    String.format(Locale.getDefault(),
                                            "%.2f",
                                            item.LastValue / 10000.0f));
                            map.put("weight_icon", R.drawable.ic_weight);
                            map.put("sum",
                                    String.format(Locale.getDefault(),
                                            "%d", item.TotalRecords));
                            // The signal icon shows when a reading or info message arrived within
                            // the last 3 minutes (180,000 ms); otherwise the no-signal icon shows.
                            if (now - item.LastTime < 3*60*1000L
                                    || now - item.InfoTime < 3*60*1000L) {
                                map.put("rssi_icon", R.drawable.ic_rssi);
                            }else {
                                map.put("rssi_icon", R.drawable.ic_rssi_no_signal);
                            }
                            map.put("rssi",
                                    String.format(Locale.getDefault(),
                                            "%d", item.rssi));
                            // Above MaxWeight shows the positive excess and below MinWeight the
                            // negative shortfall, both divided by 10000. LastValue 10500 with
                            // MaxWeight 10000 gives +0.05. In-range rows get no diff or diff_icon
                            // entry.
                            if (item.LastValue > item.MaxWeight) {
                                map.put("diff",
                                        String.format(Locale.getDefault(),
                                                "%+.2f",
                                            (double)(item.LastValue - item.MaxWeight) / 10000.0));
                                map.put("diff_icon", R.drawable.ic_diff_over);
                            }else if(item.LastValue < item.MinWeight) {
                                map.put("diff",
                                        String.format(Locale.getDefault(),
                                                "%+.2f",
                                                ((double)item.LastValue - item.MinWeight) / 10000.0));
                                map.put("diff_icon", R.drawable.ic_diff_over);
                            }
                            map.put("weight_sum",
                                    String.format(Locale.getDefault(),
                                            "%.2f", item.TotalWeight / 10000.0));
                            map.put("ctrl",
                                    String.format(Locale.getDefault(),
                                            "%d", item.ctrl));
                            // Info text appears only once an info time exists, as
                            // InfoString@date-time.
                            if (item.InfoTime > 0) {
                                date.setTime(item.InfoTime);
                                String strInfo = item.InfoString
                                        + "@"
                                        + dateTimeFormat.format(date);
                                map.put("device_info", strInfo);
                            }
                            // Time since last seen counts from the later of LastTime and InfoTime.
                            long tLastSeen = now - item.LastTime;
                            if(item.InfoTime > item.LastTime) {
                                tLastSeen = now - item.InfoTime;
                            }
                            // Clamped to 0 through 86,400 seconds, so clock skew cannot go
                            // negative and long silence caps at one day.
                            long agoSeconds = tLastSeen / 1000;
                            if (agoSeconds > 24L*60*60) {
                                agoSeconds = 24L*60*60;
                            } else if (agoSeconds < 0L) {
                                agoSeconds = 0L;
                            }
                            // Progress falls as the device stays silent. Seen now gives 86400,
                            // seen one hour ago gives 82800, and a day or more gives 0.
                            map.put("progress", (int)(24 * 60 * 60 - agoSeconds));
                            deviceListCache.add(map);
                        }

                        // Tells the main thread the cache is full; its handler copies the list and
                        // frees the slot for the next build.
                        MessageEvent msgEvent = new MessageEvent(
                                MessageEvent.EVENT_SQL_FINISHED,
                                "",
                                0, 0L
                        );
                        EventBus.getDefault().post(msgEvent);
                    }
                }
                // onStop's interrupt ends this sleep early, and the loop then sees
                // SqlThreadRunning false and exits.
                try {
                    Thread.sleep(500);
                } catch (Exception e1) {
                    Log.w(TAG, "sleep break u7938432");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * In the test data group the title is used as given. Otherwise everything through the first
     * space is dropped, so "F3 12:00:00" becomes "12:00:00".
     */
    private void mySetTitle(String s) {
        if (GlobeFunc.DATA_GRP == GlobeFunc.DATA_GRP_TEST) {
            setTitle(s);
        }else {
            // A string with no space, or one starting with a space, leaves the current title
            // unchanged.
            int pos = s.indexOf(' ');
            if (pos > 0) {
                setTitle(s.substring(pos+1));
            }
        }
    }

    /**
     * EventBus delivers these on the main thread, so the views and deviceList can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            // The title reads F, the floor, the time and then event.title with nothing between the
            // time and title; floor 3 at 08:15:00 gives "F3 08:15:00" followed by the title.
            case MessageEvent.EVENT_TOP_INFO:
                {
                    Date date = new Date(event.time);
                    DateFormat formatTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    formatTime.setTimeZone(TimeZone.getDefault());
                    String s = String.format(Locale.getDefault(),
                            "F%d %s%s",
                            event.floor,
                            formatTime.format(date), event.title);
                    long oneDayMs = 24L * 60 * 60 * 1000; //一天的毫秒数
                    // An event more than a day old shows full date and time instead of time only.
                    if (System.currentTimeMillis() - event.time > oneDayMs) {
                        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
                        dateTimeFormat.setTimeZone(TimeZone.getDefault());
                        s = String.format(Locale.getDefault(),
                                "F%d %s%s",
                                event.floor,
                                dateTimeFormat.format(date), event.title);
                    }
                    setTitle(s);
                }
                break;
            case MessageEvent.EVENT_SQL_FINISHED:
                // The contents are copied into deviceList rather than swapping the reference,
                // because the adapter keeps the list it was built with.
                deviceList.clear();
                deviceList.addAll(deviceListCache);
                // Freeing the slot allows SqlThread's next build; without it every later request
                // would wait forever.
                deviceListCache = null;
                deviceAdapter.notifyDataSetChanged();
                break;
            // Only marks the data stale; SqlThread picks the flag up within about 500 ms.
            case MessageEvent.EVENT_SQL_UPDATED:
                SqlUpdated = true;
                break;
            default:
                break;
        }
    }

    /**
     * Offers an update when the stored LastVersion is higher than this install's version code,
     * using the stored message and download link.
     */
    private void doUpdateDlg() {
        //获得packagemanager的实例
        PackageManager packageManager = getPackageManager();
        int myVersion = 0;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // From API 28 the long version code is read and cast to int; older releases use
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                myVersion = (int) packInfo.getLongVersionCode();
            }else {
                myVersion = packInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails myVersion stays 0, so any positive LastVersion shows the prompt.
            e.printStackTrace();
        }
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int lastVersion = settings.getInt("LastVersion", 0); // read
        Log.v(TAG, String.format(Locale.getDefault(),
                "myVersion=%d lastVersion=%d", myVersion, lastVersion));
        // Equal or lower stored versions, including the default 0, show nothing.
        if (lastVersion <= myVersion) {
            return;
        }
        final String info = settings.getString("LastInfo", ""); // read
        final String download = settings.getString("LastLink", ""); // read
        AlertDialog.Builder builder = new AlertDialog.Builder(PuffActivity.this);
        builder.setTitle("New Version Found");
        builder.setMessage(info);
        builder.setPositiveButton("Update", null);
        builder.setNegativeButton("Cancel", null);
        final AlertDialog alert = builder.create();
        alert.show();
        // Button listeners are set after show(), when getButton returns the buttons. Listeners set
        // this way do not auto-dismiss, so each handler calls dismiss(). Both reset LastVersion to
        // 0, so the prompt stays away until a newer value is stored.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("LastVersion", 0);
                editor.apply();
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(download));
                startActivity(it);
            }
        });
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("LastVersion", 0);
                editor.apply();
            }
        });
    }


    private void showDlgMessage(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //先得到构造器
        builder.setMessage(info); //设置内容
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs on every start, so the update check, service start and thread launch repeat after each
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        doUpdateDlg();
        // Registering before the thread starts ensures the EVENT_SQL_FINISHED event from the first rebuild has
        // a subscriber.
        EventBus.getDefault().register(this);
        // Starts the foreground service if allowed and schedules the background job.
        startService();
        // Clearing the slot and setting the flag makes the new thread build a list on its first
        // pass.
        deviceListCache = null;
        SqlUpdated = true;
        SqlThreadRunning = true;
        pSqlThread = new SqlThread();
        pSqlThread.start();
        // Requests fresh top info; a reply arrives as EVENT_TOP_INFO in onMessageEvent.
        MessageEvent event = new MessageEvent(
                MessageEvent.EVENT_REQ_TOP_INFO,
                "", 0, 0L
        );
        EventBus.getDefault().post(event);
    }

    /**
     * Unregisters first, so a list finished after this point is never taken. That is why onStart
     * resets deviceListCache to null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        SqlThreadRunning = false;
        // Interrupting wakes the thread from its sleep so join returns quickly.
        if (pSqlThread != null) {
            pSqlThread.interrupt();
        }
        try {
            // Blocks the UI thread until the old SqlThread has left its loop, so onStart cannot
            // create another one beside it.
            pSqlThread.join();
        } catch (Exception e1) {
            Log.w(TAG, "Sleep break");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveConfig();
    }

    /**
     * Finishes the activity and runs its exit transition.
     */
    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    /**
     * Builds the title from the stored floor and time, with 0 and MessageEvent.ORIGIN_DATE as
     * defaults, in the same format as EVENT_TOP_INFO but without a trailing title.
     */
    private void readConfig() {
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int floor = settings.getInt("TOP_FLOOR", 0); // read
        long top_time_long = settings.getLong("TOP_TIME_LONG", MessageEvent.ORIGIN_DATE); // read
        Date date = new Date(top_time_long);
        DateFormat formatTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        formatTime.setTimeZone(TimeZone.getDefault());
        String s = String.format(Locale.getDefault(),
                "F%d %s",
                floor,
                formatTime.format(date));
        long oneDayMs = 24L * 60 * 60 * 1000; //一天的毫秒数
        // Times more than a day ago show full date and time.
        if (System.currentTimeMillis() - top_time_long > oneDayMs) {
            DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
            dateTimeFormat.setTimeZone(TimeZone.getDefault());
            s = String.format(Locale.getDefault(),
                    "F%d %s",
                    floor,
                    dateTimeFormat.format(date));
        }
        setTitle(s);
    }
    private void saveConfig() {


    }

    /**
     * Memo is hidden outside develop mode, bind needs privilege 2 or more, and log needs privilege
     * 9 or more.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_puff, menu);
        if (!GlobeFunc.getDevelopMode()) {
            menu.findItem(R.id.action_memo).setVisible(false);
        }
        int privilege = GlobeFunc.getPrivilege(this);
        if (privilege < 2) {
            menu.removeItem(R.id.action_bind);
        }
        if (privilege < 9) {
            menu.removeItem(R.id.action_log);
        }
        return true;
    }

    /**
     * Prepared again before each display, so the connect/hangup item follows
     * GlobeFunc.serviceRunning.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (GlobeFunc.serviceRunning) {
            // Checking before adding prevents a duplicate item each time the menu is prepared.
            if (menu.findItem(R.id.action_hangup) == null) {
                menu.add(0, R.id.action_hangup, 0, getString(R.string.action_hangup));
            }
            menu.removeItem(R.id.action_connect);
        }else {
            if (menu.findItem(R.id.action_connect) == null) {
                menu.add(0, R.id.action_connect, 0, getString(R.string.action_connect));
            }
            menu.removeItem(R.id.action_hangup);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_log) {
            Intent it = new Intent(this, LogActivity.class);
            startActivity(it);
            return true;
        }
        if (id == R.id.action_info) {
            Intent it = new Intent(this, InfoActivity.class);
            startActivity(it);
            return true;
        }
        if (id == R.id.action_bind) {
            doBindDialog(0L, 1);
        }
        if (id == R.id.action_statistics) {
            Intent it = new Intent(this, StatisticsActivity.class);
            it.putExtra("which", 0);
            it.putExtra("span", 0);
            startActivity(it);
            return true;
        }
        if (id == R.id.action_memo) {
            Intent it = new Intent(this, PuffMemo.class);
            startActivity(it);
            return true;
        }
        // Stores working=true; startService then runs the service only if the stored account also
        // passes checkPassword.
        if (id == R.id.action_connect) {
            SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("working", true); // value to store
            editor.apply();
            startService();
            return true;
        }
        // Stores working=false and sends the service an intent with working=false through a plain
        // startService call.
        if (id == R.id.action_hangup) {
            SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("working", false); // value to store
            editor.apply();
            Intent serviceIntent = new Intent(this, PuffService.class);
            serviceIntent.putExtra("working", false);
            startService(serviceIntent);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Uses job id 1, the same id as startService. Scheduling again with that id replaces
            // any pending job. The job waits at least 10 s and needs a network of any type.
            JobInfo jobInfo = new JobInfo.Builder(1,
                    new ComponentName(this.getPackageName(), PuffJobService.class.getName()))
                    .setMinimumLatency(10 * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            jobScheduler.schedule(jobInfo);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the service and schedules the job according to the stored settings.
     */
    private void startService() {
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean working = settings.getBoolean("working", false);
        boolean bLogin = false;
        String account = settings.getString("account", "");
        // Being logged in means the stored account passes checkPassword; otherwise working is
        // forced off.
        if (GlobeFunc.checkPassword(account) != null) {
            bLogin = true;
        }
        if (!bLogin) {
            working = false;
        }
        // The service is started in the foreground only when working is stored and the user is
        // logged in.
        if (working) {
            Intent serviceIntent = new Intent(this, PuffService.class);
            serviceIntent.putExtra("working", true);
            startForegroundService(serviceIntent);
        }

        // The job is scheduled whether or not the service was started.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(1,
                new ComponentName(this.getPackageName(), PuffJobService.class.getName()))
                .setMinimumLatency(10 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        jobScheduler.schedule(jobInfo);
    }
    /**
     * serialNumber is used only for unbind, where it fills the locked field.
     */
    void doBindDialog(long serialNumber, final int bindFlag) {
        Context context = PuffActivity.this;
        LayoutInflater factory = LayoutInflater.from(context);
        View textEntryView = factory.inflate(R.layout.dialog_bind_layout, null);
        final EditText editValue = textEntryView.findViewById(R.id.hex_value);
        final TextView editLabel = textEntryView.findViewById(R.id.hex_label);
        final TextView editTitle = textEntryView.findViewById(R.id.hex_title);

        String title;
        Resources resources = getApplication().getResources();
        // bindFlag 0 is unbind, with the serial prefilled and locked. Any other value is bind, where
        // the user enters a passcode.
        if (bindFlag==0) {
            title = resources.getString(R.string.unbind);
            editLabel.setText(resources.getString(R.string.unbind_descript));
            editValue.setText(String.format(Locale.getDefault(),
                    "%016x", serialNumber)
            );
            editValue.setEnabled(false);
            editTitle.setText(resources.getString(R.string.device_serial_number));
        }else {
            title = resources.getString(R.string.bind);
            editLabel.setText(resources.getString(R.string.bind_descript));
            editTitle.setText(resources.getString(R.string.device_passcode));
        }
        final AlertDialog.Builder ad1 = new AlertDialog.Builder(context);
        ad1.setView(textEntryView).setTitle(title).setPositiveButton("OK",null).setNegativeButton("CANCEL",null);
        final AlertDialog dialog = ad1.create();
        dialog.show();
        // The listener is set after show() and replaces the default one, so a rejected passcode
        // keeps the dialog open. The label gets ERROR plus the current millis, so each failure
        // shows a different text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String strHex = editValue.getText().toString();
                    // checkPassword returns null for rejected input, and the dialog then stays
                    // open.
                    byte[] passcode = GlobeFunc.checkPassword(strHex);
                    if (passcode == null) {
                        editLabel.setText("ERROR"
                                + String.format(Locale.getDefault(), " %d",
                                System.currentTimeMillis()
                        ));
                    }else {
                        // The first 16 characters are parsed as the unsigned 64-bit serial.
                        long hex = Long.parseUnsignedLong(strHex.substring(0, 16), 16);
                        dialog.dismiss();
                        // The payload is 12 bytes: the 8-byte big-endian serial, then bindFlag as a
                        // 4-byte big-endian int. Unbind sends 00 00 00 00 and bind sends 00 00 00
                        // 01.
                        byte[] data = new byte[12];
                        byte[] byteArray = new byte[8];
                        ByteBuffer.wrap(byteArray).putLong(hex);
                        System.arraycopy(byteArray, 0, data, 0, 8);
                        // The 8-byte buffer is reused. putInt rewrites only its first four bytes,
                        // and only those four are copied to offset 8.
                        ByteBuffer.wrap(byteArray).putInt(bindFlag);
                        System.arraycopy(byteArray, 0, data, 8, 4);
                        doSendBindData(data);
                    }
                }catch (NumberFormatException e) {
                    Log.v(TAG, "parse hex error ");
                    editLabel.setText(
                            getApplicationContext()
                                    .getResources()
                                    .getString(R.string.must_hex));
                }
            }
        });
    }

    /**
     * Inserts the bind payload on a separate thread so the dialog click returns at once.
     */
    void doSendBindData(byte[] data) {
        threadSendBindData threadData = new threadSendBindData();
        threadData.data = data;
        threadData.start();
    }

    /**
     * Wraps one bind or unbind payload in an upload row with dstID 0 and channel 0x60, then logs
     * the row id returned by insert.
     */
    class threadSendBindData extends Thread {
        private byte[] data;
        @Override
        public void run()
        {
            AppDatabase db = MyData.getDB(getApplicationContext());
            UploadBuffer item = new UploadBuffer();
            item.dataContent = data;
            item.dataCTime = System.currentTimeMillis();
            item.dataMTime = item.dataCTime;
            item.dstID = 0;
            item.dstChannel = 0x60;
            Log.v(TAG, String.format(Locale.getDefault(),
                    "insert to up buffer....dst=%016x channel=%d",
                    item.dstID, item.dstChannel));
            long ret = db.uploadBufferDao().insert(item);
            Log.v(TAG, String.format(Locale.getDefault(),
                    "---------------insert bind data return %d", ret));
        }
    }

    /**
     * Opens ListActivity for the tapped device, passing its uid under "hex" and its display name
     * under "name".
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.v(TAG , "--------------------" + String.format(Locale.getDefault(),"%d", position));
            // Taps on the footer, whose position equals deviceList.size(), are ignored.
            if (position < 0) return;
            if (position >= deviceList.size()) return;
            HashMap<String, Object> stringObjectHashMap = deviceList.get(position);
            long id_long = (long)stringObjectHashMap.get("id_long");
            String strName = (String)stringObjectHashMap.get("id");
            Log.v(TAG, String.format(Locale.getDefault(),"id====%x", id_long));
            Intent it = new Intent(getApplicationContext(), ListActivity.class);
            it.putExtra("hex", id_long);
            it.putExtra("name", strName);
            startActivity(it);
        }
    };

    /**
     * Asks for a new control value and sends it to device serial. The dialog starts with
     * initialText.
     */
    void doEditCtrlDlg(final long serial, String title, String initialText) {
        Context context = PuffActivity.this;
        LayoutInflater factory = LayoutInflater.from(context);
        View textEntryView = factory.inflate(R.layout.input_number, null);
        final EditText word_edit = textEntryView.findViewById(R.id.input_number);
        word_edit.setText(initialText);

        AlertDialog.Builder ad2 = new AlertDialog.Builder(context);
        ad2.setView(textEntryView).setTitle(title).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String strCtrl = word_edit.getText().toString();
                        Log.v(TAG, strCtrl);
                        try {
                            // Input is read as unsigned hex: "10" gives 16, "ff" gives 255 and
                            // "ffffffff" gives -1 as an int. Invalid text is logged and nothing is
                            // sent.
                            int ctrl = Integer.parseUnsignedInt(strCtrl, 16);
                            doSendCtrl(serial, ctrl);
                        }catch (NumberFormatException e) {
                            Log.w(TAG, "parse warning");
                        }
                    }
                }).setNegativeButton("CANCEL",null).create().show();
    }
    /**
     * Queues a control word for device dst on channel 0x40.
     */
    void doSendCtrl(long dst, int ctrl) {
        UploadBuffer item = new UploadBuffer();
        byte[] data = new byte[4];
        // Big-endian packing: ctrl 0x12345678 becomes 12 34 56 78.
        data[0] = (byte) ((ctrl >> 24) & 0xff);
        data[1] = (byte) ((ctrl >> 16) & 0xff);
        data[2] = (byte) ((ctrl >> 8) & 0xff);
        data[3] = (byte) (ctrl & 0xff);
        item.dataContent = data;
        item.dataCTime = System.currentTimeMillis();
        item.dstID = dst;
        item.dstChannel = 0x40;
        threadInsert threadInsert = new threadInsert();
        threadInsert.item = item;
        threadInsert.start();
    }

    /**
     * Inserts a single prepared upload row on this thread. The caller sets item before start().
     */
    class threadInsert extends Thread {
        public UploadBuffer item;
        @Override
        public void run()
        {
            // A null item does nothing. The field is cleared after the insert, so running again
            // inserts nothing.
            if (item != null) {
                AppDatabase db = MyData.getDB(getApplicationContext());
                db.uploadBufferDao().insert(item);
                item = null;
            }
        }
    }
    /**
     * Logs every record oldest first with its serial in hex, a running count and its value.
     */
    class threadTest extends Thread {
        @Override
        public void run()
        {
            AppDatabase db = MyData.getDB(getApplicationContext());
            List<Record> recordList = db.recordDao().getAllOldestFirst();
            int count = 0;
            Log.e(TAG, "test ...... start");
            for (Record record : recordList) {
                count++;
                Log.e(TAG,
                        String.format(Locale.getDefault(),
                                "%x %d ---- %d",
                                record.Serial, count, record.Value));
            }
            Log.e(TAG, "test ...... end");
            // The mask keeps the low 32 bits as a long, so this logs 4294967295.
            Log.e(TAG, String.format("%d", 0x00FFFFFFFFL & 0xFFFFFFFFL));
        }
    }
}
