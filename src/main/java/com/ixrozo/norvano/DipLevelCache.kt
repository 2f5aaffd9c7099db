package com.ixrozo.norvano

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.RealmClass

/**
 * Embedded: exists only inside a parent's dipLevels list.
 */
@RealmClass(embedded = true)
open class DipLevelCache(
    var firstLevel: Double = -1.0,
    var secondLevel: Double = -1.0,
    @LinkingObjects("dipLevels")
    private val table: RealmResults<QuameNexCache>? = null,
) : RealmObject() {
    override fun toString(): String {
        return "$firstLevel, $secondLevel"
    }
}
