/*
 * Shared Robolectric setup for the app's tests. Before each test it grants permissions, resets
 * DatabaseAdapter's and AlertService's static fields by reflection, clears KnownPlaces, starts a
 * BuddyServer and points BConfig.SERVER and the default HTTPS socket factory at it; after each
 * test it stops the server. Helpers play the user and the surrounding system: launching and
 * starting an activity, delivering server pushes to CloudMessageService, running started
 * IntentServices, reporting sent texts and answering dialogs. Most helpers idle the main looper,
 * because fragment commits, broadcasts and AsyncTask results arrive only there.
 */
package ca.telvorio.droid.buddyfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.service.AlertService;
import ca.telvorio.droid.buddyfree.service.CloudMessageService;
import ca.telvorio.droid.buddyfree.util.BConfig;
import ca.telvorio.droid.buddyfree.util.BuddyServerClient;

import com.google.firebase.iid.FirebaseInstanceId;

import buddyserver.BuddyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each test runs on a new phone: permissions granted, the app's static state cleared, and the app
 * pointed at a fresh buddy server replacement on localhost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.KnownPlaces.class, AppTestBase.SmsParts.class})
public abstract class AppTestBase {

    /** Robolectric's Geocoder, knowing the addresses that tests give it by position. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        /**
         * Keys are lat + "," + lon built from Java's string form of the doubles, so knownPlace and
         * the lookup must use the same double values. For example, 45.42 and -75.69 give
         * "45.42,-75.69". The map is static, so newPhone clears it.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // max is ignored: the result holds either no address or exactly one.
            Address address = PLACES.get(lat + "," + lon);
            return address == null ? new ArrayList<Address>() : Collections.singletonList(address);
        }
    }

    /** Robolectric's SmsManager, which can also divide a text as a phone's SMS service does. */
    @Implements(SmsManager.class)
    public static class SmsParts extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            // A text of up to 160 characters is one part. Longer texts split into 153-character
            // parts: 161 characters give parts of 153 and 8, and 306 give 153 and 153.
            int size = text.length() <= 160 ? 160 : 153;
            for (int i = 0; i < text.length(); i += size) {
                // Math.min shortens the last part. An empty text gives an empty list.
                parts.add(text.substring(i, Math.min(text.length(), i + size)));
            }
            return parts;
        }
    }

    protected static void knownPlace(double lat, double lon, String number, String street, String town) {
        Address address = new Address(Locale.CANADA);
        address.setFeatureName(number);
        address.setThoroughfare(street);
        address.setLocality(town);
        KnownPlaces.PLACES.put(lat + "," + lon, address);
    }

    protected Application app;
    protected BuddyServer server;

    @Before
    public void newPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        // These statics would otherwise carry the previous test's objects into this one.
        clearStatic(DatabaseAdapter.class, "openHelper");
        clearStatic(AlertService.class, "myQueue");
        KnownPlaces.PLACES.clear();
        server = new BuddyServer();
        // HttpsURLConnection connections opened in this JVM, post's included, use the local
        // server's client socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        // post appends the endpoint name directly to this value.
        BConfig.SERVER = server.getAddress();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // set(null, null) writes a static field. If the field is renamed, getDeclaredField throws
        // and every test fails in setup.
        field.set(null, null);
    }

    /**
     * Runs what the main looper holds, waits for the AsyncTasks queued so far (the buddy server's
     * calls) to end, then runs the main looper again so their results arrive.
     */
    protected static void drainServerCalls() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the latch counts down only
        // after every task queued before it has ended. The 10-second bound fails a hung call
        // instead of letting the test hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("server calls ended", done.await(10, TimeUnit.SECONDS));
        // The second idle delivers the results that the finished tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This phone registers with the server as the app does, and the server ties it to number. */
    protected void registerThisPhone(String number) throws InterruptedException {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        // The first drain completes the registration call. Handling the pushes can make further
        // server calls, hence the second drain.
        BuddyServerClient.actionRegister(null);
        drainServerCalls();
        deliverPushes(FirebaseInstanceId.getInstance().getToken());
        drainServerCalls();
    }

    /** Another phone with the app, as the buddy server sees it: registered under token and number. */
    protected String otherPhone(String token, String number) throws Exception {
        post("registration", null, "token=" + token);
        // Expects registration to leave at least one push with a "buid" entry; get(0) throws if
        // there is none.
        String buid = server.takePushes(token).get(0).get("buid");
        // The number is URL-encoded so that a leading "+" survives as form data.
        post("regconfirm", buid, "phone=" + URLEncoder.encode(number, "UTF-8"));
        return buid;
    }

    protected JSONObject post(String endpoint, String buid, String form) throws Exception {
        // The X-BuddyId header is sent only when a buid is given; registration has none yet.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(BConfig.SERVER + endpoint).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        if (buid != null) {
            conn.setRequestProperty("X-BuddyId", buid);
        }
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        // The "\\A" delimiter makes the whole response body one token. An empty body would throw
        // from next().
        return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Lets fragment transitions (200 ms animations) finish. */
    protected static void settle() {
        // Advances the main looper's clock by one second, running everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Launches the app, as a known user, and starts activityName from the start screen. */
    protected ActivityController<MasterActivity> launchAndStart(String activityName) throws InterruptedException {
        // The user name is set before launch so that MasterActivity does not open the setup
        // wizard.
        CurrentStatusManager.getInstance(app).setUserName("Ann");
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        settle();
        shadowOf(controller.get()).clickMenuItem(R.id.action_start);
        settle();
        Spinner activities = (Spinner) controller.get().findViewById(R.id.spinner_activity);
        // If no item matches, the spinner keeps its default selection without failing. If several
        // match, the last one is selected.
        for (int i = 0; i < activities.getCount(); i++) {
            if (activityName.equals(activities.getItemAtPosition(i))) {
                activities.setSelection(i);
            }
        }
        controller.get().findViewById(R.id.button_ok).performClick();
        settle();
        // Completes the server call made on start, and its listener, before returning.
        drainServerCalls();
        return controller;
    }

    /** Google Play services' part: hands the pushes waiting for token to the app's messaging service. */
    protected void deliverPushes(String token) {
        for (Map<String, String> push : server.takePushes(token)) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            for (Map.Entry<String, String> e : push.entrySet()) {
                // Each push's key-value pairs become string extras on the messaging Intent.
                intent.putExtra(e.getKey(), e.getValue());
            }
            // Each push goes to a new service instance, started with flags 0 and start ID 1.
            Robolectric.buildService(CloudMessageService.class, intent).create().startCommand(0, 1);
        }
    }

    protected static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Runs, as Android would, the IntentServices that the app started. */
    @SuppressWarnings("unchecked")
    protected void runStartedIntentServices() throws ClassNotFoundException {
        // Loops until the shadow's queue is empty, so services started while the loop runs are
        // also picked up.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        }
    }

    /** The phone's report on a text the app sent. */
    protected void reportSent(PendingIntent sent, int result) throws Exception {
        // The PendingIntent is sent with the given result code. Idling delivers the broadcast, and
        // then any IntentService it started is run.
        sent.send(app, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedIntentServices();
    }

    protected static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
