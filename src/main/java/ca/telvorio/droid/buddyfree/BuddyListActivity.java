/*
 * Lists buddies from the database in a RecyclerView and has a floating button that opens BuddyEdit
 * with no extras. onCreate sets up the toolbar and a linear layout manager. Each onResume creates
 * a DatabaseAdapter and a new BuddyListRecyclerAdapter over getBuddyList, so changes made in
 * BuddyEdit show up once the user returns to this screen.
 */
package ca.telvorio.droid.buddyfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ca.telvorio.droid.buddyfree.db.DatabaseAdapter;
import ca.telvorio.droid.buddyfree.edit.BuddyEdit;
import ca.telvorio.droid.buddyfree.util.BuddyItem;

import java.util.List;

/**
 * This activity shows all the current buddies and displays an easy way
 * to verify and update them
 */
public class BuddyListActivity extends AppCompatActivity {

    private NestedScrollView nsv;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView buddyList;
    private DatabaseAdapter buddyData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buddy_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BuddyListActivity.this, BuddyEdit.class);
                // Request code 0. The list is refreshed by onResume when BuddyEdit closes.
                startActivityForResult(i,0);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        buddyList = (RecyclerView) findViewById(R.id.buddy_list);
        linearLayoutManager = new LinearLayoutManager(this);
        buddyList.setLayoutManager(linearLayoutManager);
        nsv = (NestedScrollView) findViewById(R.id.nsv);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Recreated on every resume, just before populateBuddies, which needs buddyData to be set.
        buddyData = new DatabaseAdapter(this);
        populateBuddies();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void populateBuddies() {
        List<BuddyItem> buddyItems = buddyData.getBuddyList();
        // Setting a new adapter redraws the whole list from a fresh query instead of updating
        // single rows.
        BuddyListRecyclerAdapter adapter = new BuddyListRecyclerAdapter(buddyItems);
        buddyList.setAdapter(adapter);
    }


}
