/*
 * Lists the weighing records of one machine for one team-session time span, with a header of
 * totals. The machine id, name and optional time base arrive as intent extras. doFetchData starts
 * a ListThread that finds the span containing timeBase, reads the records, builds row maps into
 * itemListCache plus the header text, then messages a main-looper handler. The handler copies the
 * cache into the adapter's itemList, refreshes the header and title, and clears the fetching flag
 * that blocks menu actions meanwhile.
 */
package net.velvatec.puff;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ListActivity extends AppCompatActivity {
    long machineID;
    String  machineName;
    /**
     * Millisecond instant used to pick the span; a 0 from the intent is replaced by the current
     * time.
     */
    long timeBase;
    /**
     * True from doFetchData until the handler has applied the results; menu selections are ignored
     * while it is set.
     */
    boolean fetching;
    String headerInformation;
    /**
     * Span of the latest fetch, written by the thread and read by the handler and by the prev/next
     * items.
     */
    TeamSessionSpan span;
    private ArrayList<HashMap<String, Object>> itemList;
    /**
     * Rows built off the UI thread. The handler moves them into itemList and then sets this to
     * null, so each fetch builds a new list.
     */
    private ArrayList<HashMap<String, Object>> itemListCache;
    private SimpleAdapter itemAdapter;
    /**
     * Null until the options menu is created, hence the check in the handler.
     */
    private MenuItem nextMenu;

    private final String TAG="ListActivity";

    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            // The adapter's own list is refilled rather than replaced, because the SimpleAdapter
            // holds this reference.
            itemList.clear();
            itemList.addAll(itemListCache);
            itemListCache = null;
            itemAdapter.notifyDataSetChanged();
            fetching=false;
            if(nextMenu!=null){
                // Next is enabled only once the shown span has ended, so a span still in progress
                // cannot be stepped past.
                nextMenu.setEnabled(span.TimeTo<=System.currentTimeMillis());
            }
            // Restores the title that doFetchData replaced with the progress text.
            if(machineName==null || machineName.equals("")){
                setTitle(String.format(Locale.getDefault(), "%016X",machineID));
            }else {
                setTitle(machineName);
            }
            TextView hinfo=findViewById(R.id.header_info);
            hinfo.setText(headerInformation);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        machineID = intent.getLongExtra("hex",0);
        machineName= intent.getStringExtra("name");
        timeBase= intent.getLongExtra("timeBase", 0);
        // An empty or missing name falls back to the machine id as 16 upper-case hex digits.
        if(machineName==null || machineName.equals("")){
            setTitle(String.format(Locale.getDefault(), "%016X",machineID));
        }else {
            setTitle(machineName);
        }
        if(timeBase==0){
            timeBase= System.currentTimeMillis();
        }
        itemList = new ArrayList<>();
        // 新建一个适配器,适配器中的数据为数组
        itemAdapter = new SimpleAdapter(
                getBaseContext(),
                itemList,//数据来源
                R.layout.item_layout_list,//ListItem的XML实现
                //动态数组与ListItem对应的子项
                new String[]{"msg1","msg2", "msg3","msg4"},
                //ListItem的XML文件里面的四个TextView ID
                new int[]{R.id.msg1,R.id.msg2,R.id.msg3,R.id.msg4});
        //添加并且显示
        ListView listView = findViewById(R.id.ItemListView);
        listView.setAdapter(itemAdapter);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added as a list header, so it scrolls with
        // the rows and takes position 0.
        View headerView = inflater.inflate(R.layout.item_layout_list_header, null, false);
        listView.addHeaderView(headerView);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        doFetchData();

    }

    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    private void doFetchData(){
        // do fetch data.
        setTitle("Fetching...");
        // Set here, not only in the thread, so a second tap before it runs is ignored too.
        fetching=true;
        ListThread listThread = new ListThread();
        listThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        nextMenu = menu.findItem(R.id.action_next);
        // Disabled at creation; the handler enables it after a fetch once the span is over.
        nextMenu.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, home included, is swallowed while a fetch is in progress.
        if(fetching){
            return true;
        }
        int id = item.getItemId();
        switch (id){
            case R.id.action_next:
                // Prev and next put timeBase one second outside the current span, so the next
                // lookup returns whichever span contains that instant.
                timeBase = span.TimeTo + 1000;
                doFetchData();
                return true;
            case R.id.action_prev:
                timeBase = span.TimeFrom - 1000;
                doFetchData();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    class ListThread extends Thread{
        @Override
        public void run(){
            Resources resources = getResources();
            fetching=true;
            headerInformation="";
            if(machineName==null || machineName.equals("")){
                headerInformation=String.format(Locale.getDefault(), "%016X\n",machineID);
            }else {
                headerInformation=machineName+"\n";
            }
            TeamSessionCache teamSessionCache = new TeamSessionCache(1,getApplicationContext());
            // A null span is replaced by a default TeamSessionSpan, so the code below can still
            // read TimeFrom and TimeTo.
            span = teamSessionCache.getTeamSession(timeBase);
            if(span==null){
                span = new TeamSessionSpan();
            }
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            dateFormat.setTimeZone(TimeZone.getDefault());
            Date stamp = new Date();
            stamp.setTime(timeBase);
            Log.v(TAG,"time base="+dateFormat.format(stamp));

            stamp.setTime(span.TimeFrom);
            headerInformation+=String.format(Locale.getDefault(), "%s : %s\n", resources.getString(R.string.start_time),dateFormat.format(stamp));
            stamp.setTime(span.TimeTo);
            headerInformation+=String.format(Locale.getDefault(), "%s : %s\n", resources.getString(R.string.end_time),dateFormat.format(stamp));

            AppDatabase db = MyData.getDB(getApplicationContext());
            itemListCache = new ArrayList<HashMap<String, Object>>();
            // These are the records for this machine between the span's bounds. A record counts as
            // valid when its Value lies within its own MinWeight to MaxWeight, both bounds
            // included.
            List<Record> records = db.recordDao().getAll(machineID,span.TimeFrom,span.TimeTo);
            long cntValid=0,sumValid=0,cntInvalid=0;
            long[] avg=new long[records.size()];
            int cnt=0;
            boolean valid;
            long validSum=0;
            // running average of valid values, accumulated from the last record backwards
            for(int i = records.size()-1;i>=0;i--){
                Record record = records.get(i);
                if((record.Value>=record.MinWeight) && (record.Value<=record.MaxWeight)){
                    cnt++;
                    validSum+=record.Value;
                    // avg[i] is the integer-division mean of the valid values from record i to the
                    // end. Valid values 10, 20 and 30 at indexes 0-2 give avg 20, 25 and 30.
                    // Invalid records get 0, which is never shown because their rows show the
                    // range instead.
                    avg[i]=validSum/cnt;
                }else{
                    avg[i]=0;
                }

            }
            // Row numbers count down from the record count: the first row shows records.size() and
            // the last shows 1.
            cnt=records.size();
            int idx=0;
            for(Record record : records){
                valid=false;
                HashMap<String,Object> item = new HashMap<String, Object>();
                item.put("msg1",cnt);
                if((record.Value>=record.MinWeight) && (record.Value<=record.MaxWeight)){
                    cntValid++;
                    sumValid+=record.Value;
                    valid=true;
                } else {
                    cntInvalid++;
                }
                item.put("msg2",String.format(Locale.getDefault(), "%.2f", record.Value / 10000.0));
                if(valid){
                    // A valid row shows its running average, and an invalid row shows its allowed
                    // range instead; both are divided by 10000 for display.
                    item.put("msg3",String.format(Locale.getDefault(), "%.2f", avg[idx] / 10000.0));
                }else {
                    item.put("msg3",String.format(Locale.getDefault(), "[%.2f-%.2f]",record.MinWeight/10000.0,record.MaxWeight/10000.0));
                }
                stamp.setTime(record.Time);
                // The formatted time is followed by S and the record's session number.
                item.put("msg4",dateFormat.format(stamp)+String.format(Locale.getDefault()," S%d",record.session));
                itemListCache.add(item);

                cnt--;
                idx++;
            }
            headerInformation+=String.format(Locale.getDefault(), "%s : %d\n", resources.getString(R.string.valid_items),cntValid);
            headerInformation+=String.format(Locale.getDefault(), "%s : %.2f\n", resources.getString(R.string.valid_total_weight),sumValid/10000.0);
            // The average divides the long sum by the count in double arithmetic, then scales by
            // 10000.
            headerInformation+=String.format(Locale.getDefault(), "%s : %.2f\n", resources.getString(R.string.valid_average),((double) sumValid/cntValid)/10000.0);
            headerInformation+=String.format(Locale.getDefault(), "%s : %d\n", resources.getString(R.string.invalid_items),cntInvalid);

            // fetching is cleared by the handler, once the list has been taken.
            Message m = handler.obtainMessage();
            handler.sendMessage(m);
        }
    }

}
