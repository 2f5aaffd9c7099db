// Stand-in for Realm's RealmResults (see Realm.kt): the objects a query found, in its order.
package io.realm

class RealmResults<E> internal constructor(private val items: List<E>) : AbstractList<E>() {
    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]
}
