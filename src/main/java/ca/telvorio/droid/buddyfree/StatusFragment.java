/*
 * Lists the buddies' ongoing activities from the database, one text row per OngoingItem. A tapped
 * row opens OngoingDetail with that item's auid. updateDisplay replaces mOngoing and rebuilds the
 * adapter from it in one pass, so list positions and mOngoing indices stay aligned, and the click
 * handler depends on that.
 */
package ca.telvorio.droid.buddyfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.edit.OngoingDetail;
import ca.telvorio.droid.buddyfree.util.OngoingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Home screen: the buddies' ongoing activities, who, what and when due. A tap opens the row's
 * detail screen.
 */
public class StatusFragment extends MasterFragment {

    private ListView mOngoingList;
    /**
     * Starts as an empty list rather than null, and is replaced on every updateDisplay.
     */
    private List<OngoingItem> mOngoing = new ArrayList<>();

    public StatusFragment() {
        myFragmentCode = FRAGCODE_STATUS;
    }

    public static StatusFragment newInstance() {
        return new StatusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status, container, false);
        mOngoingList = (ListView) v.findViewById(R.id.list_ongoing);
        // With no rows, ListView hides itself and shows status_empty.
        mOngoingList.setEmptyView(v.findViewById(R.id.status_empty));
        mOngoingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), OngoingDetail.class);
                // position indexes mOngoing directly. This is valid only because the adapter rows
                // are built from the same list in the same order.
                i.putExtra("auid", mOngoing.get(position).myAuid);
                startActivity(i);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, as pushes may have added or removed rows meanwhile.
        updateDisplay(getActivity());
    }

    @Override
    public void updateDisplay(Context context) {
        DatabaseAdapter dba = new DatabaseAdapter(context);
        mOngoing = dba.getOngoing();
        dba.close();

        List<String> rows = new ArrayList<>();
        for (OngoingItem item : mOngoing) {
            // myDue is read as epoch milliseconds. Only the time of day is shown, not the date, in
            // the device's 12- or 24-hour format.
            rows.add(item.myUname + ": " + item.myDesc + " - " + getString(R.string.label_due) + " "
                    + DateFormat.getTimeFormat(context).format(new Date(item.myDue)));
        }
        mOngoingList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
    }
}
