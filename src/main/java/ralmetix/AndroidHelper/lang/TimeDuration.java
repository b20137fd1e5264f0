package ralmetix.AndroidHelper.lang;

import java.util.Date;

/**
 * A span of time kept in milliseconds. The span is signed: built from (earlier - later) it is
 * negative, and so are the day, hour and minute parts it reports.
 */
public class TimeDuration {

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    private final long duration;

    public TimeDuration(long milliseconds) {
        duration = milliseconds;
    }

    public TimeDuration(int days, int hours, int minutes, int seconds) {
        duration = days * MILLIS_PER_DAY + hours * MILLIS_PER_HOUR + minutes * MILLIS_PER_MINUTE
                + seconds * MILLIS_PER_SECOND;
    }

    /**
     * Whole days in the span, truncated towards zero (36 hours gives 1, -36 hours gives -1).
     */
    public long getDays() {
        return duration / MILLIS_PER_DAY;
    }

    /**
     * The hours part left after the whole days (0-23, negative for a negative span).
     */
    public long getHours() {
        return (duration / MILLIS_PER_HOUR) % 24;
    }

    /**
     * The minutes part left after the whole hours (0-59, negative for a negative span).
     */
    public long getMinutes() {
        return (duration / MILLIS_PER_MINUTE) % 60;
    }

    public long getDurationInSeconds() {
        return duration / MILLIS_PER_SECOND;
    }

    public Date addToDate(Date date) {
        return new Date(date.getTime() + duration);
    }

    public Date subtractFromDate(Date date) {
        return new Date(date.getTime() - duration);
    }
}
