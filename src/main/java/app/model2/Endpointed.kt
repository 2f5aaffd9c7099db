package app.model2

/**
 * A row of a block's received fruit: checked to be processed, and opened through the endpoint the
 * server gave it.
 */
interface Endpointed {
    var isChecked: Boolean
    val endpoint: String
}
