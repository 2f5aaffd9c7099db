/*
 * Stores one tik and volume pair as an embedded Realm object, both defaulting to -1.0. Realm fills
 * quameNex with the QuameNexCache objects whose dipLevels list holds it.
 */
package com.ixrozo.norvano

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class DipLevelCache(
    var tik: Double = -1.0,
    var volume: Double = -1.0,
    @LinkingObjects("dipLevels")
    private val quameNex: RealmResults<QuameNexCache>? = null,
) : RealmObject() {
    /**
     * Prints both values as "tik, volume".
     */
    override fun toString(): String {
        return "$tik, $volume"
    }
}
