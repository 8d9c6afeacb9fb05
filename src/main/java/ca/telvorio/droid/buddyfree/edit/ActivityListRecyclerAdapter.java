package ca.telvorio.droid.buddyfree.edit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.R;
import ca.telvorio.droid.buddyfree.util.ActivityItem;

import java.util.ArrayList;

/**
 * The ActivityListRecyclerAdapter class is an RecyclerView.Adapter
 * subclass that uses a ActivityHolder nested class to bind ActivityItem
 * classes to a RecyclerView.
 */

public class ActivityListRecyclerAdapter
        extends RecyclerView.Adapter<ActivityListRecyclerAdapter.ActivityHolder> {

    /**
     * Held by reference, not copied. Changes the owner makes to this list show once it notifies
     * the adapter.
     */
    private ArrayList<ActivityItem> activityItems = null;

    /**
     * Create a new ActivityListRecyclerAdapter for the RecyclerView
     *
     * @param items The items to display.
     */
    public ActivityListRecyclerAdapter(ArrayList<ActivityItem> items) {
        super();
        activityItems = items;
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type
     * to represent an item.
     *
     * @param parent The ViewGroup into which the new View will be added
     *               after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return The new ViewHolder for the view.
     */
    @Override
    public ActivityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent applies the layout params from the XML. attachToRoot is false because
        // RecyclerView adds the view itself.
        View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activityview_item, parent, false);
        return new ActivityHolder(newView);
    }

    /**
     * Bind the item at the given position to the holder.
     *
     * @param holder The ViewHolder which should be updated to represent the
     *               contents of the item at the given position.
     * @param position The position of the item in the list.
     */
    @Override
    public void onBindViewHolder(ActivityHolder holder, int position) {
        ActivityItem item = activityItems.get(position);
        holder.bindItem(item);
    }

    /**
     * Get total number of items to display.
     */
    public int getItemCount() {
        return activityItems.size();
    }



    /**
     * Internal class to connect a view with the model item.
     * This class is instantiated more than once; one for each
     * copy of the view for each item of the list.
     */
    public static class ActivityHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Set by bindItem. Because holders are recycled, it always points at the item for the
         * row's current position.
         */
        private ActivityItem activityItem;  // the currently displayed item.
        private TextView activityNameView;  // the field in the view to display

        public ActivityHolder(View v) {
            super(v);
            activityNameView = (TextView) v.findViewById(R.id.viewName);
            // The whole row is clickable, not just the name text.
            v.setOnClickListener(this);
        }

        /**
         * When the user selects an item in the list then switch to the detailed
         * edit screen (ActivityEdit).
         *
         * @param view the clicked view
         */
        @Override
        public void onClick(View view) {
            Context context = itemView.getContext();
            Intent editIntent = new Intent(context, ActivityEdit.class);
            // These keys must match the ones ActivityEdit reads from its intent.
            editIntent.putExtra("ID", activityItem.id);
            editIntent.putExtra("NAME", activityItem.activityName);
            // Started without requesting a result, so ActivityEdit's result code is never
            // delivered here.
            context.startActivity(editIntent);
        }

        /**
         * Somebody wants us to view the details of this item.
         * Save a reference to the item and bind the fields in the
         * holder (ActivityHolder).
         *
         * @param item the item to display
         */
        public void bindItem(ActivityItem item) {
            // The holder is reused for other positions, so the item reference is replaced on every
            // bind.
            activityItem = item;
            activityNameView.setText(item.activityName);
        }

    }

}
