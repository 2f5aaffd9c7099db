/*
 * Exposes a RecyclerView together with a column count.
 */
package com.ixrozo.norvano;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerHost {
    RecyclerView getRecyclerView();

    int getColumnCount();
}
