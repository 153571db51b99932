/*
 * Shows supervisor comments in a RecyclerView. setItems appends to an internal list and refreshes
 * it, and each row binds the name, position, text and time of one ActivityComments.
 */
package com.lorrilor.fareport.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilor.fareport.R;
import com.lorrilor.fareport.utils.ActivityComments;

import java.util.ArrayList;
import java.util.List;

/**
 * Supervisor comments of one activity, one row each.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {
    private Context context;
    /**
     * The list is created here and never replaced, so setItems always adds to it.
     */
    private List<ActivityComments> mItems = new ArrayList<>();

    public CommentsAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ActivityComments> items) {
        // Items are appended rather than replaced, so calling setItems twice with the same list
        // shows each comment twice.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    @NonNull
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout parameters but not attached,
        // because RecyclerView attaches it itself.
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // The four texts are copied as they are; none of them is formatted here.
        ActivityComments item = mItems.get(position);
        holder.nama.setText(item.nama);
        holder.jabatan.setText(item.jabatan);
        holder.comment.setText(item.comment);
        holder.waktu.setText(item.waktu);
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView nama, jabatan, comment, waktu;

        private CommentViewHolder(View view) {
            super(view);
            nama = view.findViewById(R.id.tv_comment_nama);
            jabatan = view.findViewById(R.id.tv_comment_jabatan);
            comment = view.findViewById(R.id.tv_comment_message);
            waktu = view.findViewById(R.id.tv_comment_waktu);
        }
    }
}
