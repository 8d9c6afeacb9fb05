/*
 * SMS helper whose sendSms obtains the platform default SmsManager.
 */
package ca.telvorio.droid.buddyfree.util;

import android.content.Context;
import android.telephony.SmsManager;

/**
 *
 * BuddySms - SMS helper
 */

public class BuddySms {

    public void sendSms(Context context, String message) {
        SmsManager sms = SmsManager.getDefault();
    }
}
