package ca.telvorio.droid.buddyfree.util;

/**
 * *millisecond* based time units
 * typical usage: since 1/1/1970 + wait_time -> scheduled time - use with alarms
 */

public class Times {

    /**
     * All values are milliseconds, e.g. HOURS = 60 * 60 * 1000 = 3,600,000.
     */
    public static final long SECONDS = 1000;
    public static final long MINUTES = 60 * SECONDS;
    public static final long HOURS = 60 * MINUTES;
}
