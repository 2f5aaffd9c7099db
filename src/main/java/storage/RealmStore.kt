package storage

import database.RealmProvider
import io.realm.RealmObject
import io.realm.RealmQuery

/**
 * Writes of cached models, each in its own transaction on a Realm opened for the call.
 */
object RealmStore {
    /**
     * A model that can't be stored (one with no primary key, or an embedded one) is skipped.
     */
    fun <T : RealmObject> save(model: T) {
        try {
            saveOrUpdate(model)
        } catch (e: Exception) {
            print("Could not save ${model.javaClass.simpleName}: ${e.message}")
        }
    }

    fun <T : RealmObject> saveOrUpdate(model: T) {
        RealmProvider.open(model).use { realm ->
            realm.executeTransaction { it.copyToRealmOrUpdate(model) }
        }
    }

    /**
     * Deletes every stored object of the model's class that the query matches.
     */
    fun <T : RealmObject> delete(model: T, query: RealmQuery<T>.() -> Unit) {
        RealmProvider.open(model).use { realm ->
            realm.executeTransaction {
                it.where(model.javaClass).apply(query).findAll().forEach { found -> RealmObject.deleteFromRealm(found) }
            }
        }
    }
}
