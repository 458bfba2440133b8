/*
 * Takes a terminal ID and a privilege level from two text fields and queues them as one "ID=level"
 * upload record in the local database. The floating button's click handler checks both fields,
 * shows the combined text or an error in the message view, and calls doSend. doSend builds an
 * UploadBuffer and passes it to a threadInsert worker, so the database insert runs off the UI
 * thread. Back navigation ends the activity with its exit transition.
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

public class AuthorizeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText TerminalID,PrivilegeLevel;
                TextView errorAuthMessage = findViewById(R.id.errorAuthMessage);
                // The message is cleared first so that text from an earlier press does not stay on
                // screen after a new attempt.
                errorAuthMessage.setText("");
                TerminalID = findViewById(R.id.TerminalID);
                PrivilegeLevel = findViewById(R.id.PrivilegeLevel);
                String TerminalID_value = TerminalID.getText().toString();
                String PrivilegeLevel_value = PrivilegeLevel.getText().toString();
                // Only empty fields are rejected, so a field that holds just spaces still passes
                // and gets sent.
                if((TerminalID_value.length()!=0)&&(PrivilegeLevel_value.length()!=0)){
                    // For example, fields "T7" and "3" produce "T7=3", which is shown and then
                    // sent.
                    String auth_info=TerminalID_value+'='+PrivilegeLevel_value;
                    errorAuthMessage.setText(auth_info);
                    doSend(auth_info);
                    // The fields are cleared as soon as the worker thread starts, before the
                    // insert has finished.
                    TerminalID.setText("");
                    PrivilegeLevel.setText("");
                }
                else {
                    errorAuthMessage.setText("error input");
                }
            }
        });
    }

    /**
     * Each call encodes the text as UTF-8, stamps creation and modification with the same current
     * millisecond time, sets the fixed type and destination values, and starts a new thread for
     * the insert.
     */
    void doSend(String s)
    {
        UploadBuffer item=new UploadBuffer();
        item.dataContent=s.getBytes(StandardCharsets.UTF_8);
        item.dataCTime =System.currentTimeMillis();
        item.dataMTime=item.dataCTime;
        item.dataType=-108;
        item.dstID=0;
        item.dstChannel=112;
        threadInsert t=new threadInsert();
        t.item=item;
        t.start();
    }

    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    /**
     * A one-shot worker: item must be assigned before start(), and a thread can be started only
     * once.
     */
    class threadInsert extends Thread
    {
        public UploadBuffer item;
        @Override
        public void run() {
            // If the thread is started without an item it does nothing. The item is cleared after
            // the insert.
            if(item!=null) {
                MyData.getDB(AuthorizeActivity.this.getApplicationContext()).uploadBufferDao().insert(item);
                item=null;
            }
        }
    }
}
