/*
 * Shows the stored memos and lets the user copy, add or edit them. SqlThread loads the memo table
 * off the main thread on onStart and on each EVENT_MEMO_CHANGED. It builds the display rows into
 * MemoListCache and posts EVENT_MEMO_FINISHED, whose main-thread handler moves them into the
 * adapter's list. Edits are not written to the memo table here: doSendMemo queues them as an
 * UploadBuffer row through threadInsert, and the list changes only on a later reload. The activity
 * listens on EventBus only between onStart and onStop.
 */
package net.velvatec.puff;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PuffMemo extends AppCompatActivity {
    private static final String TAG = "MemoActivity";
    private ArrayList<HashMap<String, Object>> MemoList;
    /**
     * volatile so that the list a worker thread assigns is seen by the main thread when
     * EVENT_MEMO_FINISHED is handled.
     */
    private volatile ArrayList<HashMap<String, Object>> MemoListCache;
    private SimpleAdapter MemoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo);
        setTitle(R.string.memo_title);

        MemoList = new ArrayList<>();
        // Keys map by position to view ids; status shows the formatted stamp, and id carries the
        // memo uid as a Long.
        MemoAdapter = new SimpleAdapter(getBaseContext(), MemoList,
                R.layout.item_layout_memo,
                new String[]{"id","status", "content"},
                new int[]{R.id.memo_id,R.id.memo_status, R.id.memo_content}
        );
        ListView MemoListView = findViewById(R.id.MemoListView);
        MemoListView.setAdapter(MemoAdapter);
        MemoListView.setDividerHeight(10);

        // A tap copies the memo text to the clipboard; a long press opens the edit dialog through
        // the context menu.
        MemoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String t = MemoList.get(position).get("content").toString();
                Log.v(TAG,"OnClick="+t);

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text",t);
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_LONG);
                toast.show();
            }
        });

        registerForContextMenu(MemoListView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event)
    {
        switch (event.type) {
        case MessageEvent.EVENT_MEMO_CHANGED:
            new SqlThread().start();
            break;
        case MessageEvent.EVENT_MEMO_FINISHED:
            // Two reloads may finish before either event is handled; the first takes the list
            // handed over last and the second finds none.
            if (MemoListCache == null) {
                break;
            }
            MemoList.clear();
            MemoList.addAll(MemoListCache);
            MemoListCache = null;
            MemoAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    protected void onStart()    {
        super.onStart();

        // Events posted while the activity is stopped are missed, which the reload just below
        // makes up for.
        EventBus.getDefault().register(this);

        new SqlThread().start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A uid of 0 means a new memo; otherwise uid names the memo being edited, and txt prefills the
     * editor.
     */
    void doMemoEditDlg(long uid,String title,String txt)
    {
        LayoutInflater factory = LayoutInflater.from(this);
        View layout = factory.inflate(R.layout.memo_edit, null);
        final EditText wordEdit = layout.findViewById(R.id.inputcontent);
        wordEdit.setText(txt);

        new AlertDialog.Builder(this)
                .setView(layout)
                .setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newval = wordEdit.getText().toString();
                        Log.v(TAG, newval);
                        // The limit counts UTF-8 bytes, not characters: 221 ASCII letters pass,
                        // but 80 characters of three bytes each make 240 bytes and are rejected.
                        int msgLen = newval.getBytes(StandardCharsets.UTF_8).length;
                        if( msgLen<=221 ) {
                            doSendMemo(uid, newval);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "TOO LONG MEMO", Toast.LENGTH_LONG).show();
                        }
                    }

                })
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    void doSendMemo(long rowid,String newval)
    {
        UploadBuffer UB = new UploadBuffer();
        UB.dataContent = newval.getBytes(StandardCharsets.UTF_8);
        // A new memo gets both times set to now; an edit sends the memo's uid as dataCTime and now
        // as dataMTime.
        if( rowid==0 ) {
            UB.dataCTime = UB.dataMTime = System.currentTimeMillis();
        }
        else {
            UB.dataCTime = rowid;
            UB.dataMTime = System.currentTimeMillis();
        }
        UB.dataType  = -111;
        UB.dstID=0;
        UB.dstChannel=112;

        // The insert runs on its own thread to keep database work off the main thread.
        threadInsert insertThread = new threadInsert();
        insertThread.item = UB;
        insertThread.start();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Position of the long-pressed row in MemoList, which matches the adapter's order.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int lid = info.position; // position of the clicked list item

        HashMap<String, Object> item = MemoList.get(lid);
        // SqlThread stores the id as a boxed long, so this cast holds.
        long rowid = (Long)item.get("id");
        String txt = item.get("content").toString();
        Log.v(TAG,"/"+txt+"/");

        // No menu items are added, so a long press goes straight to the edit dialog.
        doMemoEditDlg(rowid,getResources().getString(R.string.memo_edit),txt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.action_insert:
            // A uid of 0 marks this dialog as creating a new memo.
            doMemoEditDlg(0,getResources().getString(R.string.memo_insert),"");
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_memo, menu);
        return true;
    }

    /**
     * Reads every memo newest first and turns each into a row of id, formatted stamp and content.
     */
    class SqlThread extends Thread{
        @Override
        public void run() {
            AppDatabase db = MyData.getDB(getApplicationContext());

            List<Memo> list = db.memoDao().getAll();

            DateFormat df = DateFormat.getDateTimeInstance();
            // Formats in the device's default zone and locale.
            df.setTimeZone(TimeZone.getDefault());

            // Built apart and handed over only when complete, since reloads may overlap.
            ArrayList<HashMap<String, Object>> cache = new ArrayList<>();
            for( Memo m : list ) {
                Date date = new Date(m.stamp);
                String ct = df.format(date);
                HashMap<String,Object> item = new HashMap<String,Object>();
                item.put("id",m.uid);
                item.put("status",ct);
                item.put("content",m.content);
                cache.add(item);
            }
            // The reference is published before the event is posted, so the handler finds it when
            // EVENT_MEMO_FINISHED arrives.
            MemoListCache = cache;

            MessageEvent event = new MessageEvent(MessageEvent.EVENT_MEMO_FINISHED,"",0,0);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Single-use insert thread: set item before start, and run writes it to the upload buffer
     * table once and then clears the field.
     */
    class threadInsert extends Thread{
        public UploadBuffer item;

        @Override
        public void run() {
            // Does nothing if no item was set.
            if( item != null ) {
                AppDatabase db = MyData.getDB(getApplicationContext());
                db.uploadBufferDao().insert(item);
                item = null;
            }
        }
    }
}
