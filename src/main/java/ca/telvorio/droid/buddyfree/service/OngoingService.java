/*
 * Runs a foreground service for the duration of the user's current activity, started and stopped
 * through start commands. A start posts an ongoing notification. If the pref_usegps preference is
 * on and no location client exists yet, it also requests fused location fixes and posts each one
 * to the buddy server. A stop removes that notification, cancels the location updates and ends the
 * service. The locationClient and locCallback fields carry the registration from the start command
 * to the stop command. A server reply whose code is not "OK" makes the service send a stop command
 * to itself.
 */
package ca.telvorio.droid.buddyfree.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import ca.telvorio.droid.buddyfree.MasterActivity;
import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.util.BuddyServerClient;
import ca.telvorio.droid.buddyfree.util.Times;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OngoingService extends Service {

    private static final String ACTION_START = "action.START";
    private static final String ACTION_STOP = "action.STOP";
    private static final String TAG = "ONGOINGSERVICE";

    /**
     * Intervals are in milliseconds: 3 min fastest, 6 min normal.
     */
    private static final long INTERVAL_FAST = 3 * Times.MINUTES;
    private static final long INTERVAL_NORMAL = 6 * Times.MINUTES;

    private LocationCallback locCallback;
    private FusedLocationProviderClient  locationClient;

    /**
     * Bound clients reach this same instance through TBinder.getService, which is package-private.
     */
    private IBinder myBinder = new TBinder();
    public OngoingService() {
    }

    public class TBinder extends Binder {
        OngoingService getService(){
            return OngoingService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }
    /**
     * The name ends up in the notification title by string concatenation, so a null name shows as
     * "Running Activity : null".
     */
    public static void startService(Context context, @Nullable String activityname){
        Intent serviceIntent = new Intent(context,OngoingService.class);
        serviceIntent.setAction(ACTION_START);
        serviceIntent.putExtra("activity",activityname);
        context.startService(serviceIntent);
    }
    /**
     * Stopping goes through startService with ACTION_STOP rather than Context.stopService, so that
     * onStartCommand can remove location updates and the notification before calling stopSelf.
     */
    public static void stopService(Context context){
        Intent serviceIntent = new Intent(context,OngoingService.class);
        serviceIntent.setAction(ACTION_STOP);
        context.startService(serviceIntent);
    }
    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification;
        String action = null;

        if (intent != null)
            action = intent.getAction();
        // A missing action is handled as a start.
        if ((action == null)||(ACTION_START.equals(action))) {
            Log.d(TAG,"Starting");
            notification = get_notification(intent.getStringExtra("activity"));
            // The fixed id 2560 means a repeated start replaces the same notification instead of
            // adding another.
            startForeground(2560,notification);

            // Do we wanna send location fixes to server?
            boolean uselocation = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_usegps",false);

            // The null check keeps a second start command from registering a second callback on
            // top of the first.
            if((locationClient==null)&&(uselocation)) {
                LocationRequest locRequest = new LocationRequest();
                locRequest
                        .setInterval(INTERVAL_NORMAL)
                        .setFastestInterval(INTERVAL_FAST)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(locRequest);
                builder.build();

                locCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        Log.i(TAG, "Location Callback results:");
                        // A result can batch several fixes; only the most recent one is sent.
                        Location location = locationResult.getLastLocation();

                        BuddyServerClient.actionSendGPS(OngoingService.this,
                                location.getLatitude(),
                                location.getLongitude(),
                                new BuddyServerClient.BuddyServerResponseListener(){
                            @Override
                            public void onBuddyServerResponse(JSONObject response){
                                // A send that failed (null) keeps the service running.
                                if (response == null) return;
                                try {
                                    // A reply without a "code" field throws JSONException, which
                                    // is swallowed, so the service keeps running.
                                    String code = response.getString("code");
                                    if (!"OK".equals(code)) {
                                        // Server did not answer OK, stop sending
                                        // location fixes to the buddyserver.
                                        OngoingService.stopService(OngoingService.this);
                                    }
                                } catch (JSONException jse) {   }
                            }
                        });
                    }
                };
                locationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
                // onStartCommand runs on the main thread, so myLooper delivers the location
                // callbacks there.
                locationClient.requestLocationUpdates(locRequest,locCallback, Looper.myLooper());
            }
        } else if(ACTION_STOP.equals(action)) {
            Log.d(TAG, "Stopping");
            // Passing true also removes the ongoing notification.
            stopForeground(true);

            // Stop sending location fixes to the server.
            if(locationClient!=null)
                locationClient.removeLocationUpdates(locCallback);

            // ToDo: Stop job service alarm.
            stopSelf();
        }
        // The system will not recreate the service after killing it, so a killed session stays
        // down until the next explicit start.
        return START_NOT_STICKY;
    }
    private Notification get_notification(String activityname){
        // Tapping the notification opens MasterActivity. Request code 1 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across starts.
        PendingIntent intentSOS = PendingIntent.getActivity(this,1,
                new Intent(this, MasterActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        Notification.Builder builder;
        // Android 8.0 or later?
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // Make the Buddy System channel in preferences.
            NotificationChannel chan =
                    new NotificationChannel("BF", "SOS Buddy System",
                            NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not make a second one, so this is
            // repeated on each start without harm.
            NotificationManager mNMAN = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mNMAN.createNotificationChannel(chan);
            // From Android 8.0, a notification must name an existing channel to be shown, hence
            // the "BF" channel created just above.
            builder = new Notification.Builder(this,"BF");
        } else { // We're old skewl.
            builder = new Notification.Builder(this);
        }
        // setOngoing keeps the user from swiping the notification away while the activity runs.
        notification = builder
                .setSmallIcon(R.drawable.ic_activity_run)
                .setTicker("Activity Started")
                .setContentTitle("Running Activity : "+activityname)
                .setContentIntent(intentSOS)
                .setWhen(System.currentTimeMillis())
                // Make it sticky since it is an ongoing even.
                .setOngoing(true)
                .build();
        return notification;
    }
}
