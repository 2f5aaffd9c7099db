package model

import app.model2.FieldViewHolder5

/** A form field row's cell, with the view modes of the field row holder. */
object FieldCell {
    object ViewMode {
        val Compact = FieldViewHolder5.ViewMode.Compact
    }
}
