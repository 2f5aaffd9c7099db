package database

import io.realm.Realm
import io.realm.RealmModel

object RealmProvider {
    /** The Realm that objects of obj's class are kept in (the default one); close it after use. */
    fun open(obj: RealmModel): Realm = Realm.getDefaultInstance()
}
