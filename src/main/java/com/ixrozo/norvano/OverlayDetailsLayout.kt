/*
 * Shows a list of ProductFieldPair rows as an overlay panel inside an anchor ConstraintLayout.
 * attachTo must come first: it adds the panel to the anchor once and places it hidden, its bottom
 * pinned to the anchor's top. setOverlayVisible then flips between that placement and one with the
 * top pinned to the anchor's top. setItems feeds the list through ModelAdapter, which wraps each
 * pair in a DetailItemModel, and accepts tells the divider decoration to skip the last row.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RecyclerListBinding3
import java.lang.ref.WeakReference
import app.model2.ProductFieldPair
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter

class OverlayDetailsLayout(context: Context) : ConstraintLayout(context),
    DividerDecoration.ViewFilter {
    private val binding by lazy {
        RecyclerListBinding3.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }

    private val recyclerView: RecyclerView
    /**
     * Converts each pair into a DetailItemModel when items are set.
     */
    private val itemAdapter = ModelAdapter { item: ProductFieldPair? ->
        DetailItemModel(item!!)
    }
    private val fastAdapter = FastAdapter.with(listOf(itemAdapter))
    /**
     * Held weakly so the panel does not keep the anchor alive; once it is gone, setOverlayVisible
     * does nothing.
     */
    private var anchorReference: WeakReference<ConstraintLayout>? = null
    private var overlayVisible = false

    init {
        val linearLayoutManager = LinearLayoutManager(context)
        val dividerDecoration = DividerDecoration(context, null, null).also {
            it.setTint(ColorUtils.resolveColorWithAlpha(context, 2131035400, 0.4f))
            // The divider is inset by 20dp in pixels, or 20 raw pixels without resources.
            val resources = App.compositionRoot.resources
            it.setInset(if (resources != null)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            else 20)
        }

        // ConstraintSet addresses this view by id, and attachTo looks it up by id to avoid adding
        // it twice.
        id = View.generateViewId()
        recyclerView = binding.recyclerView
        recyclerView.adapter = fastAdapter
        recyclerView.layoutManager = linearLayoutManager
        // The decoration reaches accepts through a weak reference to this layout.
        dividerDecoration.setFilterRef(WeakReference(this))
        recyclerView.addItemDecoration(dividerDecoration)
        recyclerView.setHasFixedSize(true)
    }

    fun attachTo(view: ConstraintLayout) {
        ConstraintSet().also {
            anchorReference = WeakReference(view)
            // Adds the panel with match-parent width and wrap-content height only when missing, so
            // repeated calls just reset its position.
            if (view.findViewById<View>(id) == null) {
                view.addView(this, ConstraintLayout.LayoutParams(-1, -2))
            }
            // Cloning keeps the other children's constraints when the set is applied.
            it.clone(view)
            it.clear(id, ConstraintSet.TOP)
            it.connect(id, ConstraintSet.BOTTOM, view.id, ConstraintSet.TOP, 0)
            overlayVisible = false
            it.applyTo(view)
        }
    }

    fun setItems(list: List<ProductFieldPair>) {
        itemAdapter.set(list)
    }

    fun getOverlayVisible() = overlayVisible

    // toggles the overlay; isVisible only decides whether the change is animated
    fun setOverlayVisible(isVisible: Boolean) {
        anchorReference?.get()?.let { view ->
            if (isVisible)
                // Begun before the constraints are applied so the layout change is animated.
                androidx.transition.TransitionManager.beginDelayedTransition(view, androidx.transition.TransitionSet().addTransition(androidx.transition.AutoTransition()))

            val constraints = ConstraintSet().apply { clone(view) }

            // After attachTo the flag is false, so the first call pins the top and shows the
            // panel, and the next pins the bottom again.
            if (overlayVisible) {
                constraints.clear(id, ConstraintSet.TOP)
                constraints.connect(id, ConstraintSet.BOTTOM, view.id, ConstraintSet.TOP, 0)
                overlayVisible = false
            } else {
                constraints.clear(id, ConstraintSet.BOTTOM)
                constraints.connect(id, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
                overlayVisible = true
            }

            constraints.applyTo(view)
        }
    }

    override fun accepts(view: View): Boolean {
        // Returns false only for the row at the last adapter position. For example with 5 items
        // the row at position 4 gets no divider.
        return recyclerView.getChildAdapterPosition(view) != (fastAdapter.getItemCount() - 1)
    }

}
