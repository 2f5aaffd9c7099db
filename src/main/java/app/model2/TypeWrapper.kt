/*
 * Wraps a ContentType, which resolveType returns from the single Typed variant.
 */
package app.model2

sealed class TypeWrapper {
    class Typed(val type: ContentType) : TypeWrapper()

    fun resolveType(): ContentType = when (this) { is Typed -> type }
}
