package app.form

/**
 * Named group whose items default to an empty list that can still grow.
 */
class ItemGroup(val name: String, items: List<Any> = emptyList()) {
    // Copied so the group owns a list it can change
    val items: MutableList<Any> = items.toMutableList()
}
