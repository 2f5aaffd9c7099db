package app.model2

/** What a scanned code opens (a block, a stock item, a storage location ...), as analytics names it. */
interface ContentType {
    fun typeName(): String

    val label: String get() = typeName()
}
