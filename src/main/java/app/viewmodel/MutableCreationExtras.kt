/*
 * A CreationExtras whose entries can be set after construction; it starts from the given extras'
 * entries, which are put into its own map.
 */
package app.viewmodel

internal class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {
    init {
        extrasMap.putAll(initialExtras.extrasMap)
    }

    override operator fun get(key: CreationExtras.Key<*>): Any? = extrasMap[key]

    operator fun set(key: CreationExtras.Key<*>, value: Any?) {
        extrasMap[key] = value
    }
}
