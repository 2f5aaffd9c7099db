/*
 * Describes a screen that shows ProductFieldPair rows in an OverlayDetailsLayout placed inside a
 * ConstraintLayout. ListScreenHelper holds shared steps for implementers: initialize attaches the
 * list view to the container and sets its background, then populate fills the list or
 * setEmptyState shows the overlay.
 */
package com.ixrozo.norvano.activity

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.OverlayDetailsLayout
import app.model2.ProductFieldPair

interface ListScreen{


    abstract class ListScreenHelper{
        companion object {
            fun initialize(screen: ListScreen) {
                // The background drawable is resolved with the container's context, so the
                // container must already be available.
                screen.getListView().attachTo(screen.getContainer())
                screen.getListView().background = ContextCompat.getDrawable(
                    screen.getContainer().context,
                    2131034186
                )
            }

            fun populate(screen: ListScreen, list: List<ProductFieldPair>) {
                screen.getListView().setItems(list)
            }

            fun setEmptyState(screen: ListScreen) {
                screen.getListView().setOverlayVisible(true)
            }

        }
    }
    fun setItems(items:List<Any>)
    fun getListView():OverlayDetailsLayout
    fun getContainer():ConstraintLayout
}

/** The list's items, written as a property by the pages that fill the list. */
var ListScreen.items: List<Any>
    get() = emptyList()
    set(value) = setItems(value)
