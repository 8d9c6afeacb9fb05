/*
 * Binds a list of BuddyItem objects to rows that show a name, a phone number and a verified icon.
 * Tapping a row opens BuddyEdit with that row's values. The adapter keeps the list it was given
 * and reads it on every bind and count. Each BuddyHolder remembers the item last bound to it, so
 * its click handler sends that item's id, name, phone and verified flag as extras.
 */
package ca.telvorio.droid.buddyfree;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telvorio.droid.buddyfree.edit.BuddyEdit;
import ca.telvorio.droid.buddyfree.util.BuddyItem;

import java.util.List;

/**
 * Adapter class for the RecyclerView
 */

public class BuddyListRecyclerAdapter extends RecyclerView.Adapter<BuddyListRecyclerAdapter.BuddyHolder> {

    /**
     * The list passed to the constructor is used directly, not copied.
     */
    private List<BuddyItem> buddyItems;

    public BuddyListRecyclerAdapter(List<BuddyItem> items) {
        this.buddyItems = items;
    }

    @Override
    public BuddyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buddyview_item, parent, false);
        return new BuddyHolder(newView);
    }

    @Override
    public void onBindViewHolder(BuddyHolder holder, int position) {
        // RecyclerView only asks for positions from 0 to getItemCount() - 1.
        BuddyItem item = buddyItems.get(position);
        holder.bindItem(item);

    }

    @Override
    public int getItemCount() {
        return buddyItems.size();
    }

    // Holder that handles and displays it
    public static class BuddyHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private BuddyItem buddyItem;
        private TextView buddyNameView;
        private TextView buddyPhoneView;
        private ImageView buddyStatusView;

        public BuddyHolder(View v) {
            super(v);

            buddyNameView = (TextView) v.findViewById(R.id.viewName);
            buddyPhoneView = (TextView) v.findViewById(R.id.viewNumber);
            buddyStatusView = (ImageView) v.findViewById(R.id.img_buddystatus);

            // A holder registers one listener. The item it acts on changes with each bindItem as
            // rows are recycled.
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            Context context = itemView.getContext();
            Intent editIntent = new Intent(context, BuddyEdit.class);
            // Cast so that BuddyEdit receives "ID" as an int extra.
            editIntent.putExtra("ID", (int) buddyItem.id);
            editIntent.putExtra("NAME", buddyItem.buddyName);
            editIntent.putExtra("PHONE", buddyItem.buddyPhone);
            editIntent.putExtra("VERIFIED", buddyItem.verified);
            context.startActivity(editIntent);
        }

        public void bindItem(BuddyItem item)
        {
            this.buddyItem = item;
            this.buddyNameView.setText(item.buddyName);
            this.buddyPhoneView.setText(item.buddyPhone);
            int iconId = 0;

            // Any nonzero verified value shows the filled star, and 0 shows the help icon.
            if (item.verified != 0)
            {
                iconId = android.R.drawable.btn_star_big_on;
            } else {
                iconId = android.R.drawable.ic_menu_help;
            }
            buddyStatusView.setImageResource(iconId);
        }

    }
}
