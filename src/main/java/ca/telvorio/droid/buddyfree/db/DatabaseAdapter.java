package ca.telvorio.droid.buddyfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ca.telvorio.droid.buddyfree.util.ActivityItem;
import ca.telvorio.droid.buddyfree.util.BuddyItem;
import ca.telvorio.droid.buddyfree.util.OngoingItem;
import ca.telvorio.droid.buddyfree.util.Times;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps the "data" SQLite database. Each instance opens a handle through one shared helper and
 * must be closed by the caller.
 */
public class DatabaseAdapter {
    private static String[] DEFAULT_ACTIVITIES = {
            "Going to Store",
            "Walking to/from Vehicle",
            "Hiking",
            "Crossing the Park/Carport"
    };

    private static final String DB_NAME    = "data";
    /**
     * Raising this number runs onUpgrade on existing installs, which drops every table.
     */
    private static final int    DB_VERSION = 7;

    private final static String T_ONGOING = "t_ongoing";
    private final static String SQL_DROP_ONGOING = "DROP TABLE IF EXISTS t_ongoing";
    /**
     * OngoingItem rows are read by column index 0 to 5, so this column order must not change.
     */
    private final static String SQL_CREATE_ONGOING =
            "CREATE TABLE t_ongoing ("+
                    "_id integer primary key autoincrement, "+
                    "auid text not null, "+
                    "s_uname text not null, "+ // The name of the Activity used,
                    "s_desc text not null, "+ // The desc used for an alert
                    "dt_due integer not null, "+
                    "i_silence integer not null"+
                    ");";
    // Key columns definition for T_ONGOING Table
    private final static String KEY_AUID = "auid";
    private final static String KEY_UNAME = "s_uname";
    private final static String KEY_ONDESC = "s_desc";
    private final static String KEY_DUETIME = "dt_due";
    private final static String KEY_SILENCE = "i_silence";

    private final static String T_ACTIVITIES = "t_activity";
    private final static String SQL_DROP_ACTIVITIES = "DROP TABLE IF EXISTS t_activity";
    private final static String SQL_CREATE_ACTIVITIES =
            "CREATE TABLE t_activity ("+
                    "_id integer primary key autoincrement, "+
                    "s_name text not null "+
                    ");";
    // Key columns definition for T_ACTIVITIES Table
    private final static String KEY_ACTIVITYNAME = "s_name";

    private final static String T_BUDDIES = "t_buddy";
    private final static String SQL_DROP_BUDDIES = "DROP TABLE IF EXISTS t_buddy";
    /**
     * getBuddyList reads columns by index, which relies on the order _id, s_name, s_phone,
     * i_verified.
     */
    private final static String SQL_CREATE_BUDDIES =
            "CREATE TABLE t_buddy (" +
                    "_id integer primary key autoincrement, " +
                    "s_name text not null, " +
                    "s_phone text not null, " +
                    "i_verified integer default 0 " +
            ");";
    // Key columns definition for T_BUDDIES Table
    private final static String KEY_ID   = "_id";
    private final static String KEY_BUDDYNAME = "s_name";
    private final static String KEY_BUDDYPHONE = "s_phone";
    private final static String KEY_BUDDYVERIFIED = "i_verified";

    // Error logging tag
    private final static String TAG = "DB ADAPTER";

    /**
     * Shared by all instances and built from the application context, so it does not hold on to an
     * Activity.
     */
    private static MyOpenHelper openHelper = null;
    private final SQLiteDatabase myDatabase;

    private HashMap<String, DbTable> tableMap;


    private static class MyOpenHelper extends SQLiteOpenHelper {

        MyOpenHelper(Context context){
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ACTIVITIES);
            // The default activities are seeded only when the tables are created, which includes
            // every upgrade.
            for(String activity : DEFAULT_ACTIVITIES) {
                initActivity(db, activity);
            }
            db.execSQL(SQL_CREATE_ONGOING);
            db.execSQL(SQL_CREATE_BUDDIES);
        }

        private static void initActivity(SQLiteDatabase db, String name) {
            ContentValues content = new ContentValues();
            content.put("s_name", name);
            db.insert(T_ACTIVITIES,null, content);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The old and new versions are ignored: all tables are dropped and rebuilt, so user
            // data is lost on any version change.
            db.execSQL(SQL_DROP_BUDDIES);
            db.execSQL(SQL_DROP_ACTIVITIES);
            db.execSQL(SQL_DROP_ONGOING);
            onCreate(db);
        }
    }

    public DatabaseAdapter(Context context){
        // Create only the helper if one doesn't exist.
        if( openHelper == null ) openHelper = new MyOpenHelper(context.getApplicationContext());
        // The first call may create or upgrade the database.
        myDatabase = openHelper.getWritableDatabase();
    }

    public void close() {
        // The adapter cannot be used after this call.
        myDatabase.close();
    }

    /** Fetch all BuddyItems in `t_buddy` table.
     * @return List of all BuddyItem. */
    public List<BuddyItem> getBuddyList() {
        List<BuddyItem> buddyList = new ArrayList<>();
        // Sorted by buddy name. Columns 0 to 3 follow the create order of t_buddy.
        Cursor cursor = myDatabase.query(T_BUDDIES, null, null, null, null, null, KEY_BUDDYNAME);
        if(cursor.moveToFirst()) {
            do {
                BuddyItem entry = new BuddyItem();
                entry.id = cursor.getLong(0);
                entry.buddyName = cursor.getString(1);
                entry.buddyPhone = cursor.getString(2);
                entry.verified = cursor.getInt(3);

                buddyList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return buddyList;
    }

    /** Write buddy slot id (1 to 3) as row id of `t_buddy`. A changed number is no longer verified. */
    public void saveBuddy(long id, String name, String phone) {
        String[] idArg = new String[]{Long.toString(id)};
        myDatabase.delete(T_BUDDIES, KEY_ID + "=? AND " + KEY_BUDDYPHONE + "<>?", new String[]{idArg[0], phone});
        ContentValues rowData = new ContentValues();
        rowData.put(KEY_BUDDYNAME, name);
        rowData.put(KEY_BUDDYPHONE, phone);
        if (myDatabase.update(T_BUDDIES, rowData, KEY_ID + "=?", idArg) == 0) {
            rowData.put(KEY_ID, id);
            myDatabase.insert(T_BUDDIES, null, rowData);
        }
    }

    public void deleteBuddy(long id) {
        myDatabase.delete(T_BUDDIES, KEY_ID + "=?", new String[]{Long.toString(id)});
    }

    public void verifyBuddy(long id) {
        ContentValues rowData = new ContentValues();
        rowData.put(KEY_BUDDYVERIFIED, 1);
        myDatabase.update(T_BUDDIES, rowData, KEY_ID + "=?", new String[]{Long.toString(id)});
    }

    /** Fetch all Activities names in `t_activity` table in a List.
     * @return List of all activity names. */
    public List<String> getActivityNames() {
        List<String> activityList = new ArrayList<>();

        Cursor acursor = myDatabase.query(T_ACTIVITIES, null, null, null, null, null, KEY_ACTIVITYNAME);
        if( acursor.moveToFirst()) {
            do{
                // Index 1 is s_name.
                activityList.add(acursor.getString(1) );
            } while (acursor.moveToNext());
        }
        acursor.close();

        return activityList;
    }

    /** Fetch all ActivityItems in `t_activity` table.
     * @return ArrayList of all ActivityItem. */
    public ArrayList<ActivityItem> getActivityList() {
        ArrayList<ActivityItem> activityList = new ArrayList<>();

        Cursor acursor = myDatabase.query(T_ACTIVITIES, null, null, null, null, null, KEY_ACTIVITYNAME);
        if( acursor.moveToFirst()) {
            do{
                ActivityItem entry = new ActivityItem();
                entry.id = acursor.getLong(0);
                entry.activityName = acursor.getString(1);
                activityList.add(entry);
            } while (acursor.moveToNext());
        }
        acursor.close();

        return activityList;
    }

    public long addActivity(String name) {
        ContentValues rowData = new ContentValues();
        rowData.put(KEY_ACTIVITYNAME, name);
        return myDatabase.insert(T_ACTIVITIES, null, rowData);
    }

    public void deleteActivity(long id) {
        // The id is a long, so only a number is concatenated into the WHERE clause.
        myDatabase.delete(T_ACTIVITIES, KEY_ID + "=" + id, null);
    }

    public void updateActivity(long id, String name) {
        ContentValues rowData = new ContentValues();
        rowData.put(KEY_ACTIVITYNAME, name);
        myDatabase.update(T_ACTIVITIES, rowData, KEY_ID + "=" + id, null);
    }

    /**
     * true stores 1 and false stores 0. Nothing changes when no row matches auid.
     */
    public void silenceOngoing(String auid, boolean silence) {
        ContentValues row = new ContentValues();
        row.put(KEY_SILENCE, silence ? 1:0);
        myDatabase.update(T_ONGOING, row, KEY_AUID+"=?", new String[]{auid});
    }

    public OngoingItem selectOngoing(String auid) {
        OngoingItem item = null;
        Cursor cursor = myDatabase.query(
                T_ONGOING, // The table
                null,               // The columns to return (use null to return all column)
                KEY_AUID + " = ? ", // The columns for the WHERE clause
                new String[] { auid}, // The values for the WHERE clause
                null, // Don't group the rows
                null, // Don't filter by row groups
                null, // No order
                null); // No limit
        // Only the first matching row is used; returns null when no row matches.
        if(cursor.moveToFirst()) {
            // The following matches the column order of the t_ongoing table.
            item = new OngoingItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4), cursor.getInt(5));
        }
        cursor.close();
        return item;
    }

    /**
     * Returns All Ongoing entries with Due date in the past.
     * @param onlyUnmuted If true, filters records by i_silence = 0 so only unmuted records are returned.
     * @return ArrayList of OngoingItem
     */
    public ArrayList<OngoingItem> getOngoingExpired(boolean onlyUnmuted) {
        ArrayList<OngoingItem> ongoingList = new ArrayList<>();
        Cursor cursor;
        if(onlyUnmuted) {
            // Compares dt_due with the current time in epoch milliseconds, so dt_due must be
            // stored in milliseconds. Rows due exactly now count as expired.
            cursor = myDatabase.rawQuery("SELECT * FROM "+T_ONGOING+" WHERE dt_due <= "+Long.toString((new Date()).getTime())+" AND i_silence = 0  ;", null);
        } else {
            cursor = myDatabase.rawQuery("SELECT * FROM "+T_ONGOING+" WHERE dt_due <= "+Long.toString((new Date()).getTime())+" ;", null);
        }
        if(cursor.moveToFirst()){
            do {
                OngoingItem entry = new OngoingItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getInt(5));
                ongoingList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ongoingList;
    }

    /** Get All Ongoing entries. Do not use for operation purposes, only for direct listing.
     * */
    public ArrayList<OngoingItem> getOngoing() {
        ArrayList<OngoingItem> ongoingList = new ArrayList<>();
        // Ordered by due time, earliest first.
        Cursor cursor = myDatabase.query(
                T_ONGOING, // The table
                null,               // The columns to return (use null to return all column)
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // Don't group the rows
                null, // Don't filter by row groups
                KEY_DUETIME); // Order by Due Time
        if(cursor.moveToFirst()){
            do {
                OngoingItem entry = new OngoingItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getInt(5));
                ongoingList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ongoingList;
    }

    public long addOngoing(String auid, String uname, String desc, long duetime) {
        ContentValues rowData = new ContentValues();
        rowData.put(KEY_AUID, auid);
        rowData.put(KEY_UNAME, uname);
        rowData.put(KEY_ONDESC, desc);
        rowData.put(KEY_DUETIME,duetime);
        // New entries always start unmuted.
        rowData.put(KEY_SILENCE,0);
        return myDatabase.insert(T_ONGOING, null, rowData);
    }

    public void removeOngoing(String auid) {
        myDatabase.delete(T_ONGOING, KEY_AUID + "= ? ", new String[]{ auid});
    }

    /** Mute Ongoing record. Record is not deleted until timer expires.
     * @param auid Ongoing record to be muted.
     */
    public void muteOngoing(String auid) {
        ContentValues values = new ContentValues();
        values.put(KEY_SILENCE, 1);
        // Has the same effect as silenceOngoing(auid, true).
        myDatabase.update(T_ONGOING, values, KEY_AUID+" = ? ", new String[]{auid});
    }

    /** Flush Ongoing records past a grace period.<br>
     * This method is useful as a safety measure in case the
     * repeating alarm was a success but user did not clear the Ongoing Record.
     * */
    public void flushOngoing() {
        final long grace_period = 120 * Times.MINUTES;
        long current_time = (new Date()).getTime();
        long flush_time = current_time - grace_period;
        // Deletes every record due two hours or more ago, whether it is muted or not.
        myDatabase.execSQL("DELETE FROM "+T_ONGOING+" WHERE dt_due <= "+Long.toString(flush_time)+";");
    }
}
