/*
 * Collects a schedule from six text fields and validates it: four work-session times, an execution
 * date and an optional execution time. When the input passes, the screen shows a summary and
 * queues a packed message string for upload as an UploadBuffer row, which a short-lived background
 * thread inserts. The errorMessage view is shared: it holds the default hints, each validation
 * error and the final summary. The activity reads that view only after setContentView.
 */
package net.velvatec.puff;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.Constraints;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

public class ActivitySchedule extends AppCompatActivity {
    /**
     * Fills the shared message view with four numbered hint strings from resources. A new screen
     * starts with these hints until the button replaces them.
     */
    private void setDefaultValue() {
        TextView tv = findViewById(R.id.errorMessage);
        tv.setText("1. " + getResources().getString(R.string.time_format_alert)
                + "\n2. " + getResources().getString(R.string.date_format_alertx)
                + "\n3. " + getResources().getString(R.string.timezone_alert)
                + "\n4. "+getResources().getString(R.string.upload_alert));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        int orientation  = getResources().getConfiguration().orientation;
        // In landscape, the message view gets new constraints at runtime. It sits after ExecDate
        // and against the parent's end and top.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            TextView tv = findViewById(R.id.errorMessage);
            // A width of 0 lets the start and end constraints decide the view's width in the
            // constraint layout.
            Constraints.LayoutParams lp = new Constraints.LayoutParams(0, Constraints.LayoutParams.WRAP_CONTENT);
            lp.startToEnd = R.id.ExecDate;
            lp.endToEnd = Constraints.LayoutParams.PARENT_ID;
            lp.topToTop = Constraints.LayoutParams.PARENT_ID;
            tv.setLayoutParams(lp);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setDefaultValue();
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the previous hint or result so that only this click's outcome is shown.
                TextView tv = findViewById(R.id.errorMessage);
                tv.setText("");
                EditText sess0 = findViewById(R.id.Session0);
                EditText sess1 = findViewById(R.id.Session1);
                EditText sess2 = findViewById(R.id.Session2);
                EditText sess3 = findViewById(R.id.Session3);
                EditText execTime = findViewById(R.id.ExecTime);
                EditText execDate = findViewById(R.id.ExecDate);
                String sess0Str = sess0.getText().toString();
                String sess1Str = sess1.getText().toString();
                String sess2Str = sess2.getText().toString();
                String sess3Str = sess3.getText().toString();
                String execTimeStr = execTime.getText().toString();
                String execDateStr = execDate.getText().toString();
                // The checks run in screen order and stop at the first failure, so only one error
                // shows at a time. Empty session fields are allowed.
                if ((sess0Str.length() != 0) && (!GlobeFunc.checkTime(sess0Str))) {
                    tv.setText("Line1 error");
                    return;
                }
                if ((sess1Str.length() != 0) && (!GlobeFunc.checkTime(sess1Str))) {
                    tv.setText("Line2 error");
                    return;
                }
                if ((sess2Str.length() != 0) && (!GlobeFunc.checkTime(sess2Str))) {
                    tv.setText("Line3 error");
                    return;
                }
                if ((sess3Str.length() != 0) && (!GlobeFunc.checkTime(sess3Str))) {
                    tv.setText("Line4 error");
                    return;
                }
                // The date has no emptiness guard, so it is always checked by checkDate.
                if (!GlobeFunc.checkDate(execDateStr)) {
                    tv.setText("Line5 error");
                    return;
                }
                if ((execTimeStr.length() != 0) && (!GlobeFunc.checkTime(execTimeStr))) {
                    tv.setText("Line6 error");
                    return;
                }
                // An empty execution time becomes "0000" before it is used to build the timestamp
                // below.
                if (execTimeStr.equals("")) execTimeStr = "0000";
                int firstMinutes = GlobeFunc.hourToMinutes(sess0Str);
                int totalMinutes = GlobeFunc.hourToMinutes(sess1Str)
                        + GlobeFunc.hourToMinutes(sess2Str)
                        + GlobeFunc.hourToMinutes(sess3Str)
                        + firstMinutes;
                // The four converted session values must add up to exactly 24 * 60 = 1440, and the
                // first one must be non-zero.
                if ((totalMinutes != 24 * 60) || (firstMinutes == 0)){
                    tv.setText("First work time equ zero or Total work time does not equ 24 hours");
                    return;
                }
                long lt = System.currentTimeMillis();
                long et = GlobeFunc.LocalTimeStr2UTClong(execDateStr+execTimeStr+"00");
                // 12 * 60 * 60 * 1000 = 43,200,000 ms, so the execution moment must be at least
                // twelve hours ahead of now.
                if (et - lt < 12*60*60*1000) {
                    tv.setText(getResources().getString(R.string.less_than_24hours));
                    return;
                }
                String execTS = GlobeFunc.LocalTimeStr2UTC(execDateStr+execTimeStr+"00");
                String Message = "The following times are UTC standard time";
                Message = Message+ "\nExecute at "+execTS.substring(0,12);
                String msg = "";
                // The payload is the first 12 characters of the UTC stamp, followed by the raw
                // session strings in order. Empty sessions add nothing.
                msg = msg + execTS.substring(0,12) + sess0Str;
                msg = msg + sess1Str;
                msg = msg + sess2Str;
                msg = msg + sess3Str;
                Message = Message+"\n"+msg;
                tv.setText(Message);
                // The fields are cleared only on success, after the payload is handed off. The
                // insert is asynchronous, so the click handler returns right away.
                doSend(msg);
                sess0.setText("");
                sess1.setText("");
                sess2.setText("");
                sess3.setText("");
                execDate.setText("");
                execTime.setText("");
            }
        });
    }

    /**
     * A one-shot thread that inserts the item set on it through the database's upload buffer DAO.
     */
    class threadInsert extends Thread {
        public UploadBuffer item;

        @Override
        public void run() {
            if (item != null) {
                MyData.getDB(getApplicationContext()).uploadBufferDao().insert(item);
                // Dropping the reference after the insert means a second run does nothing.
                item = null;
            }
        }
    }

    /**
     * Wraps the UTF-8 bytes of msg in a new UploadBuffer with equal creation and modification
     * times and fixed type, destination and channel values. A fresh thread is started for each
     * call.
     */
    void doSend(String msg) {
        UploadBuffer ts = new UploadBuffer();
        ts.dataContent = msg.getBytes(StandardCharsets.UTF_8);
        ts.dataCTime = System.currentTimeMillis();
        ts.dataMTime = ts.dataCTime;
        ts.dataType = -110;
        ts.dstID = 0;
        ts.dstChannel = 'p';
        threadInsert ti = new threadInsert();
        ti.item = ts;
        ti.start();
    }

    @Override
    public void onBackPressed() {
        // Plays any exit transition before finishing, instead of finishing at once.
        finishAfterTransition();
    }
}
