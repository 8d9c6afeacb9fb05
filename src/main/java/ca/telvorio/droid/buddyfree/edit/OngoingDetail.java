/*
 * Shows one ongoing item, named by the auid extra, and lets the user mute or unmute it. onCreate
 * loads the local row for the activity name and silence flag, and queries the server for the item
 * through BuddyServerClient with this activity as the listener. onBuddyServerResponse then turns
 * the reported latitude and longitude into a street address and fills in the user name from the
 * local row. The floating button flips the silence flag both in the database and in myItem, which
 * onCreate and toggleFab share.
 */
package ca.telvorio.droid.buddyfree.edit;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.util.BuddyServerClient;
import ca.telvorio.droid.buddyfree.util.OngoingItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity representing a single Ongoing item detail screen.
 */
public class OngoingDetail extends AppCompatActivity
    implements BuddyServerClient.BuddyServerResponseListener {

    private TextView locField;
    private TextView namField;
    private TextView actField;

    /**
     * Opened in onCreate and used by toggleFab for the silence updates.
     */
    private DatabaseAdapter database;
    private OngoingItem myItem;
    /**
     * The auid from the intent, kept so the server callback and toggleFab can look up and update
     * the same row.
     */
    private String myAuid;

    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new DatabaseAdapter(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleFab();

            }
        });

        locField = (TextView) findViewById(R.id.value_location);
        namField = (TextView) findViewById(R.id.value_uname);
        actField = (TextView) findViewById(R.id.value_activityname);

        // this activity requires an "auid" extra identifying
        // the ongoing database item
        Intent i = getIntent();
        // Without an intent or an auid there is nothing to show, so the screen finishes at once.
        if(i != null) {
            String auid = i.getStringExtra("auid");
            if(auid != null) {
                myAuid = auid;
                BuddyServerClient.actionQueryActivity(this, auid, this);

                myItem = database.selectOngoing(auid);

                if(myItem != null) {

                    actField.setText(myItem.myDesc);

                    // A silence value of 0 means sound is on, so the icon shows the current state,
                    // not the action a tap will take.
                    if(myItem.mySilence == 0) {
                        setFab(R.drawable.ic_volume_up);
                    }
                    else {
                        setFab(R.drawable.ic_volume_off);
                    }
                }

            }
            else {
                finish();
            }
        }
        else {
            finish();
        }

    }



    /**
     * Callback from BuddyServerClient with the result of the activity query.
     * On success the last known position is turned into an address.
     *
     * @param response the server response, may be null
     */
    @Override
    public void onBuddyServerResponse(JSONObject response) {
        try {
            // A null response, or one whose code is not OK, leaves the fields as they were; a
            // missing key throws JSONException and is skipped the same way.
            if (response != null && "OK".equals(response.getString("code"))) {
                double lat = response.getDouble("lastlat");
                double lon = response.getDouble("lastlon");
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                StringBuilder sb = new StringBuilder();
                try {
                    // Only the first match is requested; feature name, street and locality are
                    // joined as "feature street, locality".
                    List<Address> adr = geocoder.getFromLocation(lat, lon, 1);
                    if (adr != null && !adr.isEmpty()) {
                        Address addr = adr.get(0);
                        sb.append(addr.getFeatureName()); // may be null
                        sb.append(" ");
                        sb.append(addr.getThoroughfare());
                        sb.append(", ");
                        sb.append(addr.getLocality());
                    }

                }
                catch (IOException err) {

                }
                // A fresh adapter reads the row again rather than reusing myItem.
                DatabaseAdapter db = new DatabaseAdapter(this);
                OngoingItem item = db.selectOngoing(myAuid);

                // The row may be gone, e.g. dropped by the supervisor, while the server keeps it.
                if (item != null) {
                    namField.setText(item.myUname);
                }
                // Written even when geocoding failed or found nothing, in which case the field is
                // set to empty text.
                locField.setText(sb.toString());
            }


        } catch (JSONException err) {
        }

    }

    private void setFab(int id) {
        fab.setImageResource(id);
    }

    private void toggleFab() {
        if(myItem == null) {
            // No local row was found, so there is nothing to silence.
            return;
        }
        // The database is updated first, then the icon and the cached flag, so the next tap reads
        // the new value from myItem.
        if(myItem.mySilence == 0) {
            database.silenceOngoing(myAuid, true);
            setFab(R.drawable.ic_volume_off);
            myItem.mySilence = 1;
        }
        else {
            database.silenceOngoing(myAuid, false);
            setFab(R.drawable.ic_volume_up);
            myItem.mySilence = 0;
        }
    }


}
