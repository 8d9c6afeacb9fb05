/*
 * The user-name step of the setup wizard. It shows a field prefilled from the "username" argument
 * and, on Next, hands the trimmed text to mListener under STEP_USERNAME. Nothing is saved here.
 */
package ca.telvorio.droid.buddyfree.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ca.telvorio.droid.buddyfree.R;

/**
 * First step: the user name. Next sends the trimmed text as "username"; SetupActivity checks and
 * stores it.
 */
public class WizfragName extends Wizfrag {

    private static final String ARG_USERNAME = "username";

    private String myName;
    private EditText myNameField;

    /**
     * name may be null. The field then starts empty.
     */
    public static WizfragName newInstance(String name) {
        WizfragName fragment = new WizfragName();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    public WizfragName() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so the value is ready when onCreateView fills the field. Fragment
            // arguments survive re-creation.
            myName = getArguments().getString(ARG_USERNAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizfrag_name, container, false);

        myNameField = (EditText) v.findViewById(R.id.wizfrag_edit_name);
        // A null name leaves the field empty.
        myNameField.setText(myName);

        v.findViewById(R.id.wizfrag_button_namenext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // trim removes outer spaces, so "  Ann " is sent as "Ann" and a field of only
                // spaces is sent as "".
                data.putString("username", myNameField.getText().toString().trim());
                mListener.OnInteractionNext(SetupActivity.STEP_USERNAME, data);
            }
        });
        return v;
    }
}
