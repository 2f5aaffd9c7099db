// Stand-in for Realm's @LinkingObjects (see io/realm/Realm.kt): names the RealmList field of the
// objects that link to this one. Queries follow it by the annotated field's name; the field
// itself is not filled.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class LinkingObjects(val value: String)
