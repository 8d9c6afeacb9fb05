package ca.telvorio.droid.buddyfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ca.telvorio.droid.buddyfree.CurrentStatusManager;
import ca.telvorio.droid.buddyfree.service.AlertService;

public class TimerReceiver extends BroadcastReceiver {

    private static final String TAG = "Timer Receiver";
    public static final int WARN_LEVEL = 1;

    public TimerReceiver() {
        // Do Nothing
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sent by the alarm that MasterActivity sets for the due time of the user's own activity.
        // If that activity still runs, the buddies get the first escalation alert.
        Log.d(TAG,"Received an intent");
        String activity = CurrentStatusManager.getInstance(context).getCurrentActivity();
        if (activity != null)
            AlertService.sendAlert(context, activity, WARN_LEVEL);
    }
}
