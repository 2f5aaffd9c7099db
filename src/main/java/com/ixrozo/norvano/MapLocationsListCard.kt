/*
 * Shows places in a bottom sheet list, with places that have coordinates listed first and places
 * without them listed after. Each group has its own model adapter, and a single FastAdapter joins
 * them. Row clicks go to one of two optional callbacks, depending on the kind of row.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.items.MapLocationAdapter
import app.items.NoCoordinatesAdapter
import app.model.site.Place2
import java.util.LinkedHashMap
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter

class MapLocationsListCard@JvmOverloads constructor(
    context: Context, attrs: AttributeSet): BottomSheetCardView(context, attrs) {

    var onItemClicked: ((position:Int, sourceId: Place2)->Unit)? = null
    var onUnknownItemClicked: ((position:Int, sourceId: Place2)->Unit)? = null
    var distanceMap: MutableMap<Int, String> = LinkedHashMap()

    /**
     * Maps each place with coordinates to a MapLocationAdapter row.
     */
    private val knownModels = ModelAdapter.models { model: Place2 ->
        MapLocationAdapter(model)
    }
    private val unknownModels = ModelAdapter.models { model: Place2 ->
        NoCoordinatesAdapter(model)
    }

    /**
     * The adapters are joined in list order, so known rows always come before unknown rows.
     */
    private val adapter = FastAdapter.with(
        listOf(knownModels, unknownModels)
    )

    val dragIconContainer: ViewGroup = binding.overlayFrame

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)

        // In the layout preview, the divider and the adapter are not attached, and the list stays
        // empty.
        if (!isInEditMode) {
            recyclerView.addItemDecoration(DividerDecoration(context, R.drawable.ic_division_line))
            recyclerView.adapter = adapter
        }

        // The position is looked up on the adapter that the clicked row belongs to. The listener
        // returns false, so the click is not reported as handled.
        adapter.onClickListener = { view, itemAdapter, item, position ->
            when (item) {
                is MapLocationAdapter -> {
                    onItemClicked?.invoke(itemAdapter.getAdapterPosition(item), item.model)
                }
                is NoCoordinatesAdapter -> {
                    itemAdapter.getAdapterPosition(item)
                    onUnknownItemClicked?.invoke(itemAdapter.getAdapterPosition(item), item.model)
                }
            }
            false
        }
        // The card itself is given to the bind listener, which can then read card state such as
        // distanceMap.
        adapter.onBindViewHolderListener = MapLocationsListAdapter(this)
    }

    fun clearSelection() {
        adapter.notifyAdapterDataSetChanged()
    }

    /** Redraws the rows, e.g. after distanceMap has new distances. */
    fun refresh() {
        adapter.notifyAdapterDataSetChanged()
    }

    fun isOpen() = isSheetShown()

    /**
     * Both lists are replaced as a whole, so an empty list clears its group.
     */
    fun setLocations(knownLocations: List<Place2>, unknownLocations: List<Place2>) {
        knownModels.set(knownLocations)
        unknownModels.set(unknownLocations)
    }
}
