package database

import io.realm.Realm
import io.realm.RealmModel

/**
 * Opens the Realm that stores objects of the given kind; every cached model lives in the default
 * Realm. The caller closes it.
 */
object RealmProvider {
    fun open(model: RealmModel): Realm = Realm.getDefaultInstance()
}
