/*
 * Pins the static helpers of GlobeFunc with plain JUnit and no Robolectric runner. It covers time
 * strings to UTC, date and time checks for form fields, schedule schema and passcode checks, frame
 * checksums, hex conversion, tag and key-line parsing, and inflating a received buffer. Each test
 * calls the helpers directly and compares the results with fixed values. The only shared state
 * touched is the default time zone, which the time test restores.
 */
package net.velvatec.puff;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.zip.Deflater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pure rules of GlobeFunc that the forms, the service and the statistics rest on (no Android needed). */
public class GlobeFuncTest {

    @Test
    public void timeStringsReadAsUtcOrInTheDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Local eight in the morning at UTC+8 is midnight UTC, so both parsers give the same
            // millisecond count.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // UTC+8, no DST
            assertEquals(1577836800000L, GlobeFunc.UTCTimeStr2UTClong("20200101000000"));
            assertEquals(1577836800000L, GlobeFunc.LocalTimeStr2UTClong("20200101080000"));
            assertEquals("20200101000000", GlobeFunc.LocalTimeStr2UTC("20200101080000"));
            // Half past midnight local time falls back across the day boundary to 16:30 UTC the
            // day before.
            assertEquals("20191231163000", GlobeFunc.LocalTimeStr2UTC("20200101003000"));
            // an exec time of "2400" rolls into the next day
            assertEquals(GlobeFunc.UTCTimeStr2UTClong("20200102000000"), GlobeFunc.UTCTimeStr2UTClong("20200101240000"));
            // Unreadable or empty input gives -1 from the long parsers and null from the string
            // one.
            assertEquals(-1L, GlobeFunc.UTCTimeStr2UTClong("not a time"));
            assertEquals(-1L, GlobeFunc.LocalTimeStr2UTClong(""));
            assertNull(GlobeFunc.LocalTimeStr2UTC("x2020"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void datesAndTimesOfTheForms() {
        // 2024 and 2000 are leap years while 2023 and 1900 are not, so the century rule and its
        // exception for every 400 years are both applied.
        for (String ok : new String[]{"20240229", "20000229", "20231231", "20230101"})
            assertTrue(ok, GlobeFunc.checkDate(ok));
        // Month 13, April 31, day 00, seven or nine digits and separators all fail; only eight
        // digits form a date.
        for (String bad : new String[]{"20230229", "19000229", "20231301", "20230431", "20230100", "2023011",
                "2023-1-1", "202301011", ""})
            assertFalse(bad, GlobeFunc.checkDate(bad));
        assertFalse(GlobeFunc.checkDate(null));

        // Minutes run from 00 to 59, and 2400 is the only valid value for hour 24, so 2401 fails.
        for (String ok : new String[]{"0000", "0059", "0800", "2359", "2400"})
            assertTrue(ok, GlobeFunc.checkTime(ok));
        for (String bad : new String[]{"0060", "1260", "2401", "2460", "2500", "123", "12:0", "12345", ""})
            assertFalse(bad, GlobeFunc.checkTime(bad));
        assertFalse(GlobeFunc.checkTime(null));
        // An empty string counts as zero minutes; 0830 gives 8 times 60 plus 30, which is 510.
        assertEquals(0, GlobeFunc.hourToMinutes(""));
        assertEquals(24 * 60, GlobeFunc.hourToMinutes("2400"));
        assertEquals(8 * 60 + 30, GlobeFunc.hourToMinutes("0830"));
    }

    @Test
    public void schemaHoldsSessionDigitsZeroToN() {
        // Every character must be a digit from 0 to n: the first schema uses 1 to 3, and 11223345
        // fails because 5 is above 4.
        assertTrue(GlobeFunc.checkSchema("333333322222221111111", 3));
        assertTrue(GlobeFunc.checkSchema("0123401234", 4));
        assertFalse(GlobeFunc.checkSchema("11223345", 4));
        assertFalse(GlobeFunc.checkSchema("1122a344", 4));
        // The slash sits just below 0 in ASCII, so it probes the lower end of the digit range.
        assertFalse(GlobeFunc.checkSchema("1122/344", 4));
    }

    @Test
    public void passcodesAre16Or64HexDigits() {
        // Sixteen hex digits become 8 bytes in the same order.
        assertArrayEquals(new byte[]{0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef},
                GlobeFunc.checkPassword("0123456789abcdef"));
        byte[] b = GlobeFunc.checkPassword("00112233445566778899AABBCCDDEEFF00112233445566778899aabbccddeeff");
        assertEquals(32, b.length);
        // Byte 10 comes from the uppercase AA at characters 20 and 21, so either case is read.
        assertEquals((byte) 0xaa, b[10]);
        assertEquals((byte) 0xff, b[31]);
        // Rejected are null, empty, 15, 17, 32 and 63 digits, a g, a trailing space and a 0x
        // prefix.
        for (String bad : new String[]{null, "", "0123456789abcde", "0123456789abcdef0",
                "0123456789abcdef0123456789abcdef", "0123456789abcdeg", "0123456789abcde ", "0x23456789abcdef",
                "00112233445566778899aabbccddeeff00112233445566778899aabbccddeef"})
            assertNull(bad, GlobeFunc.checkPassword(bad));
    }

    @Test
    public void checksumsOfTheFrames() {
        // The nine ASCII digits are the usual checksum check input, with fixed crc8 and crc16
        // results expected.
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals((byte) 0xf4, GlobeFunc.crc8(check, 0, check.length));
        assertEquals(0x31c3, GlobeFunc.crc16(check, 0, check.length));
        // only ofs..ofs+len counts
        byte[] framed = GlobeFunc.combineByteArray(new byte[]{(byte) 0xee, 0x55}, check);
        assertEquals(0x31c3, GlobeFunc.crc16(framed, 2, check.length));

        // Storing the crc8 of the first seven bytes in the eighth makes the crc8 over all eight
        // zero, and flipping one bit breaks that.
        byte[] header = {0x21, 0x01, (byte) 0x80, 0x00, 0x10, (byte) 0xff, 0x7f, 0};
        header[7] = GlobeFunc.crc8(header, 0, 7);
        assertEquals(0, GlobeFunc.crc8(header, 0, 8));
        header[3] ^= 0x04;
        assertTrue(GlobeFunc.crc8(header, 0, 8) != 0);
    }

    @Test
    public void hexRoundTrip() {
        byte[] buf = {(byte) 0xee, 0x00, 0x7f, (byte) 0x80, (byte) 0xff, 0x0a, (byte) 0xee};
        // Output is lowercase and covers only offset 1 for 5 bytes.
        assertEquals("007f80ff0a", GlobeFunc.byteArrayToHexString(buf, 1, 5));
        // Reading back accepts mixed case.
        assertArrayEquals(Arrays.copyOfRange(buf, 1, 6), GlobeFunc.hexStringToByteArray("007F80ff0a"));
        byte[] hash = new byte[32];
        for (int i = 0; i < 32; i++)
            hash[i] = (byte) (i * 37 + 11);
        String hex = GlobeFunc.byteArrayToHexString(hash, 0, 32);
        assertEquals(64, hex.length());
        assertArrayEquals(hash, GlobeFunc.hexStringToByteArray(hex));
    }

    @Test
    public void tagsAndKeyLinesOfTheWeightSchedule() {
        // Tags gain a semicolon at each end, empty or null input gives an empty string, and
        // strippedTags undoes the wrapping.
        assertEquals(";workshop;product;", GlobeFunc.surroundTags("workshop;product"));
        assertEquals("", GlobeFunc.surroundTags(""));
        assertEquals("", GlobeFunc.surroundTags(null));
        assertEquals("workshop;product", GlobeFunc.strippedTags(GlobeFunc.surroundTags("workshop;product")));
        assertEquals("", GlobeFunc.strippedTags(""));

        // minimum and maxx stand beside min and max, so a key matches only in full up to its
        // equals sign, and a value keeps any later equals sign.
        String msg = "id=00000000000000a1\nminimum=1\nmin=490\nmaxx=9\nmax=520\ntags=a=b;c\nempty=";
        assertEquals("00000000000000a1", GlobeFunc.getKeyString(msg, "id"));
        assertEquals("490", GlobeFunc.getKeyString(msg, "min"));
        assertEquals("520", GlobeFunc.getKeyString(msg, "max"));
        assertEquals("a=b;c", GlobeFunc.getKeyString(msg, "tags"));
        assertEquals("", GlobeFunc.getKeyString(msg, "empty"));
        assertNull(GlobeFunc.getKeyString(msg, "exec"));
        // d is the tail of id but is not a key of its own, so the result is null.
        assertNull(GlobeFunc.getKeyString(msg, "d"));
    }

    @Test
    public void inflatesTheStreamAtTheStartOfTheReceiveBuffer() {
        byte[] plain = new byte[20000];
        for (int i = 0; i < plain.length; i++)
            plain[i] = (byte) ("floor " + (i % 97)).charAt(i % 6);
        Deflater d = new Deflater();
        d.setInput(plain);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (!d.finished())
            out.write(chunk, 0, d.deflate(chunk));
        d.end();
        byte[] z = out.toByteArray();
        // Bytes after the stream are ignored, including a second zlib header, 78 9c.
        byte[] received = GlobeFunc.combineByteArray(z, new byte[]{0x13, 0x37, 0, 0, 0x78, (byte) 0x9c, 1, 2});

        assertArrayEquals(plain, GlobeFunc.decompressByteArray(received));
        // A stream cut in half, or bytes that form no stream, give an empty array rather than an
        // exception.
        assertEquals(0, GlobeFunc.decompressByteArray(Arrays.copyOf(z, z.length / 2)).length);
        assertEquals(0, GlobeFunc.decompressByteArray(new byte[]{1, 2, 3, 4, 5}).length);
    }
}
