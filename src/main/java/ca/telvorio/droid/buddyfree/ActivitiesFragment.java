/*
 * Shows the stored activity names in a vertical RecyclerView and opens ActivityEdit to add a new
 * one. updateDisplay reads the names through a short-lived DatabaseAdapter and installs a new
 * adapter. onResume calls it, so it relies on onCreateView having already set mActivityList.
 */
package ca.telvorio.droid.buddyfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.edit.ActivityEdit;
import ca.telvorio.droid.buddyfree.edit.ActivityListRecyclerAdapter;

/**
 * Lists the activity names; a row opens ActivityEdit on it, the add button opens it with no ID.
 */
public class ActivitiesFragment extends MasterFragment {

    private RecyclerView mActivityList;

    public ActivitiesFragment() {
        // Set in the constructor, so instances that the system re-creates through the empty
        // constructor carry the same code.
        myFragmentCode = FRAGCODE_ACTIVITIES;
    }

    public static ActivitiesFragment newInstance() {
        return new ActivitiesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activities, container, false);
        mActivityList = (RecyclerView) v.findViewById(R.id.activity_list);
        mActivityList.setLayoutManager(new LinearLayoutManager(getActivity()));
        v.findViewById(R.id.button_addactivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent carries no extras.
                startActivity(new Intent(getActivity(), ActivityEdit.class));
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so changes made in ActivityEdit show on return.
        updateDisplay(getActivity());
    }

    @Override
    public void updateDisplay(Context context) {
        DatabaseAdapter dba = new DatabaseAdapter(context);
        // A new adapter is installed on each call instead of updating the old one, so the list
        // matches the database at the moment of the call. The list is fetched before dba.close().
        mActivityList.setAdapter(new ActivityListRecyclerAdapter(dba.getActivityList()));
        dba.close();
    }
}
