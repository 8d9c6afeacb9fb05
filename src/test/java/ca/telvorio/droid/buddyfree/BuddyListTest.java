/*
 * Tests of buddy slots saved through BuddyEdit and listed in BuddyListActivity, of escalation
 * texts sent when the due alarm fires, and of verification texts. Buddies are always entered
 * through BuddyEdit's UI. row() reduces a list row to "name number", adding " *" when its status
 * image was created from btn_star_big_on.
 */
package ca.telvorio.droid.buddyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.edit.BuddyEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The buddy list, escalation alerts and number verification, which go through t_buddy. */
public class BuddyListTest extends AppTestBase {

    private BuddyEdit openSlot(int slot) {
        Intent intent = new Intent(app, BuddyEdit.class).putExtra("ID", slot);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test uses them.
        return Robolectric.buildActivity(BuddyEdit.class, intent).setup().get();
    }

    private void saveSlot(int slot, String name, String phone) {
        BuddyEdit edit = openSlot(slot);
        ((EditText) edit.findViewById(R.id.editName)).setText(name);
        ((EditText) edit.findViewById(R.id.editPhone)).setText(phone);
        edit.findViewById(R.id.buttonOk).performClick();
        // A finishing screen shows the save was accepted.
        assertTrue(edit.isFinishing());
    }

    private RecyclerView buddyList() {
        Activity list = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
        settle();
        return (RecyclerView) list.findViewById(R.id.buddy_list);
    }

    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ImageView status = (ImageView) row.findViewById(R.id.img_buddystatus);
        boolean star = shadowOf(status.getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_on;
        return ((TextView) row.findViewById(R.id.viewName)).getText() + " "
                + ((TextView) row.findViewById(R.id.viewNumber)).getText() + (star ? " *" : "");
    }

    @Test
    public void savedSlotsListedAndRowOpensItsSlot() {
        saveSlot(1, "Cleo", "613-555-0103");
        saveSlot(2, "Bob", "613.555.0102");
        RecyclerView list = buddyList();

        assertEquals(2, list.getAdapter().getItemCount());
        // Rows are not in slot order: Bob from slot 2 comes before Cleo from slot 1. Numbers
        // entered with dashes or dots both come out in +1 form.
        assertEquals("Bob +16135550102", row(list, 0));
        assertEquals("Cleo +16135550103", row(list, 1));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        // The row at position 1 opens slot 1 (Cleo), so the extra carries the slot, not the list
        // position.
        assertEquals(1, edit.getIntExtra("ID", 0));
    }

    @Test
    public void deletedSlotLeavesList() {
        saveSlot(1, "Cleo", "613-555-0103");
        saveSlot(2, "Bob", "613-555-0102");
        openSlot(1).findViewById(R.id.buttonDelete).performClick();
        // Deletion takes effect only after the positive button of the confirmation dialog is
        // pressed.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        RecyclerView list = buddyList();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob +16135550102", row(list, 0));
    }

    @Test
    public void dueAlarmTextsEachBuddyInTurnUntilFinished() throws Exception {
        saveSlot(1, "Cleo", "613-555-0103");
        saveSlot(2, "Bob", "613-555-0102");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Activity master = launchAndStart("Hiking").get();
        assertEquals(1, alarms.getScheduledAlarms().size());
        master.findViewById(R.id.button_fin).performClick();
        // Finishing must cancel the alarm from the first start, or the second start below would be
        // checked against a stale alarm.
        assertTrue("finishing cancels the alarm", alarms.getScheduledAlarms().isEmpty());

        // The start screen's delay is left as set, and the test expects it to be 15 minutes,
        // within 5 seconds.
        long due = System.currentTimeMillis() + 15 * 60000;
        launchAndStart("Hiking");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(due, alarm.getTriggerAtMs(), 5000);
        // Cleared so that runStartedIntentServices runs only the services the alarm caused.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedIntentServices();

        ShadowSmsManager.TextMultipartParams first = sms().getLastSentMultipartTextMessageParams();
        // The first escalation text goes to Bob, who is first in the list and saved in slot 2.
        assertEquals("+16135550102", first.getDestinationAddress());
        String text = String.join("", first.getParts());
        assertTrue(text, text.contains("I was :Hiking:") && text.contains("(Escalation level :1)"));
        // The report is made on the last part's sent intent. Once that succeeds, the next buddy,
        // Cleo, is texted.
        reportSent(first.getSentIntents().get(first.getParts().size() - 1), Activity.RESULT_OK);
        assertEquals("+16135550103", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void verifySendsTextAndMarksBuddyVerified() throws Exception {
        saveSlot(1, "Cleo", "613-555-0103");
        saveSlot(2, "Bob", "613-555-0102");
        openSlot(1).findViewById(R.id.buttonVerify).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        runStartedIntentServices();
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals("+16135550103", sent.getDestinationAddress());
        assertEquals(app.getString(R.string.sms_buddyadd), sent.getText());
        openSlot(2).findViewById(R.id.buttonVerify).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        runStartedIntentServices();
        ShadowSmsManager.TextSmsParams sentToo = sms().getLastSentTextMessageParams();

        // Before the phone reports the text as sent, Cleo is not yet starred.
        assertEquals("Cleo +16135550103", row(buddyList(), 1));
        reportSent(sent.getSentIntent(), Activity.RESULT_OK);
        // Reporting Cleo's text stars only Cleo. Bob stays unstarred until his own report arrives.
        assertEquals("Bob +16135550102", row(buddyList(), 0));
        assertEquals("Cleo +16135550103 *", row(buddyList(), 1));
        reportSent(sentToo.getSentIntent(), Activity.RESULT_OK);
        assertEquals("Bob +16135550102 *", row(buddyList(), 0));
    }
}
