/*
 * Wraps one default Realm instance for storing, finding and deleting CachedEntry objects by their
 * realmId field. Every query and write runs in its own transaction.
 */
package com.ixrozo.norvano

import app.db.deleteObject
import app.model2.CachedEntry
import io.realm.Realm
import io.realm.exceptions.RealmFileException

class RealmStore {
    private var realm: Realm? = null
        /**
         * On a file error, the default configuration is passed to Realm.deleteRealm and the open is retried
         * once. A second failure propagates.
         */
        init {
            try {
                realm = Realm.getDefaultInstance()
            } catch (e: RealmFileException) {
                Realm.getDefaultConfiguration()?.let { realmConfiguration ->
                    Realm.deleteRealm(realmConfiguration)
                }
                realm = Realm.getDefaultInstance()
            }
        }


    fun close() {
        // Once this runs, realm is null, so any later call on this store fails at its !! check.
        val realm = realm!!
        if(!realm.isClosed) {
            realm.close()
        }
        this.realm = null
    }

    fun deleteById(clazz: Class<*>, id: String) {
        realm!!.executeTransaction {
            // At most the first match is deleted. If no entry has this id, nothing happens.
            val result = realm!!.where(clazz).equalTo("realmId", id).findFirst() as CachedEntry?
            result?.deleteObject()
        }
    }

    fun deleteAll(clazz: Class<*>) {
        realm!!.executeTransaction {
            it.delete(clazz)
        }
    }

    fun save(obj: CachedEntry): String? {
        try {
            realm!!.executeTransaction {
                realm!!.copyToRealmOrUpdate(obj)
            }
        } catch (e: Exception) {
            // Any failure in the write returns null instead of the label.
            return null
        }
        return obj.getLabel()
    }

    fun findById(clazz: Class<*>, realmId: String): CachedEntry? {
        var obj: CachedEntry? = null
        realm!!.executeTransaction {
            // The entry returned is a managed object, so it is only usable while this store's
            // realm stays open.
            obj = it.where(clazz).equalTo("realmId", realmId).findFirst() as CachedEntry?
        }
        return obj
    }
}
