/*
 * Stores a Realm object identified by key, holding version, unit, scale factor, offset and a list
 * of embedded DipLevelCache entries.
 */
package com.ixrozo.norvano

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class QuameNexCache(
    key: String = "",
    var version: Double = -1.0,
    var unit: String = "",
    var scaleFactor: Double = 0.0,
    var offset: Double = 0.0,
    var dipLevels: RealmList<DipLevelCache> = RealmList(),
) : RealmObject() {
    /**
     * The constructor's key is copied into this annotated property; Realm requires each primary
     * key to be unique.
     */
    @PrimaryKey
    var key: String = key
}
