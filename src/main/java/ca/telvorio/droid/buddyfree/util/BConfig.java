/*
 * Application-wide constants plus a helper that builds a browser intent for a URL.
 */
package ca.telvorio.droid.buddyfree.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * BConfig Application globals
 */
public class BConfig {

    public static String APPNAME = "Buddy to Buddy";
    /** Address of the buddy server; BuddyServerClient appends the endpoint to it. */
    public static String SERVER = "https://server.example/buddy/";


    public static Intent getIntentForUrl(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NO_HISTORY drops the opened screen from the back stack once the user leaves it, and
        // MULTIPLE_TASK with the document flag starts a fresh task for each call. NEW_DOCUMENT and
        // CLEAR_WHEN_TASK_RESET share one value, so both branches set the same bit.
        int intentflags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intentflags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            intentflags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(intentflags);
        return intent;
    }

}
