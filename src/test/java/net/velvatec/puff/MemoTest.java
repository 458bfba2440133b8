/*
 * Drives the memo screen end to end. A memo is stored straight in the database, and the list is
 * opened through the device list's options menu. New or edited memos go into the upload queue, not
 * the list. They reach the list only after the service uploads the queue to a PeerServer and the
 * peer seals a floor; the test then checks the new order and the uid and stamp each stored memo
 * keeps. Other tests cover the DAO giving each uid-less memo its own row, reloads that overlap,
 * and copying a tapped memo.
 */
package net.velvatec.puff;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import peer.PeerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {
    /**
     * Uid and stamp of the pre-stored memo; the edit test expects the uid to stay this value while
     * the stamp grows past it.
     */
    private static final long OLD = 1700000000000L;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so each test starts its own peer and activities.
        AppHost.shutdown();
    }

    /** Stores a memo as PuffService does with one that came in a floor, then opens the memos from the device list's menu. */
    private static PuffMemo openMemos() {
        // The memo is written before PuffActivity starts, so the first load of the memo list
        // already finds it.
        AppHost.db(() -> {
            Memo m = new Memo();
            m.uid = OLD;
            m.stamp = OLD;
            m.content = "old memo";
            return MyData.getDB(AppHost.app()).memoDao().insert(m);
        });
        PuffActivity a = AppHost.launch(PuffActivity.class, null);
        RoboMenu menu = new RoboMenu(a);
        // Robolectric does not build the options menu by itself, so it is built here to check the
        // item's visibility before clicking it.
        a.onCreateOptionsMenu(menu);
        assertTrue("memos are offered in develop mode", menu.findItem(R.id.action_memo).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_memo);
        // launchNext takes the activity the menu click started; the list may fill later, hence the
        // wait below.
        PuffMemo memos = (PuffMemo) AppHost.launchNext(a);
        AppHost.waitFor("the stored memo listed", () -> shown(memos).equals(List.of("old memo")));
        return memos;
    }

    private static List<String> shown(PuffMemo memos) {
        ListView lv = memos.findViewById(R.id.MemoListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so the adapter's data is read
            // without the list being laid out.
            View row = lv.getAdapter().getView(i, null, lv);
            texts.add(((TextView) row.findViewById(R.id.memo_content)).getText().toString());
        }
        return texts;
    }

    private static void enter(String text) {
        // Works on whichever AlertDialog opened last, so the caller must have just opened the
        // insert or edit dialog.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dlg.findViewById(R.id.inputcontent)).setText(text);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void memoInsertAndEditAreQueuedAndAppliedFromTheFloor() throws Exception {
        PeerServer peer = AppHost.startPeer();
        AppHost.setUser(AppHost.ACCOUNT);
        // connected before, so the service keeps the stored memo; it runs only once the memos are queued
        AppHost.settings().edit().putString("old_account", AppHost.ACCOUNT).commit();
        PuffMemo memos = openMemos();

        shadowOf(memos).clickMenuItem(R.id.action_insert);
        // 222 NUL chars each replaced by 'x' give 222 one-byte UTF-8 chars, one over the limit the
        // message names.
        enter(new String(new char[222]).replace('\0', 'x'));
        assertEquals("a memo over 221 bytes is refused", 0, AppHost.queueSize());
        shadowOf(memos).clickMenuItem(R.id.action_insert);
        enter("buy flour");
        AppHost.waitFor("the new memo queued", () -> AppHost.queueSize() == 1);
        UploadBuffer insert = AppHost.db(() -> MyData.getDB(AppHost.app()).uploadBufferDao().pickOneItem());
        assertEquals(0x70, insert.dstChannel);
        assertEquals((byte) 0x91, insert.dataType);
        // A newly inserted memo has equal creation and change times.
        assertEquals(insert.dataCTime, insert.dataMTime);
        assertEquals("buy flour", new String(insert.dataContent, StandardCharsets.UTF_8));

        ListView lv = memos.findViewById(R.id.MemoListView);
        View root = memos.getWindow().getDecorView();
        // Without a measure and layout the ListView has no child views and getChildAt(0) is null.
        // Row 0 is still the old memo, because the queued insert is not listed until a floor
        // applies it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        lv.showContextMenuForChild(lv.getChildAt(0));
        AppHost.idle();
        // The edit dialog opens prefilled with the row's current text.
        assertEquals("old memo", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.inputcontent)).getText().toString());
        enter("old memo, done");
        AppHost.waitFor("the edit queued", () -> AppHost.queueSize() == 2);

        // Only once the service the device list started is run does the queue get uploaded.
        AppHost.runStartedServices();
        AppHost.waitFor("the uploads to be acked", () -> AppHost.queueSize() == 0);
        peer.sealFloor();
        // newest stamp first: the edit was made after the insert
        AppHost.waitFor("both memos applied", () -> shown(memos).equals(List.of("old memo, done", "buy flour")));
        Memo edited = AppHost.db(() -> MyData.getDB(AppHost.app()).memoDao().getAll().get(0));
        assertEquals("an edit keeps the memo's uid", OLD, edited.uid);
        assertTrue(edited.stamp > OLD);
        // The applied insert takes its uid from the queued item's dataCTime.
        assertEquals(insert.dataCTime, AppHost.db(() -> MyData.getDB(AppHost.app()).memoDao().getAll().get(1)).uid);
        assertEquals("old memo, done", AppHost.db(() -> MyData.getDB(AppHost.app()).memoDao().getContent(OLD)));
    }

    @Test
    public void memosStoredWithoutAUidEachGetOne() {
        MemoDao dao = AppHost.db(() -> MyData.getDB(AppHost.app()).memoDao());
        // Two memos with no uid set and stamps OLD and OLD+1; a row id above zero shows the second
        // insert was not dropped as a conflict.
        for (long stamp = OLD; stamp < OLD + 2; stamp++) {
            Memo m = new Memo();
            m.stamp = stamp;
            m.content = "memo " + stamp;
            assertTrue("a second memo is not ignored", AppHost.db(() -> dao.insert(m)) > 0);
        }
        assertEquals(2, AppHost.db(() -> dao.getAll()).size());
    }

    @Test
    public void reloadsFinishingTogetherShowTheWholeList() throws Exception {
        PuffMemo memos = openMemos();
        // Two change events back to back start two reloads that may finish in either order; the
        // list must still hold the memo once.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_MEMO_CHANGED, "", 0, 0));
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_MEMO_CHANGED, "", 0, 0));
        // Waits up to 20000 for every PuffMemo.SqlThread to end, then idles so their posted
        // results reach the adapter.
        AppHost.join(t -> t instanceof PuffMemo.SqlThread, 20000);
        AppHost.idle();
        assertEquals(List.of("old memo"), shown(memos));
    }

    @Test
    public void tappingAMemoCopiesItToTheClipboard() {
        PuffMemo memos = openMemos();
        ListView lv = memos.findViewById(R.id.MemoListView);
        // Position 0 with id 0 is the only row, the old memo.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) memos.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("old memo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
