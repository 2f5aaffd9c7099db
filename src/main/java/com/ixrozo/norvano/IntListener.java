/*
 * Single-method callback that is handed an int index on selection.
 */
package com.ixrozo.norvano;

public interface IntListener {
    void onSelected(int index);
}
