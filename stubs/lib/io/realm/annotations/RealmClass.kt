// Stand-in for Realm's @RealmClass (see io/realm/Realm.kt): an embedded class is owned by the
// object whose RealmList holds it, and is deleted with it.
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmClass(val embedded: Boolean = false)
