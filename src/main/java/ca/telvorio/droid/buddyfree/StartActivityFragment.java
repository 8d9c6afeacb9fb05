/*
 * Lets the user pick an activity and a delay, then reports the choice to the host through
 * FragmentResponseListener under FRAGCODE_NEWONGO. onCreateView builds the view and wires the two
 * buttons. onResume fills the activity spinner from DatabaseAdapter and at once answers
 * REPLY_CANCEL if CurrentStatusManager already has a current activity. OK sends
 * REPLY_STARTACTIVITY with ACTIVITY and DELAY in a bundle. Cancel sends REPLY_CANCEL with a null
 * bundle.
 */
package ca.telvorio.droid.buddyfree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.util.FragmentResponseListener;
import ca.telvorio.droid.buddyfree.util.Times;

import java.util.List;

/**
 * This fragment is used to start a new Activity
 *
 * <p>Process the response with: {@link FragmentResponseListener#onFragmentResponse(int, int, Bundle)}</p>
 * <p>The bundle return should be as follows:
 *    KEY("ACTIVITY") which returns the name activity selected,
 *    KEY("DELAY") which returns the delay to be applied in milliseconds.
 */
public class StartActivityFragment extends MasterFragment {

    /**
     * Reply codes, sent as the second argument of onFragmentResponse.
     */
    public static final int REPLY_CANCEL = 0;
    public static final int REPLY_STARTACTIVITY = 1;

    /**
     * Bundle key under which newInstance stores the request code.
     */
    private static final String REQCODE = "reqcode";

    private Spinner spinnerActivity, spinnerTime;

    /**
     * The framework recreates fragments through this no-argument constructor, so the code is set
     * here rather than in newInstance.
     */
    public StartActivityFragment() {
        myFragmentCode = FRAGCODE_NEWONGO;
    }

    public static StartActivityFragment newInstance(int requestcode) {
        StartActivityFragment fragment = new StartActivityFragment();
        Bundle args = new Bundle();
        args.putInt(REQCODE, requestcode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_start_activity, container, false);
        spinnerActivity = (Spinner) v.findViewById(R.id.spinner_activity);
        spinnerTime = (Spinner) v.findViewById(R.id.spinner_time);

        // Event handlers for buttons
        v.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the host directly instead of using mListener. If the host is not a
                // listener, the click does nothing.
                if( getActivity() instanceof FragmentResponseListener ) {
                    String activityName =(String) spinnerActivity.getSelectedItem();
                    long delay = 0;
                    try{
                        // The time spinner's position indexes the string array
                        // list_timerdur_values, and the entry at that position is parsed as a
                        // count of minutes. For example, position 2 holding "15" gives 15 ×
                        // Times.MINUTES.
                        int itemnum = spinnerTime.getSelectedItemPosition();
                        String[] vals = getResources().getStringArray(R.array.list_timerdur_values);
                        String selectedTime = vals[itemnum];
                        delay = Long.parseLong(selectedTime);
                    } catch (NumberFormatException e) {
                        // Use default.
                    }
                    // A non-numeric entry leaves delay at 0, so DELAY is sent as 0.
                    delay *= Times.MINUTES;
                    Bundle data = new Bundle();
                    data.putString("ACTIVITY", activityName);
                    data.putLong("DELAY", delay);
                    ((FragmentResponseListener) getActivity()).onFragmentResponse(myFragmentCode, REPLY_STARTACTIVITY, data);
                }
            }
        });
        v.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( getActivity() instanceof FragmentResponseListener ) {
                    ((FragmentResponseListener) getActivity()).onFragmentResponse(myFragmentCode, REPLY_CANCEL, null);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled on every resume so the list reflects the current t_activity rows. It relies on
        // spinnerActivity being set in onCreateView.
        setup_spinnerActivity();

        // mListener is set in onAttach, which runs before onResume.
        if( CurrentStatusManager.getInstance(getActivity()).getCurrentActivity() != null) {
            // Return a CANCEL; as there is already an
            // active activity.
            mListener.onFragmentResponse(myFragmentCode, REPLY_CANCEL, null);
        }
    }

    private void setup_spinnerActivity() {
        // Setup list from database.
        DatabaseAdapter dba = new DatabaseAdapter(getActivity());

        // Names arrive sorted by name. If the table is empty, the spinner has no items,
        // getSelectedItem returns null, and ACTIVITY is sent as null.
        List<String> activityList = dba.getActivityNames();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, activityList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerActivity.setAdapter(adapter);

        // Safe to close here because the names already sit in a List held by the adapter.
        dba.close();
    }
}
