/*
 * Runs a background service that keeps a TCP link to one peer from a stored host list. Over that
 * link it pulls a chain of numbered floors of device records and checks each floor's parent hash
 * against the stored top hash before storing its records, schedules, weights, memos and names in
 * the app database. onStartCommand starts two threads on this same Runnable, and run() picks the
 * role by thread name. "RX" owns the socket, reconnects and parses frames, while "TX" ticks once a
 * second to send floor queries and queued uploads. Both threads share SendStream, SendDelay,
 * TheTopFloor and TheTopHash, and both loops stop when GlobeFunc.serviceRunning becomes false.
 */
package net.velvatec.puff;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.arch.persistence.db.SimpleSQLiteQuery;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance is the body of both worker threads; run() reads Thread.currentThread().getName() to
 * decide whether it acts as the receive loop or the send loop, so the names given in
 * onStartCommand must match the ones tested there.
 */
public class PuffService extends Service implements Runnable {

    /**
     * Set by the RX thread right after a socket connects and left pointing at the last socket's
     * stream afterwards; it is null until the first connection, and the TX thread skips all
     * sending while it is null.
     */
    private OutputStream SendStream;
    /**
     * Filled only by parseHost from a "host:port" entry; the low byte of hostPort must equal
     * GlobeFunc.DATA_GRP or the RX loop skips the host, e.g. port 8449 gives 8449 & 0xff = 1.
     */
    private String hostAddress;
    private int hostPort;
    private Thread SendThread;
    private Thread ReceiveThread;
    /**
     * 32-byte hash of the current top floor; queryNext sends it and the floor receive path
     * requires each new floor's parent field to equal it.
     */
    private byte[] TheTopHash;
    /**
     * Time of the top floor in milliseconds, taken from the seconds field at offset 232 of the
     * floor header and multiplied by 1000.
     */
    private long TheTopTime;

    private final String TAG="PuffService";

    /**
     * Frame type codes carried in header byte 6; they are signed byte literals, so -128 is 0x80 on
     * the wire and comparisons against bufHead[6] must stay byte-to-byte.
     */
    private final byte CLIENT_DATA = 0;
    private final byte USER_REQ_NEXT_FLOOR = -128;
    private final byte USER_NEXT_FLOOR_SUCCESS = -112;
    private final byte USER_NEXT_FLOOR_PREGNANT = -111;
    private final byte USER_WRONG_FLOOR = -110;
    private final byte USER_AUTH = -109;
    private final byte USER_REQ_AUTH = -108;
    private final byte USER_DATA = -107;
    private final byte USER_ACK_OK = -106;
    private final byte USER_ACK_ERR = -105;
    private final byte USER_REQ_CACHED_DATA = -104;
    private final byte USER_CACHED_DATA = -103;
    private final byte USER_PEER_LIST = -102;

    /**
     * QUERY_PERIOD is the number of seconds SendDelay is reset to after a query goes out; passing
     * QUERY_IMMEDIATELY (0) to queryNext sends at once instead of rescheduling.
     */
    private final int QUERY_PERIOD = 180;
    private final int QUERY_IMMEDIATELY = 0;

    /**
     * Counts live RX/TX threads through taskStart and taskExit; onStartCommand polls it down to
     * zero before starting a new pair, so a new pair never overlaps the old one.
     */
    private volatile int taskCount = 0;

    /**
     * Atom type codes that processAtomData switches on for device channels; they are compared
     * after masking the type byte with 0xff, so 255 and 130 match unsigned values.
     */
    private static final int ATOM_UTCTIME = 1;
    private static final int ATOM_SIGNAL_STRENGTH = 2;
    private static final int ATOM_BATTERY_CONTROL = 3;
    private static final int ATOM_MAJOR_RECORD = 4;
    private static final int ATOM_INFO = 255;
    private static final int ATOM_STRING_LIST = 130;

    /**
     * Type codes of atoms on the user message channel (id 0x70), dispatched by processUserMessage;
     * pickUpData writes item.dataType into the same position for outgoing user messages.
     */
    private static final int USER_MEMO_MSG = 145;
    private static final int USER_SCHEDULE_MSG = 146;
    private static final int USER_SCHEDULE_TEAM_MSG = 147;
    private static final int USER_PRIVILEGE_MSG = 148;
    private static final int USER_NOMINAL_MSG = 149;
    private static final int USER_SET_DEVICE_NAME = 153;

    /**
     * Pending records waiting for commitRecords; only the first recordListCount slots are live,
     * and gatherRecords flushes before the index can reach RECORD_LIST_SIZE.
     */
    private Record[] recordList;
    private int recordListCount;
    /**
     * Decremented once a second by the TX thread; when it reaches 0 the TX thread calls queryNext,
     * which sends and resets it to QUERY_PERIOD, and a positive value passed to queryNext only
     * reschedules.
     */
    private int SendDelay = 200; // seconds until the next floor query

    /**
     * Number of the last floor accepted and stored; a query asks the peer for the floor after it,
     * and a rejected floor can move it back by one.
     */
    private int TheTopFloor = 0;

    private final int RECORD_LIST_SIZE = 16384;

    private TeamSessionCache teamSessionCache;
    WeightAndTagCache weightAndTagCache;
    /**
     * Keeps updateThread from re-entering while a version check is already in progress.
     */
    private boolean update_running = false;
    /**
     * Earliest wall-clock millisecond at which commitWhenNeeded may commit again.
     */
    private long nextSubmit = 0;

    /**
     * Returns the stored string for the given key, or "" when the key is absent. As a side effect
     * it reloads TheTopFloor from "TOP_FLOOR", so calling it also resets the in-memory floor to
     * the last persisted value.
     */
    private String readAccount(String account) {
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String rc=sp.getString(account, "");
        Log.v(TAG,"read account "+account);
        TheTopFloor = sp.getInt("TOP_FLOOR", 0);
        return rc;
    }

    /**
     * Reads the persisted top floor number, 0 when nothing has been stored yet.
     */
    private int readTopfloor() {
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getInt("TOP_FLOOR", 0);
    }

    /**
     * An intent whose "working" extra is false only clears GlobeFunc.serviceRunning, which makes
     * both worker loops end at their next check. A start request while the service already runs
     * returns without starting anything. START_REDELIVER_INTENT asks the system to deliver the
     * last intent again if the process is restarted.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean working = intent.getBooleanExtra("working", false);
        if (!working) {
            GlobeFunc.serviceRunning = false;
            return super.onStartCommand(intent, flags, startId);
        }
        if (GlobeFunc.serviceRunning)
            return Service.START_REDELIVER_INTENT;

        // Polls in one-second steps on the calling thread until earlier RX/TX threads have called
        // taskExit, so the new threads never share fields with a pair that is still finishing.
        while (taskCount > 0) {
            try
            {
                Thread.sleep(1000);
                Log.v(TAG,"waiting thread to close...");
            } catch(Exception e)
            {

            }
        }
        // Must be set before the threads start: both loops test this flag first and would exit at
        // once while it is false.
        GlobeFunc.serviceRunning = true;
        SendStream = null;

        // The names "RX" and "TX" are what run() dispatches on.
        ReceiveThread = new Thread(this, "RX");
        ReceiveThread.start();

        SendThread = new Thread(this, "TX");
        SendThread.start();

        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Builds the 8-byte frame header in front of bufData: bytes 0 and 1 hold the fixed markers -52
     * and -35, bytes 2-3 the payload size big-endian, bytes 4-5 the CRC16 of the payload and byte
     * 6 the frame type. Byte 7 holds a CRC8 over the first seven bytes. The size field keeps only
     * the low 16 bits of bufData.length. The receive side checks the same layout and expects crc8
     * over all eight bytes to be zero.
     */
    private void makeHeader(byte[] bufHead, byte[] bufData, byte clientMsgHead) {
        int size = bufData.length;
        bufHead[0] = -52;
        bufHead[1] = -35;
        bufHead[2] = (byte) (size >> 8);
        bufHead[3] = (byte) size;
        int c16 = GlobeFunc.crc16(bufData, 0, bufData.length);
        bufHead[4] = (byte) (c16 >> 8);
        bufHead[5] = (byte) c16;

        bufHead[6] = clientMsgHead;

        byte c8 = GlobeFunc.crc8(bufHead, 0, 7);
        bufHead[7] = c8;
    }

    /**
     * Sends the account's auth payload as a USER_AUTH frame. It returns false only when
     * GlobeFunc.checkPassword yields null; a failed write is logged and still returns true.
     * SendStream must already be connected, which holds because the RX thread calls this after
     * connecting.
     */
    private boolean sendAuth() {
        String account = readAccount("account");
        byte[] authData = GlobeFunc.checkPassword(account);
        if (authData == null) {
            Log.w(TAG,"send auth() ERROR");
            return false;
        }

        byte[] buf = new byte[8];
        makeHeader(buf, authData, USER_AUTH);
        byte[] data = GlobeFunc.combineByteArray(buf, authData);
        Log.v(TAG,"send auth " + data.length + " bytes");
        try {
            SendStream.write(data);
            SendStream.flush();
        } catch (Exception ex) {
            Log.e(TAG,"Send stream exception in send auth");
        }

        return true;
    }

    /**
     * Sends a header-only USER_REQ_CACHED_DATA frame: the payload is empty, so the size field is 0
     * and the CRC16 covers no bytes.
     */
    private void sendReqCached() {
        byte[] buf = new byte[8];
        byte[] backData = new byte[0];
        makeHeader(buf, backData, USER_REQ_CACHED_DATA);
        byte[] data = GlobeFunc.combineByteArray(buf, backData);
        Log.v(TAG,"send req cached " + GlobeFunc.byteArrayToHexString(data, 0, data.length));
        try {
            SendStream.write(data);
            SendStream.flush();
        } catch (Exception ex) {
            Log.e(TAG,"Send stream exception in send req cached");
        }
    }

    /**
     * With waitSec > 0 it only sets SendDelay so the TX thread sends later, for example
     * queryNext(1) sends on the next tick. With 0 it sends now and resets SendDelay to
     * QUERY_PERIOD. The 36-byte payload is the 32-byte top hash followed by TheTopFloor
     * big-endian, so floor 258 becomes 00 00 01 02.
     */
    private void queryNext(int waitSec) {
        if (waitSec > 0) {
            SendDelay = waitSec;
            return;
        } else {
            SendDelay = QUERY_PERIOD;
        }

        // Reloads TheTopHash and TheTopTime from the preferences for TheTopFloor, so the query
        // carries the persisted hash; the RX thread calls saveFloorHashReal before it queries
        // again, which keeps that stored hash current.
        readFloorHash(TheTopFloor);

        byte[] buf = new byte[8];
        byte[] queryData = new byte[32 + 4];
        System.arraycopy(TheTopHash, 0, queryData, 0, 32);
        int reqFloor = TheTopFloor;
        queryData[32 + 0] = (byte) (reqFloor >> 24);
        queryData[32 + 1] = (byte) (reqFloor >> 16);
        queryData[32 + 2] = (byte) (reqFloor >> 8);
        queryData[32 + 3] = (byte) reqFloor;
        makeHeader(buf, queryData, USER_REQ_NEXT_FLOOR);
        byte[] data = GlobeFunc.combineByteArray(buf, queryData);
        Log.v(TAG,"query " + GlobeFunc.byteArrayToHexString(data, 0, data.length));
        try {
            SendStream.write(data);
            SendStream.flush();
        } catch (Exception ex) {
            Log.e(TAG,"Send stream exception");
        }
    }

    /**
     * Appends one record and commits as soon as the buffer is full, so recordListCount never
     * indexes past RECORD_LIST_SIZE.
     */
    private void gatherRecords(AppDatabase db, Record record)
    {
        recordList[recordListCount] = record;
        recordListCount++;
        if(recordListCount>=RECORD_LIST_SIZE)
            commitRecords(db);
    }

    /**
     * Commits pending records at most once every five seconds; between windows records just stay
     * in recordList.
     */
    private void commitWhenNeeded(AppDatabase db)
    {
        if(recordListCount>0)
        {
            long nowTime=System.currentTimeMillis();
            if(nowTime>nextSubmit)
            {
                // The next window is set before committing, so it starts from this call's time,
                // not from when the commit ends.
                nextSubmit=nowTime+5*1000;
                commitRecords(db);
            }
        }
    }

    /**
     * For every pending record it looks up session and team by record time and weight limits and
     * tags by serial and time, then inserts the whole batch in one DAO call. Only rows whose
     * returned id is positive go on to update the device row, totals and error log, so rows the
     * insert did not add leave the counters unchanged. The caller supplies the transaction on the
     * RX paths.
     */
    private void commitRecords(AppDatabase db) {
        if(recordListCount>0) {

            Log.w(TAG, String.format(Locale.getDefault(),"--------------------------commit %d data", recordListCount));

            for (int i = 0; i < recordListCount; ++i) {
                TeamSessionSpan teamSession= teamSessionCache.getTeamSession(recordList[i].Time);

                ScheduleWeight weightAndTag=weightAndTagCache.getWeightAndTag(db,recordList[i].Serial, recordList[i].Time);
                // Session and team stay 0 when no team/session span covers the record time.
                int main_session=0;
                int main_team=0;
                if(teamSession!=null) {
                    main_session = teamSession.Session;
                    main_team = teamSession.Team;
                }
                recordList[i].session = main_session;
                recordList[i].team = main_team;
                if(weightAndTag!=null) {
                    recordList[i].MinWeight=weightAndTag.minWeight;
                    recordList[i].NominalWeight=weightAndTag.nominalWeight;
                    recordList[i].MaxWeight=weightAndTag.maxWeight;
                    recordList[i].tags=weightAndTag.tags;
                }
            }

            // Copies only the filled part; slots past recordListCount still hold earlier Record
            // objects and must not be inserted.
            Record[] gl = Arrays.copyOfRange(recordList, 0, recordListCount);
            long[] inserted_stamp = db.recordDao().insertAll(gl);
            for (int i = 0; i < inserted_stamp.length; ++i) {
                if (inserted_stamp[i] > 0) {//success

                    // A placeholder device row is inserted first so the reset and update calls
                    // below have a row to change when the serial is new.
                    Device device = new Device();
                    device.uid = gl[i].Serial;
                    device.LastTime = 0;
                    device.LastValue = 0;
                    device.TotalRecords = 0;
                    db.deviceDao().insert(device);

                    db.deviceDao().resetTotalRecords(gl[i].Serial,gl[i].Time,gl[i].session);

                    db.deviceDao().updateLastValue(gl[i].Serial, gl[i].Time, gl[i].Value,gl[i].team,gl[i].session,gl[i].tags,gl[i].MinWeight,gl[i].NominalWeight,gl[i].MaxWeight);
                    db.deviceDao().addTotalRecords(gl[i].Serial, 1, gl[i].Value,gl[i].session);

                    // Values above 22,000,000 also go to the error log at level 3 with the value
                    // as text; only users with privilege 9 or more get a notification for them.
                    if(gl[i].Value>22*1000000)
                    {
                        ErrLog errLog=new ErrLog();
                        errLog.LogText = String.format("%d", gl[i].Value);
                        errLog.LogLevel = 3;
                        errLog.LogTime = gl[i].Time;
                        errLog.Serial = gl[i].Serial;
                        db.errLogDao().insert(errLog);
                        if(GlobeFunc.getPrivilege(this)>=9) {
                            ShowWarningNotify(String.format("%016x", gl[i].Serial), errLog.LogText);
                        }
                    }
                }
            }

            // The count is cleared only after every insert and device update, and listeners are
            // then told to reload from the database.
            recordListCount = 0;
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_SQL_UPDATED, "", 0, 0));
        }
    }

    /**
     * Applies a shift schedule with a stamp in milliseconds; stamps below the fixed lower bound
     * are ignored. The first 12 characters are a time string, and the rest is groups of four
     * digits, each an HHMM duration; the durations must add up to 1440 minutes. For example
     * "080008000800" gives three sessions of 480 minutes covering 0-480, 480-960 and 960-1440. The
     * 20-character minimum means at least two groups.
     */
    private void setSchedule(AppDatabase db,long stamp, String hourMinString) {
        Log.v(TAG,String.format(Locale.getDefault(),"XXXXXXXXXXmt=%d schedule=%s",stamp,hourMinString));
        long earliestStamp = 1557043200L * 1000L;
        if(stamp<earliestStamp)
            return;
        if (hourMinString.length() < 20) {
            Log.v(TAG,"ERROR schdule string less than 20");
            return;
        }

        // Appends "00" seconds so the 12-character prefix becomes the full time string that
        // GlobeFunc.UTCTimeStr2UTClong is given.
        String dt = hourMinString.substring(0, 12) + "00";
        long execFrom = GlobeFunc.UTCTimeStr2UTClong(dt);

        String hourMinStr = hourMinString.substring(12);
        int len = hourMinStr.length();
        // Characters after the last complete group of four are ignored, since len / 4 rounds down.
        int[] hourMin = new int[len / 4];
        for (int i = 0; i < len / 4; ++i) {
            String hs = hourMinStr.substring(i * 4 + 0, i * 4 + 2);
            String ms = hourMinStr.substring(i * 4 + 2, i * 4 + 4);
            int h,m;
            try {
                h = Integer.parseInt(hs);
                m = Integer.parseInt(ms);
            } catch (NumberFormatException nfe) {
                Log.v(TAG,"ERROR Hour and min format");
                // A non-numeric group rejects the whole message before anything is written.
                return;
            }
            hourMin[i] = h * 60 + m;
        }
        int total = 0;
        for (int i = 0; i < len / 4; ++i)
            total += hourMin[i];
        // Nothing has touched the database yet, so a schedule whose durations do not cover exactly
        // one day leaves the stored schedule as it was.
        if (total != 24 * 60) {
            Log.e(TAG,"Total work span DOES NOT equ 1440");
            return;
        }

        // Existing schedule rows get execFrom as their expire time before the new rows are
        // inserted with execTo at Long.MAX_VALUE.
        db.scheduleTimeDao().updateExpireTime(execFrom);

        int min = 0;
        for (int i = 0; i < len / 4; ++i) {
            // A zero-length group is skipped but still uses its index, so session numbers keep
            // group positions; "00002400" stores only session 2, spanning 0-1440.
            if (hourMin[i] <= 0)
                continue;
            ScheduleTime sti = new ScheduleTime();
            sti.stamp = stamp;
            sti.session = i + 1;
            sti.execFrom = execFrom;
            sti.execTo = Long.MAX_VALUE;
            sti.hourMinFrom = min;
            sti.hourMinTo = min + hourMin[i];
            min += hourMin[i];
            db.scheduleTimeDao().insert(sti);
        }
        db.scheduleTimeDao().clearInvalid();

        // Cached session lookups would still reflect the old schedule, so the cache is emptied for
        // commitRecords to recompute.
        teamSessionCache.clearAll();

        Log.v(TAG,"ScheduleTime update SUCCESSFUL");
    }

    /**
     * levelStr has the form "terminalId=level", and pos > 0 requires at least one character before
     * '='. The level is stored only when the id matches the saved terminal_id and the stamp is
     * newer than privilege_time. If a number fails to parse, lvl becomes 0 and tid keeps any value
     * parsed before the failure, so it is 0 when the id itself was bad.
     */
    private void setPrivilegeLevel(long stamp,String levelStr)
    {
        int pos=levelStr.indexOf('=');
        if(pos>0) {
            int tid=0;
            int lvl=0;
            try {
                tid = Integer.parseInt(levelStr.substring(0, pos));
                lvl = Integer.parseInt(levelStr.substring(pos+1));
            } catch (NumberFormatException nfe)
            {
                lvl=0;
            }

            SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            long old_stamp=sp.getLong("privilege_time",0);
            int terminal_id=sp.getInt("terminal_id",0);
            // An id of Integer.MAX_VALUE matches this terminal whatever its id, and zeroing
            // old_stamp makes any positive stamp win.
            if(tid==Integer.MAX_VALUE) {
                tid=terminal_id;
                old_stamp=0;
            }

            if(terminal_id==tid && stamp>old_stamp)
            {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("privilege_level", lvl);
                editor.putLong("privilege_time", stamp);
                editor.apply();
            }
        }

    }

    /**
     * Stores a team rotation schema. The first 12 characters give the start time, and everything
     * after them is the schema text. The new row is written only when getItemAfter(stamp) finds
     * nothing, so a message that is older than a stored one is dropped. Otherwise the table is
     * cleaned, current rows get execFrom as expiry and the new row is inserted open-ended.
     */
    private void setScheduleTeam(AppDatabase db,long stamp, String dateTimeString20) {
        if(dateTimeString20.length()<20) {
            Log.v(TAG,"ERROR schdule team string less than 20");
            return;
        }

        String dt = dateTimeString20.substring(0, 12) + "00";
        long execFrom = GlobeFunc.UTCTimeStr2UTClong(dt);
        String schema=dateTimeString20.substring(12);
        Log.v(TAG,String.format(Locale.getDefault(),"%d",execFrom)+" "+schema);


        ScheduleTeam item = new ScheduleTeam();
        item.stamp = stamp;
        item.schema = schema;
        item.execFrom = execFrom;
        item.execTo = Long.MAX_VALUE;

        ScheduleTeam pass = db.scheduleTeamDao().getItemAfter(stamp);
        if(pass==null) {
            db.scheduleTeamDao().clearInvalid();
            db.scheduleTeamDao().updateExpireTime(execFrom);
            db.scheduleTeamDao().insert(item);
            Log.v(TAG,"ScheduleTeam update SUCCESSFUL");
        }
        else
            Log.v(TAG,"--------ScheduleTeam is older than exist");
    }

    /**
     * Parses a key/value string with GlobeFunc.getKeyString. "id" is hexadecimal
     * ("00000000000000ab" gives 171), "min", "nom" and "max" are decimal, "tags" is optional and
     * "exec" is a time string. Any missing or unparseable required field returns before the
     * database is touched. On success the previous rule for the same id is ended at exec and the
     * new rule inserted. Stored records and the cache are then brought in line with it.
     */
    private void setNominal(AppDatabase db,long stamp, String dateTimeString) {
        Log.v(TAG,dateTimeString);
        String idStr=GlobeFunc.getKeyString(dateTimeString,"id");
        if(idStr==null)
            return;
        long id;
        try {
            id=Long.parseLong(idStr,16);
        }catch (NumberFormatException nfe)
        {
            return;
        }
        Log.v(TAG,String.format(Locale.getDefault(),"id=%016x",id));

        String minStr=GlobeFunc.getKeyString(dateTimeString,"min");
        if(minStr==null)
            return;
        long min;
        try {
            min=Long.parseLong(minStr);
        }catch (NumberFormatException nfe)
        {
            return;
        }
        Log.v(TAG,String.format(Locale.getDefault(),"min=%d",min));


        String nomStr=GlobeFunc.getKeyString(dateTimeString,"nom");
        if(nomStr==null)
            return;
        long nom;
        try {
            nom=Long.parseLong(nomStr);
        }catch (NumberFormatException nfe)
        {
            return;
        }
        Log.v(TAG,String.format(Locale.getDefault(),"nom=%d",nom));

        String maxStr=GlobeFunc.getKeyString(dateTimeString,"max");
        if(maxStr==null)
            return;
        long max;
        try {
            max=Long.parseLong(maxStr);
        }catch (NumberFormatException nfe)
        {
            return;
        }
        Log.v(TAG,String.format(Locale.getDefault(),"max=%d",max));

        // A missing tags key does not stop the message; whatever getKeyString returns goes through
        // GlobeFunc.surroundTags.
        String tagsStr=GlobeFunc.getKeyString(dateTimeString,"tags");
        Log.v(TAG,"tags="+tagsStr);
        tagsStr=GlobeFunc.surroundTags(tagsStr);


        String execStr=GlobeFunc.getKeyString(dateTimeString,"exec");
        if(execStr==null)
            return;
        long exec=GlobeFunc.UTCTimeStr2UTClong(execStr);
        Log.v(TAG,String.format(Locale.getDefault(),"exec=%d",exec));

        ScheduleWeight item=new ScheduleWeight();
        item.mac=id;
        item.minWeight=min;
        item.nominalWeight=nom;
        item.maxWeight=max;
        item.execFrom=exec;
        item.execTo=Long.MAX_VALUE;
        item.stamp=stamp;
        item.tags=tagsStr;

        // The old rule for this id is closed at the new exec time before inserting, so the two
        // validity ranges meet at execFrom.
        db.scheduleWeightDao().setMacEndTime(item.mac,item.execFrom);
        db.scheduleWeightDao().insert(item);
        db.scheduleWeightDao().clearBadItem();

        Log.v(TAG,"ScheduleWeight insert finished");

        // Records already in the database get the new limits and tags here, because commitRecords
        // applies weights only to records committed after this point.
        db.recordDao().updateWeightAndTags(item.mac,item.execFrom,item.execTo,item.tags,item.minWeight,item.nominalWeight,item.maxWeight);
        weightAndTagCache.clearAll();
    }

    /**
     * Decodes one atom of datalen bytes starting at ofs for device id mac. Record atoms go through
     * gatherRecords, so they reach the database only when commitRecords runs. The other atom types
     * write device columns directly.
     */
    private void processAtomData(AppDatabase db,long mac, int clientMsgHead, byte[] buf, int ofs,
                             int datalen) {
        long longTime;

        switch (clientMsgHead) {
        case ATOM_UTCTIME:
            // The 4-byte seconds field is read signed; for example FF FF FF FF reads as -1 and
            // adding 65536 * 65536 gives 4294967295, the unsigned value, before scaling to
            // milliseconds.
            longTime = ByteBuffer.wrap(buf, ofs, 4).getInt();
            if (longTime < 0)
                longTime = longTime + 65536l * 65536l;
            longTime *= 1000;
            long maj = ByteBuffer.wrap(buf, ofs + 4, 4).getInt();
            // Masking keeps the record value as an unsigned 32-bit number, so FF FF FF FF becomes
            // 4294967295, not -1.
            maj = maj & 0x00000000ffffffffl;

            Record r = new Record();
            r.Serial = mac;
            r.Time = longTime;
            r.Value = maj;
            gatherRecords(db,r);
            break;
        case ATOM_SIGNAL_STRENGTH:
            int rssi = buf[ofs + 0] & 0xff;
            db.deviceDao().updateRssi(mac, rssi);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_SQL_UPDATED, "", 0, 0));
            break;
        case ATOM_BATTERY_CONTROL:
            // Big-endian 32-bit control word assembled by hand from the four payload bytes.
            int ctrl = (((buf[ofs + 0]) & 0xff) << 24)
                    | (((buf[ofs + 1]) & 0xff) << 16)
                    | (((buf[ofs + 2]) & 0xff) << 8)
                    | (((buf[ofs + 3]) & 0xff));

            db.deviceDao().updateCtrl(mac, ctrl);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_SQL_UPDATED, "", 0, 0));
            break;
        case ATOM_MAJOR_RECORD:
            // The 8-byte time is stored as read, without the seconds-to-milliseconds scaling used
            // by ATOM_UTCTIME.
            longTime = ByteBuffer.wrap(buf, ofs, 8).getLong();

            maj = ByteBuffer.wrap(buf, ofs + 8, 4).getInt();
            maj = maj & 0x00000000ffffffffl;

            r = new Record();
            r.Serial = mac;
            r.Time = longTime;
            r.Value = maj;
            gatherRecords(db,r);
            break;
        case ATOM_INFO:
            Device device = new Device();
            device.uid = mac;
            device.LastTime = 0;
            device.LastValue = 0;
            device.TotalRecords = 0;
            // Creates the device row if needed so updateInfo has a row to change.
            db.deviceDao().insert(device);

            // This 4-byte time is read signed, without the unsigned correction ATOM_UTCTIME
            // applies, then scaled to milliseconds; the rest of the atom is the name, decoded with
            // the platform default charset.
            longTime = ByteBuffer.wrap(buf, ofs, 4).getInt();
            longTime *= 1000;

            String xname = new String(Arrays.copyOfRange(buf, ofs + 4, ofs
                    + datalen));
            db.deviceDao().updateInfo(mac, longTime, xname);

            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_SQL_UPDATED, "", 0, 0));
            break;
        case ATOM_STRING_LIST:
            String strList = new String(Arrays.copyOfRange(buf, ofs, ofs
                    + datalen));
            // The whole atom text goes to insertHost as a single entry, so it is stored as one
            // host string or handled as one of the two data-group commands.
            insertHost(strList);
            break;
        default:
            Log.e(TAG,"UNKNOW DATA TYPE");
        }
    }

    /**
     * Writes the new name with its stamp and tells listeners the database changed.
     */
    void doEditName(AppDatabase db,long stamp, long uid, String newName)
    {
        db.deviceDao().updateName(uid, stamp,newName);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_SQL_UPDATED, "", 0, 0));
    }

    /**
     * Layouts start at ofs, the atom payload. Memos carry uid at 0, stamp at 8 and UTF-8 text from
     * 16. Device renames carry stamp at 8, uid at 16 and the name from 24. The remaining types
     * carry the stamp at 8 and a UTF-8 string from 16, which goes to the matching setter.
     */
    private void processUserMessage(AppDatabase db,long sender,int clientMsgHead,byte[] buf,int ofs,int datalen)
    {
        long stamp;
        switch (clientMsgHead) {
            case USER_SET_DEVICE_NAME:
                stamp = ByteBuffer.wrap(buf, ofs + 8, 8).getLong();
                long uid=ByteBuffer.wrap(buf, ofs + 16, 8).getLong();
                String newName = new String(Arrays.copyOfRange(buf, ofs + 24, ofs+ datalen), StandardCharsets.UTF_8);
                doEditName(db,stamp, uid, newName);
                break;
            case USER_MEMO_MSG:
                long memoUid = ByteBuffer.wrap(buf, ofs, 8).getLong();
                stamp = ByteBuffer.wrap(buf, ofs + 8, 8).getLong();
                String memoContent = new String(Arrays.copyOfRange(buf, ofs + 16, ofs+ datalen), StandardCharsets.UTF_8);
                saveMemoMessage(db,memoUid,stamp,memoContent);
                break;
            case USER_SCHEDULE_MSG:
                stamp = ByteBuffer.wrap(buf, ofs + 8, 8).getLong();
                String scString = new String(Arrays.copyOfRange(buf, ofs + 16, ofs+ datalen), StandardCharsets.UTF_8);
                Log.v(TAG,scString);
                setSchedule(db,stamp, scString);
                break;
            case USER_SCHEDULE_TEAM_MSG:
                stamp = ByteBuffer.wrap(buf, ofs + 8, 8).getLong();
                scString = new String(Arrays.copyOfRange(buf, ofs + 16, ofs+ datalen), StandardCharsets.UTF_8);
                Log.v(TAG,scString);
                setScheduleTeam(db,stamp,scString);
                break;
            case USER_PRIVILEGE_MSG:
                stamp = ByteBuffer.wrap(buf, ofs + 8, 8).getLong();
                String levelStr = new String(Arrays.copyOfRange(buf, ofs + 16, ofs+ datalen), StandardCharsets.UTF_8);
                Log.v(TAG,levelStr);
                setPrivilegeLevel(stamp, levelStr);
                break;
            case USER_NOMINAL_MSG:
                stamp = ByteBuffer.wrap(buf, ofs + 8, 8).getLong();
                String nomString = new String(Arrays.copyOfRange(buf, ofs + 16, ofs+ datalen), StandardCharsets.UTF_8);
                setNominal(db,stamp,nomString);
                break;
            default:
                Log.v(TAG,"UNKNOW USER MESSAGE");
        }
    }

    /**
     * Parses one block: an 8-byte id, then atoms of the form [length][type][length bytes]. The
     * datalen argument is the absolute end offset in buf, not a length, which is why callers pass
     * start plus length. Id 0x70 marks user messages, which carry an 8-byte sender before their
     * atoms. Any other id is the device id the atoms belong to.
     */
    private void processClientData(AppDatabase db,byte[] buf, int ofs, int datalen) {
        long mac = ByteBuffer.wrap(buf, ofs, 8).getLong();

        ofs += 8;
        if(mac==0x70)//user messages
        {
            Log.v(TAG,"USER_MSG---0x70--"+GlobeFunc.byteArrayToHexString(buf, ofs-8, datalen-(ofs-8)));

            long sender=ByteBuffer.wrap(buf, ofs, 8).getLong();
            ofs += 8;

            while (ofs < datalen) {

                // Example: bytes 08 01 at offset 8 give an ATOM_UTCTIME payload of 8 bytes at
                // offset 10, and the next atom starts at 18.
                int atom_len = buf[ofs + 0] & 0xff;
                int clientMsgHead = buf[ofs + 1] & 0xff;

                if (atom_len <= 0) {
                    Log.v(TAG,"length=0");
                } else {
                    // An atom that would run past the end is not processed, but ofs still advances
                    // by its declared size, which ends the loop.
                    if (ofs + atom_len + 2 <= datalen) {
                        processUserMessage(db,sender,clientMsgHead, buf, ofs + 2, atom_len);
                    }
                }
                // A zero-length atom still advances by its two header bytes, so the loop always
                // moves forward.
                ofs += atom_len + 2;
            }
        }
        else {
            while (ofs < datalen) {

                int atom_len = buf[ofs + 0] & 0xff;
                int clientMsgHead = buf[ofs + 1] & 0xff;

                if (atom_len <= 0) {
                    Log.v(TAG,"length=0");
                } else {
                    if (ofs + atom_len + 2 <= datalen) {
                        processAtomData(db,mac, clientMsgHead, buf, ofs + 2, atom_len);
                    }
                }
                ofs += atom_len + 2;
            }
        }
    }

    /**
     * Reads the stream line by line with the default charset and adds "\n" after every line,
     * including the last; on an IOException it returns whatever was read before the error.
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Checks the peer's web server on port 8080 for the app version file, at most once per 24
     * hours, on the calling RX thread. The first line must parse as the version number, which
     * falls back to 0 when it does not. The text after that line is stored as release info,
     * together with a download link. LastCheckUpdate is written only when the body contains a
     * newline, so a failed fetch is retried the next time this is called.
     */
    private void updateThread(String ipaddr) {
        if(update_running)
            return;
        update_running=true;
        SharedPreferences sharedPreferences = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        long lastCheck=sharedPreferences.getLong("LastCheckUpdate",0);
        long spanTime=System.currentTimeMillis()-lastCheck;
        // 24 * 3600 * 1000L is 86,400,000 ms.
        if(spanTime>24*3600*1000L) {
            Log.v(TAG,"update thread start..." + String.format(Locale.getDefault(), "%s", ipaddr));

            HttpURLConnection urlConnection = null;
            try {
                String URL_HEAD = "http://"+ipaddr+":8080/";
                String addr = URL_HEAD + "appstore/puff-version.txt";
                Log.v(TAG,"fetching......"+addr);
                URL url = new URL(addr);
                urlConnection = (HttpURLConnection) url.openConnection();
                int code = urlConnection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.v(TAG,"fetch........NOT HTTP_OK");
                }
                else {
                    InputStream in = urlConnection.getInputStream();
                    String s = readStream(in);
                    Log.v(TAG,"update thread read-----" + s);
                    int newline=s.indexOf('\n');
                    // A body whose first character is the newline is treated like one without a
                    // newline.
                    if(newline>0) {
                        String versionStr = s.substring(0, newline);
                        String info = s.substring(newline+1);
                        int newVer = 0;
                        try {
                            newVer = Integer.parseInt(versionStr);
                        } catch (NumberFormatException ne) {
                        }

                        Log.v(TAG, String.format(Locale.getDefault(), "RemoteVersion=%d", newVer));

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("LastCheckUpdate", System.currentTimeMillis());
                        editor.putInt("LastVersion", newVer);
                        editor.putString("LastLink", String.format(Locale.getDefault(), "%sdownload-%s.html", URL_HEAD,"puff"));
                        editor.putString("LastInfo",info);
                        editor.apply();
                    }
                    else
                    {
                        Log.v(TAG,"update thread DOES NOT find newline");
                    }
                }
            } catch (Exception e) {
                Log.v(TAG, "retch.....Exception");
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                Log.v(TAG,"fetch.......exit");
            }
        }
        update_running=false;
    }

    /**
     * Each one-second tick does nothing until a socket stream exists. It then counts SendDelay
     * down and sends a floor query when it reaches 0. Last, it frames whatever pickUpData returns
     * as USER_DATA. The upload row is deleted only when an ACK frame reaches the RX thread, so
     * until then each tick picks from the upload buffer again.
     */
    private void txThread() {
       taskStart();

        while(GlobeFunc.serviceRunning) {
            try {

                Thread.sleep(1000);
                if(SendStream==null)
                    continue;
                if(SendDelay>0)
                    --SendDelay;

                if(SendDelay==0) {
                    queryNext(QUERY_IMMEDIATELY);
                }

                byte[] pickdata = pickUpData();
                if (pickdata != null) {
                    byte[] buf = new byte[8];
                    makeHeader(buf, pickdata, USER_DATA);
                    byte[] data = GlobeFunc.combineByteArray(buf, pickdata);
                    try {
                        SendStream.write(data);
                        SendStream.flush();
                    } catch (Exception ex) {
                        Log.e(TAG,"Send stream exception djkflaiee");
                    }
                }
            } catch(Exception ex)
            {
                // Any failure inside the tick, including an interrupt during sleep, is logged and
                // the loop keeps running until the flag is cleared.
                Log.w(TAG,"KJKJKFD "+ ex.toString());
            }
        }

        // Closing happens after the loop; SendStream may already be closed or still null, and both
        // cases end in the swallowed exception.
        try {
            SendStream.close();
        } catch(Exception ex0)
        {
        }

        taskExit();
    }

    public void run() {

        // The thread name set in onStartCommand selects the role; anything other than "TX" runs
        // the receive loop below.
        String threadname = Thread.currentThread().getName();
        if (threadname.equals("TX")) {
            txThread();
            return;
        }

        //-----------RX thread-----------
        ShowNotifyIcon(android.R.drawable.ic_media_pause, "connecting...");
        byte[] bufHead = new byte[8];
        // Holds one frame payload; frame types whose header carries a high length byte in byte 1
        // can need buffers far beyond 64 KB.
        byte[] bufData = new byte[16776960];
        MessageDigest md = null;

        try {
            // The SHA-256 digest is reused for every floor; digest() resets it after each floor
            // hash.
            md = MessageDigest.getInstance("SHA-256");
        } catch (Exception ex) {
            Log.v(TAG,"ERROR MessageDigest");
            GlobeFunc.serviceRunning = false;
        }

        InputStream input = null;
        Socket socket = null;
        String hostport;

        String account=readAccount("account");
        // The second readAccount call also reloads TheTopFloor from the preferences, which the
        // wipe below may then reset to 0.
        String old_account=readAccount("old_account");
        boolean acc_changed=!account.equals(old_account);
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Masked to one byte because it is compared with the low byte of the port in the
        // connection loop.
        GlobeFunc.DATA_GRP=sp.getInt("data_grp", GlobeFunc.DATA_GRP_TEST)&0xff;
        if(acc_changed) {
            Log.e(TAG, String.format(Locale.getDefault(),"ACCOUNT CHANGED grp=%d",GlobeFunc.DATA_GRP));
        }

        AppDatabase db=MyData.getDB(getApplicationContext());
        boolean resync=checkAndResetResync();
        // A resync request or a changed account wipes all tables, compacts the file with VACUUM
        // and seeds defaults. The defaults are three 8-hour sessions covering 0-480, 480-960 and
        // 960-1440 minutes, plus a default team schema. The chain then restarts from floor 0, and
        // its state is persisted at once so TOP_FLOOR matches the empty database.
        if(resync ||acc_changed)
        {
            db.clearAllTables();
            db.dVacuumDao().vacuum(new SimpleSQLiteQuery("VACUUM"));

            ScheduleTime schedule=new ScheduleTime();
            schedule.hourMinFrom=0;
            schedule.hourMinTo=8*60;
            schedule.session=1;
            schedule.execFrom=1577808000L*1000L;
            schedule.execTo=Long.MAX_VALUE;
            schedule.stamp=1557043200L*1000L;
            db.scheduleTimeDao().insert(schedule);

            // The same ScheduleTime object is reused, which works because each insert writes its
            // field values before the next fields are set.
            schedule.hourMinFrom=8*60;
            schedule.hourMinTo=16*60;
            schedule.session=2;
            schedule.execFrom=1577808000L*1000L;
            schedule.execTo=Long.MAX_VALUE;
            schedule.stamp=1557043200L*1000L;
            db.scheduleTimeDao().insert(schedule);

            schedule.hourMinFrom=16*60;
            schedule.hourMinTo=24*60;
            schedule.session=3;
            schedule.execFrom=1577808000L*1000L;
            schedule.execTo=Long.MAX_VALUE;
            schedule.stamp=1557043200L*1000L;
            db.scheduleTimeDao().insert(schedule);

            ScheduleTeam scheduleTeam=new ScheduleTeam();
            scheduleTeam.schema="333333322222221111111";
            scheduleTeam.execFrom=1577808000L*1000L;
            scheduleTeam.execTo=Long.MAX_VALUE;
            scheduleTeam.stamp=1557043200L*1000L;
            db.scheduleTeamDao().insert(scheduleTeam);

            // Floor 0 is the chain start; readFloorHash loads whatever hash is stored for it, and
            // TheTopTime is then set to the origin date.
            TheTopFloor = 0;
            readFloorHash(TheTopFloor);
            TheTopTime=MessageEvent.ORIGIN_DATE;

            saveFloorHashCache(TheTopFloor, TheTopHash, TheTopTime);
            saveFloorHashReal();
            // Recording the account here stops the next start from wiping again; privilege_level
            // is removed because it belonged to the previous account.
            if(acc_changed) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("old_account", account);
                editor.remove("privilege_level");
                editor.apply();
            }
        }

        // read after the resync above, which clears the host table
        readInputHosts();

        // Listeners reload after the possible wipe and host import.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_SQL_UPDATED, "", 0, 0));

        // This thread is only counted from here, after setup, so onStartCommand's wait does not
        // cover the setup above.
        taskStart();

        // Each pass chooses a host, connects, then reads frames until the link fails, goes idle or
        // the service stops. InterruptedException from any sleep ends the loop.
        while (GlobeFunc.serviceRunning) {
            try {
                if (!isNetworkAvailable()) {
                    Log.v(TAG,"waiting network ready");
                    Thread.sleep(10000);
                    continue;
                }

                // pickOneHost also raises the host's failure count and seeds default hosts when
                // the table is empty; "" means no host could be picked.
                hostport = pickOneHost();
                if (hostport.equals("")) {
                    Thread.sleep(5000);
                    continue;
                }
                if (!parseHost(hostport)) {
                    Thread.sleep(5000);
                    continue;
                }

                // Hosts whose port belongs to another data group are passed over; the check
                // repeats every 5 seconds with the next picked host.
                if((hostPort&0xff)!=GlobeFunc.DATA_GRP) {
                    Thread.sleep(5000);
                    continue;
                }

                try {
                    InetAddress serverAddr = InetAddress.getByName(hostAddress);
                    socket = new Socket(serverAddr, hostPort);
                    input = socket.getInputStream();
                    // Its write is synchronized, so a frame from the send thread and one from this
                    // thread never interleave.
                    SendStream = new BufferedOutputStream(socket.getOutputStream());
                } catch (Exception e) {
                    // On a failed connect both handles are closed and cleared, and the loop waits
                    // 10 seconds before picking a host again.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception ex) {
                            Log.v(TAG,"input stream fail to close");
                        }
                    }
                    input=null;

                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            Log.v(TAG,"socket fail to close");
                        }
                    }
                    socket = null;
                    Log.v(TAG,e.toString());
                    if (GlobeFunc.serviceRunning)
                        Thread.sleep(10 * 1000);
                    continue;
                }

                if (input != null) {
                    Log.v(TAG,"connected");

                    // After a successful auth the TX thread sends the first floor query about one
                    // second later.
                    if (sendAuth()) {
                        SendDelay = 1; // immediately for query next
                    } else {
                        SendDelay = 10; // not so much urgent
                    }
                    ShowNotifyIcon(R.drawable.ic_app, getResources().getString(R.string.connected));

                    // Idle limit: reads wake every second, any header read pushes the limit 100
                    // seconds ahead, and 100 seconds without data drops the connection.
                    long readtimeout = System.currentTimeMillis() + 100 * 1000;
                    boolean inited=false;
                    while (GlobeFunc.serviceRunning) {
                        int len;
                        // Clearing the marker byte keeps a read that returns 0 bytes from reusing
                        // a marker left over from the previous header.
                        bufHead[0] = 0;

                        try {
                            socket.setSoTimeout(1000);
                            // A read may return fewer than 8 bytes; such short reads are discarded
                            // further down, after the marker checks.
                            len = input.read(bufHead, 0, 8);
                            if (len < 0) {
                                Log.v(TAG,"read len<0");
                                break; //network error
                            }
                            readtimeout = System.currentTimeMillis() + 100 * 1000;
                        } catch (java.net.SocketTimeoutException ex) {
                            if (System.currentTimeMillis() > readtimeout)
                                break; // read time out
                            continue;
                        } catch (IOException ex) {
                            Log.v(TAG,"IOEkjkjklkj");
                            try {
                                Thread.sleep(5000);
                            } catch (Exception ex2) {
                            }
                            break;
                        } catch (Exception ex) {
                            Log.v(TAG,"Exception iiiii"+ex.toString());
                            try {
                                Thread.sleep(5000);
                            } catch (Exception ex2) {
                            }
                            break;
                        }

                        // Input is resynchronised by dropping whole 8-byte chunks until one starts
                        // with the -52 marker.
                        if (bufHead[0] != -52) {
                            continue;
                        }

                        // The second marker byte is required except for the two frame types whose
                        // byte 1 carries the high length byte, as described where that length is
                        // built.
                        if (bufHead[6] != USER_NEXT_FLOOR_SUCCESS && bufHead[6] != USER_CACHED_DATA && bufHead[1]!=-35)
                        {
                            continue;
                        }

                        if (len != 8) {
                            Log.v(TAG,"read head size !=8");
                            continue;
                        }

                        // The header is accepted only when crc8 over all eight bytes, including
                        // the stored CRC in byte 7, is zero.
                        byte x = GlobeFunc.crc8(bufHead, 0, 8);
                        if (x != 0) {
                            Log.v(TAG,"head crc ERROR");
                            continue;
                        }
                        byte b0 = bufHead[1];
                        byte b1 = bufHead[2];
                        byte b2 = bufHead[3];
                        int b0i = b0 & 0xff;
                        int b1i = b1 & 0xff;
                        int b2i = b2 & 0xff;
                        // Bytes 2-3 give the 16-bit size, e.g. 01 02 gives 258.
                        int datalen = b1i * 256 + b2i;

                        byte clientMsgHead=bufHead[6];

                        if (clientMsgHead == CLIENT_DATA) {
                            // Device data frames must carry 1 to 255 payload bytes; others are
                            // skipped at the header, and their unread payload is then scanned as
                            // header chunks.
                            if(datalen>=256||datalen==0) {
                                Log.v(TAG,"datalen>256 || datalen==0:"+GlobeFunc.byteArrayToHexString(bufHead,0,8));
                                continue;
                            }
                        }
                        else if(clientMsgHead ==USER_NEXT_FLOOR_SUCCESS )
                        {
                            // A successful floor response inserts the current host, or resets it
                            // when it is already listed.
                            insertHost(hostport);
                            // big blocks carry the high length byte in the second header byte
                            datalen = b0i * 256 * 256 + datalen;
                        }
                        else if(clientMsgHead== USER_CACHED_DATA)
                        {
                            // Example: byte 1 = 0x02 and bytes 2-3 = 00 00 give 2 * 65536 = 131072
                            // bytes.
                            datalen = b0i * 256 * 256 + datalen;
                        }
                        else if (clientMsgHead == USER_REQ_AUTH) {

                            // A request for auth is answered at once with auth and a floor query;
                            // the frame has no payload to read.
                            sendAuth();
                            queryNext(QUERY_IMMEDIATELY);
                            continue;
                        } else if (clientMsgHead == USER_WRONG_FLOOR) {
                            // The peer rejected the requested floor: the top floor steps back one
                            // and a query is scheduled for the next tick. At floor 0 nothing
                            // changes and no query is scheduled.
                            Log.v(TAG,"WRONG FLOOR");
                            int xfloor = TheTopFloor;
                            if (xfloor > 0) {
                                --xfloor;
                                TheTopFloor = xfloor;

                                EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_TOP_INFO, "PREV", TheTopFloor, TheTopTime));

                                queryNext(1);
                            }
                            continue;
                        } else if (clientMsgHead == USER_ACK_OK) {
                            Log.v(TAG,"USER_ACK_OK");
                            // An ACK releases the pending upload item already at header time; the
                            // second call after the payload is read finds lastUserDataID at 0 and
                            // does nothing.
                            deleteLastUploadData();
                        } else if (clientMsgHead == USER_ACK_ERR) {
                            Log.v(TAG,"USER_ACK_ERR");
                            deleteLastUploadData();
                        }
                        else if (clientMsgHead==USER_PEER_LIST) {
                                Log.v(TAG,"USER PEER LIST");
                        }
                        else if (clientMsgHead==USER_NEXT_FLOOR_PREGNANT) {
                            Log.v(TAG,"construct on-going, please waiting.");
                            // A host that answers this way is kept by inserting or resetting it.
                            insertHost(hostport);
                            // Cached data is requested only until USER_CACHED_DATA has arrived on
                            // this connection.
                            if(!inited)
                                sendReqCached();

                            // Runs the daily version check synchronously on this thread, so frame
                            // reading pauses while it fetches.
                            updateThread(hostAddress);
                        } else {
                            // Unknown frame types are logged and their payload is not read; those
                            // bytes are then consumed by the marker scan as header chunks.
                            String headHex = GlobeFunc.byteArrayToHexString(
                                    bufHead, 0, len);
                            Log.v(TAG,"xxxhead="+headHex);
                            continue;
                        }

                        int dlen = 0;
                        if (datalen > 0) {

                            int readstartlen = 0;
                            // Fills bufData until datalen bytes have arrived, with a 10-second
                            // timeout per read; any failure leaves readstartlen short, and the
                            // check below then drops the connection.
                            while (readstartlen < datalen) {
                                try {
                                    socket.setSoTimeout(10000);
                                    dlen = input.read(bufData, readstartlen,
                                            datalen - readstartlen);
                                    if (dlen < 0) {
                                        Log.v(TAG,"read len<0 adfsdfdsf");
                                        break; //net error
                                    }

                                } catch (java.net.SocketTimeoutException ex) {
                                    Log.w(TAG,"read timeout jkljldjsfdfaee");
                                    break;
                                } catch (IOException ex) {
                                    Log.v(TAG,"IOExxxx");
                                    break;
                                } catch (Exception ex) {
                                    Log.v(TAG,"Exceptionxxxx"+ex.toString());
                                    String headHex = GlobeFunc.byteArrayToHexString(bufHead, 0, len);
                                    Log.v(TAG,"head="+headHex);
                                    break;
                                }
                                readstartlen += dlen;
                            }

                            if (readstartlen != datalen) {
                                Log.v(TAG,"read data size != head data size");
                                break;
                            }

                            b0i = GlobeFunc.crc16(bufData, 0, datalen);
                            b0 = (byte) (b0i >> 8);
                            b1 = (byte) b0i;
                            // A payload CRC mismatch drops only this frame and keeps the
                            // connection.
                            if (b0 != bufHead[4] || b1 != bufHead[5]) {
                                Log.v(TAG,"data crc " +String.format(Locale.getDefault(),"%02x%02x",b0,b1));
                                Log.v(TAG,"data crc error " + GlobeFunc.byteArrayToHexString(bufData, 0,datalen));
                                continue;
                            }

                        } //end of buf read
                        else {
                            // Frames with no payload were fully handled at header time.
                            continue;
                        }

                        if (clientMsgHead == CLIENT_DATA) {
                            // Device data shorter than 12 bytes is skipped without touching the
                            // database.
                            if (datalen < 12) {
                                Log.v(TAG,"dataLen<12");
                                continue;
                            }
                            // Parsing and commitRecords run in one transaction, so the records and
                            // the device updates they trigger are written together.
                            db.beginTransaction();
                            processClientData(db,bufData, 0, datalen);
                            commitRecords(db);
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        } else if (clientMsgHead == USER_ACK_OK) {//OK
                            deleteLastUploadData();
                        }
                        else if (clientMsgHead == USER_ACK_ERR) {
                            deleteLastUploadData();
                            byte[] msg=Arrays.copyOfRange(bufData,0,datalen);
                            // The error text is decoded with the platform default charset and is
                            // only logged.
                            String showMsg=new String(msg);
                            Log.v(TAG,"USER_ACK_ERR---"+showMsg);
                        }
                        else if (clientMsgHead == USER_PEER_LIST) {
                            byte[] msg=Arrays.copyOfRange(bufData,0,datalen);
                            String showMsg=new String(msg);
                            Log.v(TAG,"USER PEER LIST---"+showMsg);
                            String[] lines=showMsg.split("\n");
                            for(String line : lines)
                            {
                                // Lines of 6 characters or fewer are ignored, the same cut
                                // parseHost applies.
                                if(line.length()>6) {
                                    insertHost(line);
                                }
                            }
                        }
                        else if (clientMsgHead == USER_NEXT_FLOOR_PREGNANT) {
                            Log.v(TAG,"PREGNANT buf="+GlobeFunc.byteArrayToHexString(bufData,0,datalen));
                            // This frame's payload is device data in the same layout as
                            // CLIENT_DATA and is stored the same way.
                            db.beginTransaction();
                            processClientData(db,bufData, 0, datalen);
                            commitRecords(db);
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        }
                        else if (clientMsgHead == USER_CACHED_DATA) {

                            byte[] outData = GlobeFunc.decompressByteArray(bufData);
                            int dataLenAll=outData.length;
                            Log.v(TAG, String.format(Locale.getDefault(),"cached data size=%d", dataLenAll));

                            db.beginTransaction();
                            // The decompressed data is a run of 256-byte blocks, and byte 255 of
                            // each block gives its used length. For a block at 512 whose byte 767
                            // is 40, processClientData parses up to offset 552. A trailing partial
                            // block is ignored.
                            for (int dstofs = 0; dstofs + 256 <= dataLenAll; dstofs += 256) {
                                processClientData(db,outData, dstofs, (outData[dstofs + 255]&0xff)+dstofs);
                            }
                            commitRecords(db);
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            // Marks cached data as received for this connection, so
                            // USER_NEXT_FLOOR_PREGNANT no longer requests it.
                            inited=true;
                        }
                        else if (clientMsgHead == USER_NEXT_FLOOR_SUCCESS){

                            // The decompressed data is a run of floors. Each floor starts with a
                            // 256-byte header that holds the floor number at offset 0, the floor's
                            // total size at 4, the parent hash at 160-191 and the time in seconds
                            // at 232. Record blocks of 256 bytes follow the header.
                            byte[] outData = GlobeFunc.decompressByteArray(bufData);
                            int dataLenAll=outData.length;

                            boolean moreData=false;
                            long transTime=System.currentTimeMillis();
                            Log.v(TAG,String.format(Locale.getDefault(),"received head=%s loadLen=%d dataLenAll=%d",GlobeFunc.byteArrayToHexString(bufHead,0,8),datalen,dataLenAll));
                            db.beginTransaction();
                            for (int dstofs = 0; dstofs < dataLenAll; ) {

                                // Pushing SendDelay back to QUERY_PERIOD keeps the TX thread from
                                // sending its periodic query while this batch is processed.
                                queryNext(QUERY_PERIOD);

                                if (dataLenAll - dstofs < 256) {
                                    Log.v(TAG, "floor header truncated");
                                    break;
                                }

                                int slen=ByteBuffer.wrap(outData, dstofs + 4, 4).getInt();

                                // A size of 0 means the floor runs to the end of the decompressed
                                // data.
                                if(slen==0) {
                                    slen=dataLenAll;
                                }

                                // Sizes below one header or past the remaining data stop the
                                // batch; floors accepted before it are still committed.
                                if (slen < 256 || slen > dataLenAll - dstofs) {
                                    Log.v(TAG, String.format(Locale.getDefault(), "floor length out of range slen=%d", slen));
                                    break;
                                }

                                // The wrapped buffer starts at dstofs, so getInt reads the floor
                                // number from the first four bytes of the floor header.
                                int RxFloor=ByteBuffer.wrap(outData, dstofs, slen).getInt();

                                byte[] parent=Arrays.copyOfRange(outData,dstofs + 160,dstofs + 192);

                                // Only the floor right after the top is accepted, and its parent
                                // must match TheTopHash except when the top is floor 0. If the
                                // number is right but the parent differs, the top steps back one
                                // floor to request again from there. For example with top 10 and
                                // floor 11 carrying another parent, the top becomes 9. moreData
                                // then suppresses the immediate query after the loop.
                                if(RxFloor != TheTopFloor + 1 || (!Arrays.equals(parent, TheTopHash) && TheTopFloor!=0)) {

                                    if (RxFloor != TheTopFloor + 1) {
                                        Log.v(TAG, "WRONG response floor "
                                                + String.format(Locale.getDefault(),
                                                "rxFloor=%d reqFloor=%d",
                                                RxFloor, TheTopFloor + 1));
                                    }

                                    Log.v(TAG, "rxParent="
                                            + GlobeFunc.byteArrayToHexString(parent, 0,
                                            parent.length));

                                    int xfloor = TheTopFloor;
                                    if (RxFloor == xfloor + 1 && xfloor > 0) {
                                        --xfloor;
                                        TheTopFloor = xfloor;
                                        EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_TOP_INFO, "PREV", TheTopFloor, TheTopTime));
                                    }
                                    queryNext(1);
                                    moreData=true;
                                    break;
                                }

                                Log.v(TAG,String.format(Locale.getDefault(),"Floor=%d Parent=%s",RxFloor,GlobeFunc.byteArrayToHexString(outData,dstofs+160,32)));

                                int ofs = 256;

                                // the floor hash covers the last 96 bytes of the 256-byte floor header
                                md.update(outData, dstofs + ofs - 96, 96);
                                // Becomes the new top hash once this floor's records have been
                                // parsed.
                                byte[] thisHash = md.digest();

                                long now = System.currentTimeMillis();

                                // Progress events go out at most every 250 ms while a large batch
                                // is parsed.
                                if (now - transTime > 250
                                        ) {
                                    transTime = now;
                                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_TOP_INFO, "...", TheTopFloor, TheTopTime));
                                }

                                // Record blocks start at offset 256 in steps of 256 while a whole
                                // block fits, so slen 1024 gives blocks at 256, 512 and 768.
                                while (ofs + 256 <= slen) {
                                    processClientData(db,outData, dstofs + ofs, (outData[dstofs + ofs + 255]&0xff)+dstofs + ofs);
                                    ofs += 256;
                                }

                                // The header time is in seconds and becomes milliseconds here.
                                TheTopTime = ByteBuffer.wrap(outData, dstofs + 232, 8).getLong()*1000;
                                ++TheTopFloor;
                                dstofs += slen;

                                TheTopHash = thisHash;
                                // Hashes are only buffered in memory here; saveFloorHashReal
                                // writes them out after the batch.
                                saveFloorHashCache(TheTopFloor, thisHash, TheTopTime);
                            }

                            // Pending records are committed inside the same transaction as the
                            // floors they came from.
                            commitRecords(db);
                            db.setTransactionSuccessful();
                            db.endTransaction();

                            // Hashes and TOP_FLOOR are persisted only after the transaction has
                            // ended, so the stored top floor is written after that floor's records
                            // were committed.
                            saveFloorHashReal();

                            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_TOP_INFO, "", TheTopFloor, TheTopTime));

                            // A fully accepted batch asks for the next floors immediately instead
                            // of waiting a full period.
                            if (!moreData) {
                                queryNext(QUERY_IMMEDIATELY);
                            }
                        }
                    } //end of reading include read timeout

                    // Reached when the inner loop breaks on a read failure, idle timeout or stop;
                    // the socket is closed and the next outer pass picks a host again.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception ex) {
                            Log.v(TAG,"input2 stream fail to close");
                        }
                    }
                    input=null;

                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            Log.v(TAG,"socket2 fail to close");
                        }
                    }
                    socket = null;

                    ShowNotifyIcon(android.R.drawable.ic_media_pause,
                            getResources().getString(R.string.connecting));

                } //end of socket connected

            } catch (InterruptedException e) {
                break;
            }
        } // end of serviceRunning while

        // Records still buffered when the loop ends are committed here, outside any transaction.
        commitRecords(db);

        // Clearing the flag here also stops the TX loop when this loop ended through an interrupt.
        GlobeFunc.serviceRunning = false;

        taskExit();

        // Leaves the foreground state and removes the status and warning notifications.
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the main thread and answers a request for the current top floor with the values the
     * RX thread last set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.type == MessageEvent.EVENT_REQ_TOP_INFO) {
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_TOP_INFO, "", TheTopFloor, TheTopTime));
        }
    }

    /**
     * Synchronized so increments from the RX and TX threads are not lost, which onStartCommand's
     * wait depends on.
     */
    private synchronized void taskStart()
    {
        ++taskCount;
        Log.v(TAG,"Enter thread "+Thread.currentThread().getName());

    }

    private synchronized void taskExit()
    {
        --taskCount;
        Log.v(TAG,"Exit thread "+Thread.currentThread().getName());
    }

    /**
     * Row id of the upload item last handed to the TX thread; 0 means none is waiting for an ACK.
     */
    private long lastUserDataID=0;
    private byte[] lastUserData=null;

    /**
     * Deletes the pending upload row by its id, using an entity with only uid set. It then posts
     * the remaining count as "(n)", or an empty label when none are left, and clears the pending
     * id so later ACKs do nothing.
     */
    void deleteLastUploadData()
    {
        if(lastUserDataID>0)
        {
            AppDatabase db=MyData.getDB(getApplicationContext());

            UploadBuffer sbuf=new UploadBuffer();
            sbuf.uid=lastUserDataID;
            db.uploadBufferDao().delete(sbuf);

            String counterStr="";
            int cc=db.uploadBufferDao().getSum();
            if(cc>0)
                counterStr=String.format(Locale.getDefault(),"(%d)",cc);

            EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_TOP_INFO, counterStr, TheTopFloor, TheTopTime));

            lastUserDataID=0;
            lastUserData=null;
        }
    }

    /**
     * Allocates the record buffer, registers for events and loads the persisted top floor and its
     * hash before any worker thread starts.
     */
    public void onCreate() {
        recordList = new Record[RECORD_LIST_SIZE];
        EventBus.getDefault().register(this);
        TheTopFloor = readTopfloor();
        readFloorHash(TheTopFloor);

        teamSessionCache=new TeamSessionCache(8,getApplicationContext());
        weightAndTagCache=new WeightAndTagCache(64);
    }

    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Clearing the flag ends both loops, and the interrupts wake them from their sleeps so
        // they see it without waiting out the delay.
        GlobeFunc.serviceRunning = false;
        if(SendThread!=null)
        {
            SendThread.interrupt();
        }
        if(ReceiveThread!=null)
        {
            ReceiveThread.interrupt();
        }
    }

    /**
     * Posts a high-importance warning that opens LogActivity; the fixed id 2 makes each new
     * warning replace the previous one.
     */
    private void ShowWarningNotify(String title,String desc)
    {
        Intent intent=new Intent(this, LogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);


        final String CID="PUFF_WORNING";
        final String CNAME="PUFF_WORNING_NOTIFY";
        NotificationChannel notificationChannel=new NotificationChannel(CID,CNAME,NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setShowBadge(true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CID)
                .setContentTitle(title)
                .setContentText(desc)
                .setAutoCancel(true)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_warning_24);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification=builder.build();
        notificationManager.notify(2, notification);
    }

    /**
     * Shows the status notification and keeps the service in the foreground. The channel id
     * includes the status text, so every distinct text gets its own low-importance channel.
     * Notification id 1 is reused, so each call replaces the previous status.
     */
    private void ShowNotifyIcon(int resID,String str) {
        Intent intent=new Intent(this, PuffActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);


        final String CID="PUFF-"+str;
        final String CNAME="PUFF_NOTIFY";
        NotificationChannel notificationChannel=new NotificationChannel(CID,CNAME,NotificationManager.IMPORTANCE_LOW);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CID)
                .setContentTitle(str)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(resID);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification=builder.build();

        notificationManager.notify(1, notification);
        startForeground(1, builder.build());
    }

    /**
     * Accepts "host:port" entries longer than 6 characters, split at the first colon, with a
     * non-empty host and a positive port. "abcd:9" is rejected for length, while "abcde:9" sets
     * host "abcde" and port 9. On failure hostAddress and hostPort keep their earlier values.
     */
    private boolean parseHost(String hp) {
        if (hp.length() > 6) { // host:port
            int pos = hp.indexOf(":");
            if (pos > 0) {
                String host = hp.substring(0, pos);
                int port = 0;
                try {
                    port = Integer.parseUnsignedInt(hp.substring(pos + 1));
                } catch (NumberFormatException nfe) {
                }

                if (!host.equals("") && port > 0) {
                    hostAddress = host;
                    hostPort = port;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the USER_DATA payload for the next queued upload item and remembers its row id for
     * the ACK. Channel 0x60 uses the 8-byte channel, 8 zero bytes, the create time, then the
     * content. Channel 0x40 puts dstID in the middle slot instead of the zero bytes. Channel 0x70
     * writes one atom in the layout processClientData parses for user messages. Items on any other
     * channel are deleted and nothing is sent.
     */
    private byte[] pickUpData() {
        if(lastUserData!=null)
        {
            return lastUserData;
        }

        AppDatabase db=MyData.getDB(getApplicationContext());
        UploadBuffer item= db.uploadBufferDao().pickOneItem();
        if(item==null)
            return null;
        String counterStr="";
        int cc=db.uploadBufferDao().getSum();
        if(cc>0)
            counterStr=String.format(Locale.getDefault(),"(%d)",cc);

        // Each pick posts the queue size so the UI shows how many uploads are waiting.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_TOP_INFO, counterStr, TheTopFloor, TheTopTime));


        if(item.dstChannel==0x60)
        {
            byte[] rc=new byte[24+item.dataContent.length];

            byte[] tmp=new byte[8];
            ByteBuffer.wrap(tmp).putLong(item.dstChannel);
            System.arraycopy(tmp,0,rc,0,8);

            ByteBuffer.wrap(tmp).putLong(item.dataCTime);
            System.arraycopy(tmp,0,rc,16,8);

            System.arraycopy(item.dataContent,0,rc,24,item.dataContent.length);
            Log.v(TAG,"pickUpData="+GlobeFunc.byteArrayToHexString(rc,0,rc.length));
            lastUserDataID=item.uid;
            return rc;
        }
        else if(item.dstChannel==0x40)
        {
            byte[] rc=new byte[24+item.dataContent.length];

            byte[] tmp=new byte[8];
            ByteBuffer.wrap(tmp).putLong(item.dstChannel);
            System.arraycopy(tmp,0,rc,0,8);

            ByteBuffer.wrap(tmp).putLong(item.dstID);
            System.arraycopy(tmp,0,rc,8,8);

            ByteBuffer.wrap(tmp).putLong(item.dataCTime);
            System.arraycopy(tmp,0,rc,16,8);

            System.arraycopy(item.dataContent,0,rc,24,item.dataContent.length);
            Log.v(TAG,"pickUpData="+GlobeFunc.byteArrayToHexString(rc,0,rc.length));
            lastUserDataID=item.uid;
            return rc;
        }
        else if(item.dstChannel==0x70)
        {
            byte[] rc=new byte[34+item.dataContent.length];
            byte[] tmp=new byte[8];

            ByteBuffer.wrap(tmp).putLong(item.dstChannel);
            System.arraycopy(tmp,0,rc,0,8);

            ByteBuffer.wrap(tmp).putLong(item.dstID);
            System.arraycopy(tmp,0,rc,8,8);

            // The atom length byte holds 16 plus the content length, so it fits in one byte only
            // while the content stays under 240 bytes.
            rc[16]=(byte)(8+8+item.dataContent.length);
            rc[17]=item.dataType;

            ByteBuffer.wrap(tmp).putLong(item.dataCTime);
            System.arraycopy(tmp,0,rc,18,8);

            ByteBuffer.wrap(tmp).putLong(item.dataMTime);
            System.arraycopy(tmp,0,rc,26,8);

            System.arraycopy(item.dataContent,0,rc,34,item.dataContent.length);

            Log.v(TAG,"pickUpData="+GlobeFunc.byteArrayToHexString(rc,0,rc.length));
            lastUserDataID=item.uid;
            return rc;
        }

        Log.v(TAG,"pickupData------------can not recognize it---then remove it");
        db.uploadBufferDao().delete(item);
        return null;
    }

    /**
     * Imports hosts typed into "hosts_input" once: the preference is cleared, then each line
     * longer than 6 characters goes through insertHost.
     */
    private void readInputHosts() {
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String hostList=sp.getString("hosts_input","");

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("hosts_input","");
        editor.apply();

        String[] lines=hostList.split("\n");
        for(String line : lines)
        {
            if(line.length()>6) {
                insertHost(line);
            }
        }
    }

    /**
     * Reads the one-shot "resync" flag and clears it, so a requested wipe happens on a single
     * start only.
     */
    private boolean checkAndResetResync()
    {
        SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean rc=sp.getBoolean("resync",false);
        if(rc)
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("resync",false);
            editor.apply();

            Log.e(TAG,"USER SET RESYNC");
        }
        return rc;
    }

    /**
     * Write cache of floor hashes: parallel arrays of up to 32768 entries plus the newest floor
     * and time, written out by saveFloorHashReal.
     */
    private int CachedFloor[]=new int[32768];
    private int CachedHashCount;
    private byte CachedHash[][]=new byte[32768][32];
    private int CachedTopFloor=0;
    private long CachedTopTime=0;
    /**
     * Appends one floor hash to the cache and records it as the newest top; a full cache is
     * written out immediately so the index never passes 32767.
     */
    private void saveFloorHashCache(int floor, byte[] thisHash, long topTime) {
        CachedTopFloor=floor;
        CachedTopTime=topTime;
        CachedFloor[CachedHashCount]=floor;
        System.arraycopy(thisHash,0,CachedHash[CachedHashCount],0,32);
        ++CachedHashCount;
        if(CachedHashCount>=32768)
            saveFloorHashReal();
    }

    /**
     * Writes each cached hash as hex under "FLOOR-n" and removes "FLOOR-(n-100)", so about the
     * last 100 floors stay stored; writing FLOOR-250 removes FLOOR-150. TOP_FLOOR and
     * TOP_TIME_LONG are saved in the same edit, then the cache is emptied.
     */
    private void saveFloorHashReal() {
        if (CachedHashCount>0) {

            SharedPreferences sharedPreferences = getSharedPreferences("Settings",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (int i = 0; i < CachedHashCount; ++i) {
                int ff=CachedFloor[i];
                editor.putString(String.format(Locale.getDefault(), "FLOOR-%d", ff), GlobeFunc.byteArrayToHexString(CachedHash[i],0,32));
                if(ff>100)
                    editor.remove(String.format(Locale.getDefault(),"FLOOR-%d", ff-100));
            }
            editor.putInt("TOP_FLOOR", CachedTopFloor);
            editor.putLong("TOP_TIME_LONG", CachedTopTime);
            editor.apply();

            CachedHashCount=0;
        }
    }

    /**
     * Stores the host list text with its status line for display.
     */
    private void saveHostsStore(String hosts) {
        SharedPreferences sharedPreferences = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("hosts_cached",hosts);
        editor.apply();
    }

    private void savePreference(String name, String val) {
        SharedPreferences sharedPreferences = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(name, val);
        editor.apply();
    }

    /**
     * Inserts the memo and then calls updateContent with the same uid and stamp either way, so the
     * content is updated whether or not the insert added a row.
     */
    private void saveMemoMessage(AppDatabase db,long uid, long tm, String content)
    {
        Memo memo=new Memo();
        memo.uid=uid;
        memo.stamp=tm;
        memo.content=content;
        db.memoDao().insert(memo);
        db.memoDao().updateContent(uid,tm,content);

        EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_MEMO_CHANGED, "", 0, 0));
    }

    /**
     * Loads the stored hex hash for floor fnum into TheTopHash, using the built-in default string
     * when none is stored; TheTopTime is reloaded from TOP_TIME_LONG whatever fnum is.
     */
    private void readFloorHash(int fnum) {
        SharedPreferences sharedPreferences = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        String hex=sharedPreferences.getString(String.format(Locale.getDefault(), "FLOOR-%d", fnum),"0000000000000000000000000000000000000000000000000000000000000000");
        TheTopHash = GlobeFunc.hexStringToByteArray(hex);
        TheTopTime=sharedPreferences.getLong("TOP_TIME_LONG",MessageEvent.ORIGIN_DATE);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Two command entries switch the data group instead of adding a host. Changing the group
     * clears "old_account", so the next start sees a changed account and wipes and resyncs the
     * database. Any other entry is inserted as a host, and an insert result of 0 or less calls
     * resetHost on the existing entry. The displayed host list is then refreshed.
     */
    private void insertHost(String entry)
    {
        if(entry.equals("testneton") || entry.equals("testnetoff"))
        {
            int want_grp=GlobeFunc.DATA_GRP_TEST;
            if(entry.equals("testnetoff"))
                want_grp=GlobeFunc.DATA_GRP_WORK;
            if(want_grp!= GlobeFunc.DATA_GRP)
            {
                GlobeFunc.DATA_GRP=want_grp;
                SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.putInt("data_grp", GlobeFunc.DATA_GRP);
                spe.putString("old_account","");//reinitialize when connected
                spe.apply();
            }
            return;
        }

        Host host=new Host();
        host.hostAndPort=entry;
        long res=MyData.getDB(getApplicationContext()).hostDao().insert(host);
        if(res<=0) {
            MyData.getDB(getApplicationContext()).hostDao().resetHost(entry);
        }

        saveHostsStore(getAllHosts()+"Connected "+entry);
    }

    /**
     * Picks a host for the next connection and returns "" only if none can be found. An empty
     * table is first seeded with the default hosts of the current data group. A host with 5 or
     * more recorded attempts is deleted when more than 3 hosts exist, though it is still returned
     * this time. Otherwise its count goes up by one, and it is reset only when insertHost is
     * called for it.
     */
    private String pickOneHost()
    {
        AppDatabase db=MyData.getDB(getApplicationContext());
        Host host=db.hostDao().pickOneHost();
        if(host==null)
        {
            SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            GlobeFunc.DATA_GRP=sp.getInt("data_grp", GlobeFunc.DATA_GRP_TEST);
            if(GlobeFunc.DATA_GRP==GlobeFunc.DATA_GRP_TEST) {
                insertHost("peer-a.example:8449");
                insertHost("203.0.113.10:8449");
                insertHost("peer-b.example:8449");
                insertHost("203.0.113.20:8449");
            }
            else
            {
                insertHost("peer-a.example:8450");
                insertHost("203.0.113.10:8450");
                insertHost("peer-b.example:8450");
                insertHost("203.0.113.20:8450");
            }
            host=db.hostDao().pickOneHost();
        }
        if(host==null)
            return "";
        String hostAndPort=host.hostAndPort;
        if(host.failureCount>=5)
        {
            int count=db.hostDao().getCount();
            if(count>3)
                db.hostDao().delete(host);//remove some...
        }
        else
        {
            db.hostDao().increaseCount(host.uid);
        }

        saveHostsStore(getAllHosts()+"Connecting "+hostAndPort);

        return hostAndPort;
    }

    /**
     * Lists hosts as "failureCount___host" lines, each ending in "\n", for the status text.
     */
    private String getAllHosts()
    {
        String str="";
        List<Host> lt=MyData.getDB(getApplicationContext()).hostDao().getAll();
        for(Host hi : lt)
        {
            String lst=String.format(Locale.getDefault(),"%d___%s\n",hi.failureCount,hi.hostAndPort);
            str+=lst;
        }
        return str;
    }
}
