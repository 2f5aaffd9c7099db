// Stand-in for Realm's RealmQuery (see Realm.kt): conditions on the stored objects of one class,
// joined by AND. A field name may be a dotted path through links, lists and @LinkingObjects
// fields; a path that reaches several objects matches when any of them does.
package io.realm

import io.realm.annotations.LinkingObjects

class RealmQuery<E> internal constructor(private val store: Realm.Store, private val clazz: Class<E>) {
    private val conditions = ArrayList<(Any) -> Boolean>()
    private var sortField: String? = null
    private var sortOrder = Sort.ASCENDING

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> =
        where(fieldName) { it == value }

    fun equalTo(fieldName: String, value: Double?): RealmQuery<E> =
        where(fieldName) { it == value || (it is Number && value != null && it.toDouble() == value) }

    fun greaterThanOrEqualTo(fieldName: String, value: Double): RealmQuery<E> =
        where(fieldName) { it is Number && it.toDouble() >= value }

    fun lessThanOrEqualTo(fieldName: String, value: Double): RealmQuery<E> =
        where(fieldName) { it is Number && it.toDouble() <= value }

    /** Conditions are always joined by AND; this only reads as such. */
    fun and(): RealmQuery<E> = this

    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> {
        sortField = fieldName
        this.sortOrder = sortOrder
        return this
    }

    fun count(): Long = matches().size.toLong()

    fun findAll(): RealmResults<E> = RealmResults(matches())

    fun findFirst(): E? = matches().firstOrNull()

    fun min(fieldName: String): Number? =
        matches().flatMap { valuesAt(it as Any, fieldName) }.filterIsInstance<Number>().minByOrNull { it.toDouble() }

    fun max(fieldName: String): Number? =
        matches().flatMap { valuesAt(it as Any, fieldName) }.filterIsInstance<Number>().maxByOrNull { it.toDouble() }

    private fun where(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        conditions += { obj -> valuesAt(obj, fieldName).any(test) }
        return this
    }

    private fun matches(): List<E> = synchronized(store) {
        @Suppress("UNCHECKED_CAST")
        val found = store.objectsOf(clazz).filter { obj -> conditions.all { it(obj) } } as List<E>
        val field = sortField ?: return found
        val key = { obj: E -> valuesAt(obj as Any, field).firstOrNull() as Comparable<*>? }
        val order = Comparator<E> { a, b -> compareValues(key(a), key(b)) }
        found.sortedWith(if (sortOrder == Sort.ASCENDING) order else order.reversed())
    }

    /** The values that a dotted field path reaches from obj. */
    private fun valuesAt(obj: Any, path: String): List<Any?> =
        path.split('.').fold(listOf<Any?>(obj)) { current, name ->
            current.filterNotNull().flatMap { from ->
                val field = fieldNamed(from.javaClass, name)
                when {
                    field.isAnnotationPresent(LinkingObjects::class.java) -> store.linkingObjects(from, field)
                    else -> when (val value = field.get(from)) {
                        is RealmList<*> -> value
                        else -> listOf(value)
                    }
                }
            }
        }
}
