package ca.telvorio.droid.buddyfree.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ca.telvorio.droid.buddyfree.service.AlertService;

public class AlertAckReceiver extends BroadcastReceiver {

    private static final String TAG = "AlertAck Receiver";

    public AlertAckReceiver() {
        // Do Nothing
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the SMS send status. Either way the alert queue advances, so a text
        // that could not be sent does not hold up the ones behind it.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Log.d(TAG,"Result OK");
                break;
            case Activity.RESULT_CANCELED:
            default:
                Log.d(TAG,"Result NOT OK !!");
                break;

        }
        AlertService.pumpAlerts(context);
    }
}
