/*
 * Checks runtime permissions from an Activity and, when any permission in a group is missing,
 * opens the system dialog for the whole group. verifyPermissions covers location, SMS and phone
 * state, while verifyGPS covers only the two location permissions.
 */
package ca.telvorio.droid.buddyfree.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 *
 * Permissions that require a dialog box.
 */
public class Perms {

    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    private static String[] SMSPERMS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    private static String[] GPSPERMS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * *Queries* for permissions and will request if not already enabled.
     * @param context
     */

    public static void verifyPermissions(Activity context) {
        // Every permission is checked separately, and one denial is enough to request all five
        // again; the system dialog asks only for those not yet granted.
        int perm1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int perm2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int perm3 = ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
        int perm4 = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS);
        int perm5 = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        // requestPermissions returns at once; the answer arrives later in the Activity's
        // onRequestPermissionsResult with request code 1.
        if (perm1 != PackageManager.PERMISSION_GRANTED ||
                perm2 != PackageManager.PERMISSION_GRANTED ||
                perm3 != PackageManager.PERMISSION_GRANTED ||
                perm4 != PackageManager.PERMISSION_GRANTED ||
                perm5 != PackageManager.PERMISSION_GRANTED) {
            // Any permission missing: show dialog
            ActivityCompat.requestPermissions(context, PERMISSIONS, 1);
        }

    }


    public static void verifyGPS(Activity context) {
        int perm1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int perm2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (perm1 != PackageManager.PERMISSION_GRANTED ||
                perm2 != PackageManager.PERMISSION_GRANTED) {
            // Also uses request code 1, so the result callback cannot tell this request from
            // verifyPermissions by its code.
            ActivityCompat.requestPermissions(context, GPSPERMS, 1);
        }

    }
}
