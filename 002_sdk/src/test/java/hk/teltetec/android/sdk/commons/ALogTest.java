/*
 * Checks that ALog copies d, i and e lines, including a logged exception, to a writer registered
 * with begin. Copying happens only while the SDK config has debug logging on, and it stops after
 * end.
 */
package hk.teltetec.android.sdk.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class ALogTest {

    @Test
    public void writerGetsLinesWhileDebugLogIsOnUntilEnd() {
        AConfig config = new AConfig();
        TeltetecAndroidSDK.setConfig(config);
        StringWriter writer = new StringWriter();
        ALog.begin(writer);
        ALog.d("T", "d1");
        ALog.i("T", "i1");
        ALog.e("T", "e1");
        ALog.e("T", new IllegalStateException("x1"));
        // With debug logging off, d2, i2 and e2 must not reach the writer, including the error
        // line.
        config.setDebugLog(false);
        ALog.d("T", "d2");
        ALog.i("T", "i2");
        ALog.e("T", "e2");
        config.setDebugLog(true);
        // After end the writer is detached, so d3 does not appear in the text.
        ALog.end(writer);
        ALog.d("T", "d3");

        String text = writer.toString();
        // Each line is a millisecond timestamp, then /tag/ and the message, ended by \n; an
        // exception leaves the message empty and writes \r\n, its stack trace and \r\n before the
        // newline.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}/T/d1\n[^\n]+/T/i1\n[^\n]+/T/e1\n[^\n]+/T/\r\njava.lang.IllegalStateException: x1(?s).*\r\n\n"));
        // There are exactly four tagged lines: d1, i1, e1 and the exception.
        assertEquals(text, 4, text.split("/T/").length - 1);
    }
}
