/*
 * Periodically checks the local database for ongoing activities whose due time has passed, and
 * posts one notification when any are found. schedule and canceljob share job id 10011, so
 * scheduling again replaces the existing job and cancelling stops it. onStartJob hands the
 * database work to an AsyncTask and reports completion from onPostExecute. When nothing is ongoing
 * and there is no current activity, the job cancels itself.
 */
package ca.telvorio.droid.buddyfree.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import ca.telvorio.droid.buddyfree.CurrentStatusManager;
import ca.telvorio.droid.buddyfree.MasterActivity;
import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.util.OngoingItem;
import ca.telvorio.droid.buddyfree.util.Times;

import java.util.ArrayList;

/**
 * Supervisor JobService - should run every 15 minutes for as long as the app has an ongoing activity
 */
public class SupervisorJobService extends JobService {


    private static final String TAG = "SUPERVISORJOBSERVICE";


    public static void schedule(Context context) {

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // setPeriodic takes milliseconds, so 15 * 60000 = 900000, which is the platform's minimum
        // period. NETWORK_TYPE_ANY holds each run until some network is up, and setPersisted keeps
        // the job across reboots, which needs the RECEIVE_BOOT_COMPLETED permission.
        JobInfo jobInfo = new JobInfo.Builder(
                10011,
                new ComponentName(context, SupervisorJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(15 * Times.MINUTES)
                .build();

        jobScheduler.schedule(jobInfo);
    }


    public static void canceljob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(10011);
    }

    /**
     * Returning true tells the scheduler that the work continues on another thread, so jobFinished
     * must be called later; onPostExecute does that.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Look to see if we have any ongoing activities that have expired

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean success = false;
                Context context = getApplicationContext();

                CurrentStatusManager status = CurrentStatusManager.getInstance(SupervisorJobService.this);

                Log.d(TAG, "JobService activated");

                String ca = status.getCurrentActivity();

                DatabaseAdapter db = new DatabaseAdapter(context);
                db.flushOngoing();
                ArrayList<OngoingItem> ongos = db.getOngoing();
                // While any item is ongoing the job keeps running even if none has expired; only
                // the else branch can cancel it.
                if (ongos != null && ongos.size() > 0) {

                    ArrayList<OngoingItem> ongosex = db.getOngoingExpired(true);
                    if (ongosex != null && ongosex.size() > 0) {
                        Log.d(TAG, "Found activities that are expired");
                        do_notify(context, ongosex);
                    }
                } else if (ca == null) {
                    // Nothing ongoing and no current activity, so stop supervising
                    canceljob(context);
                    Log.d(TAG, "Cancelling JobService");
                }
                // success is true on every path that reaches here, so onPostExecute passes
                // needsReschedule as false.
                success = true;

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                // Runs on the main thread; jobFinished releases the scheduler's wakelock for this
                // run, and the periodic schedule brings the next run.
                jobFinished(jobParameters, !success);

            }
        };

        task.execute();

        return true;
    }

    /**
     * Notification id 1 is fixed, so each call replaces the previous alert instead of stacking,
     * and setOnlyAlertOnce keeps the sound from replaying while the alert is still shown. For
     * example, three expired items give the title "You have 3 Expired Activities".
     */
    private void do_notify(Context context, ArrayList<OngoingItem> activities) {
        Intent i = new Intent(this, MasterActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates it
        // rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Builds an android.resource URI from the package name and the raw resource id of the
        // warning sound.
        Uri alertsound = Uri.parse("android.resource://ca.telvorio.droid.buddyfree/" + R.raw.warning_beeps);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_report_problem_white)
                .setSound(alertsound)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentTitle("You have " + activities.size() + " Expired Activities")
                .setContentText("Your buddies have expired activities. Maybe they need some help?")
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(1, builder.build());
    }

    /**
     * Returning true asks the scheduler to retry this run if it is stopped before jobFinished is
     * called.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
