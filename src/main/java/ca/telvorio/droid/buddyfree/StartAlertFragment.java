package ca.telvorio.droid.buddyfree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

/**
 * This fragment is used to start an alert.
 *
 * <p>Process the response with: {@link ca.telvorio.droid.buddyfree.util.FragmentResponseListener#onFragmentResponse(int, int, Bundle)}</p>
 * <p>The bundle return should be as follows:</p>
 *    KEY("msg") which returns the message for the alert.<br>
 */
public class StartAlertFragment extends MasterFragment {

    /**
     * This is the only reply code; the fragment sends no cancel reply.
     */
    public static final int REPLY_DOALERT = 1;

    private static final String TAG = "STARTALERTFRAGMENT";

    private Spinner spinner;
    private Button sendbutton;

    public StartAlertFragment() {
        myFragmentCode = FRAGCODE_NEWALERT;
    }

    public static StartAlertFragment newInstance() {
        StartAlertFragment fragment = new StartAlertFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_start_alert, container, false);
        spinner = (Spinner) v.findViewById(R.id.spinner);
        sendbutton = (Button) v.findViewById(R.id.button_sendalert);
        sendbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_sendalert();
            }
        });
        return v;
    }

    private void do_sendalert() {
        // Requires the spinner to hold a selected item. Its text becomes the "msg" value of the
        // alert.
        String alert_nature = spinner.getSelectedItem().toString();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("msg",alert_nature);
        // Nothing is sent once the fragment is detached. FRAGCODE_NEWALERT is the same value as
        // myFragmentCode here.
        if( mListener != null) mListener.onFragmentResponse(FRAGCODE_NEWALERT, REPLY_DOALERT, dataBundle);
    }
}
