/*
 * Callbacks for binding and tracking recycler rows by position. Only getItemCount2 must be
 * implemented; the rest have empty defaults, and prepareHolder returns null by default.
 */
package com.ixrozo.norvano

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface RecyclerItemListener {
    fun getItemCount2(): Int

    fun prepareHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {return null}

    fun bindItemHolder(position: Int, holder: RecyclerView.ViewHolder?, colorOverride: Int? = null) {}

    fun bindHeaderHolder(position: Int, holder: RecyclerView.ViewHolder?,
                         colorOverride: Int? = null) {}
    
    fun onItemSelected(position: Int) {}
    
    fun onItemRemoved(position: Int) {}
    
    fun onItemViewAttached(position: Int, itemView: View) {}
}
