package ca.telvorio.droid.buddyfree.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.util.BuddyServerClient;
import ca.telvorio.droid.buddyfree.util.Times;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class CloudMessageService extends FirebaseMessagingService {

    private static final String TAG = "CLOUDMESSAGESERVICE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String msgtype; // Message Type

        Log.d(TAG,"From: "+remoteMessage.getFrom());

        Map<String, String> data;

        data = remoteMessage.getData();

        // Check if message contains a data payload.
        if (data != null) {

            // The "type" field selects the handling. A missing or unrecognised type is only
            // logged.
            msgtype = data.get("type");

            /*
            A "buid" message is coming in to assign the
            BuddyServer unique ID.
             */
            if ("buid".equals(msgtype)){
                String mybuid = data.get("buid");
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("buid",mybuid);
                // commit() writes synchronously, so the id is stored before the confirmation
                // request goes out.
                editor.commit();
                // Confirm that we got it.
                BuddyServerClient.actionConfirm(getApplicationContext(),
                        new BuddyServerClient.BuddyServerResponseListener() {
                            @Override
                            public void onBuddyServerResponse(JSONObject response) {
                                // We really don't care at this point :)
                            }
                        });
            }
            else if ("activity".equals(msgtype)){
                /*
                The device has notified us of a new ongoing activity.
                 */
                String description = data.get("description");
                String auid = data.get("auid");
                String uname = data.get("uname");
                String timeDue = data.get("time_due");

                Log.d(TAG,"Got an Activity message !"+description);

                DatabaseAdapter db = new DatabaseAdapter(getApplicationContext());
                // time_due arrives in seconds and is stored in milliseconds: "1500" becomes
                // 1500000. A missing or non-numeric value throws NumberFormatException.
                db.addOngoing(auid,uname,description,Long.parseLong(timeDue) * Times.SECONDS);

                // The supervisor is scheduled only when an activity is added. Removing an activity
                // does not reschedule it.
                SupervisorJobService.schedule(this);
            } else if ("activitydone".equals(msgtype)){
                /*
                    Some device is telling us that the activity is
                    over (user checks out).
                 */
                String auid = data.get("auid");
                DatabaseAdapter db = new DatabaseAdapter(getApplicationContext());
                // Removes the ongoing entry with this auid.
                db.removeOngoing(auid);
            }
        }
        // Log the data payload, if any.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }
    }

}
