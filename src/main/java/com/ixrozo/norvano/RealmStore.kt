package com.ixrozo.norvano

import db.deleteObject
import app.model2.CachedEntry
import io.realm.Realm
import io.realm.exceptions.RealmFileException

class RealmStore {
    private var realm: Realm? = null
        /**
         * On a file error, the default configuration is passed to Realm.P and the open is retried
         * once. A second failure propagates.
         */
        init {
            try {
                realm = Realm.getDefaultInstance()
            } catch (e: RealmFileException) {
                Realm.getDefaultConfiguration()?.let { realmConfiguration ->
                    Realm.P(realmConfiguration)
                }
                realm = Realm.getDefaultInstance()
            }
        }


    fun close() {
        // Call this at most once, because the reference is nulled afterwards.
        val realm = realm!!
        if(!realm.isClosed) {
            realm.close()
        }
        this.realm = null
    }

    fun deleteById(clazz: Class<*>, id: String) {
        realm!!.A1 {
            val result = realm!!.Q1(clazz).k("realmId", id).n() as CachedEntry?
            result?.deleteObject()
        }
    }

    fun deleteAll(clazz: Class<*>) {
        realm!!.A1 {
            it.z1(clazz)
        }
    }

    fun save(obj: CachedEntry): String? {
        try {
            realm!!.A1 {
                realm!!.M1(obj)
            }
        } catch (e: Exception) {
            return null
        }
        return obj.label
    }

    fun findById(clazz: Class<*>, realmId: String): CachedEntry? {
        var obj: CachedEntry? = null
        realm!!.A1 {
            obj = it.Q1(clazz).k("realmId", realmId).n() as CachedEntry?
        }
        return obj
    }
}
