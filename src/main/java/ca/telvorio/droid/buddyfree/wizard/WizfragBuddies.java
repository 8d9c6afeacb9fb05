/*
 * The buddies step of the setup wizard. Each of the three edit buttons opens BuddyEdit for its
 * slot, and onResume rereads the saved names from the default shared preferences keys "buddyname1"
 * to "buddyname3". Slots are numbered 1 to 3 and index the view-ID arrays at slot - 1. Prev and
 * Next report STEP_BUDDIES to mListener from the Wizfrag base, and Next carries no data.
 */
package ca.telvorio.droid.buddyfree.wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.edit.BuddyEdit;

/**
 * Last step: the three buddy slots, each edited in BuddyEdit. Next ends the wizard.
 */
public class WizfragBuddies extends Wizfrag {

    private static final String ARG_MYPHONE = "myphone";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The two arrays run in parallel: index i belongs to slot i + 1, so both must keep the same
     * order and length.
     */
    private static final int[] NAME_IDS = {R.id.buddy_name1, R.id.buddy_name2, R.id.buddy_name3};
    private static final int[] EDIT_IDS = {R.id.but_ebud1, R.id.but_ebud2, R.id.but_ebud3};

    private View myView;

    public static WizfragBuddies newInstance(String myphone, String param2) {
        WizfragBuddies fragment = new WizfragBuddies();
        Bundle args = new Bundle();
        args.putString(ARG_MYPHONE, myphone);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public WizfragBuddies() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_wizfrag_buddies, container, false);

        // Slots 1 to 3 are passed to BuddyEdit as the int extra "ID".
        for (int slot = 1; slot <= EDIT_IDS.length; slot++) {
            // Each listener captures its own copy of slot. For example, the second button always
            // sends ID 2.
            final int id = slot;
            myView.findViewById(EDIT_IDS[slot - 1]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), BuddyEdit.class);
                    i.putExtra("ID", id);
                    startActivity(i);
                }
            });
        }

        myView.findViewById(R.id.wizfrag_button_buddiesprev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnInteractionPrev(SetupActivity.STEP_BUDDIES);
            }
        });
        myView.findViewById(R.id.wizfrag_button_buddiesnext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null data: the buddies themselves are saved by BuddyEdit, not passed through the
                // wizard.
                mListener.OnInteractionNext(SetupActivity.STEP_BUDDIES, null);
            }
        });
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so names saved in BuddyEdit show on return.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        for (int slot = 1; slot <= NAME_IDS.length; slot++) {
            ((TextView) myView.findViewById(NAME_IDS[slot - 1])).setText(pref.getString("buddyname" + slot, ""));
        }
    }
}
