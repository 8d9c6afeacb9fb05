/*
 * Covers the run screen's SOS texts and its location line, the supervisor job that checks the
 * buddies' activities stored on this phone, and the admin screen's write to an NFC tag. SMS
 * results, the job run and the tag are all driven by hand: sent intents are answered through
 * reportSent, onStartJob is called directly, and a tag whose service is a proxy reaches the admin
 * screen as a new intent. The written field is shared between ndefTag's proxy and the tag test.
 */
package ca.telvorio.droid.buddyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.Spinner;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.edit.OngoingDetail;
import ca.telvorio.droid.buddyfree.service.SupervisorJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** The run screen and its SOS texts, the supervisor of buddies' activities and the admin's tag write. */
public class RunScreenSosSupervisorAndTagTest extends AppTestBase {

    @Test
    public void sosTextsEachBuddyInTurn() throws Exception {
        // Slots 1 and 3 hold numbers and slot 2 is empty, so exactly two texts are expected.
        prefs().edit().putString("buddynumber1", "+16135550101").putString("buddynumber3", "+16135550103").apply();
        Activity master = launchAndStart("Hiking").get();
        shadowOf(app).clearStartedServices();
        master.findViewById(R.id.button_sos).performClick();
        settle();
        ((Spinner) master.findViewById(R.id.spinner)).setSelection(3);
        // Spinner position 3 picks the message checked below.
        master.findViewById(R.id.button_sendalert).performClick();
        // Runs the alert service that the button started.
        runStartedIntentServices();

        ShadowSmsManager.TextMultipartParams first = sms().getLastSentMultipartTextMessageParams();
        assertEquals("+16135550101", first.getDestinationAddress());
        assertEquals("SOS Buddy System: Ann has activated SOS Alert! -> I am lost", String.join("", first.getParts()));
        // The last-sent record is cleared before each report, so a later read sees only a text
        // sent in reply to that report.
        sms().clearLastSentMultipartTextMessageParams();
        // The second text is sent only after the first one reports back, here with a no-service
        // error.
        reportSent(first.getSentIntents().get(0), SmsManager.RESULT_ERROR_NO_SERVICE);
        ShadowSmsManager.TextMultipartParams second = sms().getLastSentMultipartTextMessageParams();
        assertEquals("a failed text does not hold up the next", "+16135550103", second.getDestinationAddress());
        sms().clearLastSentMultipartTextMessageParams();
        reportSent(second.getSentIntents().get(0), Activity.RESULT_OK);
        assertNull("the empty slot is skipped", sms().getLastSentMultipartTextMessageParams());
        // The alert service's worker thread is found by its name and given five seconds to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("IntentService[AlertService]")) {
                thread.join(5000);
                assertFalse("the service's worker ends with it", thread.isAlive());
            }
        }
    }

    private String runScreenLocation() {
        // A new launcher is built for each call, so it reads the location and the address again.
        Activity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        settle();
        assertEquals("Hiking", text(master, R.id.value_actname));
        return text(master, R.id.value_location);
    }

    @Test
    public void runScreenShowsActivityAndAddress() {
        CurrentStatusManager.getInstance(app).setUserName("Ann");
        CurrentStatusManager.getInstance(app).setCurrentActivity("Hiking");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4215);
        fix.setLongitude(-75.6972);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // With no known address the line reads Unknown; once the place is known, the address is
        // shown after a Location: prefix.
        assertEquals("Unknown", runScreenLocation());
        knownPlace(45.4215, -75.6972, "1", "Rideau Street", "Ottawa");
        assertEquals("Location: 1 Rideau Street, Ottawa", runScreenLocation());
    }

    private void runSupervisor() throws InterruptedException {
        SupervisorJobService job = Robolectric.buildService(SupervisorJobService.class).create().get();
        // The job is started directly with null parameters, and draining lets its server calls
        // finish before the job state is checked.
        job.onStartJob(null);
        drainServerCalls();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse("a check that ran is no failure", shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void supervisorFlushesNotifiesAndCancels() throws Exception {
        long now = System.currentTimeMillis();
        DatabaseAdapter db = new DatabaseAdapter(app);
        // The rows are due 10 and 20 minutes ago, three hours ago and 30 minutes ahead; the second
        // row's detail screen is opened and its button pressed before the first run.
        db.addOngoing("A1", "Bob", "Hiking", now - 10 * 60000);
        db.addOngoing("A2", "Cleo", "Walking", now - 20 * 60000);
        db.addOngoing("A3", "Dan", "Store", now - 3 * 3600000);
        db.addOngoing("A4", "Eve", "Park", now + 30 * 60000);
        OngoingDetail detail = Robolectric.buildActivity(OngoingDetail.class,
                new Intent(app, OngoingDetail.class).putExtra("auid", "A2")).setup().get();
        detail.findViewById(R.id.fab).performClick();
        SupervisorJobService.schedule(app);

        runSupervisor();
        // The first run drops one row and counts one expired activity in notification 1, whose
        // sound is the app's raw warning-beeps resource.
        assertEquals(3, new DatabaseAdapter(app).getOngoing().size());
        Notification expired = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("You have 1 Expired Activities", shadowOf(expired).getContentTitle().toString());
        assertEquals("android.resource://ca.telvorio.droid.buddyfree/" + R.raw.warning_beeps, expired.sound.toString());

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        runSupervisor();
        // While rows remain, exactly one job stays pending after a run; once the rows are removed,
        // the next run leaves none.
        assertEquals(1, jobs.getAllPendingJobs().size());
        for (String auid : new String[]{"A1", "A2", "A4"}) {
            new DatabaseAdapter(app).removeOngoing(auid);
        }
        runSupervisor();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    /** A tag in the field, as NFC service shows it to the app; what is written to it is kept. */
    private final NdefMessage[] written = new NdefMessage[1];

    private Tag ndefTag(boolean writable) {
        Bundle ndef = new Bundle();
        // Extras that Ndef reads for this tag: maximum size, read-write or read-only state, and
        // NDEF type.
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // The tag's service is a dynamic proxy of the hidden INfcTag interface, so NDEF calls
        // reach the handler below instead of hardware.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "ndefWrite":
                                // The message is the second argument and is kept for the
                                // assertions; 0 is returned as the write status.
                                written[0] = (NdefMessage) args[1];
                                return 0;
                            case "isNdef":
                            case "isPresent":
                            case "isTagUpToDate":
                                // The presence and NDEF checks succeed, so the write path is
                                // taken.
                                return true;
                            default:
                                // Methods that return int get 0, since a proxy that returns null
                                // for a primitive return type throws; all others get null.
                                return method.getReturnType() == int.class ? 0 : null;
                        }
                    }
                });
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 1, 0, service);
        // Robolectric's BasicTagTechnology.connect() only marks itself connected, not the tag.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    private AdminActivity tagDelivered(Tag tag) {
        ActivityController<AdminActivity> admin = Robolectric.buildActivity(AdminActivity.class).setup();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        // The admin screen must have enabled foreground dispatch on the adapter.
        assertSame(admin.get(), shadowOf(adapter).getEnabledActivity());
        // The tag arrives the way Android delivers one to a foreground activity: the screen is
        // paused, given the new intent, then resumed.
        admin.pause().newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        return admin.get();
    }

    @Test
    public void adminWritesAppMessageToTag() {
        // With the NFC feature declared, getDefaultAdapter returns an adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertTrue(tagDelivered(ndefTag(true)).isFinishing());
        // The first record carries the app's MIME type, and the second has the package name as its
        // payload.
        assertEquals("application/ca.telvorio.droid.buddyfree", written[0].getRecords()[0].toMimeType());
        assertEquals("ca.telvorio.droid.buddyfree", new String(written[0].getRecords()[1].getPayload()));

        written[0] = null;
        // A read-only tag gets no write and leaves the screen open with the not-writable alert.
        assertFalse("the alert stays up", tagDelivered(ndefTag(false)).isFinishing());
        assertNull(written[0]);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notwritable),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
