/*
 * Shows a read-only status page. onStart builds a text block from the Settings preferences, the
 * package version, a fixed build timestamp and the workgroup value. It then starts a TestThread
 * that appends the stored schedule, team and weight records from the database. When done, the
 * thread posts one message to a main-looper handler, which is the only code that writes the
 * accumulated info string into the SystemInformation view. The options menu is filtered by
 * GlobeFunc's privilege level and by isRootUser.
 */
package net.velvatec.puff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class InfoActivity extends AppCompatActivity {
    private String TAG = "InfoActivity";
    /**
     * Text under construction, shared by onStart, the worker thread and the handler. It is
     * reassigned in full on each onStart, and the handler displays it only after the thread has
     * finished appending.
     */
    private String info;
    /**
     * Bound to the main looper, so the view update in handleMessage runs on the UI thread even
     * though TestThread sends the message. The message carries no data; the text comes from info.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            TextView textView = findViewById(R.id.SystemInformation);
            textView.setText(info);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The button is wired to SettingsActivity regardless of privilege or root status.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the three items that onCreateOptionsMenu can leave in the menu; any other item,
        // such as the superclass's, goes to the default handling.
        int id = item.getItemId();
        if (id == R.id.action_schedule){
            startActivity(new Intent(this, ActivitySchedule.class));
            return true;
        }else if(id == R.id.action_schedule_team){
            startActivity(new Intent(this,TeamActivity.class));
            return true;
        }else if(id == R.id.action_authorize){
            startActivity(new Intent(getApplicationContext(),AuthorizeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the stored admin value matches a SHA-256 digest derived from the stored
     * account value. GlobeFunc.checkPassword first turns both strings into bytes. The account
     * bytes must be 32 or 8 long, and a null from either conversion gives false at once.
     */
    public boolean isRootUser(){
        Log.v(TAG,"isRootUser");
        boolean result=false;
        SharedPreferences settings=getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String account=settings.getString("account","");
        String admin=settings.getString("admin","");
        byte[] hashAccount=GlobeFunc.checkPassword(account);
        byte[] hashAdmin=GlobeFunc.checkPassword(admin);
        if(hashAccount==null || hashAdmin==null || (hashAccount.length!=32 && hashAccount.length!=8)){
            return false;
        }
        // An admin value whose length is neither 32 nor 8 leaves result false without any hashing.
        if(hashAdmin.length==32 || hashAdmin.length==8){
            // Each account byte is XORed with 0x5A in place before hashing, so the digest is of
            // the masked bytes rather than of the raw conversion output.
            for(int i=0;i< hashAccount.length;i++){
                hashAccount[i]^=0x5A;
            }
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] digest = md.digest(hashAccount);
                // an 8-byte admin value is compared against the last 8 bytes of the digest
                if( (hashAdmin.length==8) && (Arrays.equals(Arrays.copyOfRange(digest,24,digest.length),hashAdmin)) ) {
                    result = true;
                }else {
                    // Otherwise the full 32-byte digest must equal the admin value. An 8-byte
                    // admin that failed the tail match also reaches this line but can never equal
                    // a 32-byte digest.
                    if(Arrays.equals(hashAdmin,digest)){
                        result=true;
                    }
                }
            }
            catch (Exception e){
                // A missing SHA-256 provider, or any other exception, is only logged and leaves
                // the result false.
                Log.v(TAG,"get Privilege error");
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // isRootUser is evaluated once and used twice below. With privilege under 3 and no root,
        // nothing is inflated and the menu stays empty; returning true still shows it.
        boolean rootUser=isRootUser();
        int privilege = GlobeFunc.getPrivilege(this);
        if(privilege >=3 || rootUser){
            getMenuInflater().inflate(R.menu.menu_info,menu);
            // Root users below privilege 3 keep only the authorize item, while users at privilege
            // 3 or above who are not root lose it.
            if(privilege <3){
                menu.removeItem(R.id.action_schedule);
                menu.removeItem(R.id.action_schedule_team);
            }
            if(!rootUser){
                menu.removeItem(R.id.action_authorize);
            }
        }
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();

        int privilege;
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing terminal_id shows as 0.
        int terminal_id = settings.getInt("terminal_id",0);
        privilege = GlobeFunc.getPrivilege(this);

        // Starting info from a fresh string discards the text from any earlier onStart, so
        // returning to the activity rebuilds the page instead of appending to it.
        info=String.format(Locale.getDefault(), "%s : %d", getResources().getString(R.string.terminal_id), terminal_id);
        info+="\n"+String.format(Locale.getDefault(), "%s : %d", getString(R.string.privilege_level), privilege);

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String packagename = pinfo.versionName;
            // The version line is the versionName followed by a fixed literal. If the package
            // lookup fails, the line is skipped and the rest of the page still builds.
            info+=String.format(Locale.getDefault(),"\n%s : %s %s",getResources().getString(R.string.version),packagename,"net.velvatec.puff2");
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        // The build time is a fixed epoch-millisecond constant, formatted in the device's default
        // locale and time zone.
        Date date = new Date(1655894975637L);
        DateFormat format = DateFormat.getDateTimeInstance();
        info += "\n" + getResources().getString(R.string.buildtime) +" : "+format.format(date);
        info+="\n"+ String.format(Locale.getDefault(), "%s : %d", getResources().getString(R.string.workgroup), GlobeFunc.DATA_GRP);
        // The database reads run off the main thread, and the page appears only when the thread's
        // message reaches the handler.
        TestThread testThread=new TestThread();
        testThread.start();

    }

    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    /**
     * Appends three sections to info, one per table, then signals the handler. The millisecond
     * fields of each record (stamp, execFrom, execTo) are formatted by reusing a single Date
     * object.
     */
    class TestThread extends Thread{
        @Override
        public void run(){
            Resources resources=getResources();
            Date stamp=new Date();
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            dateFormat.setTimeZone(TimeZone.getDefault());

            info+="\n\n"+"-----"+resources.getString(R.string.action_schedule)+"-----";
            String prevString="";
            // Schedule times are queried with a cutoff ten days before now: 86400000 ms per day
            // times 10 is 864,000,000, which still fits in an int.
            for(ScheduleTime st : MyData.getDB(getApplicationContext()).scheduleTimeDao().getAllValid(System.currentTimeMillis()-86400000*10)){
                stamp.setTime(st.stamp);
                String s1 = dateFormat.format(stamp);
                stamp.setTime(st.execFrom);
                String s2 = dateFormat.format(stamp);
                stamp.setTime(st.execTo);
                String s3 = dateFormat.format(stamp);
                String s="\n"+resources.getString(R.string.execute_time) +" : "+s2;
                s+="\n"+resources.getString(R.string.expiry_time) +" : "+s3;
                s+="\n"+resources.getString(R.string.update_time) +" : "+s1;
                // The three time lines are printed only when they differ from the previous
                // record's. Consecutive sessions sharing the same window therefore appear under
                // one header.
                if(!s.equals(prevString)) {
                    info += s;
                    prevString=s;
                }

                s=String.format(Locale.getDefault(), "%s %d", resources.getString(R.string.session), st.session);
                // The length is the plain difference hourMinTo minus hourMinFrom, printed beside
                // the raw values. For example, hourMinFrom 10 and hourMinTo 40 give "30 <minutes
                // label>(10-40)".
                s1=String.format(Locale.getDefault(), "%d %s(%d-%d)", st.hourMinTo-st.hourMinFrom, resources.getString(R.string.minutes), st.hourMinFrom, st.hourMinTo);
                info+="\n"+s+": "+s1;
            }
            info+="\n\n-----"+resources.getString(R.string.action_schedule_team)+"-----";
            // Invalid team schedules are cleared from the database before the listing is read.
            MyData.getDB(getApplicationContext()).scheduleTeamDao().clearInvalid();
            for(ScheduleTeam team : MyData.getDB(getApplicationContext()).scheduleTeamDao().getAllValid(System.currentTimeMillis()-86400000*10)){
                stamp.setTime(team.stamp);
                String s1 = dateFormat.format(stamp);
                stamp.setTime(team.execFrom);
                String s2 = dateFormat.format(stamp);
                stamp.setTime(team.execTo);
                String s3 = dateFormat.format(stamp);

                info+="\n"+resources.getString(R.string.execute_time) +" : "+s2;
                info+="\n"+resources.getString(R.string.expiry_time) +" : "+s3;
                // Doubling the schema lets each team's line be a rotation of it, taken as a window
                // of the original length sliding along the doubled string.
                String doubleSchema=team.schema + team.schema;
                if(team.schema.length()==21) {
                    String teamLabel = resources.getString(R.string.team1_schema);
                    for (int i = 0; i < 3; i++) {
                        // The team label is made by replacing every '1' in the team1_schema text
                        // with the team number.
                        s2 = teamLabel.replace("1", String.format(Locale.getDefault(), "%d", i + 1));
                        // For a 21-character schema, three teams are shown, each window starting 7
                        // characters later. Team 1 gets characters 0-20, team 2 gets 7-27 (the
                        // schema rotated by 7) and team 3 gets 14-34.
                        info += "\n" + s2 + " : " + doubleSchema.substring(i * 7, 21+i * 7);
                    }
                }else {
                    // Otherwise the team count is half the length and each window shifts by 2. A
                    // 6-character schema gives three teams with windows 0-5, 2-7 and 4-9; for an
                    // odd length, each window is one character shorter than the schema.
                    int len=team.schema.length()/2;
                    String teamLabel = resources.getString(R.string.team1_schema);
                    for (int i = 0; i < len; i++) {
                        s2 = teamLabel.replace("1",  String.format(Locale.getDefault(), "%d", i + 1));
                        info += "\n" + s2 + " : " + doubleSchema.substring(i * 2, len*2+i * 2);
                    }

                }
                info+="\n"+resources.getString(R.string.update_time) +" : "+s1;
            }

            info+="\n\n-----"+resources.getString(R.string.action_schedule_weight)+"-----";
            // Weight schedules use a seven-day cutoff instead of ten.
            for(ScheduleWeight sw : MyData.getDB(getApplicationContext()).scheduleWeightDao().getAll(System.currentTimeMillis()-86400000*7)){
                stamp.setTime(sw.stamp);
                String s1 = dateFormat.format(stamp);
                stamp.setTime(sw.execFrom);
                String s2 = dateFormat.format(stamp);
                stamp.setTime(sw.execTo);
                String s3 = dateFormat.format(stamp);
                // Each entry is headed by the mac value as 16 hex digits, plus the device name
                // looked up for it.
                info+="\n\n"+String.format(Locale.getDefault(),"%016x",sw.mac)+" "+MyData.getDB(getApplicationContext()).deviceDao().getName(sw.mac);
                info+="\n"+resources.getString(R.string.execute_time) +" : "+s2;
                info+="\n"+resources.getString(R.string.expiry_time) +" : "+s3;
                // Weights are stored scaled by 10000, so a stored 12500 prints as 1.250000.
                info+="\n"+resources.getString(R.string.minimum_weight) +" : "+String.format(Locale.getDefault(),"%f",sw.minWeight/10000.);
                info+="\n"+resources.getString(R.string.nominal_weight) +" : "+String.format(Locale.getDefault(),"%f",sw.nominalWeight/10000.);
                info+="\n"+resources.getString(R.string.maximum_weight) +" : "+String.format(Locale.getDefault(),"%f",sw.maxWeight/10000.);
                if(sw.tags!=null){
                    info+="\n"+resources.getString(R.string.tags) +" : "+sw.tags;
                }
                info+="\n"+resources.getString(R.string.update_time) +" : "+s1;
            }



            // Sent last, after all appending, so the handler displays the completed text.
            Message m = handler.obtainMessage();
            handler.sendMessage(m);
        }
    }


}
