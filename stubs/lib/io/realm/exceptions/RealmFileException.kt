// Stand-in for Realm's RealmFileException (see io/realm/Realm.kt). The in-memory store has no
// file, so nothing here throws it; callers catch it around getDefaultInstance.
package io.realm.exceptions

class RealmFileException(message: String?) : RuntimeException(message)
