// Stand-in for Realm's RealmObject (see Realm.kt): base of stored classes.
package io.realm

abstract class RealmObject : RealmModel {
    companion object {
        /** Deletes a managed object, inside its Realm's write transaction. */
        @JvmStatic
        fun deleteFromRealm(obj: RealmModel) {
            val store = Realm.storeOf(obj) ?: throw IllegalStateException("Object is not managed by a Realm")
            synchronized(store) {
                store.checkWrite()
                store.remove(obj)
            }
        }
    }
}
