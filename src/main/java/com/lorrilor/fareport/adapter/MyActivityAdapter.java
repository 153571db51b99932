/*
 * Backs the history RecyclerView. setItems appends FieldActivity rows and refreshes them; each
 * bind fills six text views and sets a click listener that starts MyFieldActivity with the row's
 * Activity_ID. It implements the move and dismiss callbacks, but moves are refused and dismissals
 * do nothing. The public fields parentView and activityItem keep the last parent and the last
 * bound item.
 */
package com.lorrilor.fareport.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilor.fareport.FieldActivity;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.activity.MyFieldActivity;
import com.lorrilor.fareport.interf.onMoveAndSwipedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploaded activities of the history list. A tap opens the record in MyFieldActivity by its
 * server id.
 */
public class MyActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements onMoveAndSwipedListener {

    /**
     * Overwritten on each onCreateViewHolder call, so it holds the parent of the most recently
     * created row.
     */
    public View parentView;
    public Context context;
    public List<FieldActivity> mItems;
    /**
     * Overwritten on each bind, so it holds whichever item was bound last, not a selected one.
     */
    public FieldActivity activityItem;

    public MyActivityAdapter(Context context) {
        this.context = context;
        mItems = new ArrayList<>();
    }

    public FieldActivity getActivityItem(int pos) {
        return mItems.get(pos);
    }

    public void setItems(List<FieldActivity> items) {
        // The new rows go after the existing ones.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The position must be in range, or List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false reports that no move took place.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, 1, which matches the single holder class.
        return 1;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        parentView = parent;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_activity, parent, false);
        return new HistoryViewHolder(v);
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tvComments, tvCategory, tvName, tvTime, tvAddress, tvDocStat;

        private HistoryViewHolder(View view) {
            super(view);
            tvComments = view.findViewById(R.id.tv_recycler_item_1);
            tvCategory = view.findViewById(R.id.tv_recycler_item_2);
            tvName = view.findViewById(R.id.tv_recycler_item_3);
            tvTime = view.findViewById(R.id.tv_recycler_item_5);
            tvAddress = view.findViewById(R.id.tv_item_address);
            tvDocStat = view.findViewById(R.id.tv_item_docstatus);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mHolder, int position) {
        final HistoryViewHolder holder = (HistoryViewHolder) mHolder;
        activityItem = mItems.get(position);
        // parseDocStatusText is called on every bind, before docstatus_txt is put on screen.
        activityItem.parseDocStatusText();

        holder.tvCategory.setText(activityItem.Category);
        holder.tvName.setText(activityItem.nmKegiatan);
        holder.tvTime.setText(activityItem.cli_time);
        holder.tvAddress.setText(activityItem.address);
        holder.tvDocStat.setText(activityItem.docstatus_txt);
        // commentCount is an int, so 3 comments show as "Komentar : 3".
        holder.tvComments.setText("Komentar : " + activityItem.commentCount);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the click happens, not when the row is bound, so
                // the right item is found even after earlier rows were removed.
                FieldActivity item = mItems.get(holder.getAdapterPosition());
                Intent i = new Intent(context, MyFieldActivity.class);
                // The server's numeric id is passed as an int extra under "Activity_ID".
                i.putExtra("Activity_ID", item.ActivityID);
                context.startActivity(i);
            }
        });
    }
}
