/*
 * Holds fixed names for the app's database, preferences and snapshot storage.
 */
package ca.telvorio.droid.buddyfree;

public class AppConfig {
    public static final String DATABASE_NAME="data";
    public static final String PREFS_NAME = "prefs";

    public static final String SNAPSHOT_NAME = "snapshot";
}
