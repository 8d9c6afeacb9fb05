/*
 * Edits the name of one personal activity record, or creates a new one, and writes the change
 * through DatabaseAdapter. The caller passes the record's ID and name as intent extras; an ID of
 * 0, or no ID at all, means a new record. myId decides what happens next: whether the delete
 * button shows, whether saving updates or adds, and whether instance state is saved. Each path
 * that changes the database closes its adapter before finishing the screen.
 */
package ca.telvorio.droid.buddyfree.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;

public class ActivityEdit extends AppCompatActivity {

    private TextView fieldName;     // the name of the activity
    private long myId;               // the ID of the personal activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activityedit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ActivityEdit.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.help_activities)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });

        fieldName = (TextView) findViewById(R.id.descriptionText);

        // getLongExtra falls back to 0 when no ID extra is present, so a plain launch opens the
        // screen in create mode.
        myId = getIntent().getLongExtra("ID", 0);
        if(myId != 0) {
            fieldName.setText(getIntent().getStringExtra("NAME"));
        }
        else {
            // A new record has nothing to delete, so its delete button is removed from the layout
            // and the listener attached further down cannot be reached.
            final Button db = (Button) findViewById(R.id.buttonDelete);
            db.setVisibility(View.GONE);
        }

        // Values saved by onSaveInstanceState win over the intent extras, so a screen recreated
        // after rotation shows the edited name rather than the one it was launched with.
        if(savedInstanceState != null && savedInstanceState.containsKey("ID")) {
            // called after the user returns to this screen.
            // Restore values from the previous state.
            myId = savedInstanceState.getLong("ID");
            fieldName.setText(savedInstanceState.getString("NAME"));
        }

        final Button button = (Button) findViewById(R.id.buttonOk);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                do_save();
            }
        });

        final Button db = (Button) findViewById(R.id.buttonDelete);
        db.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                do_delete();
            }
        });

        final Button bb = (Button) findViewById(R.id.buttonCancel);
        bb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves the database untouched and reports RESULT_CANCELED to the caller.
                ActivityEdit.this.setResult(RESULT_CANCELED);
                ActivityEdit.this.finish();
            }
        });


    }

    /**
     * Recovery from an intervening rotate event. A new activity saved no "ID", so the name typed
     * so far stays as the field restored it.
     *
     * @param state The instance state.
     */
    public void onRestoreInstanceState(Bundle state) {
        // The superclass call restores the view hierarchy first, so the saved NAME below replaces
        // whatever text the field restored for an existing record.
        super.onRestoreInstanceState(state);
        if(!state.containsKey("ID")) {
            return;
        }
        myId = state.getLong("ID");
        fieldName.setText(state.getString("NAME"));
    }


    /**
     * Nothing is stored while creating a new activity, so the restore paths see no "ID", myId
     * stays 0 and the name field keeps the text that its own saved state gives back.
     */
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if(myId != 0) {
            state.putLong("ID", myId);
            state.putString("NAME", fieldName.getText().toString().trim());
        }
    }


    /**
     * Validates and stores the trimmed name, then closes the screen with RESULT_OK; on bad input
     * the screen stays open.
     */
    private void do_save()  {

        String name = fieldName.getText().toString().trim();
        // Trimming runs first, so a name of only spaces, e.g. "   ", has length 0 and shows the
        // empty-name alert instead of saving.
        if(name.length() < 1) {
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            alertbuilder.setTitle(R.string.app_name);
            alertbuilder.setMessage(R.string.msg_empty_name);
            alertbuilder.setPositiveButton(R.string.btn_ok, null);
            alertbuilder.create().show();
        }
        else {
            DatabaseAdapter dba = new DatabaseAdapter(this);
            // An existing record (non-zero myId) is renamed in place, and a new screen adds a row
            // instead; for example, " Hike " is saved as "Hike".
            if(myId != 0) {
                dba.updateActivity(myId,name);
            }
            else {
                dba.addActivity(name);
            }
            dba.close();
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Asks for confirmation first; only the dialog's positive button touches the database, and the
     * negative button just dismisses the dialog.
     */
    private void do_delete() {

        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setTitle(R.string.app_name);
        alertbuilder.setMessage(R.string.msg_confirm_delete);
        alertbuilder.setNegativeButton(android.R.string.cancel, null);
        alertbuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The result stays RESULT_CANCELED even after a delete, so the caller sees the
                // same code as for Cancel.
                ActivityEdit.this.setResult(RESULT_CANCELED);
                // delete the activity from the database
                DatabaseAdapter dba = new DatabaseAdapter(ActivityEdit.this);
                // The guard keeps a delete from running with ID 0, though the adapter is still
                // created and closed in that case.
                if(myId != 0) {
                    dba.deleteActivity(myId);
                }
                dba.close();
                ActivityEdit.this.finish();
            }
        });
        alertbuilder.create().show();
    }
}
