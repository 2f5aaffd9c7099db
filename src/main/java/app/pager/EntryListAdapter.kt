/*
 * Shows search results from a SimpleSearchResultsResponse as RecyclerView rows, with footer rows
 * past the loaded results. The row count comes from the weakly held RecyclerItemListener, while
 * the row-or-footer choice comes from totalResultCount, so the two must agree for rows to bind
 * real items. Each row binds a bolded title, a summary and a click handler, then the listener's
 * bindItemHolder runs on every holder.
 */
package app.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model2.SimpleSearchResult
import app.model2.SimpleSearchResultsResponse
import app.ui.binding.LabelBinding
import app.ui.binding.PairTextBinding
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.boldRange
import com.ixrozo.norvano.indexOfIgnoreCase
import java.lang.ref.WeakReference

class EntryListAdapter(
    private val context: Context,
    var dataSource: SimpleSearchResultsResponse?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object

    /**
     * Held weakly so the adapter does not keep the listener alive; once it is cleared the count
     * drops to 0 and no callbacks fire.
     */
    var listenerRef: WeakReference<RecyclerItemListener>? = null

    override fun getItemCount(): Int {
        return listenerRef?.get()?.getItemCount2() ?: 0
    }

    // positions past the loaded results show the footer row
    override fun getItemViewType(position: Int): Int {
        // With totalResultCount 20, positions 0 to 19 are rows and 20 upward are footers; a null
        // data source makes every position a footer.
        return if (position < (dataSource?.totalResultCount ?: 0)) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.getItemViewType() == 1) {
            (holder as FooterViewHolder).bind()
        } else if (holder is EntryViewHolder) {
            // The nullable cast lets a missing item through, and the holder then binds it as an
            // invisible row.
            holder.bind(dataSource?.getItemAt(position) as SimpleSearchResult?, listenerRef?.get(), position)
        }

        // Runs after the holder's own binding, so whatever the listener changes overrides it.
        listenerRef?.get()?.run { bindItemHolder(position, holder) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            FooterViewHolder(LabelBinding.inflate(LayoutInflater.from(context), parent, false))
        } else {
            val binding = PairTextBinding.inflateWithParent(
                LayoutInflater.from(context),
                parent,
                false
            )
            EntryViewHolder(binding)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val position = holder.getAdapterPosition()
        // NO_POSITION is skipped; it appears when the holder is not tied to a current adapter
        // position.
        if (position != RecyclerView.NO_POSITION) {
            listenerRef?.get()?.onItemViewAttached(position, holder.itemView)
        }
    }

    class FooterViewHolder internal constructor(private val binding: LabelBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.tagContainer.text
        }
    }

    class EntryViewHolder(private val binding: PairTextBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: SimpleSearchResult?, listener: RecyclerItemListener?, position: Int) {
            val title = item?.title?:""
            val summary = item?.summary?:""
            val searchedTextStr = item?.searchedText?:""

            itemView.setOnClickListener { view -> onRowClicked(listener, position, view) }

            binding.secondText.setText(title)
            binding.firstText.setText(summary)

            // Bolds from the case-insensitive match position of the searched text for the searched
            // text's length, e.g. length 4 for "tank"; this spannable replaces the plain title set
            // above.
            val text = title.boldRange(
                indexOfIgnoreCase(searchedTextStr, title),
                searchedTextStr.length
            )
            binding.secondText.setText(text, TextView.BufferType.SPANNABLE)

            // A null item keeps the row's size but makes its content invisible.
            binding.contentLayout.alpha = if (item == null) 0f else 1f

            listener?.onItemViewAttached(position, binding.contentLayout)
        }

        companion object {
            private fun onRowClicked(listener: RecyclerItemListener?, position: Int, view: View) {
                listener?.onItemSelected(position)
            }
        }
    }

}
