/*
 * Declares the two callbacks for moving a list item and dismissing one.
 */
package com.lorrilor.fareport.interf;

public interface onMoveAndSwipedListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
