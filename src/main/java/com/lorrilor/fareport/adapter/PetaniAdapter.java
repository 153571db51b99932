/*
 * Lists Petani records in a RecyclerView, showing NamaP, AlamatP, KiosP and LuasL and a Yes/No
 * Sync flag for each row, and supports text search over those four fields. mItems is what is
 * displayed, while itemsCopy keeps the records handed to setItems. filter rebuilds mItems from
 * itemsCopy on each call. The add, remove and footer methods edit mItems directly and notify the
 * affected range. A record whose NamaP is "footer" is drawn with the footer layout.
 */
package com.lorrilor.fareport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.fareport.Petani;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.interf.onMoveAndSwipedListener;

import java.util.ArrayList;
import java.util.List;

public class PetaniAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements onMoveAndSwipedListener {

    public View parentView;
    public Context context;
    public List<Petani> mItems;
    /**
     * This is the source filter draws from, and only setItems fills it, so records added through
     * addItem or addItems are gone from the display after the next filter call.
     */
    private List<Petani> itemsCopy;
    /**
     * Reassigned on every bind, so it holds the last bound record.
     */
    public Petani activityItem;
    public int color = 0;
    public final int TYPE_NORMAL = 1;
    public final int TYPE_FOOTER = 2;
    public final String FOOTER = "footer";

    public Petani getActivityItem(int pos){
        return mItems.get(pos);
    }

    public PetaniAdapter(Context context) {
        this.context = context;
        mItems = new ArrayList<>();
        itemsCopy = new ArrayList<>();
    }

    /**
     * Appends to both lists instead of replacing them, which keeps filter's source equal to
     * everything passed in so far.
     */
    public void setItems(List<Petani> mItems) {
        this.mItems.addAll(mItems);
        this.itemsCopy.addAll(mItems);
        notifyDataSetChanged();
    }

    public void addItem(int position, Petani item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void addItems(List<Petani> items) {
        // For example, with 4 records present and 3 added, the size becomes 7 and the notified
        // range starts at 4 with a count of 3.
        mItems.addAll(items);
        notifyItemRangeInserted(mItems.size() - items.size(), items.size());
    }

    public void addFooter() {
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Needs a non-empty list whose last record is the footer. Because the size shrinks first,
     * mItems.size() is the index just removed.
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
        parentView = parent;
        // Any view type other than TYPE_NORMAL gets the footer layout.
        if (viewType == TYPE_NORMAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_petani, parent, false);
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
        private TextView tvItem1;
        private TextView tvItem2;
        private TextView tvItem3;
        private TextView tvItem4;
        private TextView tvItem5;
        private TextView tv_item_address;
        private TextView tvItemDocStat;
        private ImageView commentIcon;

        private RecyclerViewHolder(View view) {
            super(view);

            mView = view;
            tvItem1 = view.findViewById(R.id.tv_recycler_item_1);
            tvItem2 = view.findViewById(R.id.tv_recycler_item_2);
            tvItem3 = view.findViewById(R.id.tv_recycler_item_3);
            tvItem4 = view.findViewById(R.id.tv_recycler_item_4);

            tvItem5 = view.findViewById(R.id.tv_recycler_item_5);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is case-sensitive, and a null NamaP throws here.
        if (mItems.get(position).NamaP.equals(FOOTER)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {
        if (mHolder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder holder = (RecyclerViewHolder) mHolder;
            final int currentPos = holder.getAdapterPosition();
            activityItem = mItems.get(currentPos);

            holder.tvItem1.setText(activityItem.NamaP);
            holder.tvItem2.setText(activityItem.AlamatP);
            holder.tvItem3.setText(activityItem.KiosP);
            holder.tvItem4.setText(activityItem.LuasL);

            // Only a Sync value of exactly 1 shows "Yes"; 0 or any other number shows "No".
            if(activityItem.Sync == 1)
                holder.tvItem5.setText("Yes");
            else
                holder.tvItem5.setText("No");

        }
    }

    /**
     * Case-insensitive substring search: a query of "KIOS" becomes "kios" and keeps any record
     * whose NamaP, AlamatP, KiosP or LuasL contains it, while empty text restores all of
     * itemsCopy. A null in any of those four fields of a checked record throws
     * NullPointerException.
     */
    public void filter(String charText) {
        // The visible list is emptied first and rebuilt in itemsCopy order, so positions can shift
        // arbitrarily.
        mItems.clear();

        if (charText.isEmpty()) {
            mItems.addAll(itemsCopy);
        } else {

            charText = charText.toLowerCase();
            for (Petani item : itemsCopy) {
                if (item.NamaP.toLowerCase().contains(charText) || item.AlamatP.toLowerCase().contains(charText) || item.KiosP.toLowerCase().contains(charText) || item.LuasL.toLowerCase().contains(charText)) {
                    mItems.add(item);
                }
            }

        }

        // A full refresh is sent because the rebuilt list has no simple insert or remove range.
        notifyDataSetChanged();
    }

    /**
     * Shows a short toast centred on the screen; nothing in this class calls it.
     */
    private void show_toast_center(String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
