/*
 * Hosts the app's screens by swapping MasterFragments into R.id.master_container, driven by the
 * options menu and by onFragmentResponse. In onFragmentResponse, fragments report a request code
 * (their screen) and a result code. Starting an activity stores its name in CurrentStatusManager,
 * tells the buddy server, starts OngoingService and sets an exact wake-up alarm aimed at
 * TimerReceiver. Finishing cancels that alarm through an equal PendingIntent, tells the server,
 * stops the service and clears the name. homeFragment decides the screen from the stored name, so
 * each flow must change the name before it calls showFragment(homeFragment()).
 */
package ca.telvorio.droid.buddyfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import ca.telvorio.droid.buddyfree.receiver.TimerReceiver;
import ca.telvorio.droid.buddyfree.service.AlertService;
import ca.telvorio.droid.buddyfree.service.OngoingService;
import ca.telvorio.droid.buddyfree.util.BuddyServerClient;
import ca.telvorio.droid.buddyfree.util.FragmentResponseListener;
import ca.telvorio.droid.buddyfree.util.Perms;
import ca.telvorio.droid.buddyfree.util.Times;
import ca.telvorio.droid.buddyfree.wizard.SetupActivity;

import org.json.JSONObject;

/**
 * The launcher. It hosts one MasterFragment at a time and acts on what they report: home is the
 * status screen, or the run screen while the user's own activity runs.
 */
public class MasterActivity extends AppCompatActivity implements FragmentResponseListener {

    private static final String TAG = "MASTERACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On recreation the FragmentManager restores the screen that was shown.
        if (savedInstanceState == null) {
            // If an activity name is still stored from an earlier run, a fresh launch lands on the
            // run screen instead of the status screen.
            showFragment(homeFragment());
        }

        Perms.verifyPermissions(this);
        // First run: no user name yet, so the setup wizard comes first.
        if (CurrentStatusManager.getInstance(this).getUserName() == null) {
            // startActivity returns at once, so the master screen is still set up and lies beneath
            // the wizard when it closes.
            startActivity(new Intent(this, SetupActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_master, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_status:
                showFragment(StatusFragment.newInstance());
                return true;
            case R.id.action_start:
                showFragment(StartActivityFragment.newInstance(0));
                return true;
            case R.id.action_buddies:
                showFragment(BuddiesFragment.newInstance(null, null));
                return true;
            case R.id.action_activities:
                showFragment(ActivitiesFragment.newInstance());
                return true;
            case R.id.action_settings:
                showFragment(ConfigFragment.newInstance());
                return true;
            case R.id.action_buddylist:
                startActivity(new Intent(this, BuddyListActivity.class));
                return true;
            case R.id.action_setup:
                startActivity(new Intent(this, SetupActivity.class));
                return true;
            case R.id.action_admin:
                startActivity(new Intent(this, AdminActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFragmentResponse(int requestCode, int resultCode, Bundle data) {
        Log.d(TAG, "Response " + resultCode + " from fragment " + requestCode);
        switch (requestCode) {
            case MasterFragment.FRAGCODE_NEWONGO:
                if (resultCode == StartActivityFragment.REPLY_STARTACTIVITY) {
                    // The keys must match what the start screen puts in the Bundle. A missing
                    // "ACTIVITY" arrives as null and is handled in do_startactivity. A missing
                    // "DELAY" reads as 0, which makes the due time now.
                    do_startactivity(data.getString("ACTIVITY"), data.getLong("DELAY"));
                } else {
                    // Any other reply from the start screen returns to whichever home screen the
                    // stored status selects.
                    showFragment(homeFragment());
                }
                break;

            case MasterFragment.FRAGCODE_ACTIVITYRUN:
                if (resultCode == ActivityRunFragment.REPLY_FINISHACTIVITY) {
                    do_finishactivity();
                } else if (resultCode == ActivityRunFragment.REPLY_NEWALERT) {
                    showFragment(StartAlertFragment.newInstance());
                }
                break;

            case MasterFragment.FRAGCODE_NEWALERT:
                if (resultCode == StartAlertFragment.REPLY_DOALERT) {
                    // Only REPLY_DOALERT sends the alert. Any other reply leaves the alert screen
                    // in place.
                    AlertService.sendSOSAlert(this, data.getString("msg"));
                    showFragment(homeFragment());
                }
                break;

            default:
                break;
        }
    }

    private MasterFragment homeFragment() {
        // A stored name means the user's own activity is running.
        if (CurrentStatusManager.getInstance(this).getCurrentActivity() != null) {
            return ActivityRunFragment.newInstance();
        }
        return StatusFragment.newInstance();
    }

    private void showFragment(MasterFragment fragment) {
        // replace removes whatever fragment the container holds, so only one screen shows at a
        // time. commit is asynchronous, so the new fragment appears only once the main looper
        // runs.
        getFragmentManager().beginTransaction()
                .replace(R.id.master_container, fragment)
                .commit();
    }

    /**
     * Tells the buddy server, whose answer names the activity (auid) for later location fixes,
     * starts the foreground service, sets the alarm that alerts the buddies at the due time and
     * shows the run screen.
     */
    private void do_startactivity(String activityName, long delay) {
        if (activityName == null) {
            // No activity names to choose from.
            showFragment(homeFragment());
            return;
        }
        // The name is stored before anything else, so homeFragment and other screens treat the
        // activity as running even before the server answers.
        CurrentStatusManager status = CurrentStatusManager.getInstance(this);
        status.setCurrentActivity(activityName);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The alarm needs wall-clock milliseconds. For example, a delay of 900000 (15 minutes) at
        // now = 1000000000000 gives dueMillis = 1000000900000.
        long dueMillis = System.currentTimeMillis() + delay;
        // The server pushes the due time to the buddies in epoch seconds.
        long due = dueMillis / Times.SECONDS;
        String uname = status.getUserName();
        // A missing user name is sent as an empty string, and an empty buddy slot is sent as an
        // empty number. The server's answer comes later through the listener, so the steps below
        // do not wait for it.
        BuddyServerClient.actionActivity(getApplicationContext(), uname == null ? "" : uname,
                Long.toString(due), activityName,
                pref.getString("buddynumber1", ""),
                pref.getString("buddynumber2", ""),
                pref.getString("buddynumber3", ""),
                new BuddyServerClient.BuddyServerResponseListener() {
                    @Override
                    public void onBuddyServerResponse(JSONObject response) {
                        // With a null response or no "auid" key, optString yields null, and any
                        // earlier current_auid is left as it was.
                        String auid = response == null ? null : response.optString("auid", null);
                        if (auid != null) {
                            pref.edit().putString("current_auid", auid).apply();
                        }
                    }
                });

        OngoingService.startService(this, activityName);
        // An equal PendingIntent replaces the alarm of an earlier start.
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                .setExact(AlarmManager.RTC_WAKEUP, dueMillis, timerIntent());
        showFragment(ActivityRunFragment.newInstance());
    }

    /** The broadcast to TimerReceiver that the due-time alarm sends. */
    private PendingIntent timerIntent() {
        // Request code 0 and an Intent that names only the component make every call produce an
        // equal PendingIntent. This is what lets do_finishactivity cancel the alarm that
        // do_startactivity set.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, TimerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void do_finishactivity() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(timerIntent());
        // No listener is given, so the server's reply is not read.
        BuddyServerClient.actionFinishActivity(getApplicationContext(), null);
        OngoingService.stopService(this);
        // The name is cleared before showFragment so that homeFragment picks the status screen.
        CurrentStatusManager.getInstance(this).setCurrentActivity(null);
        showFragment(homeFragment());
    }
}
