/*
 * Handles the phone's send-status broadcast for a buddy verification text. A successful send
 * starts DataService's verify action, which marks that buddy verified; any other status is only
 * logged.
 */
package ca.telvorio.droid.buddyfree.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ca.telvorio.droid.buddyfree.service.DataService;

public class TextAckReceiver extends BroadcastReceiver {

    private static final String TAG = "TextAck Receiver";

    public TextAckReceiver() {
        // Do Nothing
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"Received an intent");
        // Only RESULT_OK leads to verification, so a failed send leaves the buddy unverified.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Log.d(TAG,"Result OK");
                // The id is read under the key AlertService puts on its verification sent-intent;
                // if it is missing, 0 is passed on.
                DataService.startActionVerify(context,intent.getLongExtra(DataService.IKEY_BUDDYID,0));
                break;
            case Activity.RESULT_CANCELED:
            default:
                Log.d(TAG,"Result NOT OK !!");
                break;

        }
    }
}
