package app.model2

/**
 * A row that shows a FieldModel. bind draws the field; bindField is the entry the adapters and
 * editors call, and rows that add to the base drawing override it and call super.
 */
interface FieldRenderer {
    fun bind(field: FieldModel, animate: Boolean) {}

    fun bindField(field: FieldModel, animate: Boolean = false) = bind(field, animate)
}
