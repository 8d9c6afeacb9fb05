/*
 * Edits user settings held in default shared preferences: a display name, a PIN, and two switches
 * for GPS use and PIN use. onCreateView wires each switch to write pref_usegps or pref_usepin as
 * soon as it changes, and wires the two image buttons to dialogs that save username or
 * pref_pincode when OK is pressed. onStart loads the saved values into the views. Because the
 * switch listeners are attached before onStart calls setChecked, a state change there fires them
 * and writes the same value back. Only the name dialog updates a view after saving.
 */
package ca.telvorio.droid.buddyfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

public class ConfigFragment extends MasterFragment {

    private static final String TAG = "CONFIGFRAGMENT";

    private TextView valUname;
    private ImageButton btnEditName;
    private ImageButton btnEditPin;

    private Switch switchGps;
    private Switch switchPin;



    /**
     * FRAGCODE_CONFIG identifies this fragment to the host.
     */
    public ConfigFragment() {
        // Required empty public constructor
        myFragmentCode = FRAGCODE_CONFIG;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConfigFragment.
     */
    public static ConfigFragment newInstance() {
        return new ConfigFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_config, container, false);


        // Each toggle is saved as soon as it happens, with no separate save step.
        switchGps = (Switch) v.findViewById(R.id.switch_gps);
        switchGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Activity context = getActivity();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("pref_usegps", isChecked);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                edit.apply();
            }
        });

        switchPin = (Switch) v.findViewById(R.id.switch_pin);
        switchPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Activity context = getActivity();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("pref_usepin", isChecked);
                edit.apply();
            }
        });


        btnEditName =  (ImageButton) v.findViewById(R.id.button_cfguname);
        btnEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity context = getActivity();
                // The dialog needs an activity context, so a click after detach only logs.
                if (context != null)
                    do_editname(context);
                else
                    Log.d(TAG,"Not attached to activity!");
            }
        });

        btnEditPin = (ImageButton) v.findViewById(R.id.button_cfgpin);
        btnEditPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity context = getActivity();
                if (context != null)
                    do_editpin(context);
                else
                    Log.d(TAG,"Can't edit PIN, not attached to activity");
            }
        });

        valUname = (TextView) v.findViewById(R.id.value_uname);
        return v;
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.getString("pref_pincode","0000");
        // Shows "Unknown" when no name has ever been saved.
        valUname.setText(prefs.getString("username","Unknown"));
        // Both switches default to off when their keys are absent.
        switchGps.setChecked(prefs.getBoolean("pref_usegps", false));
        switchPin.setChecked(prefs.getBoolean("pref_usepin", false));

    }


    private void do_editname(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with a null parent because the dialog provides the container through setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_editname,null);
        final EditText input = (EditText) v.findViewById(R.id.input_name);


        // A null default tells a name that was never saved apart from an empty saved one. Only a
        // saved name prefills the field.
        String savedName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("username",null);
        if (savedName != null) {
            input.setText(savedName);
        }


        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without writing anything.
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity context = getActivity();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = pref.edit();
                // Trimming turns "  ab  " into "ab". An entry of only spaces saves an empty
                // string.
                String uname = input.getText().toString().trim();
                edit.putString("username", uname);

                // Set directly because onStart, which normally fills this view, does not run again
                // while the fragment stays started.
                valUname.setText(uname);
                edit.apply();
                dialog.dismiss();
            }
        });

        builder.setTitle("Enter Name").setView(v);
        builder.create().show();
    }


    private void do_editpin(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_editpin,null);
        final EditText input = (EditText) v.findViewById(R.id.input_pin);

        // Prefills the field with the saved PIN, or "0" when none was saved.
        String savedPin = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_pincode","0");
        input.setText(savedPin);

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity context = getActivity();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = pref.edit();
                // Stored as trimmed text. It is not shown anywhere on this screen, so no view
                // needs updating.
                String pin = input.getText().toString().trim();
                edit.putString("pref_pincode", pin);
                edit.apply();
                dialog.dismiss();
            }
        });

        // The title and custom view are set last, just before the dialog is built and shown.
        builder.setTitle("Enter PIN").setView(v);
        builder.create().show();
    }
}
