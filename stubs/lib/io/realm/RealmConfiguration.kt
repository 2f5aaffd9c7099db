// Stand-in for Realm's RealmConfiguration (see Realm.kt): names one in-memory store.
package io.realm

class RealmConfiguration internal constructor(val realmFileName: String)
