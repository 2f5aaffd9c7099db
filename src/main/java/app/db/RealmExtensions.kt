/*
 * Lets any RealmModel delete itself from its Realm through RealmObject.deleteFromRealm.
 */
package app.db

import io.realm.RealmModel
import io.realm.RealmObject

fun RealmModel.deleteObject() {
    RealmObject.deleteFromRealm(this)
}
