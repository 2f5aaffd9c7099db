package app.model2

import model.EditBlockedHolder

/** A field row that draws the whole field itself and shakes when an edit is blocked (FieldViewHolder3 and 4). */
interface FieldBinder : EditBlockedHolder {
    fun bind(field: FieldModel, animate: Boolean)
}
