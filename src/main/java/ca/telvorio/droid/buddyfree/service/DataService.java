package ca.telvorio.droid.buddyfree.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DataService extends IntentService {

    // Intent Actions.
    private static final String ACTION_VERIFY = "ca.telvorio.droid.buddyfree.service.action.VERIFY";

    // Intent extra keys.
    public static final String IKEY_PHONE = "ca.telvorio.droid.buddyfree.service.extra.PHONE";
    public static final String IKEY_MESSAGE = "ca.telvorio.droid.buddyfree.service.extra.MESSAGE";
    /**
     * Key shared with AlertService and TextAckReceiver, so the buddy id travels under the same
     * name through the send-and-verify chain.
     */
    public static final String IKEY_BUDDYID = "ca.telvorio.droid.buddyfree.service.extra.ID";
    public static final String IKEY_ALERTCOUNT = "ca.telvorio.droid.buddyfree.service.extra.ALERTCOUNT";

    private DatabaseAdapter databaseAdapter;

    public DataService() {
        super("DataService");
    }
    @Override
    public void onCreate (){
        super.onCreate();
        // The adapter lives for the whole service instance and is shared by every intent handled
        // before onDestroy closes it.
        databaseAdapter = new DatabaseAdapter(this);
    }
    @Override
    public void onDestroy (){
        databaseAdapter.close();
        super.onDestroy();
    }
    public static void startActionVerify(Context context, long id){
        // Start the service to handle the verify action.
        Intent serviceIntent = new Intent(context,DataService.class);
        serviceIntent.setAction(ACTION_VERIFY);
        serviceIntent.putExtra(IKEY_BUDDYID,id);
        context.startService(serviceIntent);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_VERIFY.equals(action)) {
                // A missing id arrives as 0, matching the default TextAckReceiver uses.
                final long buddyid = intent.getLongExtra(IKEY_BUDDYID,0);
                handleActionVerify(buddyid);
            }
        }
    }

    /**
     * Handle the verify action in the provided background thread: the verification text went out,
     * so the buddy's row is marked verified.
     */
    private void handleActionVerify(long buddyid) {
        databaseAdapter.verifyBuddy(buddyid);
    }
}
