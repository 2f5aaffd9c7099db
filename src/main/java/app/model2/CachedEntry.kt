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
    @PrimaryKey
    var realmId: String? = null,
    var value: String? = null,
    var type: String? = null,
    var date: Date = Date(),
): RealmModel
