// Part of the Places stand-in (see ../../widget/AutocompleteSupportFragment.kt): the parts of a
// place's address, each with its types ("route", "locality", "country", ...).
package com.google.android.libraries.places.api.model

class AddressComponents internal constructor(private val components: List<AddressComponent>) {
    fun asList(): List<AddressComponent> = components
}

class AddressComponent internal constructor(val name: String, val types: List<String>)
