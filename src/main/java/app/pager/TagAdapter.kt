/*
 * Lists product tags in a RecyclerView and shows each tag's name with the part that matches its
 * search text in bold.
 */
package app.pager

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.ProductTag
import app.ui.binding.SingleTextBinding3
import com.ixrozo.norvano.boldRange
import com.ixrozo.norvano.indexOfIgnoreCase

class TagAdapter(val tags : MutableList<ProductTag> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun getItemCount(): Int = tags.size


    /**
     * The cast holds because onCreateViewHolder only ever creates TagViewHolder rows; the adapter
     * has a single view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TagViewHolder).bindTag(tags[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TagViewHolder(SingleTextBinding3.inflate(LayoutInflater.from(parent.context), parent,false))
    }

    inner class TagViewHolder (private val binding: SingleTextBinding3) : RecyclerView.ViewHolder(binding.root){
        fun bindTag(tag : ProductTag)= with(binding){
            val searchText = tag.searchText
            // Position of the search text within the tag name, matched ignoring case.
            val index = indexOfIgnoreCase(searchText, tag.name)
            // The bold span starts at the match index and covers the length of the search text.
            tileFooterTitleText.text = tag.name.boldRange(index,searchText.length)
        }
    }
}
