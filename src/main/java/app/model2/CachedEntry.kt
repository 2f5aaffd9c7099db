package app.model2

import io.realm.RealmModel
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
    private var id: Long? = null,
    private var note: String? = null
): RealmModel {
    fun getValue(): String? = value
    fun getLabel(): String? = label
}
