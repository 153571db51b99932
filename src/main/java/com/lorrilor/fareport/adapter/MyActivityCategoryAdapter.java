/*
 * Shows a list of KeyValuePair categories in a RecyclerView as cards, each with the item's name as
 * title and two buttons. The mItems list is the single source for the row count, the view type and
 * the binding. setItems, addItem, addItems, remove and removeFooter each edit it and then send the
 * matching notify call, so the RecyclerView stays in step with it. An item whose name is "footer"
 * gets the footer layout instead of a card. The history button opens HistoryActivity, while the
 * add button and the card itself open MyFieldActivity, each passing the item's id as
 * ACTIVITY_IDX_ID.
 */
package com.lorrilor.fareport.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.fareport.KeyValuePair;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.activity.HistoryActivity;
import com.lorrilor.fareport.activity.MyFieldActivity;
import com.lorrilor.fareport.interf.onMoveAndSwipedListener;

import java.util.ArrayList;
import java.util.List;

public class MyActivityCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements onMoveAndSwipedListener {

    public View parentView;
    public Context context;
    /**
     * Positions in this list are the adapter positions, so every change to it has to be followed
     * by a matching notify call.
     */
    public List<KeyValuePair> mItems;
    private List<KeyValuePair> itemsCopy;
    /**
     * Reassigned on every bind, so it holds whichever row was bound last, not a selected row.
     */
    public KeyValuePair categoryItem;
    public int color = 0;
    public final int TYPE_NORMAL = 1;
    public final int TYPE_FOOTER = 2;
    /**
     * An item whose name equals this value is drawn as a footer by getItemViewType.
     */
    public final String FOOTER = "footer";

    /**
     * There is no bounds check, so a pos outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public KeyValuePair getCategoryItem(int pos) { return mItems.get(pos); }

    public MyActivityCategoryAdapter(Context context) {
        this.context = context;
        mItems = new ArrayList<>();
        itemsCopy = new ArrayList<>();
    }

    /**
     * Appends to the current items rather than replacing them, so calling it twice with the same
     * list shows every item twice.
     */
    public void setItems(List<KeyValuePair> mItems) {
        this.mItems.addAll(mItems);
        this.itemsCopy.addAll(mItems);
        notifyDataSetChanged();
    }

    public void addItem(int position, KeyValuePair item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The whole list is appended and reported as one inserted range.
     */
    public void addItems(List<KeyValuePair> items) {
        // With 3 items already present and 2 added, the size becomes 5 and the range starts at 5 -
        // 2 = 3 with a count of 2.
        mItems.addAll(items);
        notifyItemRangeInserted(mItems.size() - items.size(), items.size());
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Takes the last item to be the footer, and an empty list throws on index -1. After removal
     * the size equals the old last index: with 5 items, index 4 is removed, the size drops to 4
     * and notifyItemRemoved(4) is sent.
     */
    public void removeFooter() {
        mItems.remove(mItems.size() - 1);
        notifyItemRemoved(mItems.size());
    }

    public void setColor(int i){
        color = i;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps only the most recent parent passed in.
        parentView = parent;
        // The type comes from getItemViewType, and any value other than TYPE_NORMAL gets the
        // footer layout.
        if (viewType == TYPE_NORMAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_category, parent, false);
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

        private FooterViewHolder(View v) {
            super(v);
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView tvTitle;
        private Button btnHist;
        private Button btnAdd;

        private RecyclerViewHolder(View view) {
            super(view);

            mView = view;
            tvTitle = view.findViewById(R.id.card_title);
            btnHist = view.findViewById(R.id.btn_hist);
            btnAdd = view.findViewById(R.id.btn_add);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is case-sensitive, and a null name throws NullPointerException here.
        if (mItems.get(position).name.equals(FOOTER)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Does nothing, so a footer row appears only if the caller adds an item named "footer" itself.
     */
    public void addFooter() {}

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {
        // Footer holders are left as inflated, with nothing bound.
        if (mHolder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder holder = (RecyclerViewHolder) mHolder;
            // This position is read once at bind time and captured by all three listeners, so a
            // click uses the position the row had when it was bound.
            final int currentPos = holder.getAdapterPosition();
            categoryItem = mItems.get(currentPos);

            holder.tvTitle.setText(categoryItem.name);

            holder.btnHist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValuePair item = mItems.get(currentPos);

                    Intent i = new Intent(context, HistoryActivity.class);
                    i.putExtra("ACTIVITY_IDX_ID", item.getId());
                    context.startActivity(i);
            }});

            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                KeyValuePair activityItem = mItems.get(currentPos);
                Log.d("Request ActCat ID", String.valueOf(activityItem.getId()));
                Intent myIntent = new Intent(context, MyFieldActivity.class);
                myIntent.putExtra("ACTIVITY_IDX_ID", activityItem.getId());
                context.startActivity(myIntent);
            }});

            // Tapping anywhere on the card does the same as the add button.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValuePair activityItem = mItems.get(currentPos);
                    Log.d("Request ActCat ID", String.valueOf(activityItem.getId()));
                    Intent myIntent = new Intent(context, MyFieldActivity.class);
                    myIntent.putExtra("ACTIVITY_IDX_ID", activityItem.getId());
                    context.startActivity(myIntent);
                }});

        }
    }

    /**
     * Shows a long toast centred on the screen; nothing in this class calls it.
     */
    private void show_toast_center(String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
