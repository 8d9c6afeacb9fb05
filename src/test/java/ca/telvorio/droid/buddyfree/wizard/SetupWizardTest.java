/*
 * Walks the first-run wizard from its name step, through registration with the local server, to
 * the buddy step. It also checks that an empty name and a failed registration each keep the user
 * on their step. Each test starts from a wizard built after the device reports a line number.
 */
package ca.telvorio.droid.buddyfree.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.AppTestBase;
import ca.telvorio.droid.buddyfree.CurrentStatusManager;
import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.edit.BuddyEdit;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first-run wizard, run from its start as a new user would. */
public class SetupWizardTest extends AppTestBase {

    private ActivityController<SetupActivity> controller;
    private SetupActivity wizard;

    @Before
    public void newUser() {
        // Set before setup(), so the wizard finds the number from its creation on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("613-555-0101");
        controller = Robolectric.buildActivity(SetupActivity.class).setup();
        wizard = controller.get();
    }

    private void click(int id) {
        wizard.findViewById(id).performClick();
        settle();
    }

    private void enterName(String name) {
        ((EditText) wizard.findViewById(R.id.wizfrag_edit_name)).setText(name);
        click(R.id.wizfrag_button_namenext);
    }

    @Test
    public void wholeWizard() throws Exception {
        enterName("  Ann ");
        // The name is trimmed before it is stored.
        assertEquals("Ann", CurrentStatusManager.getInstance(app).getUserName());
        click(R.id.wizfrag_button_registernext);
        // The server call is drained, the UI settled and the push to this phone's token delivered
        // before the stored buid is checked.
        drainServerCalls();
        settle();
        deliverPushes(FirebaseInstanceId.getInstance().getToken());
        assertNotNull(prefs().getString("buid", null));

        click(R.id.but_ebud3);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(BuddyEdit.class.getName(), edit.getComponent().getClassName());
        // Slot 3's button passes 3 as the ID extra.
        assertEquals(3, edit.getIntExtra("ID", 0));
        BuddyEdit buddy = Robolectric.buildActivity(BuddyEdit.class, edit).setup().get();
        ((EditText) buddy.findViewById(R.id.editName)).setText("Cleo");
        ((EditText) buddy.findViewById(R.id.editPhone)).setText("613-555-0103");
        buddy.findViewById(R.id.buttonOk).performClick();
        // Pausing and resuming the wizard makes it read again the buddy slot that the edit screen
        // saved.
        controller.pause().resume();
        assertEquals("Cleo", ((TextView) wizard.findViewById(R.id.buddy_name3)).getText().toString());
        click(R.id.wizfrag_button_buddiesnext);
        // The last step's next button ends the wizard.
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void emptyNameRefused() {
        // A name of whitespace only is refused: an alert shows, no name is stored, and the name
        // step stays.
        enterName("   ");
        assertEquals(app.getString(R.string.msg_empty_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(CurrentStatusManager.getInstance(app).getUserName());
        assertNotNull(wizard.findViewById(R.id.wizfrag_edit_name));
    }

    @Test
    public void failedRegistrationKeepsRegisterStep() throws Exception {
        enterName("Ann");
        // Stopping the server makes the register call fail.
        server.stop();
        click(R.id.wizfrag_button_registernext);
        drainServerCalls();
        settle();

        assertEquals(app.getString(R.string.msg_register_regfailed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The register step is still shown, and the buddies step has not been reached.
        assertNotNull(wizard.findViewById(R.id.wizfrag_button_registernext));
        assertNull(wizard.findViewById(R.id.wizfrag_button_buddiesnext));
    }
}
