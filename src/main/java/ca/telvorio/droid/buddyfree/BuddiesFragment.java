/*
 * Shows three buddy names from default shared preferences and lets the user edit each one. Each of
 * the three edit buttons starts BuddyEdit with an int extra "ID" of 1, 2 or 3. onResume rereads
 * the keys buddyname1 to buddyname3, so names saved while BuddyEdit was in front appear on return.
 * The phone number and second value travel in the argument Bundle built by newInstance and are
 * read back in onCreate.
 */
package ca.telvorio.droid.buddyfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.edit.BuddyEdit;

public class BuddiesFragment extends MasterFragment {
    // the fragment initialization parameters
    private static final String ARG_MYPHONE = "myphone";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Both stay null when the fragment was created without arguments.
     */
    private String myPhone;
    private String mParam2;

    private TextView myDescriptionView;
    private ProgressDialog myProgressDialog;

    private TextView mName1;
    private TextView mName2;
    private TextView mName3;

    /**
     * FRAGCODE_BUDDIES identifies this fragment to the host.
     */
    public BuddiesFragment() {
        // Required empty public constructor
        myFragmentCode = FRAGCODE_BUDDIES;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param myphone Own phone number.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BuddiesFragment.
     */
    public static BuddiesFragment newInstance(String myphone, String param2) {
        BuddiesFragment fragment = new BuddiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MYPHONE, myphone);
        args.putString(ARG_PARAM2, param2);
        // Kept as fragment arguments rather than set on fields, so the platform can restore them
        // when it recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null if the no-argument constructor was used directly, and the fields
        // then keep their null values.
        if (getArguments() != null) {
            myPhone = getArguments().getString(ARG_MYPHONE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_buddies, container, false);


        mName1 = (TextView) v.findViewById(R.id.buddy_name1);
        mName2 = (TextView) v.findViewById(R.id.buddy_name2);
        mName3 = (TextView) v.findViewById(R.id.buddy_name3);


        v.findViewById(R.id.but_ebud1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BuddyEdit.class);
                // The three listeners differ only in this slot number.
                i.putExtra("ID", 1);
                startActivity(i);
            }
        });

        v.findViewById(R.id.but_ebud2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BuddyEdit.class);
                i.putExtra("ID", 2);
                startActivity(i);
            }
        });

        v.findViewById(R.id.but_ebud3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BuddyEdit.class);
                i.putExtra("ID", 3);
                startActivity(i);
            }
        });

        myDescriptionView = (TextView) v.findViewById(R.id.buddies_desc);
        // Makes links inside the description text respond to taps.
        myDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read in onResume rather than onCreateView, so the names refresh every time the fragment
        // comes back into view.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // An empty default means a slot with no saved name shows blank.
        String name1 = pref.getString("buddyname1","");
        String name2 = pref.getString("buddyname2","");
        String name3 = pref.getString("buddyname3","");

        mName1.setText(name1);
        mName2.setText(name2);
        mName3.setText(name3);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
