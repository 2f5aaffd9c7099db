/*
 * After the default binding, passes the card's distanceMap entry for the bound position to
 * setTextOrHide on a MapLocationViewHolder's secondary title. Other holder types get only the
 * default binding.
 */
package com.ixrozo.norvano

import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import androidx.recyclerview.widget.RecyclerView
import app.items.MapLocationAdapter

class MapLocationsListAdapter(
    private val itemPayloadBuilder: MapLocationsListCard
) : OnBindViewHolderListenerImpl<GenericItem>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (holder is MapLocationAdapter.MapLocationViewHolder) {
            // The lookup is by adapter position, so distanceMap must follow the current list
            // order.
            holder.secondaryTitleView.setTextOrHide(itemPayloadBuilder.distanceMap.get(position))
        }
    }
}
