package ru.ag.a24htv;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener for the items of a RecyclerView.
 */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
}
