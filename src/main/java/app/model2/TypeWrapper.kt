package app.model2

sealed class TypeWrapper {
    class Typed(val type: WrappedType) : TypeWrapper()

    /**
     * The when needs no else because Typed is the only subclass.
     */
    fun resolveType(): ResolvedType = when (this) { is Typed -> type }
}
