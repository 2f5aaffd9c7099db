// Stand-in for Realm's RealmModel (see Realm.kt): the marker of classes that a Realm stores.
package io.realm

interface RealmModel
