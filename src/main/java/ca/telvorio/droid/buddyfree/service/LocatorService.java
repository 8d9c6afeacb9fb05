package ca.telvorio.droid.buddyfree.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Placeholder service; its only action is not yet implemented.
 */
public class LocatorService extends IntentService {
    // TODO: Rename actions, choose action names that describe tasks that this
    // IntentService can perform, e.g. ACTION_FETCH_NEW_ITEMS
    public static final String ACTION_FOO = "ca.telvorio.droid.buddyfree.service.action.";

    // TODO: Rename parameters
    public static final String EXTRA_PARAM1 = "ca.telvorio.droid.buddyfree.service.extra.PARAM1";
    public static final String EXTRA_PARAM2 = "ca.telvorio.droid.buddyfree.service.extra.PARAM2";

    public LocatorService() {
        super("LocatorService");
    }

    /**
     * A null intent or any other action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FOO.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionFoo(param1, param2);
            }
        }
    }

    /**
     * Handle action Foo in the provided background thread with the provided
     * parameters.
     */
    private void handleActionFoo(String param1, String param2) {
        // TODO: Handle action Foo
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
