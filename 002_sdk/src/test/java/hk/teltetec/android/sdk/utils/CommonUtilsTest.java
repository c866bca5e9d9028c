/*
 * Checks CommonUtils' uppercase, zero-padded hex output and its default time zone offset in hours.
 */
package hk.teltetec.android.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class CommonUtilsTest {

    @Test
    public void hexStringAndTimeZone() {
        assertEquals("001AC2FF", CommonUtils.bytesToHexString(new byte[]{0x00, 0x1A, (byte) 0xC2, (byte) 0xFF}));
        TimeZone old = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // Kolkata is 5 hours 30 minutes ahead of UTC, so the offset is 5.5.
            assertEquals(5.5f, CommonUtils.getCurrentTimeZone(), 0f);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
            assertEquals(-3, (short) CommonUtils.getCurrentTimeZone());
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
