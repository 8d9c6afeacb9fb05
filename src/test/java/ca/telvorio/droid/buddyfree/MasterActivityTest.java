/*
 * Drives the launcher as a user would: starting and finishing a timed activity, sending an SOS,
 * editing a buddy slot, changing settings, managing the list of activities and opening a buddy's
 * activity from the status screen. Robolectric does not run the screens the launcher opens, so
 * startedActivity builds each one from its recorded intent, and backToMaster replays the lifecycle
 * of returning. Each interaction is followed by settle, so that posted UI work has run before the
 * assertions read views or preferences.
 */
package ca.telvorio.droid.buddyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.edit.ActivityEdit;
import ca.telvorio.droid.buddyfree.edit.BuddyEdit;
import ca.telvorio.droid.buddyfree.edit.OngoingDetail;
import ca.telvorio.droid.buddyfree.service.AlertService;
import ca.telvorio.droid.buddyfree.service.OngoingService;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's jobs, each run from the launcher as a user would. */
public class MasterActivityTest extends AppTestBase {

    private ActivityController<MasterActivity> controller;
    private MasterActivity master;

    private void launch() {
        // The name is stored before setup(), so the launcher can already read it while it is
        // created.
        CurrentStatusManager.getInstance(app).setUserName("Ann");
        controller = Robolectric.buildActivity(MasterActivity.class).setup();
        master = controller.get();
        settle();
    }

    /** The user comes back from a screen that the launcher opened. */
    private void backToMaster() {
        // Coming back from another screen runs onRestart, onStart and onResume; the checks after
        // each return rely on the launcher refreshing its views from preferences there.
        controller.pause().stop().restart().start().resume();
        settle();
    }

    private void menu(int id) {
        // Dispatches the item as if it were picked from the options menu.
        shadowOf(master).clickMenuItem(id);
        settle();
    }

    private void click(int id) {
        master.findViewById(id).performClick();
        settle();
    }

    private void startHiking() throws InterruptedException {
        controller = launchAndStart("Hiking");
        master = controller.get();
    }

    /** Runs the activity that the app started last, as Android would. */
    private <T extends Activity> T startedActivity(Class<T> type) {
        // Robolectric records started activities without running them, so the intent is checked
        // for the expected class and then built through setup().
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startTimedActivity() throws Exception {
        registerThisPhone("613-555-0101");
        otherPhone("buddy-phone", "+16135550102");
        prefs().edit().putString("buddynumber1", "+16135550102").apply();
        // Taken in seconds before the start, because the pushed time_due is in seconds; the check
        // below allows 5 s either way.
        long now = System.currentTimeMillis() / 1000;
        startHiking();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OngoingService.class.getName(), service.getComponent().getClassName());
        assertEquals("Hiking", service.getStringExtra("activity"));
        assertEquals("Hiking", text(master, R.id.value_actname));
        assertEquals("Hiking", CurrentStatusManager.getInstance(app).getCurrentActivity());
        // The server was told (it pushed the activity to the buddy) and its auid is kept.
        Map<String, String> push = server.takePushes("buddy-phone").get(0);
        assertEquals(push.get("auid"), prefs().getString("current_auid", null));
        assertEquals("Ann", push.get("uname"));
        assertEquals("Hiking", push.get("description"));
        // Fifteen minutes is 900 s past the start time.
        assertEquals(now + 15 * 60, Long.parseLong(push.get("time_due")), 5);
    }

    @Test
    public void finishActivity() throws Exception {
        startHiking();
        // Clearing the start intent makes the stop request the next started service.
        shadowOf(app).clearStartedServices();
        click(R.id.button_fin);

        assertEquals("action.STOP", shadowOf(app).getNextStartedService().getAction());
        assertNull(CurrentStatusManager.getInstance(app).getCurrentActivity());
        // The status screen with its list replaces the run screen, so the finish button is gone.
        assertNotNull(master.findViewById(R.id.list_ongoing));
        assertNull(master.findViewById(R.id.button_fin));
    }

    @Test
    public void sosFromRunScreen() throws Exception {
        startHiking();
        shadowOf(app).clearStartedServices();
        click(R.id.button_sos);
        ((Spinner) master.findViewById(R.id.spinner)).setSelection(1);
        click(R.id.button_sendalert);

        // Spinner position 1 gives the message checked below; the run screen still shows the
        // activity, so an SOS does not end it.
        Intent alert = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), alert.getComponent().getClassName());
        assertEquals("I am hurt", alert.getStringExtra("ca.telvorio.droid.buddyfree.SOSMSG"));
        assertEquals("Hiking", text(master, R.id.value_actname));
    }

    @Test
    public void editBuddySlot() {
        launch();
        menu(R.id.action_buddies);
        click(R.id.but_ebud2);
        BuddyEdit edit = startedActivity(BuddyEdit.class);
        EditText name = (EditText) edit.findViewById(R.id.editName);
        EditText phone = (EditText) edit.findViewById(R.id.editPhone);

        // A name that trims to one letter draws the empty-name message, and a number outside the
        // +1 plan is refused as a bad contact; a local number with brackets is then accepted and
        // stored with +1.
        name.setText(" B ");
        phone.setText("613-555-0102");
        edit.findViewById(R.id.buttonOk).performClick();
        assertEquals(app.getString(R.string.msg_empty_name), dialogMessage());
        name.setText("Bob");
        phone.setText("+44 20 7946 0958");
        edit.findViewById(R.id.buttonOk).performClick();
        assertEquals(app.getString(R.string.msg_bad_contact), dialogMessage());
        phone.setText("(613)555-0102");
        edit.findViewById(R.id.buttonOk).performClick();

        assertTrue(edit.isFinishing());
        assertEquals("+16135550102", prefs().getString("buddynumber2", null));
        backToMaster();
        // The launcher shows the new name only after the return lifecycle has run.
        assertEquals("Bob", text(master, R.id.buddy_name2));

        click(R.id.but_ebud2);
        edit = startedActivity(BuddyEdit.class);
        assertEquals("Bob", text(edit, R.id.editName));
        // Delete asks for confirmation, and the positive answer clears both the slot's name and
        // its number.
        edit.findViewById(R.id.buttonDelete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("buddyname2", null));
        assertNull(prefs().getString("buddynumber2", null));
    }

    @Test
    public void changeSettings() {
        launch();
        menu(R.id.action_settings);
        click(R.id.button_cfguname);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_name)).setText("  Ann Smith ");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        click(R.id.button_cfgpin);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_pin)).setText(" 0042 ");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        click(R.id.switch_gps);

        // Name and PIN are trimmed on save; the PIN is kept as text, so its leading zeros stay.
        assertEquals("Ann Smith", prefs().getString("username", null));
        assertEquals("Ann Smith", text(master, R.id.value_uname));
        assertEquals("0042", prefs().getString("pref_pincode", null));
        assertTrue(prefs().getBoolean("pref_usegps", false));
        menu(R.id.action_status);
        // Leaving settings and coming back rebuilds the switches, which must then match the stored
        // preferences: GPS on, PIN off.
        menu(R.id.action_settings);
        assertTrue(((Switch) master.findViewById(R.id.switch_gps)).isChecked());
        assertTrue(!((Switch) master.findViewById(R.id.switch_pin)).isChecked());
    }

    private TextView activityRow(String name) {
        RecyclerView list = (RecyclerView) master.findViewById(R.id.activity_list);
        // Only rows currently attached to the RecyclerView are searched; null means no laid-out
        // row has that name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.viewName);
            if (name.equals(row.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The user types name, turns the phone, then saves. */
    private void saveActivity(String name) {
        ActivityController<ActivityEdit> edit =
                Robolectric.buildActivity(ActivityEdit.class, shadowOf(app).getNextStartedActivity()).setup();
        ((EditText) edit.get().findViewById(R.id.descriptionText)).setText(name);
        // recreate() destroys the edit screen and rebuilds it from its saved state, so the typed
        // text must survive before Ok is pressed on the new instance.
        edit.recreate();
        edit.get().findViewById(R.id.buttonOk).performClick();
        backToMaster();
    }

    @Test
    public void listAddRenameDeleteActivities() {
        launch();
        menu(R.id.action_activities);
        assertNotNull(activityRow("Hiking"));

        click(R.id.button_addactivity);
        saveActivity("Kayaking");
        // Tapping a row opens the edit screen for that activity, and saving a different name there
        // renames it, so the old row disappears.
        activityRow("Kayaking").performClick();
        saveActivity("Canoeing");
        assertNull(activityRow("Kayaking"));
        activityRow("Canoeing").performClick();
        ActivityEdit edit = startedActivity(ActivityEdit.class);
        edit.findViewById(R.id.buttonDelete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        backToMaster();
        assertNull(activityRow("Canoeing"));

        click(R.id.button_addactivity);
        saveActivity("Kayaking");
        // The start screen's spinner must offer the newly added activity.
        menu(R.id.action_start);
        Spinner activities = (Spinner) master.findViewById(R.id.spinner_activity);
        boolean offered = false;
        for (int i = 0; i < activities.getCount(); i++) {
            offered |= "Kayaking".equals(activities.getItemAtPosition(i));
        }
        assertTrue(offered);
    }

    @Test
    public void buddyActivityOnStatusScreen() throws Exception {
        registerThisPhone("613-555-0101");
        String buddy = otherPhone("buddy-phone", "+16135550102");
        // The buddy names this phone in slot 1 (the URL-encoded plus); the push delivered to this
        // phone's token stores the row listed below.
        post("activity", buddy, "uname=Bob&description=Hiking&time_due=4102444800"
                + "&buddy1=%2B16135550101&buddy2=&buddy3=");
        deliverPushes(FirebaseInstanceId.getInstance().getToken());
        launch();

        ListView list = (ListView) master.findViewById(R.id.list_ongoing);
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("Bob: Hiking - due "));
        // Tapping the row opens the detail screen for the stored row's auid.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(OngoingDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(new DatabaseAdapter(app).getOngoing().get(0).myAuid, detail.getStringExtra("auid"));
    }
}
