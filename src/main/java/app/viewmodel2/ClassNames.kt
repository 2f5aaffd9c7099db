/*
 * Adds an internal className() extension to KClass that returns a().
 */
package app.viewmodel2

import kotlin.reflect.KClass

internal fun KClass<*>.className(): String = a()
