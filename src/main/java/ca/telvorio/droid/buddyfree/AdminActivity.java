/*
 * Writes a two-record NDEF message to NFC tags that are tapped while this screen is in front: a
 * MIME-type record, then an Android Application Record for this package. onCreate builds the
 * intent filters, tech lists, both records and a PendingIntent that reopens this same activity.
 * onResume enables foreground dispatch so tag intents come here. onNewIntent only stores the new
 * intent, and the onResume that follows reads the tag from it and calls writeTag. onPause disables
 * dispatch, matching the enable in onResume.
 */
package ca.telvorio.droid.buddyfree;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import java.io.IOException;

/**
 * Writes the app's NDEF record to NFC tags
 */
public class AdminActivity extends AppCompatActivity {

    private PendingIntent nfcPend;
    private NfcAdapter mNfcAdapter;
    private IntentFilter[] nfcFilters;

    /**
     * Foreground dispatch matches each inner array on its own. A tag therefore qualifies if it
     * supports either NdefFormatable or Ndef.
     */
    private String[][] techs = new String[][] {
            new String[] {NdefFormatable.class.getName()},
            new String[] {Ndef.class.getName()}
    };


    /**
     * Application record naming this package. It goes after the data record, so the MIME record
     * stays first in the message.
     */
    private NdefRecord AAR;
    private NdefRecord mDataRec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        try {
            // Lets NDEF_DISCOVERED match a tag of any MIME type.
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException mme) { }

        IntentFilter ndeftech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

        nfcFilters = new IntentFilter[] {ndef, ndeftech};
        AAR = NdefRecord.createApplicationRecord(getPackageName());
        // The MIME type is the app's own type string, and the payload is the default-charset bytes
        // of "enbuddyfree". The id is null, so no record id is written.
        mDataRec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/ca.telvorio.droid.buddyfree".getBytes(), null, "enbuddyfree".getBytes());

        // SINGLE_TOP makes a tag tap reuse the running instance through onNewIntent rather than
        // stacking a new copy of this screen.
        Intent i = new Intent(this, getClass());
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setAction("act");
        nfcPend = PendingIntent.getActivity(this, 0, i, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();

        Intent i = getIntent();
        // The EXTRA_TAG check below restricts writing to intents that actually carry a tag.
        if (i.getAction() != null) {
            Log.d("NTEOSIRN","NTEIRONTEIROS");

            Tag tag = i.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null)
            {
                // The activity ends after a write that worked. After a failed one it stays, so
                // its alert shows and the user can tap the tag again.
                if (writeTag(tag))
                    finish();
            }
        }


        // Enabled on every resume, after any write attempt, so later taps keep coming to this
        // activity while it is in front.
        mNfcAdapter.enableForegroundDispatch(this, nfcPend, nfcFilters, techs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The write is not done here. onResume runs after onNewIntent and handles the stored
        // intent.
        setIntent(intent);
    }

    /**
     * Writable NDEF tags are overwritten with the message. Tags without NDEF are formatted and
     * written in one step. Returns whether the message was written; when not, an alert says why.
     */
    private boolean writeTag(Tag tag)
    {
        Resources res = getResources();

        // The data record is placed before the AAR.
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[] {
                mDataRec,
                AAR
        });

        boolean written = false;
        try {
            // Ndef.get gives null for a tag not yet formatted as NDEF. The else branch then
            // formats it and writes the message in the same call.
            Ndef ndef = Ndef.get(tag);
            if (ndef != null)
            {
                ndef.connect();
                if (ndef.isWritable())
                {
                    ndef.writeNdefMessage(ndefMessage);
                    written = true;
                } else {
                    alert("not writable", res.getString(R.string.notwritable));
                }
                ndef.close();
            } else {
                NdefFormatable format = NdefFormatable.get(tag);
                format.connect();
                format.format(ndefMessage);
                format.close();
                written = true;
            }
        } catch (TagLostException tl) {
            // TagLostException is a subclass of IOException, so it has to be caught first to get
            // its own message.
            alert("taglost", res.getString(R.string.tag_lost));
        } catch (IOException ioe) {
            alert("ioerr", res.getString(R.string.io_error));
        } catch (FormatException fe) {
            alert("fmterr", res.getString(R.string.format_error));
        }
        return written;
    }


    private void alert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the OK button, which just closes the dialog, dismisses it.
        builder.setTitle(title).setMessage(msg).setCancelable(false);
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
