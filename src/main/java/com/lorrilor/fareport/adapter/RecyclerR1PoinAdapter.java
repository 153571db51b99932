/*
 * Shows R1InfoFragment.R1List entries in a RecyclerView, each row showing a number, name, owner,
 * points and draft points. Entries live only in mItems. setItems, addItem, addItems, removeFooter
 * and clear edit that list before sending the matching change notification. An entry whose R1 name
 * is "footer" gets the footer layout with a progress bar. Moves reported through
 * onMoveAndSwipedListener are refused and dismissals do nothing.
 */
package com.lorrilor.fareport.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilor.fareport.R;
import com.lorrilor.fareport.fragment.R1InfoFragment;
import com.lorrilor.fareport.interf.onMoveAndSwipedListener;

import java.util.ArrayList;
import java.util.List;

public class RecyclerR1PoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements onMoveAndSwipedListener {

    private View parentView;
    private Context context;
    private List<R1InfoFragment.R1List> mItems;
    /**
     * Reassigned on every bind, so it holds the last bound entry.
     */
    private R1InfoFragment.R1List currentR1;
    private int color = 0;
    private final int TYPE_NORMAL = 1;
    private final int TYPE_FOOTER = 2;
    private final String FOOTER = "footer";

    public RecyclerR1PoinAdapter(Context context) {
        this.context = context;
        mItems = new ArrayList<>();
    }

    /**
     * Appends to what is already shown rather than replacing it; use clear first for a fresh list.
     */
    public void setItems(List<R1InfoFragment.R1List> mItems) {
        this.mItems.addAll(mItems);
        notifyDataSetChanged();
    }

    public void addItem(int position, R1InfoFragment.R1List item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void addItems(List<R1InfoFragment.R1List> items) {
        // With 2 entries present and 3 added, the size becomes 5 and the range reported is start
        // 2, count 3.
        mItems.addAll(items);
        notifyItemRangeInserted(mItems.size() - items.size(), items.size());
    }

    public void addFooter() {
    }

    /**
     * Needs a non-empty list whose last entry is the footer. After removal the size equals the
     * removed index, e.g. 6 entries leave 5 and notifyItemRemoved(5) is sent.
     */
    public void removeFooter() {
        mItems.remove(mItems.size() - 1);
        notifyItemRemoved(mItems.size());
    }

    public void setColor(int i) {
        color = i;
        notifyDataSetChanged();
    }

    /**
     * Removing index 0 repeatedly shifts the rest down each time, so size removals empty the list,
     * followed by one range notice; 4 entries give notifyItemRangeRemoved(0, 4). An empty list
     * sends nothing.
     */
    public void clear() {
        int size = mItems.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mItems.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        parentView = parent;
        // Any view type other than TYPE_NORMAL inflates the footer layout.
        if (viewType == TYPE_NORMAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_r1poin_item, parent, false);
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
        private TextView Nomer;
        private TextView R1Name;
        private TextView R1Pemilik;
        private TextView R1Poin;
        private TextView R1PoinDraft;

        private RecyclerViewHolder(View view) {
            super(view);

            mView = view;
            Nomer = view.findViewById(R.id.Nomer);
            R1Name = view.findViewById(R.id.R1_name);
            R1Pemilik = view.findViewById(R.id.R1_Pemilik);
            R1Poin = view.findViewById(R.id.R1_poin);
            R1PoinDraft = view.findViewById(R.id.R1_poin_draft);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is case-sensitive, and a null R1 name throws here.
        if (mItems.get(position).getR1Name().equals(FOOTER)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder mHolder, final int position) {
        if (mHolder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder holder = (RecyclerViewHolder) mHolder;
            // Binds from the position argument directly, not from getAdapterPosition.
            currentR1 = mItems.get(position);

            holder.Nomer.setText(String.valueOf(currentR1.getNomer()));
            holder.R1Name.setText(currentR1.getR1Name());
            holder.R1Pemilik.setText(currentR1.getR1Pemilik());
            holder.R1Poin.setText(currentR1.getR1Poin());
            // draft points are shown in brackets unless they are zero and equal to the points
            String poinDraft = currentR1.getR1PoinDraft();
            // For example, points "0" and draft "0" show nothing, points "5" and draft "0" show
            // "(0)", and points "5" and draft "5" show "(5)".
            if (poinDraft.equals("0") && currentR1.getR1Poin().equals(currentR1.getR1PoinDraft())) {
                poinDraft = "";
            }else {
                poinDraft = "("+poinDraft+")";
            }
            holder.R1PoinDraft.setText(poinDraft);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    R1InfoFragment.R1List item = mItems.get(position);
                }
            });
        }
    }


}
