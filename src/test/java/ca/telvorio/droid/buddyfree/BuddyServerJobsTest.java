/*
 * Runs the app's server-backed jobs against the local server: registration, an activity pushed to
 * a buddy and removed at finish, location fixes that reach the buddy's detail screen as an
 * address, and a refused fix that stops the ongoing service. Pushes queued for the buddy's phone
 * are delivered into this same app, so its ongoing table holds what the buddy receives. Each test
 * drives the UI or a service, then drains server calls and delivers pushes before asserting,
 * because replies and pushes only show up after those steps.
 */
package ca.telvorio.droid.buddyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.edit.OngoingDetail;
import ca.telvorio.droid.buddyfree.service.OngoingService;
import ca.telvorio.droid.buddyfree.util.BConfig;
import ca.telvorio.droid.buddyfree.util.BuddyServerClient;
import ca.telvorio.droid.buddyfree.util.OngoingItem;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The jobs that go through the buddy server (its replacement on localhost). */
public class BuddyServerJobsTest extends AppTestBase {

    /**
     * Key under which the buddy's phone is registered with the local server; the same key later
     * fetches the pushes sent to it.
     */
    private static final String BUDDY = "buddy-phone";

    private ActivityController<MasterActivity> master;

    /** This phone and a buddy's phone are registered; this phone starts "Hiking" from the launcher. */
    private void startHikingWithBuddy() throws Exception {
        registerThisPhone("613-555-0101");
        otherPhone(BUDDY, "+16135550102");
        prefs().edit().putString("buddynumber1", "+16135550102").apply();
        master = launchAndStart("Hiking");
    }

    private void startOngoingService() {
        // Robolectric only records started services, so the intent the launcher sent is taken and
        // run here by hand; the check fails at once if another service was started first.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OngoingService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(OngoingService.class, start).create().startCommand(0, 1);
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void sendFix(double lat, double lon) throws InterruptedException {
        // The shadow hands the fix to the listeners registered with the location manager, and the
        // server calls it triggers are then drained.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(lat, lon));
        drainServerCalls();
    }

    @Test
    public void registrationStoresBuidAndTiesNumber() throws Exception {
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals; the reply is stored in it.
        final JSONObject[] answer = new JSONObject[1];
        BuddyServerClient.actionRegister(new BuddyServerClient.BuddyServerResponseListener() {
            @Override
            public void onBuddyServerResponse(JSONObject response) {
                answer[0] = response;
            }
        });
        drainServerCalls();
        // Read only after draining, since the listener fills the array when the call completes.
        assertEquals("OK", answer[0].getString("code"));

        // Registration runs first without a number, then with a local number, which must be stored
        // with a plus and the country code.
        registerThisPhone(null);
        assertNull("a phone that gives no number of its own", prefs().getString("phone", null));
        registerThisPhone("613-555-0101");
        assertNotNull(prefs().getString("buid", null));
        assertEquals("+16135550101", prefs().getString("phone", null));
        // The server now pushes to this phone what names its number.
        String buddy = otherPhone(BUDDY, "+16135550102");
        // %2B is the URL-encoded plus, so buddy1 carries this phone's stored number.
        post("activity", buddy, "uname=Bob&description=Hiking&time_due=1&buddy1=%2B16135550101&buddy2=&buddy3=");
        assertEquals("activity", server.takePushes(FirebaseInstanceId.getInstance().getToken()).get(0).get("type"));
    }

    @Test
    public void activityReachesBuddyAndFinishRemovesIt() throws Exception {
        startHikingWithBuddy();
        deliverPushes(BUDDY);

        List<OngoingItem> ongoing = new DatabaseAdapter(app).getOngoing();
        assertEquals(1, ongoing.size());
        assertEquals("Ann", ongoing.get(0).myUname);
        assertEquals("Hiking", ongoing.get(0).myDesc);
        // The due time must be fifteen minutes on (900000 ms), with five seconds of slack for the
        // time the steps took.
        assertEquals(System.currentTimeMillis() + 15 * 60 * 1000, ongoing.get(0).myDue, 5000);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(10011));

        // Order matters: settle runs the click's UI work, draining sends the finish to the server,
        // and only then are the server's pushes to the buddy there to deliver.
        master.get().findViewById(R.id.button_fin).performClick();
        settle();
        drainServerCalls();
        deliverPushes(BUDDY);
        assertTrue(new DatabaseAdapter(app).getOngoing().isEmpty());
    }

    @Test
    public void fixesReachServerAndBuddySeesAddress() throws Exception {
        prefs().edit().putBoolean("pref_usegps", true).apply();
        startHikingWithBuddy();
        startOngoingService();
        sendFix(45.4215, -75.6972);
        deliverPushes(BUDDY);
        knownPlace(45.4215, -75.6972, "1", "Rideau Street", "Ottawa");

        String auid = new DatabaseAdapter(app).getOngoing().get(0).myAuid;
        OngoingDetail detail = Robolectric.buildActivity(OngoingDetail.class,
                new Intent(app, OngoingDetail.class).putExtra("auid", auid)).setup().get();
        // The detail screen gets its data from the server, so the calls are drained before its
        // texts are read.
        drainServerCalls();
        assertEquals("Ann", text(detail, R.id.value_uname));
        assertEquals("Hiking", text(detail, R.id.value_activityname));
        assertEquals("1 Rideau Street, Ottawa", text(detail, R.id.value_location));

        // The supervisor drops a row long overdue while the server still keeps the activity.
        new DatabaseAdapter(app).removeOngoing(auid);
        // Rebuilt after the local row is gone; the address must still come back from the server.
        detail = Robolectric.buildActivity(OngoingDetail.class,
                new Intent(app, OngoingDetail.class).putExtra("auid", auid)).setup().get();
        drainServerCalls();
        assertEquals("1 Rideau Street, Ottawa", text(detail, R.id.value_location));
        detail.findViewById(R.id.fab).performClick();
    }

    @Test
    public void refusedFixStopsOngoingService() throws Exception {
        prefs().edit().putBoolean("pref_usegps", true).apply();
        startHikingWithBuddy();
        startOngoingService();
        // Points the client at localhost port 1, where the local server is not, so the upload of
        // the next fix fails.
        BConfig.SERVER = "https://localhost:1/buddy/";
        sendFix(45.4215, -75.6972);
        // startOngoingService already took the start intent, so any service started now would be a
        // stop.
        assertNull("a fix the server didn't get keeps the service", shadowOf(app).getNextStartedService());

        // The activity ended on the server meanwhile: the next fix, minutes later, is refused.
        BConfig.SERVER = server.getAddress();
        post("activitydone", prefs().getString("buid", null), "dummy=dummy");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        sendFix(45.4216, -75.6973);
        // The refused fix must lead to a service start with the stop action.
        assertEquals("action.STOP", shadowOf(app).getNextStartedService().getAction());
    }
}
