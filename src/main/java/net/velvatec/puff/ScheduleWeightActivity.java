/*
 * Lets the user set a weight schedule for one machine and queue it for upload. onCreate reads the
 * machine number and name from the launching intent. It loads the schedule active now on a worker
 * thread and waits for it. It then fills the form with the min, nominal and max weights, the
 * workshop and product tags and the current local date and time. The floating button checks each
 * field in turn and stops at the first error with a message. Otherwise it builds a key=value text
 * and hands it to doSend, which stores it as an upload buffer row on a second worker thread.
 */
package net.velvatec.puff;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ScheduleWeightActivity extends AppCompatActivity
{
    final String TAG = "ScheduleWeightActivity";
    long machineNumber;
    /**
     * Set by weightThread before its latch opens; onCreate reads it only after await returns.
     */
    ScheduleWeight weightSchedule;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_weight);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent it = getIntent();
        // The machine number arrives as a long extra named "hex", and is 0 when the extra is
        // absent.
        machineNumber = it.getLongExtra("hex", 0L);
        EditText editText = findViewById(R.id.machineSerialNumber);
        EditText editTextRemark = findViewById(R.id.machineName);

        // Shown as sixteen upper-case hex digits with leading zeros, e.g. 0xAB becomes
        // 00000000000000AB, so the field parses back with the unsigned parse in the click handler.
        editText.setText(String.format(Locale.getDefault(), "%016X", machineNumber));
        editTextRemark.setText(it.getStringExtra("name"));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView errorField = findViewById(R.id.errorMessage);
                // Cleared first so that a message from an earlier click does not linger.
                errorField.setText("");

                long mac;
                double min, max, nominal;
                String tag;

                EditText editText = findViewById(R.id.machineSerialNumber);
                try {
                    // Parsed unsigned, so sixteen digits starting with 8 to F are accepted too.
                    mac = Long.parseUnsignedLong(editText.getText().toString(),16);
                } catch (NumberFormatException e) {
                    errorField.setText("ERROR HEX format on machine number ");
                    return;
                }

                // An empty field also throws NumberFormatException, so it is reported like any
                // other bad number.
                editText = findViewById(R.id.minValue);
                try {
                    min = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException  e) {
                    errorField.setText("ERROR format on minimum value");
                    return;
                }

                editText = findViewById(R.id.nominalValue);
                try {
                    nominal = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException  e) {
                    errorField.setText("ERROR format on nominal value");
                    return;
                }

                editText = findViewById(R.id.maxValue);
                try {
                    max = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException  e) {
                    errorField.setText("ERROR format on maximum value");
                    return;
                }

                EditText editWorkshop = findViewById(R.id.workshop);
                EditText editProduct = findViewById(R.id.product);
                // Workshop and product are joined with ';' into one tag string; onCreate splits
                // the stored tags at the first ';' when loading.
                tag = editWorkshop.getText().toString() +";" +editProduct.getText().toString();

                // Enforces min <= nominal <= max, e.g. min 10, nominal 12 and max 11 is rejected
                // because nominal exceeds max.
                if (nominal<min || nominal>max || max<min) {
                    errorField.setText("ERROR must be min<=nominal<=max");
                    return;
                }

                EditText editTextDate = findViewById(R.id.ExecDate);
                String date = editTextDate.getText().toString();
                // The date must be eight characters, the same yyyyMMdd form onCreate prefills, and
                // must pass GlobeFunc.checkDate.
                if (date.length() != 8 || !GlobeFunc.checkDate(date) ) {
                    errorField.setText("ERROR execute date");
                    return;
                }
                EditText editTextTime = findViewById(R.id.ExecTime);
                String time = editTextTime.getText().toString();
                // The time must be four characters in the HHmm form onCreate prefills, and must
                // pass GlobeFunc.checkTime.
                if (time.length() != 4 || !GlobeFunc.checkTime(time) ) {
                    errorField.setText("ERROR execute time");
                    return;
                }

                long currentTime = System.currentTimeMillis();

                // Seconds "00" are appended to make a full local timestamp. The schedule is
                // refused only when it lies more than one hour (3600000 ms) before now, so a time
                // up to an hour in the past still passes.
                if (GlobeFunc.LocalTimeStr2UTClong(date+time+"00") - currentTime < - 3600000L) {
                    errorField.setText("date and time error");
                    return;
                }

                String text = "";

                // The id is sent as sixteen lower-case hex digits, unlike the upper-case form
                // field.
                text += String.format(Locale.getDefault(), "id=%016x\n", mac);
                // Weights are sent as integers scaled by 10000 and rounded, e.g. 12.5 becomes
                // 125000.
                text += String.format(Locale.getDefault(), "min=%d\n", Math.round(min * 10000.0));
                text += String.format(Locale.getDefault(), "nom=%d\n", Math.round(nominal * 10000.0));
                text += String.format(Locale.getDefault(), "max=%d\n", Math.round(max * 10000.0));
                text += String.format(Locale.getDefault(), "tags=%s\n", tag);
                // The execution time is converted from the local date and time string by
                // GlobeFunc.LocalTimeStr2UTC.
                text += "exec=" + GlobeFunc.LocalTimeStr2UTC(date+time+"00") + "\n";

                // Opaque blue in ARGB marks success, and the text being sent is echoed in the same
                // field.
                errorField.setTextColor(0xFF0000FF);
                errorField.setText(text);
                doSend(text);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // onCreate blocks on the latch until the worker thread has loaded or built weightSchedule,
        // so the code below sees its result.
        weightThread th = new weightThread();
        th.start();
        try {
            th.latch.await();
        } catch (Exception e) {

        }

        if (weightSchedule != null) {
            EditText editText1 = findViewById(R.id.minValue);
            // This reverses the scaling used when sending, e.g. 125000 shows as "12.50". The point
            // is kept in every locale, since Double.parseDouble reads these fields back.
            editText1.setText(String.format(Locale.US, "%.2f", (float) weightSchedule.minWeight / 10000.0F));
            editText1 = findViewById(R.id.maxValue);
            editText1.setText(String.format(Locale.US, "%.2f", (float) weightSchedule.maxWeight / 10000.0F));
            editText1 = findViewById(R.id.nominalValue);
            editText1.setText(String.format(Locale.US, "%.2f", (float) weightSchedule.nominalWeight / 10000.0F));

            // Without a ';' the whole stripped tag string goes to workshop, and product keeps its
            // layout value.
            if (weightSchedule.tags != null) {
                String tags = GlobeFunc.strippedTags(weightSchedule.tags);
                int sep = tags.indexOf(';');
                if (sep < 0) {
                    editText1 = findViewById(R.id.workshop);
                    editText1.setText(tags);
                }
                else {
                    editText1 = findViewById(R.id.workshop);
                    editText1.setText(tags.substring(0, sep));
                    editText1 = findViewById(R.id.product);
                    editText1.setText(tags.substring(sep+1));
                }
            }
        }
        Date date = new Date();
        // Current local time as yyyyMMddHHmm, split into the eight-character date and
        // four-character time that the click handler checks.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmm");
        String timestamp = sdf2.format(date);

        EditText editTextDate = findViewById(R.id.ExecDate);
        editTextDate.setText(timestamp.substring(0,8));
        EditText editTextTime = findViewById(R.id.ExecTime);
        editTextTime.setText(timestamp.substring(8));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:  // back button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the text as UTF-8 bytes in an UploadBuffer with creation and modification time both
     * set to now, then waits until the insert thread has finished.
     */
    void doSend(String text) {
        UploadBuffer buffer = new UploadBuffer();
        buffer.dataContent = text.getBytes(StandardCharsets.UTF_8);
        buffer.dataCTime = System.currentTimeMillis();
        buffer.dataMTime = buffer.dataCTime;
        buffer.dataType = (byte) 0x95;
        buffer.dstID = 0L;
        buffer.dstChannel = 112;

        threadInsert th = new threadInsert ();
        th.item = buffer;
        th.start();
        try {
            th.latch.await();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    /**
     * Looks up the schedule whose window contains the current time for machineNumber. If none
     * matches, it builds an in-memory default open from now with no end (Long.MAX_VALUE) and the
     * GlobeFunc default weights; that default is not inserted here.
     */
    class weightThread extends Thread {
        CountDownLatch latch = new CountDownLatch(1);

        public void run() {
            AppDatabase db = MyData.getDB(getApplicationContext());

            long currentTime = System.currentTimeMillis();
            weightSchedule  =  db.scheduleWeightDao().get(machineNumber, currentTime);
            if (weightSchedule == null) {
                currentTime = System.currentTimeMillis();
                weightSchedule = new ScheduleWeight();
                weightSchedule.mac = machineNumber;
                weightSchedule.execFrom = currentTime;
                weightSchedule.execTo = Long.MAX_VALUE;
                weightSchedule.minWeight = GlobeFunc.DEFAULT_MIN_WEIGHT;
                weightSchedule.nominalWeight = GlobeFunc.DEFAULT_NOMINAL_WEIGHT;
                weightSchedule.maxWeight = GlobeFunc.DEFAULT_MAX_WEIGHT;
                weightSchedule.stamp = currentTime;
                Log.w(TAG, "============================" + String.format("%d", weightSchedule.nominalWeight));
            }
            // Counted down after either branch, so the waiting onCreate resumes once the lookup
            // returns.
            latch.countDown();
        }
    }

    /**
     * Inserts item into the upload buffer table and then drops the reference; a null item only
     * releases the latch.
     */
    class threadInsert extends Thread {
        public UploadBuffer item ;
        CountDownLatch latch = new CountDownLatch(1);
        public void run() {
            if (item != null) {
                AppDatabase db = MyData.getDB(getApplicationContext());
                db.uploadBufferDao().insert(item);
                item = null;
            }
            latch.countDown();
        }
    }
}
