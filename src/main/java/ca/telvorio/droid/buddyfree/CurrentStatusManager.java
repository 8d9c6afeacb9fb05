package ca.telvorio.droid.buddyfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's own status, kept in the default shared preferences so it outlives the process: the
 * user name and the name of the user's own running activity.
 */
public class CurrentStatusManager {

    private static final String KEY_USERNAME = "username";
    private static final String KEY_CURRENTACTIVITY = "current_activity";

    private final SharedPreferences myPrefs;

    private CurrentStatusManager(Context context) {
        myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The state lives in preferences, so a fresh view of them is as good as a shared one and holds
     * no context beyond the call.
     */
    public static CurrentStatusManager getInstance(Context context) {
        return new CurrentStatusManager(context);
    }

    /** @return the user name, or null before the setup wizard stored one. */
    public String getUserName() {
        return myPrefs.getString(KEY_USERNAME, null);
    }

    public void setUserName(String name) {
        myPrefs.edit().putString(KEY_USERNAME, name).apply();
    }

    /** @return the name of the user's own running activity, or null when none runs. */
    public String getCurrentActivity() {
        return myPrefs.getString(KEY_CURRENTACTIVITY, null);
    }

    /** @param name the activity that now runs, or null when it is over. */
    public void setCurrentActivity(String name) {
        myPrefs.edit().putString(KEY_CURRENTACTIVITY, name).apply();
    }
}
