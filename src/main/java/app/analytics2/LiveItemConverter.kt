package app.analytics2

import app.labels.toLabel
import app.model2.ItemSelection

/** The analytics label of the kind of item created from a live search. */
object LiveItemConverter {
    fun toLabel(selection: ItemSelection): String = when (selection) {
        is ItemSelection.Chosen -> selection.type.toLabel()
        ItemSelection.None -> "none"
    }
}
