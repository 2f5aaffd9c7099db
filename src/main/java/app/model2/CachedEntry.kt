package app.model2

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

/**
 * Realm needs an open class, and the defaults on every parameter give it a no-argument
 * constructor.
 */
@RealmClass
open class CachedEntry(
    private var label: String? = null,
    private var value: String? = null,
    private var date: Date = Date(),
    private var id: String? = null,
    private var note: String? = null,
    private var type: String? = null,
    /** The key DataHolder finds the entry by: the id it was saved under. */
    @field:PrimaryKey private var realmId: String? = id
): RealmModel {
    fun getValue(): String? = value
    fun getLabel(): String? = label
}
