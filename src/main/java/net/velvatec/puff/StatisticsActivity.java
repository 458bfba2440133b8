/*
 * Builds a report of production statistics (count, weight, bad count, bad rate) for devices, teams
 * or tags over a row of back-to-back time periods, newest first, and shows it in a list. onCreate
 * sets 4 or 8 columns from the screen orientation, builds the list adapter and footer, and starts
 * a worker thread. The worker works out each column's time range backwards from baseTime and
 * queries the database for every row and column. It posts progress and its finished rows and
 * footer to a main-looper handler, which passes them to showInfo to fill the list. Menu items
 * change the grouping or period, or move baseTime one period past the last fetched column 0 range,
 * and then fetch again.
 */
package net.velvatec.puff;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

public class StatisticsActivity extends AppCompatActivity {

    //  打印logcat的标签
    private static final String TAG = "PuffStatisticsActivity";

    public final int PORTRAIT_MAX_COLUMN = 4;       //竖屏报表最大列数
    public final int LANDSCAPE_MAX_COLUMN = 8;      //横屏报表最大列数
    /**
     * Set once in onCreate from the orientation; it sizes the worker's arrays and column loops and
     * picks the item and footer layouts.
     */
    private int maxColumn = PORTRAIT_MAX_COLUMN;
    private View footerView;
    /**
     * Menu items also change this before a new fetch.
     */
    private int which = 0;                          //which = 0：设备，1：班组，2：标签。传入参数即可确定
    private int span = 0;                           //span=0:session, 1:day, 2:month, 3:year,传入参数即可确定

    //自定义Adapter
    private SimpleAdapter reportAdapter;

    //主列表
    private ArrayList<HashMap<String, Object>> reportList;

    /**
     * An instant inside the newest column's period; it starts at the current time and the prev and
     * next menu items move it.
     */
    private long baseTime = 0;
    /**
     * This and baseEnd hold column 0's range from the latest fetch. The worker thread writes them;
     * menu paging and showInfo's next-button check read them.
     */
    private long baseStart = 0;
    private long baseEnd = 0;

    /**
     * Both stay null until the options menu is created, which is why showInfo null-checks them.
     */
    private MenuItem prevMenu;
    private MenuItem nextMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        setSupportActionBar(findViewById(R.id.toolbar));

        Intent intent = getIntent();
        // Without extras the report groups by device and uses sessions.
        which = intent.getIntExtra("which", 0);
        span = intent.getIntExtra("span", 0);
        baseTime = System.currentTimeMillis();

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxColumn = LANDSCAPE_MAX_COLUMN;
        } else {
            maxColumn = PORTRAIT_MAX_COLUMN;
        }

        // This is the adapter's backing list; its contents are only replaced inside showInfo.
        reportList = new ArrayList<>();
        // The wide layouts hold eight content views plus the two status views.
        if (maxColumn == LANDSCAPE_MAX_COLUMN) {
            reportAdapter = new StatisticAdapter(
                    getBaseContext(), reportList, R.layout.statistics_item_layout10,
                    new String[]{
                            "content0", "content1", "content2", "content3", "content4", "content5", "content6", "content7",
                            "statusLeft", "statusRight"
                    },
                    new int[]{
                            R.id.content0, R.id.content1, R.id.content2, R.id.content3, R.id.content4, R.id.content5, R.id.content6, R.id.content7,
                            R.id.statusLeft, R.id.statusRight
                    }
            );
        } else {
            reportAdapter = new StatisticAdapter(
                    getBaseContext(), reportList, R.layout.statistics_item_layout,
                    new String[]{
                            "content0", "content1", "content2", "content3", "statusLeft", "statusRight"
                    },
                    new int[]{
                            R.id.content0, R.id.content1, R.id.content2, R.id.content3, R.id.statusLeft, R.id.statusRight
                    }
            );
        }

        ListView listView = findViewById(R.id.StatisticsListView);
        listView.setAdapter(reportAdapter);
        listView.setDividerHeight(10);

        // The footer layout must match the column count, because showInfo looks up content4 to
        // content7 only in landscape.
        int layout = R.layout.statistics_foot_layout;
        if (maxColumn == LANDSCAPE_MAX_COLUMN) {
            layout = R.layout.statistics_foot_layout10;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //添加报表线和合计
        footerView = inflater.inflate(layout, null, false);
        listView.addFooterView(footerView);

        // The first report is anchored at the current time.
        doFetchData();
    }

    //异步线程数据取完之后负责显示
    void showInfo(HashMap<String, Object> footmap, ArrayList<HashMap<String, Object>> rows) {
        Resources res = getResources();

        // This title replaces the "Waiting..." progress title the handler kept updating during the
        // fetch.
        String title = "";
        if (which == 0) {
            title += res.getString(R.string.statistics_devices);
        } else if (which == 1) {
            title += res.getString(R.string.statistics_teams);
        } else {
            title += res.getString(R.string.tags);
        }
        title += " / ";
        if (span == 0) {
            title += res.getString(R.string.statistics_session);
        } else if (span == 1) {
            title += res.getString(R.string.statistics_day);
        } else if (span == 2) {
            title += res.getString(R.string.statistics_month);
        } else {
            title += res.getString(R.string.statistics_year);
        }
        setTitle(title);

        // Next stays disabled while column 0 still ends in the future, so paging can't move past
        // the present; a day column ending tonight keeps it off.
        if (nextMenu != null) {
            if (baseEnd > System.currentTimeMillis()) {
                nextMenu.setEnabled(false);
            } else {
                nextMenu.setEnabled(true);
            }
        }
        // Prev is turned back on here because onOptionsItemSelected disables both items before
        // each fetch.
        if (prevMenu != null) {
            prevMenu.setEnabled(true);
        }

        // Each fetch builds its own rows and hands them over with its footer, so reports fetched at
        // the same time never mix. They are copied into the adapter's list only here on the main
        // thread.
        reportList.clear();
        reportList.addAll(rows);
        reportAdapter.notifyDataSetChanged();

        // The footer scrolls out of the window with a long list, so it is kept, not looked up there.
        LinearLayout footLayout = footerView.findViewById(R.id.foot);
        ((TextView) footLayout.findViewById(R.id.statusLeft)).setText((String) footmap.get("statusLeft"));
        ((TextView) footLayout.findViewById(R.id.statusRight)).setText((String) footmap.get("statusRight"));
        ((TextView) footLayout.findViewById(R.id.content0)).setText((String) footmap.get("content0"));
        ((TextView) footLayout.findViewById(R.id.content1)).setText((String) footmap.get("content1"));
        ((TextView) footLayout.findViewById(R.id.content2)).setText((String) footmap.get("content2"));
        ((TextView) footLayout.findViewById(R.id.content3)).setText((String) footmap.get("content3"));
        // Only the wide footer layout has content4 to content7.
        if (maxColumn == LANDSCAPE_MAX_COLUMN) {
            ((TextView) footLayout.findViewById(R.id.content4)).setText((String) footmap.get("content4"));
            ((TextView) footLayout.findViewById(R.id.content5)).setText((String) footmap.get("content5"));
            ((TextView) footLayout.findViewById(R.id.content6)).setText((String) footmap.get("content6"));
            ((TextView) footLayout.findViewById(R.id.content7)).setText((String) footmap.get("content7"));
        }
    }

    private void doFetchData() {
        // Progress messages and then showInfo overwrite this title.
        setTitle("Waiting...");
        // The thread reads which, span, baseTime and maxColumn as it runs, so a menu choice must
        // set them before calling here.
        new TestThread().start();
    }

    //自定义Thread用来获取数据
    class TestThread extends Thread {
        @Override
        public void run() {
            // Per-column sums over all rows, used for the total row at the end.
            long[] count = new long[maxColumn];
            long[] weight = new long[maxColumn];
            long[] badCount = new long[maxColumn];

            // Days in baseTime's year (365 or 366) and month (28 to 31); they set only column 0's
            // length.
            int year = getMaxDaysOfYear(baseTime);
            int month = getMaxDaysOfMonth(baseTime);

            Log.v(TAG, String.format(Locale.getDefault(), "year=%d month=%d", year, month));

            AppDatabase db = MyData.getDB(getApplicationContext());
            // Column i is one period: column 0 holds baseTime, and each higher index is the period
            // before the previous one.
            TeamSessionSpan[] task = new TeamSessionSpan[maxColumn];
            for (int i = 0; i < maxColumn; ++i) {
                task[i] = new TeamSessionSpan();
            }

            // The cache is used only for the session span.
            TeamSessionCache tsc = new TeamSessionCache(maxColumn, getApplicationContext());

            //设置每一列的Span
            if (span == 3) {
                // Column 0 starts at the start of the schedule day that contains noon on 1 January
                // of baseTime's year.
                task[0].TimeFrom = getStartOfYear(baseTime);
                // The cast keeps the product in long. 366 days is 31,622,400,000 ms, far above the
                // int maximum of 2,147,483,647.
                task[0].TimeTo = task[0].TimeFrom + (long) year * 86400 * 1000;
                // Each earlier column ends where the later one starts. One day (86,400,000 ms)
                // before that start lies in the previous year, so getStartOfYear finds that year's
                // start.
                for (int i = 1; i < maxColumn; ++i) {
                    task[i].TimeTo = task[i-1].TimeFrom;
                    task[i].TimeFrom = getStartOfYear(task[i].TimeTo - 86400000);
                }
            } else if (span == 2) {
                task[0].TimeFrom = getStartOfMonth(baseTime);
                // For a 30-day month the column is 30 × 86,400,000 = 2,592,000,000 ms long, again
                // kept in long by the cast.
                task[0].TimeTo = task[0].TimeFrom + (long) month * 86400 * 1000;
                for (int i = 1; i < maxColumn; ++i) {
                    task[i].TimeTo = task[i-1].TimeFrom;
                    task[i].TimeFrom = getStartOfMonth(task[i].TimeTo - 86400000);
                }
            } else if (span == 1) {
                // Day columns are single schedule days. Looking 1000 ms before the previous
                // column's start lands in the day before it.
                TimeSpan ts = getDaySpan(baseTime);
                task[0].TimeFrom = ts.TimeStart;
                task[0].TimeTo = ts.TimeEnd;
                for (int i = 1; i < maxColumn; ++i) {
                    TimeSpan ts2 = getDaySpan(task[i-1].TimeFrom - 1000);
                    task[i].TimeFrom = ts2.TimeStart;
                    task[i].TimeTo = ts2.TimeEnd;
                }
            } else {
                // Sessions come from the cache; each TimeTo is then set to the next newer column's
                // start, so the columns touch without gaps.
                task[0] = tsc.getTeamSession(baseTime);
                for (int i = 1; i < maxColumn; ++i) {
                    task[i] = tsc.getTeamSession(task[i-1].TimeFrom - 1000);
                    task[i].TimeTo = task[i-1].TimeFrom;
                }
            }

            ArrayList<HashMap<String, Object>> reportListCache = new ArrayList<>();

            // Dates are formatted in the default locale's style and the default time zone.
            DateFormat df = DateFormat.getDateTimeInstance();
            df.setTimeZone(TimeZone.getDefault());

            //标题列单独打印
            HashMap<String, Object> foot = new HashMap<>();
            // The footer's column cells label each column's offset from the newest one: "0x",
            // "-1x", "-2x" and so on.
            for (int i = 0; i < maxColumn; ++i) {
                String name = String.format(Locale.getDefault(), "content%d", i);
                String value = String.format(Locale.getDefault(), "%dx", -i);
                foot.put(name, value);
            }

            // Kept so prev and next can step from column 0's bounds.
            baseStart = task[0].TimeFrom;
            baseEnd = task[0].TimeTo;

            Log.v(TAG, df.format(baseTime));
            Log.v(TAG, df.format(baseStart));
            Log.v(TAG, df.format(baseEnd));

            String textleft = "";
            String textright = "";
            Date d = new Date();
            // In landscape the left footer text lists the even columns and the right lists the odd
            // ones, each with a full range. The loop reads task[i + 1], so it relies on maxColumn
            // being even (8).
            if (maxColumn == LANDSCAPE_MAX_COLUMN) {
                for (int i = 0; i < maxColumn; i += 2) {
                    d.setTime(task[i].TimeFrom);
                    if (i != 0) {
                        textleft += "\n";
                    }
                    textleft += String.format(Locale.getDefault(), "%dx ", -i) + df.format(d);
                    d.setTime(task[i].TimeTo);
                    textleft += " To " + df.format(d);

                    d.setTime(task[i + 1].TimeFrom);
                    if (i != 0) {
                        textright += "\n";
                    }
                    textright += String.format(Locale.getDefault(), "%dx ", -i - 1) + df.format(d);
                    d.setTime(task[i + 1].TimeTo);
                    textright += " To " + df.format(d);
                }
            } else {
                // In portrait the left text carries each column's label and start, and the right
                // carries the matching "To" end on the same line.
                for (int i = 0; i < maxColumn; ++i) {
                    d.setTime(task[i].TimeFrom);
                    if (i != 0) {
                        textleft += "\n";
                    }
                    textleft += String.format(Locale.getDefault(), "%dx ", -i) + df.format(d);
                    d.setTime(task[i].TimeTo);
                    if (i != 0) {
                        textright += "\n";
                    }
                    textright += "To " + df.format(d);
                }
            }

            //统计设备
            if (which == 0) {

                List<Device> devices = db.deviceDao().getAll(0L);
                // rowsLeft counts the rows still to do after this one. With 3 devices and 4
                // columns, progress runs from "2/3" on the first cell to "0/0" on the last.
                int rowsLeft = devices.size();
                for (Device dd : devices) {
                    rowsLeft--;
                    int columnsLeft = maxColumn;
                    HashMap<String, Object> map = new HashMap<>();
                    long totalcount = 0;


                    for (int i = 0; i < maxColumn; ++i) {
                        long c = db.recordDao().getItemCount(dd.uid, task[i].TimeFrom, task[i].TimeTo);
                        totalcount += c;
                        long w = db.recordDao().getItemWeight(dd.uid, task[i].TimeFrom, task[i].TimeTo);
                        long b = db.recordDao().getBadItemCount(dd.uid, task[i].TimeFrom, task[i].TimeTo);
                        String name = String.format(Locale.getDefault(), "content%d", i);
                        // A zero count leaves the cell empty, which also avoids dividing by zero
                        // in the rate. For c=40, w=123000, b=3 the cell reads "40", "12", "3",
                        // "7.50%" on four lines.
                        if (c != 0) {
                            String value = String.format(Locale.getDefault(), "%d\n%.0f\n%d\n%.2f%%", c, w / 10000.0, b, (double) b / c * 100.0);
                            map.put(name, value);
                        }
                        // Totals are added even when c is 0, so the total row covers every queried
                        // row.
                        count[i] += c;
                        weight[i] += w;
                        badCount[i] += b;
                        columnsLeft--;
                        String progress = String.format(Locale.getDefault(), "%d/%d", rowsLeft, columnsLeft);
                        //更新进度
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = progress;
                        handler.sendMessage(msg);
                    }
                    String deviceName = db.deviceDao().getName(dd.uid);
                    if (deviceName == null || deviceName.length() == 0) {
                        // Without a stored name the uid is shown as 16 hex digits, e.g. 255
                        // becomes "00000000000000ff".
                        deviceName = String.format(Locale.getDefault(), "%016x", dd.uid);
                    }
                    map.put("statusRight", deviceName);
                    // Devices with no records in any column are left out; team and tag rows are
                    // kept even when empty.
                    if (totalcount > 0) {
                        reportListCache.add(map);
                    }
                }
            }
            //统计班组
            else if (which == 1) {
                //先找出整个时间范围内的最小和最大班组
                int minteam = db.recordDao().getMinTeam(task[maxColumn-1].TimeFrom, task[0].TimeTo);
                int maxteam = db.recordDao().getMaxTeam(task[maxColumn-1].TimeFrom, task[0].TimeTo);
                // Every team number from min to max gets a row, even numbers with no records in
                // the range.
                int rowsLeft = maxteam - minteam + 1;
                for (int j = minteam; j <= maxteam; ++j) {
                    rowsLeft--;
                    int columnsLeft = maxColumn;
                    HashMap<String, Object> map = new HashMap<>();
                    for (int i = 0; i < maxColumn; ++i) {
                        long c = db.recordDao().getTeamCount(j, task[i].TimeFrom, task[i].TimeTo);
                        long w = db.recordDao().getTeamWeight(j, task[i].TimeFrom, task[i].TimeTo);
                        long b = db.recordDao().getBadTeamCount(j, task[i].TimeFrom, task[i].TimeTo);
                        String name = String.format(Locale.getDefault(), "content%d", i);
                        if (c != 0) {
                            String value = String.format(Locale.getDefault(), "%d\n%.0f\n%d\n%.2f%%", c, w / 10000.0, b, (double) b / c * 100.0);
                            map.put(name, value);
                        }
                        count[i] += c;
                        weight[i] += w;
                        badCount[i] += b;
                        columnsLeft--;
                        String progress = String.format(Locale.getDefault(), "%d/%d", rowsLeft, columnsLeft);

                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = progress;
                        handler.sendMessage(msg);
                    }
                    // Team rows are labelled "T" plus the number, e.g. "T3".
                    String teamName = String.format(Locale.getDefault(), "T%d", j);
                    map.put("statusRight", teamName);
                    reportListCache.add(map);
                }
            }
            //统计标签
            else {
                // Tags are gathered over the whole report range, from the oldest column's start to
                // the newest column's end.
                String[] tags = db.recordDao().getAllTags(task[maxColumn-1].TimeFrom, task[0].TimeTo);
                // The TreeSet sorts the tags and drops duplicates. Stored values are split on ";",
                // and a null value becomes the "" entry.
                TreeSet<String> tl = new TreeSet<>();
                for (String t : tags) {
                    if (t == null) {
                        tl.add("");
                    } else {
                        String[] s = t.split(";");
                        Collections.addAll(tl, s);
                    }
                }
                int rowsLeft = tl.size();
                for (String t : tl) {
                    rowsLeft--;
                    int columnsLeft = maxColumn;
                    HashMap<String, Object> map = new HashMap<>();
                    for (int i = 0; i < maxColumn; ++i) {
                        long c;
                        long w;
                        long b;
                        // The "" row uses the queries for records without a tag; empty pieces from
                        // split land on this same row.
                        if (t == null || t.equals("")) {
                            c = db.recordDao().getTagNullCount(task[i].TimeFrom, task[i].TimeTo);
                            w = db.recordDao().getTagNullWeight(task[i].TimeFrom, task[i].TimeTo);
                            b = db.recordDao().getBadTagNullCount(task[i].TimeFrom, task[i].TimeTo);
                        } else {
                            // The tag is wrapped into a pattern, e.g. tag "A" becomes "%;A;%".
                            c = db.recordDao().getTagCount("%;" + t + ";%", task[i].TimeFrom, task[i].TimeTo);
                            w = db.recordDao().getTagWeight("%;" + t + ";%", task[i].TimeFrom, task[i].TimeTo);
                            b = db.recordDao().getBadTagCount("%;" + t + ";%", task[i].TimeFrom, task[i].TimeTo);
                        }
                        String name = String.format(Locale.getDefault(), "content%d", i);
                        if (c != 0) {
                            String value = String.format(Locale.getDefault(), "%d\n%.0f\n%d\n%.2f%%", c, w / 10000.0, b, (double) b / c * 100.0);
                            map.put(name, value);
                        }
                        count[i] += c;
                        weight[i] += w;
                        badCount[i] += b;
                        columnsLeft--;
                        String progress = String.format(Locale.getDefault(), "%d/%d", rowsLeft, columnsLeft);
                        //更新进度
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = progress;
                        handler.sendMessage(msg);
                    }

                    map.put("statusRight", t);
                    reportListCache.add(map);
                }
            }

            // The total row is added as the last list row, not to the footer.
            HashMap<String, Object> tailmap = new HashMap<>();
            for (int i = 0; i < maxColumn; ++i) {
                String name = String.format(Locale.getDefault(), "content%d", i);
                if (count[i] != 0) {
                    String value = String.format(Locale.getDefault(), "%d\n%.0f\n%d\n%.2f%%", count[i], weight[i] / 10000.0, badCount[i], (double) badCount[i] / count[i] * 100.0);
                    tailmap.put(name, value);
                }
            }

            tailmap.put("statusRight", getResources().getString(R.string.total));
            reportListCache.add(tailmap);

            // The footer carries the period labels and ranges, not statistics.
            foot.put("statusLeft", textleft);
            foot.put("statusRight", textright);

            // what 1 hands the footer map and this fetch's own rows to showInfo.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = new Object[]{foot, reportListCache};
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns noon on 1 January of the year containing time, in the default calendar.
     */
    private long getBeginOfYear(long time) {
        // 获取日历
        Calendar instance = Calendar.getInstance();
        //以传入时间为基准
        instance.setTimeInMillis(time);
        //日期设为当月第一天
        instance.set(Calendar.DAY_OF_MONTH, instance.getActualMinimum(Calendar.DAY_OF_MONTH));
        //每年的第一个月为最小月份，按照Calendar规则，一般为0
        instance.set(Calendar.MONTH, instance.getActualMinimum(Calendar.MONTH));

        // A noon value is a point inside the day; getStartOfYear then moves it to the start of the
        // schedule day that contains it.
        instance.set(Calendar.HOUR_OF_DAY, 12);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    /**
     * Returns noon on the 1st of the month containing time, in the default calendar.
     */
    private long getBeginOfMonth(long time) {
        // 获取日历
        Calendar instance = Calendar.getInstance();
        //以传入的时间为基础
        instance.setTimeInMillis(time);
        //日期设为当月第一天
        instance.set(Calendar.DAY_OF_MONTH, instance.getActualMinimum(Calendar.DAY_OF_MONTH));

        instance.set(Calendar.HOUR_OF_DAY, 12);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    /**
     * Column boundaries come from schedule days, not calendar midnights.
     */
    private long getStartOfYear(long time) {
        long beginOfYear = getBeginOfYear(time);
        return getDaySpan(beginOfYear).TimeStart;
    }

    private long getStartOfMonth(long time) {
        long beginOfMonth = getBeginOfMonth(time);
        // Both steps are logged for checking month boundaries in logcat.
        logDate("firstDay", beginOfMonth);

        long beginOfDay = getDaySpan(beginOfMonth).TimeStart;
        logDate("beginofDay", beginOfDay);
        return beginOfDay;
    }

    /**
     * Parses a local time string and logs it, its month begin and the schedule day start; when the
     * month begin of that day start differs, both values are computed again from it first.
     */
    private void testBeginOfMonth(String time) {
        long input = GlobeFunc.LocalTimeStr2UTClong(time);
        long beginOfMonth = getBeginOfMonth(input);
        long beginOfDay = getDaySpan(beginOfMonth).TimeStart;
        long check = getBeginOfMonth(beginOfDay);
        if (check != beginOfDay) {
            Log.v(TAG, "check!=beginOfDay");
            beginOfMonth = getBeginOfMonth(check);
            beginOfDay = getDaySpan(beginOfMonth).TimeStart;
        }

        DateFormat df = DateFormat.getDateTimeInstance();
        df.setTimeZone(TimeZone.getDefault());
        Log.v(TAG, "-----------------------------------------");
        Date d = new Date();
        d.setTime(input);
        Log.v(TAG, df.format(d));
        d.setTime(beginOfMonth);
        Log.v(TAG, df.format(d));
        d.setTime(beginOfDay);
        Log.v(TAG, df.format(d));
    }

    /**
     * Days are counted in whole 86,400,000 ms steps from the schedule's execFrom. With execFrom =
     * -28800000 and time = 100,000,000: orig = 128,800,000 / 86,400,000 = 1, so TimeStart =
     * 57,600,000 and TimeEnd = 144,000,000, which contains time.
     */
    private TimeSpan getDaySpan(long time) {
        TimeSpan ts = new TimeSpan();
        //获取当前范围
        ScheduleTime t = MyData.getDB(getApplicationContext()).scheduleTimeDao().getFirstSession(time);
        if (null == t) {
            t = new ScheduleTime();
            //默认开始于1970-01-01 00:00:00（东八区），结束时间不设上限
            t.execFrom = -28800000;
            t.execTo = Long.MAX_VALUE;
        }
        //先算出天数
        long orig = time - t.execFrom;
        orig = orig / 86400000;
        //再算每天开始时间
        ts.TimeStart = orig * 24L * 60L * 60L * 1000L + t.execFrom;
        //再算每天结束时间
        ts.TimeEnd = ts.TimeStart + 86400000;
        // The last day is cut short at the schedule's end.
        if (ts.TimeEnd > t.execTo) {
            ts.TimeEnd = t.execTo;
        }
        return ts;
    }

    //获取这个月有多少天
    private int getMaxDaysOfMonth(long time) {
        // The calendar uses the default time zone and locale.
        Calendar instance = Calendar.getInstance();
        //以传入时间为基准
        instance.setTimeInMillis(time);
        // For example, 29 for February in a leap year.
        return instance.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //获取这一年有多少天
    private int getMaxDaysOfYear(long time) {
        Calendar instance = Calendar.getInstance();
        //以传入时间为基准
        instance.setTimeInMillis(time);
        // 365 or 366.
        return instance.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    //处理子线程发回的消息的Handler
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setTitle("Waiting..." + msg.obj);
            }
            if (msg.what == 1) {
                Object[] report = (Object[]) msg.obj;
                // These casts match the Object[]{foot, reportListCache} built at the end of the
                // worker's run.
                showInfo((HashMap<String, Object>) report[0], (ArrayList<HashMap<String, Object>>) report[1]);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_span, menu);
        prevMenu = menu.findItem(R.id.action_prev);
        prevMenu.setEnabled(true);
        nextMenu = menu.findItem(R.id.action_next);
        // Next starts disabled because the first report's column 0 contains the current time.
        nextMenu.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item, including ones matched by default, leads to a new fetch below.
        switch (id) {
            case R.id.action_span_session:
                // Changing span or which keeps baseTime, so the new report stays anchored at the
                // same instant.
                span = 0;
                break;
            case R.id.action_span_day:
                span = 1;
                break;
            case R.id.action_span_month:
                span = 2;
                break;
            case R.id.action_span_year:
                span = 3;
                break;
            case R.id.action_statistics_devices:
                which = 0;
                break;
            case R.id.action_statistics_teams:
                which = 1;
                break;
            case R.id.action_tags:
                which = 2;
                break;
            case R.id.action_prev:
                if (span == 0) {
                    // Stepping just before column 0's start lands in the previous period: 3 s for
                    // a session, half a day for a day, and one day for a month or year, since the
                    // 1st minus a day is in the previous month.
                    baseTime = baseStart - 3000;
                } else if (span == 1) {
                    baseTime = baseStart - 43200000;
                } else {
                    baseTime = baseStart - 86400000;
                }
                break;
            case R.id.action_next:
                if (span == 0) {
                    // The same steps past column 0's end land in the next period.
                    baseTime = baseEnd + 3000;
                } else if (span == 1) {
                    baseTime = baseEnd + 43200000;
                } else {
                    baseTime = baseEnd + 86400000;
                }
                break;
            default:
                break;
        }
        //重新做报表
        prevMenu.setEnabled(false);
        nextMenu.setEnabled(false);
        doFetchData();

        return true;
    }

    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    /**
     * Logs t with a label in the default date-time format and time zone.
     */
    public void logDate(String label, long t) {
        DateFormat df = DateFormat.getDateTimeInstance();
        df.setTimeZone(TimeZone.getDefault());
        Date d = new Date();
        d.setTime(t);
        Log.v(TAG, label + "===" + df.format(d));
    }
}
