package app.model2

/**
 * What a scanned code opens (a block, a stock item, a booking, a wine ...), as analytics names it.
 * A scan link's target names itself through typeName, a scanned plain code's guessed kind through
 * value; each answers the other.
 */
interface ContentType {
    fun typeName(): String = value

    val value: String get() = typeName()

    val label: String get() = value
}
