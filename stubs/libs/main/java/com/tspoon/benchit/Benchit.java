// Stand-in of Benchit (main.java.com.tspoon.benchit.Benchit) for this project: the members
// ralmetix.AndroidHelper.BenchMarkHelper calls, timing with System.nanoTime and logging to logcat.
package main.java.com.tspoon.benchit;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named stopwatches: begin starts one, end stops it and keeps the elapsed time, analyze sums up
 * every time kept under the name.
 */
public final class Benchit {
    public static final String TAG = "Benchit";
    private static final Map<String, Long> started = new HashMap<>();
    private static final Map<String, List<Long>> results = new HashMap<>();

    private Benchit() {
    }

    public static synchronized void begin(String name) {
        started.put(name, System.nanoTime());
    }

    /**
     * Stops the named stopwatch. Without a matching begin the elapsed time is 0.
     */
    public static synchronized Result end(String name) {
        long now = System.nanoTime();
        Long start = started.remove(name);
        long elapsed = start == null ? 0 : now - start;
        List<Long> times = results.get(name);
        if (times == null) {
            times = new ArrayList<>();
            results.put(name, times);
        }
        times.add(elapsed);
        return new Result(name + ": " + format(elapsed));
    }

    public static synchronized Result analyze(String name) {
        List<Long> times = results.get(name);
        if (times == null || times.isEmpty()) return new Result(name + ": no samples");
        long min = Long.MAX_VALUE, max = 0, sum = 0;
        for (long t : times) {
            min = Math.min(min, t);
            max = Math.max(max, t);
            sum += t;
        }
        return new Result(name + ": samples=" + times.size() + " average=" + format(sum / times.size())
                + " min=" + format(min) + " max=" + format(max));
    }

    private static String format(long nanos) {
        return String.format(java.util.Locale.US, "%.3fms", nanos / 1e6);
    }

    /**
     * A line of benchmark output.
     */
    public static final class Result {
        private final String text;

        Result(String text) {
            this.text = text;
        }

        public void log() {
            Log.d(TAG, text);
        }
    }
}
