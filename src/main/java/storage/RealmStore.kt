package storage

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

/**
 * The dip-table cache's access to the default Realm. Each call opens the Realm, writes inside one
 * transaction, and closes it; the object passed in names the class to work on.
 */
object RealmStore {

    fun <T : RealmModel> save(obj: T) = write { it.copyToRealm(obj) }

    fun <T : RealmModel> saveOrUpdate(obj: T) = write { it.copyToRealmOrUpdate(obj) }

    /** Deletes the stored objects of obj's class that the query matches. */
    fun <T : RealmModel> delete(obj: T, query: RealmQuery<T>.() -> RealmQuery<T>) = write { realm ->
        realm.where(obj.javaClass).query().findAll().toList().forEach { io.realm.RealmObject.deleteFromRealm(it) }
    }

    /** A detached copy of the first stored object of obj's class that the query matches, or null. */
    fun <T : RealmModel> queryFirst(obj: T, query: RealmQuery<T>.() -> RealmQuery<T>): T? =
        Realm.getDefaultInstance().use { realm ->
            realm.where(obj.javaClass).query().findFirst()?.let { realm.copyFromRealm(it) }
        }

    private fun write(block: (Realm) -> Unit) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { block(it) } }
    }
}
