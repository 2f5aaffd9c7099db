/*
 * Extends FastItemAdapter so that a weakly held RecyclerItemListener can adjust each created view
 * holder and is told of each bind.
 */
package com.ixrozo.norvano

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter

open class SelectableAdapter : FastItemAdapter<GenericItem>() {

    /**
     * Weak so that the adapter does not keep the listener alive. Once the listener is collected,
     * the getter returns null and the callbacks are skipped.
     */
    private var holderRef: WeakReference<RecyclerItemListener>? = null
    private var position: Int? = null
    private var selectable = false
    private var selections = mutableMapOf<Any, Any>()

    var listener: RecyclerItemListener?
        get() = holderRef?.get()
        set(value) {
            holderRef = value?.let { WeakReference(it) }
        }

    fun setPosition(position: Int?) {
        this.position = position
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)

        // Passes the holder's adapter position along with the externally set position, which may
        // be null.
        listener?.bindItemHolder(holder.adapterPosition, holder, this.position)

        if (this.selectable) {
            // report clicked positions as selections
            this.onClickListener = { _, _, _, selectedPosition ->
                listener?.onItemSelected(selectedPosition)
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val super_ = super.onCreateViewHolder(parent, viewType)
        // Falls back to FastItemAdapter's holder when there is no listener or prepareHolder
        // returns null.
        return listener?.prepareHolder(super_) ?: super_
    }
}
