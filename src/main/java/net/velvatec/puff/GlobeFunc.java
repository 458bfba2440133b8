/*
 * The fields are the only state here: DATA_GRP decides develop mode, and serviceRunning is the
 * flag that service threads poll. checkPassword builds on hexStringToByteArray. The UTC and local
 * parsers share timeStr2UTClong, and LocalTimeStr2UTC chains a local parse into a UTC format.
 * surroundTags and strippedTags are inverse wrappers around a tag list. The checks never throw on
 * bad text; they return false, null, -1 or an empty array, so callers must test the result.
 */
package net.velvatec.puff;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Shared state and helpers of the app: the data group, the service flag, the default weight
 * limits, passcode and hex conversions, the frame checksums and the time string conversions.
 */
public class GlobeFunc {
    /**
     * The data group picks the peers: PuffService connects only to a port whose low byte equals
     * DATA_GRP (test peers listen on 8449 = 0x2101, work peers on 8450 = 0x2102). It is stored as
     * "data_grp" in the "Settings" preferences, where a missing value reads as the test group.
     */
    final static int DATA_GRP_TEST = 1;
    final static int DATA_GRP_WORK = 2;
    /**
     * The group starts as the test group, so getDevelopMode is true until DATA_GRP is set to
     * DATA_GRP_WORK.
     */
    static int DATA_GRP = DATA_GRP_TEST;

    /**
     * True while PuffService's threads should run; clearing it stops them.
     */
    static volatile boolean serviceRunning = false;

    /**
     * Weight limits (1/10000 units) of a device that has no weight schedule: min <= nominal <= max,
     * with max at the reading above which PuffService logs an error.
     */
    final static long DEFAULT_MIN_WEIGHT = 0L;
    final static long DEFAULT_NOMINAL_WEIGHT = 0L;
    /**
     * 22L * 1000000L is 22,000,000, which is 2200 whole units at 1/10000 each.
     */
    final static long DEFAULT_MAX_WEIGHT = 22L * 1000000L;

    private static final String TIME_PATTERN = "yyyyMMddHHmmss";

    /**
     * The privilege level the peers granted this terminal, 0 when none was granted.
     */
    static int getPrivilege(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getInt("privilege_level", 0);
    }

    static boolean getDevelopMode() {
        return DATA_GRP == DATA_GRP_TEST;
    }

    /**
     * Account, admin and device passcodes are 16 or 64 hex digits (either case). Returns their 8
     * or 32 bytes, or null for anything else.
     */
    static byte[] checkPassword(String pass) {
        // A null or a length other than 16 or 64 is rejected before the regex runs. For example,
        // "0123456789ABCDEF" passes and yields 8 bytes that begin 0x01, 0x23.
        if (pass == null || (pass.length() != 16 && pass.length() != 64))
            return null;
        // matches tests the whole string, so a single stray character such as 'g' anywhere rejects
        // it.
        if (!pass.matches("[0-9a-fA-F]+"))
            return null;
        return hexStringToByteArray(pass);
    }

    /**
     * Returns a new array holding a followed by b, and leaves both inputs unchanged. For example,
     * {1,2} and {3} give {1,2,3}.
     */
    static byte[] combineByteArray(byte[] a, byte[] b) {
        byte[] rc = new byte[a.length + b.length];
        System.arraycopy(a, 0, rc, 0, a.length);
        System.arraycopy(b, 0, rc, a.length, b.length);
        return rc;
    }

    /**
     * CRC-8, polynomial 0x07, initial value 0, no final xor: run over data followed by its crc
     * byte, it gives 0.
     */
    static byte crc8(byte[] buf, int ofs, int len) {
        int crc = 0;
        for (int i = ofs; i < ofs + len; i++) {
            // The & 0xff maps the signed byte into 0..255 before it enters the register.
            crc ^= buf[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                if ((crc & 0x80) != 0)
                    crc = ((crc << 1) ^ 0x07) & 0xff;
                else
                    crc = (crc << 1) & 0xff;
            }
        }
        // The cast keeps the low 8 bits, so a result above 0x7f comes back as a negative byte.
        // Mask it with & 0xff before comparing it with an int.
        return (byte) crc;
    }

    /**
     * CRC-16, polynomial 0x1021, initial value 0, no final xor; 0..0xffff, sent high byte first.
     */
    static int crc16(byte[] buf, int ofs, int len) {
        int crc = 0;
        for (int i = ofs; i < ofs + len; i++) {
            // Each byte enters the high half of the 16-bit register, so bits are processed MSB
            // first. For example, {0x01} gives 0x1021.
            crc ^= (buf[i] & 0xff) << 8;
            for (int k = 0; k < 8; k++) {
                if ((crc & 0x8000) != 0)
                    crc = ((crc << 1) ^ 0x1021) & 0xffff;
                else
                    crc = (crc << 1) & 0xffff;
            }
        }
        return crc;
    }

    /**
     * len bytes from ofs as lower-case hex, two digits a byte.
     */
    static String byteArrayToHexString(byte[] buf, int ofs, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = ofs; i < ofs + len; i++)
            sb.append(String.format(Locale.US, "%02x", buf[i] & 0xff));
        return sb.toString();
    }

    /**
     * Two hex digits a byte; the caller passes an even number of hex digits.
     */
    static byte[] hexStringToByteArray(String hex) {
        // The integer division drops an odd last digit, so "abc" gives the single byte 0xab.
        byte[] rc = new byte[hex.length() / 2];
        for (int i = 0; i < rc.length; i++)
            rc[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4)
                    | Character.digit(hex.charAt(i * 2 + 1), 16));
        return rc;
    }

    /**
     * Reads "yyyyMMddHHmmss" in the given zone (lenient, so "24" hours roll into the next day).
     * Returns epoch ms, or -1 when the text does not parse.
     */
    private static long timeStr2UTClong(String s, TimeZone zone) {
        // A new formatter is built on every call, so concurrent callers never share
        // SimpleDateFormat state.
        SimpleDateFormat df = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        df.setTimeZone(zone);
        try {
            // As an example, one minute past the epoch, read in UTC, gives 60000.
            return df.parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static long UTCTimeStr2UTClong(String s) {
        return timeStr2UTClong(s, TimeZone.getTimeZone("UTC"));
    }

    static long LocalTimeStr2UTClong(String s) {
        return timeStr2UTClong(s, TimeZone.getDefault());
    }

    /**
     * The local time "yyyyMMddHHmmss" written as UTC "yyyyMMddHHmmss"; null when it does not parse.
     */
    static String LocalTimeStr2UTC(String s) {
        // Parsed times are whole seconds, so a real result is always a multiple of 1000. That
        // means -1 can only be the failure mark.
        long t = LocalTimeStr2UTClong(s);
        if (t == -1)
            return null;
        SimpleDateFormat df = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The same instant is formatted in UTC. With a default zone of UTC+8, the hour moves back
        // by 8 and rolls into the previous day when needed.
        return df.format(new Date(t));
    }

    /**
     * "yyyyMMdd", eight digits naming a real date.
     */
    static boolean checkDate(String s) {
        // The regex rejects signs, spaces and other lengths before parsing. Non-lenient parsing
        // then rejects month 13 or the 30th of February. Parsing in UTC means a daylight-saving
        // gap in the default zone cannot reject a valid date.
        if (s == null || !s.matches("[0-9]{8}"))
            return false;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        df.setLenient(false);
        try {
            df.parse(s);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * "HHmm", four digits, minutes 00-59, at most 2400: a clock time or a session length, so a
     * single session of a whole day ("2400") passes.
     */
    static boolean checkTime(String s) {
        if (s == null || !s.matches("[0-9]{4}"))
            return false;
        // Examples: "2400" gives 1440 and passes, "2401" gives 1441 and fails, and "1260" fails on
        // its minutes.
        int h = Integer.parseInt(s.substring(0, 2));
        int m = Integer.parseInt(s.substring(2, 4));
        return m < 60 && h * 60 + m <= 24 * 60;
    }

    /**
     * "HHmm" (already checked by checkTime) as HH*60+mm; "" is 0.
     */
    static int hourToMinutes(String s) {
        // "" counts as 0 here even though checkTime rejects it. For example, "0130" gives 90.
        if (s.length() == 0)
            return 0;
        return Integer.parseInt(s.substring(0, 2)) * 60 + Integer.parseInt(s.substring(2, 4));
    }

    /**
     * Every character is a session number from 0 (none that day) to n.
     */
    static boolean checkSchema(String schema, int n) {
        for (int i = 0; i < schema.length(); i++) {
            char c = schema.charAt(i);
            // With n = 2, "0120" passes and "013" fails on '3'. An empty schema passes.
            if (c < '0' || c > '0' + n)
                return false;
        }
        return true;
    }

    /**
     * The value of the "key=value" line of text, or null when there is no such line.
     */
    static String getKeyString(String text, String key) {
        // Text is split on "\n" only, so text with "\r\n" leaves a trailing '\r' in the value. The
        // first matching line wins. Because the '=' is part of the prefix, key "a" does not match
        // the line "ab=1".
        for (String line : text.split("\n")) {
            if (line.startsWith(key + "="))
                return line.substring(key.length() + 1);
        }
        return null;
    }

    /**
     * "workshop;product" is stored as ";workshop;product;", so a LIKE '%;tag;%' matches whole
     * tags; no tags are stored as "".
     */
    static String surroundTags(String tags) {
        if (tags == null || tags.length() == 0)
            return "";
        // For example, "A;B" becomes ";A;B;", which the pattern '%;A;%' matches while a tag "AB"
        // would not.
        return ";" + tags + ";";
    }

    /**
     * Gives back what surroundTags was given: the leading and trailing ';' are dropped.
     */
    static String strippedTags(String tags) {
        // At most one ';' is dropped from each end: ";A;B;" gives "A;B", and "" stays "". A null
        // input throws.
        if (tags.startsWith(";"))
            tags = tags.substring(1);
        if (tags.endsWith(";"))
            tags = tags.substring(0, tags.length() - 1);
        return tags;
    }

    /**
     * Inflates the zlib stream at the start of buf (the stream marks its own end, so the bytes
     * after it are ignored). A broken or truncated stream gives an empty array.
     */
    static byte[] decompressByteArray(byte[] buf) {
        Inflater inflater = new Inflater();
        inflater.setInput(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // A zero-byte inflate that needs input or a dictionary means the stream is
                // truncated. finished() would then stay false, and without this return the loop
                // would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    return new byte[0];
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            return new byte[0];
        } finally {
            // end() frees the native zlib memory on every path, including the early returns.
            inflater.end();
        }
        return out.toByteArray();
    }
}
