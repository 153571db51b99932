/*
 * Shows locally stored FieldActivity records. It relies on the item list, context and current-item
 * fields it inherits from MyActivityAdapter, and replaces the holder creation and binding with its
 * own layouts and holder types. Each row shows the record's category, name, coordinates, address,
 * reformatted time, app version and device info. Tapping a row opens MyFieldActivity, passing the
 * record's ActivityID as LocalActivity_ID. Moves reported through the swipe interface are refused
 * and dismissals do nothing.
 */
package com.lorrilor.fareport.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.fareport.FieldActivity;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.activity.MyFieldActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyLocalActivityAdapter extends MyActivityAdapter {

    public MyLocalActivityAdapter(Context context) {
        super(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        parentView = parent;
        // Type 1 inflates the local-activity row, and every other type gets the footer layout with
        // its progress bar.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_activity, parent, false);
            return new RecyclerViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_footer, parent, false);
            return new FooterViewHolder(v);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progress_bar_load_more;

        private FooterViewHolder(View v) {
            super(v);
            progress_bar_load_more = v.findViewById(R.id.progress_bar_load_more);
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView tvItem1;
        private TextView tvItem2;
        private TextView tvItem3;
        private TextView tvItem4;
        private TextView tvItem5;
        private TextView tv_item_address;
        private TextView tvItemDocStat;
        private TextView tvItemAppVer;
        private TextView tvItemDevice;

        private RecyclerViewHolder(View view) {
            super(view);
            mView = view;
            tvItem1 = view.findViewById(R.id.tv_recycler_item_1);
            tvItem2 = view.findViewById(R.id.tv_recycler_item_2);
            tvItem3 = view.findViewById(R.id.tv_recycler_item_3);
            tvItem4 = view.findViewById(R.id.tv_recycler_item_4);
            tv_item_address = view.findViewById(R.id.tv_item_address);
            tvItem5 = view.findViewById(R.id.tv_recycler_item_5);
            tvItemDocStat = view.findViewById(R.id.tv_item_docstatus);
            tvItemAppVer = view.findViewById(R.id.tv_item_appver);
            tvItemDevice = view.findViewById(R.id.tv_item_cli_info);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {
        // Only record rows are bound, and footer holders keep their inflated state.
        if (mHolder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder holder = (RecyclerViewHolder) mHolder;
            int currentPos = holder.getAdapterPosition();
            // Overwrites the inherited activityItem with the row being bound, so afterwards it
            // holds the last bound record.
            activityItem = mItems.get(currentPos);

            holder.tvItem2.setText(activityItem.Category);
            holder.tvItem3.setText(activityItem.nmKegiatan);
            holder.tvItem4.setText(activityItem.latlong);
            holder.tv_item_address.setText(activityItem.address);

            // Locale.US keeps month names in English whatever the device language, since MMMM
            // prints the full month name.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.US);

            try {
                // cli_time is expected in the yyyy-MM-dd HH:mm:ss form. Any text that fails to
                // parse ends in the catch, which shows the raw string unchanged and raises a long
                // toast with the exception message each time that row is bound.
                SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date actDate = serverDateTimeFormat.parse(activityItem.cli_time);
                holder.tvItem5.setText(dateFormatter.format(actDate));
            } catch (Exception e) {
                holder.tvItem5.setText(activityItem.cli_time);
                Toast.makeText(context, "Warning: parsing date failed ! \n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            holder.tvItemAppVer.setText(activityItem.appver);
            holder.tvItemDevice.setText(activityItem.cli_info);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than at bind time, so it
                    // follows the row after earlier inserts or removals.
                    FieldActivity item = mItems.get(holder.getAdapterPosition());
                    Intent i = new Intent(context, MyFieldActivity.class);

                    // each call replaces the previous flags
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The receiving screen reads the record id under this key, which differs from
                    // the ACTIVITY_IDX_ID key used by the category adapter.
                    i.putExtra("LocalActivity_ID", item.ActivityID);
                    context.startActivity(i);
                }
            });
        }
    }

}
