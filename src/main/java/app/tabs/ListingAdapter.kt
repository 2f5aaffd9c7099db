/*
 * RecyclerView adapter that inflates one layout per row and binds items from a list, reporting
 * clicks and attached views to a weakly held RecyclerItemListener.
 */
package app.tabs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.RecyclerItemListener
import java.lang.ref.WeakReference

abstract class ListingAdapter<T, VH : ListingAdapter.ItemViewHolder<T>>(
    private val listing: List<T?>,
    private val listenerRef: WeakReference<*>?
) : RecyclerView.Adapter<VH>() {
    abstract class ItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        private fun onItemClick(listener: RecyclerItemListener?, position: Int, view: View) {
            listener?.onItemSelected(position)
        }

        fun bind(data: T?, listener: RecyclerItemListener?, position: Int) {
            // A null item stays in the layout but fully transparent, with no data bound and no
            // click listener.
            if (data === null) {
                itemView.alpha = 0F
                itemView.setOnClickListener(null)
                listener?.onItemViewAttached(position, itemView)
                return
            }

            itemView.alpha = 1F
            // The lambda captures the listener and position from this bind, so a click reports the
            // position the row had when it was bound.
            itemView.setOnClickListener { view: View ->
                onItemClick(listener, position, view)
            }

            bindData(data)
            listener?.onItemViewAttached(position, itemView)
        }

        protected abstract fun bindData(data: T)
    }

    override fun getItemCount(): Int {
        // The row count comes from the listener, not from listing, and is 0 once the listener is
        // collected or is not a RecyclerItemListener.
        return (listenerRef?.get() as? RecyclerItemListener)?.getItemCount2() ?: 0
    }

    fun isEmpty(): Boolean {
        return listing.isEmpty()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Positions past the end of listing yield null, so extra rows requested by the listener's
        // count render as transparent placeholders.
        val item: T? = listing.getOrNull(position)

        holder.bind(item, listenerRef?.get() as? RecyclerItemListener, position)
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun createViewHolder(view: View): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(getLayoutId(), parent, false)

        return createViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        (listenerRef?.get() as? RecyclerItemListener)?.onItemViewAttached(holder.adapterPosition, holder.itemView)
    }
}
