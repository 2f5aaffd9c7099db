package model

/** The view holder of a form field row that can highlight its empty mandatory value. */
typealias BaseFieldHolder = app.model2.FieldViewHolder3
