/*
 * Times a named benchmark around a 30 ms sleep and checks what BenchMarkHelper logs under the tag
 * Benchit: after end and analyze, exactly two lines, first the elapsed time, then a summary with
 * one sample.
 */
package ralmetix.AndroidHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BenchMarkHelperTest {

    @Test
    public void timesAndAnalyzesNamedBenchmark() throws Exception {
        BenchMarkHelper.beginBenchMark("sync");
        Thread.sleep(30);
        BenchMarkHelper.endBenchMark("sync");
        BenchMarkHelper.analyze("sync");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Benchit");
        assertEquals(2, logs.size());
        String end = logs.get(0).msg;
        // Drops the six characters of "sync: " and the last two characters; the number left must
        // be at least the 30 slept.
        assertTrue(end, end.startsWith("sync: ") && Double.parseDouble(end.substring(6, end.length() - 2)) >= 30);
        assertTrue(logs.get(1).msg, logs.get(1).msg.startsWith("sync: samples=1 average="));
    }
}
