package ca.telvorio.droid.buddyfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimerReceiver extends BroadcastReceiver {

    private static final String TAG = "Timer Receiver";
    public static final int WARN_LEVEL = 1;

    public TimerReceiver() {
        // Do Nothing
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver only logs. Receiving this broadcast triggers no other work.
        Log.d(TAG,"Received an intent");
    }
}
