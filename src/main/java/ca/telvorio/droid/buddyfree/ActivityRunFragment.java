/*
 * Shows the name of the current activity and a street address for the device's last known
 * location. It also turns presses of the SOS and finish buttons into responses to the host
 * listener. onCreateView binds the views and click handlers. onStart fills in the activity name,
 * creates the fused location client and then calls updateDisplay, which asks for the last location
 * asynchronously and reverse-geocodes it on success. updateDisplay needs locationClient to exist,
 * so onStart must create the client first.
 */
package ca.telvorio.droid.buddyfree;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Fragment shown while an activity runs. It reports SOS and finish presses to the host listener
 * under FRAGCODE_ACTIVITYRUN. It also shows the nearest address of the last known location.
 */
public class ActivityRunFragment extends MasterFragment {

    private static final String TAG = "ACTIVITYRUNFRAGMENT";

    private TextView activityName;
    private TextView locField;
    private Button sosButton;
    private Button finishButton;

    /**
     * Created in onStart, before updateDisplay first uses it.
     */
    private FusedLocationProviderClient locationClient;


    /**
     * Reply codes sent as the second argument of onFragmentResponse.
     */
    public static final int REPLY_FINISHACTIVITY = 1;
    public static final int REPLY_NEWALERT = 2;

    public ActivityRunFragment() {
        // FRAGCODE_ACTIVITYRUN identifies this fragment in every response sent to mListener.
        myFragmentCode = FRAGCODE_ACTIVITYRUN;
        altSide = true;
    }

    public static ActivityRunFragment newInstance() {

        return new ActivityRunFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_activityrun, container, false);

        sosButton = (Button) v.findViewById(R.id.button_sos);
        sosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends no payload, so the host reacts to the code alone.
                mListener.onFragmentResponse(myFragmentCode, REPLY_NEWALERT, null);
            }
        });

        finishButton = (Button) v.findViewById(R.id.button_fin);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentResponse(myFragmentCode, REPLY_FINISHACTIVITY, null);
            }
        });

        activityName = (TextView) v.findViewById(R.id.value_actname);
        locField = (TextView) v.findViewById(R.id.value_location);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so the name reflects what CurrentStatusManager holds when the
        // fragment becomes visible again.
        activityName.setText(CurrentStatusManager.getInstance(getActivity()).getCurrentActivity());

        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        updateDisplay(getActivity());


    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void updateDisplay(Context context)
    {
        // Binding the listener to the activity means it is removed when that activity stops. A
        // failed task or a null location leaves locField showing its earlier text.
        locationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null)
                {
                    List<Address> gcAddress = null;
                    // The result can arrive after the fragment is detached. getActivity then
                    // returns null, the geocoder is skipped and the field shows "Unknown".
                    Activity context = getActivity();
                    if (context != null) {
                        Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
                        try {
                            // Asks for at most one address. The list can come back empty when
                            // nothing matches, which also leads to "Unknown".
                            gcAddress = gcd.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
                        } catch (IOException IOE) {
                            // Lookup failed; the location stays "Unknown"
                        }
                    }

                    String resultMessage = "Unknown";
                    if(gcAddress != null && !gcAddress.isEmpty()) {
                        Address gc = gcAddress.get(0);

                        // For example, feature name "12", thoroughfare "Main St" and locality
                        // "Springfield" give "Location: 12 Main St, Springfield".
                        resultMessage = "Location: " +
                                gc.getFeatureName() + " " + gc.getThoroughfare() + ", " +gc.getLocality();

                    }
                    locField.setText(resultMessage);
                }
            }
        });
    }

}
