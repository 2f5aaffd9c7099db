// Stand-in for Realm's RealmList (see Realm.kt): a plain list; stored copies hold stored copies
// of their elements.
package io.realm

class RealmList<E> : ArrayList<E>()
