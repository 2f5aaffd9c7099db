package app.tabs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.RecyclerItemListener
import java.lang.ref.WeakReference

/**
 * Items come from listing, but the row count comes from the listener, so rows past the list's end
 * bind as null.
 */
internal abstract class ListingAdapter(
    private val listing: List<Any?>,
    private val listenerRef: WeakReference<RecyclerItemListener?>?
) : RecyclerView.Adapter<ListingAdapter.ItemViewHolder>() {
    /**
     * Subclasses supply bindData; bind handles visibility, click wiring and the attach callback.
     */
    abstract class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private fun onItemClick(listener: RecyclerItemListener?, position: Int, view: View) {
            listener?.onItemSelected(position)
        }

        fun bind(data: Any?, listener: RecyclerItemListener?, position: Int) {
            // A null item stays in the layout but fully transparent, with no data bound and no new
            // click listener.
            if (data === null) {
                itemView.alpha = 0F
                listener?.onItemViewAttached(position, itemView)
                return
            }

            itemView.alpha = 1F
            // The position is captured at bind time, so a click reports the row's position when it
            // was bound.
            itemView.setOnClickListener { view: View ->
                onItemClick(listener, position, view)
            }

            bindData(data)
            listener?.onItemViewAttached(position, itemView)
        }

        protected abstract fun bindData(data: Any)
    }

    override fun getItemCount(): Int {
        // With no listener, or one already collected, the list shows no rows whatever listing
        // holds.
        return listenerRef?.get()?.getItemCount2() ?: 0
    }

    /**
     * Reflects listing only, which can differ from getItemCount.
     */
    fun isEmpty(): Boolean {
        return listing.isEmpty()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item: Any? = listing.getOrNull(position)

        holder.bind(item, listenerRef?.get(), position)
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun createViewHolder(view: View): ItemViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(getLayoutId(), parent, false)

        return createViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        listenerRef?.get()?.onItemRemoved(holder.adapterPosition)
    }
}
