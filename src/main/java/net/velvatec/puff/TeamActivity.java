/*
 * Screen where a user enters a rotation schema, a start date and an optional start time; the
 * floating button validates them, previews each team's rotation and queues the schema for upload.
 * The click handler runs its checks in order and stops at the first failure, writing a message to
 * errorSchemaMessage. Only after every check passes does it convert the start to UTC, build the
 * preview and call doSend. doSend wraps the payload in an UploadBuffer and hands it to
 * threadInsert, which writes it through uploadBufferDao on a separate thread.
 */
package net.velvatec.puff;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TeamActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the message first stops an earlier error or preview from lingering
                // beside a new result.
                TextView t = findViewById(R.id.errorSchemaMessage);
                t.setText("");

                EditText e1 = findViewById(R.id.Schema);
                EditText e2 = findViewById(R.id.SchemaExecDate);
                EditText e3 = findViewById(R.id.SchemaExecTime);

                String Schema = e1.getText().toString();
                String ExecDate = e2.getText().toString();
                String ExecTime = e3.getText().toString();

                // Only 8, 10 or 21 characters pass; the non-21 lengths become length/2 teams
                // below, so 8 gives 4 teams and 10 gives 5.
                if (Schema.length()!=8  && Schema.length()!=10 && Schema.length()!=21 ) {  //21 for A-B-A-mode
                    t.setText("Line1 error1");
                    return;
                }

                if (!GlobeFunc.checkDate(ExecDate)) {
                    t.setText("Line2 error");
                    return;
                }


                // An empty time is allowed and replaced by "0000" below; a non-empty one must pass
                // checkTime.
                if (ExecTime.length() !=0 && !GlobeFunc.checkTime(ExecTime)) {
                    t.setText("Line3 error");
                    return;
                }

                if (ExecTime.equals(""))
                    ExecTime="0000";

                // This content check runs after the length check, so checkSchema only ever sees 8,
                // 10 or 21 characters.
                if (!GlobeFunc.checkSchema(Schema, 4)) {
                    t.setText("Line1 error2");
                    return;
                }

                long T_now = System.currentTimeMillis();
                long T_exec = GlobeFunc.LocalTimeStr2UTClong(ExecDate + ExecTime + "00");

                // The start must lie at least 12 hours (43,200,000 ms) ahead of now; a past or
                // nearer start shows the less_than_24hours message and nothing is sent.
                if (T_exec - T_now < 12L *60*60*1000L) {
                     t.setText(getResources().getString(R.string.less_than_24hours));
                     return;
                }

                String sUTC = GlobeFunc.LocalTimeStr2UTC(ExecDate + ExecTime + "00");
                String result = "The following times are UTC standard time\nExecute at " + sUTC.substring(0,12);
                String send = sUTC.substring(0,12);

                // Doubling the schema lets each team's view wrap past the end; for 21 characters
                // team i reads 21 characters from i*7, otherwise team i reads the full length from
                // i*2, so "11220000" gives Team1 11220000, Team2 22000011, Team3 00001122, Team4
                // 00112200.
                String doubleSchema = Schema+Schema;
                if (Schema.length() == 21) {
                    for (int i = 0; i < 3; i++) {   //only 3 teams
                        result += String.format(Locale.getDefault(), "\nTeam%d %s", i+1, doubleSchema.substring(i*7,i*7+21));
                    }
                } else {
                    int n = Schema.length()/2;
                    for (int i = 0; i < n; i++) {
                        result += String.format(Locale.getDefault(), "\nTeam%d %s", i+1, doubleSchema.substring(i*2,i*2+n*2));
                    }
                }
                // The payload is the first 12 characters of the converted UTC string followed by
                // the raw schema.
                send+=Schema;

                t.setText(result+"\n"+send);
                doSend(send);
                // Inputs are cleared only after a successful send; every error path returns
                // earlier and leaves them for correction.
                e1.setText("");
                e2.setText("");
                e3.setText("");

            }
        });
    }

    /**
     * The record keeps its default uid, which the insert turns into NULL, and sets modify time
     * equal to create time, so pickOneItem, ordering by data_Mtime, takes records in creation
     * order.
     */
    void  doSend(String s) {
        UploadBuffer newone = new UploadBuffer();
        newone.dataContent = s.getBytes(StandardCharsets.UTF_8);
        newone.dataCTime = System.currentTimeMillis();
        newone.dataMTime = newone.dataCTime;
        newone.dataType =(byte)0x93;  //-109
        newone.dstID = 0;
        newone.dstChannel = 112;

        // Each call starts a new thread that runs the insert off the UI thread; the activity does
        // not wait for it.
        threadInsert insert = new threadInsert();
        insert.item = newone;
        insert.start();
    }

    /**
     * Holds one record; run inserts it and then clears item, so calling run again inserts nothing.
     */
    class threadInsert extends Thread {
        public UploadBuffer item;

        @Override
        public void run(){
            if (item!=null) {
                AppDatabase db = MyData.getDB(getApplicationContext());
                db.uploadBufferDao().insert(item);
                item=null;
           }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes after running any exit transition instead of the default back handling.
        finishAfterTransition();

    }
}
