/*
 * Registration step of the wizard. newInstance stores an optional phone number in the fragment
 * arguments, onCreate reads it back, and onCreateView shows the number and switches to the
 * registered description when one is present. The Next and Prev buttons both report STEP_REGISTER
 * to the host through mListener, and SetupActivity answers by trying to register or by returning
 * to the name step.
 */
package ca.telvorio.droid.buddyfree.wizard;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.R;

public class WizfragRegister extends Wizfrag {

    private static final String ARG_PHONE = "phone";

    private String myPhone;
    private TextView myDesc;

    private Button buttonNext;
    private Button buttonPrev;

    /**
     * A null phone is stored as it is; SetupActivity passes null at each call, so the phone view
     * and default description stay unchanged.
     */
    public static WizfragRegister newInstance(String phone) {
        WizfragRegister fragment = new WizfragRegister();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        fragment.setArguments(args);
        return fragment;
    }

    public WizfragRegister() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so myPhone is restored from them and not from saved state.
        if (getArguments() != null) {
            myPhone = getArguments().getString(ARG_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizfrag_register,
                                  container,
                                  false);

        buttonNext = (Button) v.findViewById(R.id.wizfrag_button_registernext);

        // modify description and show phone number if present
        if (myPhone != null)
        {
            TextView tvPhone = (TextView)v.findViewById(R.id.wizfrag_txt_myphone);
            tvPhone.setText(myPhone);
            TextView tvDesc = (TextView)v.findViewById(R.id.wizfrag_desc_register);
            tvDesc.setText(R.string.wizfrag_desc_registered);
        }

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data is sent, and handle_register ignores it.
                mListener.OnInteractionNext(SetupActivity.STEP_REGISTER, null);
            }
        });


        buttonPrev = (Button) v.findViewById(R.id.wizfrag_button_registerprev);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev also reports STEP_REGISTER; the host maps that code back to the name step.
                mListener.OnInteractionPrev(SetupActivity.STEP_REGISTER);
            }
        });

        // This is the same view the phone branch may already have retitled; LinkMovementMethod
        // makes any links in its text clickable.
        myDesc = (TextView)v.findViewById(R.id.wizfrag_desc_register);

        // crude URL support
        myDesc.setMovementMethod(LinkMovementMethod.getInstance());

        return v;
    }

}
