/*
 * Receives item moves and dismissals, identified by list positions.
 */
package ru.ag.a24htv;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
