package com.ixrozo.norvano;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

/**
 * Subclass of AbstractItem that adds no members of its own.
 */
public abstract class BaseApplicationComponent extends AbstractItem<RecyclerView.ViewHolder> {
}
