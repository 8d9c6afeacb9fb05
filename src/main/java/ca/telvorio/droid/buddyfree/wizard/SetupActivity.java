/*
 * Runs a three-step setup wizard in a single container: name entry, server registration, then the
 * buddies step. Each step fragment calls OnInteractionNext or OnInteractionPrev with its step
 * code, and the activity checks the input, saves the name in CurrentStatusManager and swaps the
 * fragment shown in wizard_container. Going forward runs name, register, buddies and then finishes
 * the activity; going back runs buddies, register, name. Registration keeps a progress dialog in
 * myProgressDialog until the server callback dismisses it, and only a response whose "code" is
 * "OK" moves on to the buddies step.
 */
package ca.telvorio.droid.buddyfree.wizard;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import ca.telvorio.droid.buddyfree.CurrentStatusManager;
import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.util.BuddyServerClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends AppCompatActivity
        implements WizInteractionListener,
                   BuddyServerClient.BuddyServerResponseListener {
    private static final String TAG = "SETUPACTIVITY";

    // Step codes:

    public static final int STEP_USERNAME = 0x10;
    /**
     * Each step fragment sends its own code back, so both interaction methods know which step
     * raised the event; unknown codes fall through to default and do nothing.
     */
    public static final int STEP_REGISTER = 0x20;
    public static final int STEP_BUDDIES = 0x30;

    /**
     * Set while a registration request is pending and cleared to null in the response callback, so
     * the null check there dismisses the dialog at most once.
     */
    private ProgressDialog myProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only on a fresh start; after recreation the fragment manager restores whichever step was
        // showing, and adding here as well would stack a second fragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // The first step is prefilled with any name CurrentStatusManager already holds.
            String name = CurrentStatusManager.getInstance(this).getUserName();

            WizfragName frag = WizfragName.newInstance(name);
            transaction.add(R.id.wizard_container, frag);
            transaction.commit();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        String name = CurrentStatusManager.getInstance(this).getUserName();
        if ((name != null) &&
            (name.equals("N/A")))
        {
        }
    }

    @Override
    public void OnInteractionNext(int stepcode, Bundle data) {
        Log.d(TAG, "Processing OnInteractionNext");
        switch(stepcode)
        {
            case STEP_BUDDIES:
                handle_buddies(data);
                break;

            case STEP_REGISTER:
                handle_register(data);
                break;

            case STEP_USERNAME:
                handle_username(data);
                break;

            default:
                break;
        }

    }

    @Override
    public void OnInteractionPrev(int stepcode) {
                Log.d(TAG, "Processing OnInteractionPrev");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch(stepcode)
        {
            case STEP_REGISTER:
            {
                // The name comes back from storage, which handle_username filled when the user
                // moved forward.
                WizfragName frag =
                        WizfragName.newInstance(
                            CurrentStatusManager.getInstance(this).getUserName()
                        );

                transaction.replace(R.id.wizard_container, frag);
            }
            break;

            case STEP_USERNAME:
                break;

            case STEP_BUDDIES:
            {
                // The register step is rebuilt with a null phone, so it shows its default
                // description.
                WizfragRegister fragreg = WizfragRegister.newInstance(null);
                transaction.replace(R.id.wizard_container, fragreg);
            }
            break;

            default:
                break;
        }
        transaction.commit();
    }

    @Override
    public void onBuddyServerResponse(JSONObject object) {

    }

    private void handle_username(Bundle data) {
        // A null bundle or a missing "username" key does nothing. An empty name shows a dialog and
        // keeps the user on this step.
        String username = data == null ? null : data.getString("username", null);
        if (username != null)
        {
            if ("".equals(username))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder
                        .setTitle(R.string.title_setup)
                        .setMessage(R.string.msg_empty_name)
                        .setPositiveButton(R.string.btn_ok,
                                           new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog,
                                                                   int which) {
                                                   dialog.dismiss();
                                               }
                                           }
                        );
                builder.create().show();
            }
            else
            {
                // Saved before the fragment switch, so returning from the register step shows this
                // name.
                CurrentStatusManager.getInstance(this).setUserName(username);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                WizfragRegister frag = WizfragRegister.newInstance(null);
                transaction.replace(R.id.wizard_container, frag);
                transaction.commit();
            }
        }
    }

    /**
     * Final step: closing the activity ends the wizard, and the bundle is not read.
     */
    private void handle_buddies(Bundle data) {
        finish();
    }

    private void handle_register(Bundle data)
    {
        // Attempt registration with server

        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage("Attempting to Register");
        myProgressDialog.show();

        BuddyServerClient.actionRegister(
            new BuddyServerClient.BuddyServerResponseListener() {
                @Override
                public void onBuddyServerResponse(JSONObject object) {
                    if (myProgressDialog != null)
                    {
                        myProgressDialog.dismiss();
                        myProgressDialog = null;
                    }

                    // A null answer (server not reached) or a missing "code" leaves rc null. Anything other than exactly "OK" counts as
                    // failure and keeps the user on the register step.
                    String rc = null;
                    try {
                        if (object != null) rc = object.getString("code");
                    } catch (JSONException ignore) {
                    }

                    if ("OK".equals(rc))
                    {
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // The buddies step is created with no arguments.
                        WizfragBuddies frag = WizfragBuddies.newInstance(null, null);
                        transaction.replace(R.id.wizard_container, frag);
                        transaction.commit();
                    }
                    else
                    {
                        // SetupActivity.this is needed because plain this here is the anonymous
                        // listener, not a Context.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this);

                        builder
                                .setTitle(R.string.help_firstrun_dialogtitle)
                                .setMessage(R.string.msg_register_regfailed);
                        builder.create().show();
                    }
                }
            });

    }
}
