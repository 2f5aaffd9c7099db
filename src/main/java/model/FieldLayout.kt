package model

import app.model2.FieldViewHolder5

/** How a form field row is laid out: the view modes of the field row holder. */
object FieldLayout {
    object Style {
        val Compact = FieldViewHolder5.ViewMode.Compact
    }
}
