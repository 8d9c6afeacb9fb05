/*
 * Edits one of three buddy slots, each a name and a phone number, and keeps every slot in both the
 * default shared preferences and the database. The slot number arrives as the ID extra and
 * defaults to 1. Preference keys are built by appending it, so slot 2 uses buddyname2 and
 * buddynumber2, and onCreate fills the fields from there. Saving checks the name and sanitizes the
 * number through PhoneMatcher before writing both stores, and deleting clears both after a
 * confirmation. A separate verify path hands the number to AlertService so that the contact is
 * sent a text.
 */
package ca.telvorio.droid.buddyfree.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.service.AlertService;
import ca.telvorio.droid.buddyfree.util.PhoneMatcher;

public class BuddyEdit extends AppCompatActivity {

    private TextView fieldName;     // the name of the buddy
    private TextView fieldNumber;   // the phone number
    private TextView fieldStatus;    // the status field
    private Button mVerifyButton;
    private CheckBox mVerifyCheck;
    private ImageView mIconStatus;

    /**
     * The slot number; the switch statements in do_save and do_delete only write preferences for
     * 1, 2 and 3.
     */
    private int myId;               // the ID of the buddy
    private boolean isVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // which buddy is this
        myId = getIntent().getIntExtra("ID", 1);

        // view text fields
        setContentView(R.layout.activity_buddyedit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fieldName = (TextView) findViewById(R.id.editName);
        fieldNumber = (TextView) findViewById(R.id.editPhone);

        // FAB - pop up info hack
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BuddyEdit.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.help_buddies)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });

        // hook up the OK button so we can save the changes
        final Button button = (Button) this.findViewById(R.id.buttonOk);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                do_save();
            }
        });

        // hook up the cancel button to a simple no change but exit
        final Button bb = (Button) BuddyEdit.this.findViewById(R.id.buttonCancel);
        bb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuddyEdit.this.setResult(RESULT_CANCELED);
                BuddyEdit.this.finish();
            }
        });

        // Kept as a field so the verify dialog can disable it once a verification text has been
        // queued.
        mVerifyButton = (Button) findViewById(R.id.buttonVerify);
        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                do_verify();
            }
        });

        final Button db = (Button) this.findViewById(R.id.buttonDelete);
        // findViewById returns null when the layout has no such button, so the listener is
        // attached only when it exists.
        if(db != null) {
            db.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    do_delete(myId);
                }
            });
        }

        // The slot's values are read with the same default slot as myId. Missing keys load as
        // empty text.
        if (myId != 0) {

            // Example: with myId 3 and nothing stored yet, both lookups miss and both fields start
            // empty.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

            // get the values from preferences rather than table
            String name = pref.getString("buddyname" + myId, "");
            String phone = pref.getString("buddynumber" + myId, "");

            fieldName.setText(name);
            fieldNumber.setText(phone);

        }

    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // The superclass call restores the view hierarchy, then the fields are set again from the
        // NAME and PHONE values this class saved, and the slot number is taken back from the
        // bundle.
        super.onRestoreInstanceState(state);
        String name = state.getString("NAME");
        String phone = state.getString("PHONE");
        fieldName.setText(name);
        fieldNumber.setText(phone);
        myId = state.getInt("ID");
        if(myId == 0) {
            return;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Name and number are stored trimmed, the same form do_save works with.
        if(myId != 0) {
            state.putInt("ID",myId);
            state.putString("NAME",fieldName.getText().toString().trim());
            state.putString("PHONE",fieldNumber.getText().toString().trim());
        }
    }

    /**
     * Confirmation dialog around the delete; cancelling it changes nothing and keeps the screen
     * open.
     */
    private void do_delete(long id) {

        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setTitle(R.string.app_name);
        alertbuilder.setMessage(R.string.msg_confirm_delete);
        alertbuilder.setNegativeButton(android.R.string.cancel, null);
        alertbuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The caller gets RESULT_CANCELED even when the slot was deleted.
                BuddyEdit.this.setResult(RESULT_CANCELED);

                // zap from preferences
                if(myId != 0) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BuddyEdit.this);
                    SharedPreferences.Editor editor = pref.edit();

                    switch(myId) {
                        case 1:
                            // SharedPreferences.Editor treats putting null as removing the key, so
                            // the slot reads back as empty text afterwards.
                            editor.putString("buddyname1", null);
                            editor.putString("buddynumber1", null);
                            break;
                        case 2:
                            editor.putString("buddyname2", null);
                            editor.putString("buddynumber2", null);
                            break;
                        case 3:
                            editor.putString("buddyname3", null);
                            editor.putString("buddynumber3", null);
                            break;
                    }

                    // apply writes the preference changes asynchronously; the database row for the
                    // same slot is then removed, so both stores drop the buddy together.
                    editor.apply();
                    DatabaseAdapter dba = new DatabaseAdapter(BuddyEdit.this);
                    dba.deleteBuddy(myId);
                    dba.close();
                }

                // Finishes whether or not anything was deleted.
                finish();
            }
        });
        alertbuilder.create().show();

    }

    /**
     * Explains the outgoing text message and waits for OK before anything is sent.
     */
    private void do_verify() {

        AlertDialog.Builder alert = new AlertDialog.Builder(BuddyEdit.this);
        alert.setTitle(R.string.app_name)
                .setMessage("This will send a text message to the contact, in an attempt to verify the number.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Disabling the button before queueing keeps a second tap from queueing
                        // another verification while this screen is open.
                        mVerifyButton.setEnabled(false);

                        // The number is passed trimmed but not run through PhoneMatcher, together
                        // with the slot number and the buddyadd message text.
                        AlertService.queueVerify(BuddyEdit.this,
                                fieldNumber.getText().toString().trim(),
                                BuddyEdit.this.getString(R.string.sms_buddyadd),
                                myId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Checks both fields and, only if both pass, writes the slot to preferences and the database
     * and closes with RESULT_OK; otherwise an alert explains the first problem and the screen
     * stays open.
     */
    private void do_save()  {

        String name = fieldName.getText().toString().trim();
        String num = fieldNumber.getText().toString().trim();

        // sanity time
        boolean error = false;
        // A name needs at least two characters after trimming: "Al" passes, while " A " trims to
        // "A" and fails.
        if(name.length() < 2) {
            error = true;
        }
        // A null result from sanitizeNumber marks the number as unusable; otherwise num is
        // replaced by the sanitized form that gets stored.
        num = PhoneMatcher.getInstance().sanitizeNumber(num);
        if(num == null) {
            error = true;
        }

        if(!error) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pref.edit();

            // Only slots 1 to 3 have preference keys; any other myId skips this switch but still
            // reaches saveBuddy below.
            switch (myId) {
                case 1:
                    editor.putString("buddyname1", name);
                    editor.putString("buddynumber1", num);
                    break;

                case 2:
                    editor.putString("buddyname2", name);
                    editor.putString("buddynumber2", num);
                    break;

                case 3:
                    editor.putString("buddyname3", name);
                    editor.putString("buddynumber3", num);
                    break;
            }

            editor.apply();
            DatabaseAdapter dba = new DatabaseAdapter(this);
            // The database receives the same trimmed name and sanitized number as the preferences.
            dba.saveBuddy(myId, name, num);
            dba.close();
            setResult(RESULT_OK);
            finish();
        }
        else {
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            alertbuilder.setTitle(R.string.app_name);
            alertbuilder.setPositiveButton(R.string.btn_ok, null);

            // When both fields are bad, the name check comes first, so only the name message is
            // shown.
            if (name.length() < 2) {
                alertbuilder.setMessage(R.string.msg_empty_name);

            } else {
                // num is null here, so the typed text tells an empty number from a bad one.
                boolean empty = fieldNumber.getText().toString().trim().isEmpty();
                alertbuilder.setMessage(empty ? R.string.msg_empty_contact : R.string.msg_bad_contact);
            }

            alertbuilder.create().show();

        }
    }


}
