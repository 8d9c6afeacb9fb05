package ca.telvorio.droid.buddyfree.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.util.AlertBundle;
import ca.telvorio.droid.buddyfree.util.BConfig;
import ca.telvorio.droid.buddyfree.util.BuddyItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AlertService extends IntentService {

    // Intent Actions.
    private static final String ACTION_SENDVERIFY = "ca.telvorio.droid.buddyfree.service.action.SENDVERIFY";
    /**
     * Broadcast action for the verification send result. It carries the buddy id extra so the
     * receiver knows which buddy it concerns.
     */
    private static final String ACTION_TEXTSENT   = "ca.telvorio.droid.buddyfree.action.TEXTSENT";
    private static final String ACTION_SENDSOS    = "ca.telvorio.droid.buddyfree.service.action.SENDSOS";
    private static final String ACTION_SENDALERT  = "ca.telvorio.droid.buddyfree.service.action.SENDALERT";
    private static final String ACTION_PUMPALERTS = "ca.telvorio.droid.buddyfree.service.action.PUMPALERTS";

    private static final String EXTRA_SOSMSG    = "ca.telvorio.droid.buddyfree.SOSMSG";
    private static final String EXTRA_ACTIVITY  = "ca.telvorio.droid.buddyfree.ACTIVITYNAME";
    private static final String EXTRA_ESCALATION = "ca.telvorio.droid.buddyfree.ESCALATION";

    private DatabaseAdapter databaseAdapter;
    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver mTextReceiver;

    private static final String TAG = "Alert Service";

    /**
     * Broadcast action fired when the last part of a queued alert has been sent. Its result code
     * tells whether the send worked.
     */
    private static final String RETURN_ALERTSENT   = "ca.telvorio.droid.buddyfree.ALERT_SENT";
    /**
     * Static so the queue outlives each service instance. The head is the alert currently being
     * sent and stays in place until pumpAlerts removes it. Null until the first alert is queued.
     */
    private static ArrayList<AlertBundle>myQueue; // Unsent messages and escalation count.

    public AlertService() {
        super("AlertService");
    }
    /**
     * Verification texts go out directly and never pass through the alert queue.
     */
    public static void queueVerify(Context context, String phone, String message, long id){

        // Start a service intent to send the verification message.
        Intent serviceIntent = new Intent(context,AlertService.class);
        serviceIntent.setAction(ACTION_SENDVERIFY);
        serviceIntent.putExtra(DataService.IKEY_PHONE,phone);
        serviceIntent.putExtra(DataService.IKEY_MESSAGE,message);
        serviceIntent.putExtra(DataService.IKEY_BUDDYID,id);
        context.startService(serviceIntent);
    }
    public static void sendSOSAlert(Context context, String msg){
        // Start a service intent to send the alert.
        Intent serviceIntent = new Intent(context,AlertService.class);
        serviceIntent.setAction(ACTION_SENDSOS);
        serviceIntent.putExtra(EXTRA_SOSMSG,msg);
        context.startService(serviceIntent);
    }
    public static void sendAlert(Context context, String activityname, int escalation){
        // Send an alert via the background Alerter Service
        Intent serviceIntent = new Intent(context, AlertService.class);
        serviceIntent.setAction(ACTION_SENDALERT);
        serviceIntent.putExtra(EXTRA_ACTIVITY,activityname);
        serviceIntent.putExtra(EXTRA_ESCALATION,escalation);
        context.startService(serviceIntent);
    }
    /**
     * Called by AlertAckReceiver once the phone reports on the head's send, whether or not it
     * worked, so the head is removed only after its send has ended.
     */
    public static void pumpAlerts(Context context){
        // Pump out the next item in the queue.
        Intent serviceIntent = new Intent(context,AlertService.class);
        serviceIntent.setAction(ACTION_PUMPALERTS);
        context.startService(serviceIntent);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SENDVERIFY.equals(action)) {
                final String phone = intent.getStringExtra(DataService.IKEY_PHONE);
                final String message = intent.getStringExtra(DataService.IKEY_MESSAGE);
                final long id = intent.getLongExtra(DataService.IKEY_BUDDYID,-1);
                handleActionVerify(phone, message, id);
            } else if (ACTION_PUMPALERTS.equals(action)){
                handlePumpAlerts();
            } else if (ACTION_SENDALERT.equals(action)){
                final String activityname = intent.getStringExtra(EXTRA_ACTIVITY);
                final int escalation = intent.getIntExtra(EXTRA_ESCALATION,0);
                handleSendAlert(activityname,escalation);
            }  else if (ACTION_SENDSOS.equals(action)){
                final String msg = intent.getStringExtra(EXTRA_SOSMSG);
                handleSendSOS(msg);
            }
        }
    }
    @Override
    public void onCreate (){
        super.onCreate();
    }
    @Override
    public void onDestroy (){
        super.onDestroy();
    }
    /**
     * Handle action in the provided background thread with the provided
     * parameters.
     */
    private void handleActionVerify(String phone, String message, long id) {
        Log.d(TAG,"Attempting to send verification message "+id);
        // Create a sent intent that lets us know if the SMS worked.
        Intent intent = new Intent(ACTION_TEXTSENT);
        intent.putExtra(DataService.IKEY_BUDDYID, id);
        // The buddy id is the request code, so each buddy's verify has its own PendingIntent and
        // FLAG_UPDATE_CURRENT only replaces an earlier one for the same buddy. FLAG_ONE_SHOT lets
        // it fire once.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        // And send it.
        SmsManager sms = SmsManager.getDefault();
        // No delivery intent is passed, so only the sent status is reported back.
        sms.sendTextMessage(phone, null, message, sentPI, null);
    }

    /*
        Queue handling methods (for re-alerts).
     */
    private void handlePumpAlerts(){

        /* Remove item that was just sent. */
        myQueue.remove(0);
        /* Any more alerts? */
        if (myQueue.size()==0)
            return;
        /* Next alert?. */
        sendNextAlert();
    }

    /**
     * Sends the queue head without removing it. Precondition: the queue is non-empty.
     */
    private void sendNextAlert(){

        AlertBundle alert = myQueue.get(0);
        // Create a sent intent that lets us know if the SMS worked.
        Intent intent = new Intent(RETURN_ALERTSENT);
        // Request code 0 and no flags return the same PendingIntent on every call. That works
        // because it carries no extras.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, intent, 0);
        SmsManager sms = SmsManager.getDefault();
        // A long alert is split into SMS-sized parts. For 3 parts, sentPIParts becomes [null,
        // null, sentPI], so only the final part reports back, and the next alert waits until the
        // whole message is out.
        ArrayList<String> msgParts = sms.divideMessage(alert.getMessage());
        // Build up the list of pending intents, etc.
        ArrayList<PendingIntent>sentPIParts = new ArrayList<PendingIntent>();
        // Wait for last message part to be sent, to kick off the next alert.
        for(int i=0;i<(msgParts.size()-1);i++)
            sentPIParts.add(null);
        sentPIParts.add(sentPI);
        // Send off the message.
        sms.sendMultipartTextMessage(alert.getPhone(), null, msgParts, sentPIParts, null);
    }
    /**
     * Queues one alert per stored buddy, using count as the escalation level. An empty buddy list
     * queues nothing.
     */
    private void handleSendAlert(String activityName, int count){
        SmsManager sms = SmsManager.getDefault();
        DatabaseAdapter dba = new DatabaseAdapter(this);
        List<BuddyItem> buddies = dba.getBuddyList();

        Iterator<BuddyItem> iter = buddies.iterator();
        while(iter.hasNext()) {
            BuddyItem item = iter.next();
            StringBuffer sb = new StringBuffer();
            sb.append(BConfig.APPNAME).append(": ");
            sb.append("This is an automated message - ");
            sb.append("I was :").append(activityName).append(": ");
            sb.append("and did not check in. ");
            sb.append("(Escalation level :").append(count).append(")");
            queueAlert(item.buddyPhone,sb.toString(),count);
        }
        dba.close();
    }
    /**
     * Reads up to three buddy numbers from preferences and skips any that are unset or empty. Each
     * alert is queued with count 1. With no username and msg "help", the text is "SOS Buddy
     * System: Unknown has activated SOS Alert! -> help".
     */
    private void handleSendSOS(String msg){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AlertService.this);
        String bp1 = prefs.getString("buddynumber1", "");
        String bp2 = prefs.getString("buddynumber2", "");
        String bp3 = prefs.getString("buddynumber3", "");
        String uname = prefs.getString("username", "Unknown");

        String alertmsg = "SOS Buddy System: "+uname
                +" has activated SOS Alert! -> "+msg;

        if(!"".equals(bp1)){
            Log.d(TAG, "Sending alert to: " + bp1);
            queueAlert(bp1,alertmsg,1);
        }
        if(!"".equals(bp2)){
            Log.d(TAG, "Sending alert to: " + bp2);
            queueAlert(bp2,alertmsg,1);
        }
        if(!"".equals(bp3)){
            Log.d(TAG, "Sending alert to: " + bp3);
            queueAlert(bp3,alertmsg,1);
        }
    }
    /**
     * A new item is sent immediately only when it is the sole entry after adding. Otherwise it
     * waits for pumpAlerts to reach it, so sends go out one at a time.
     */
    private void queueAlert(String phone, String message, int alertcount){
        /* Create the queue if needed. */
        if(myQueue==null)
            myQueue = new ArrayList<AlertBundle>();

        // Add the item to the queue.
        myQueue.add(new AlertBundle(phone,message,alertcount));

        // First item in the queue? If so, send it immediately.
        if(myQueue.size()<=1)
            sendNextAlert();
    }
}
