package ralmetix.AndroidHelper;

import main.java.com.tspoon.benchit.Benchit;

/**
 * Helper class that encapsulates and abstracts the BenchIt functionality.
 */
public final class BenchMarkHelper
{
    /**
     * Benchmarks are matched by name: endBenchMark and analyze must pass the same string used
     * here.
     */
    public static void beginBenchMark(String benchMarkName)
    {
        // This will trigger a chronometer which will
        // allow to measure the time between the begin/end.
        Benchit.begin(benchMarkName);
    }

    public static void endBenchMark(String benchMarkName)
    {
        // Ending the chronometer returns a benchmark, which is logged.
        Benchit.end(benchMarkName).log();
    }

    /**
     * Writes the report for the named benchmark to logcat.
     */
    public static void analyze(String benchMarkName)
    {
        // Report format. Will output on adb logcat a string
        Benchit.analyze(benchMarkName).log();

    }
}
