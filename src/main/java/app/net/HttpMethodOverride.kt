/*
 * Sets an HttpURLConnection's request method. PATCH, which setRequestMethod rejects, is written
 * straight into the private method field through reflection, and every other method goes through
 * the normal setter.
 */
package app.net

import app.http.HttpMethod
import java.lang.reflect.Field
import java.net.HttpURLConnection

private fun forceMethodOnClass(connection: HttpURLConnection, clazz: Class<*>, method: HttpMethod) {
    try {
        // getDeclaredField sees only fields declared on clazz itself, so a miss lands in the
        // catch, which retries on the superclass.
        val methodField: Field = clazz.getDeclaredField("method").apply {
            isAccessible = true
        }
        methodField.set(connection, method.value)
    } catch (e: NoSuchFieldException) {
        // Walk up the hierarchy until a class declaring the field is found
        if (HttpURLConnection::class.java.isAssignableFrom(clazz.superclass)) {
            forceMethodOnClass(connection, clazz.superclass, method)
        }
    }
}

fun HttpURLConnection.forceMethod(method: HttpMethod) {
    when (method) {
        HttpMethod.PATCH -> {
            try {
                // If this object holds another connection in a declared delegate field, that inner
                // connection gets the same method first; a missing field is ignored.
                val delegateField: Field = javaClass.getDeclaredField("delegate").apply {
                    isAccessible = true
                }
                val delegateConnection = delegateField.get(this) as HttpURLConnection?
                delegateConnection?.let { it.forceMethod(method) }
            } catch (e: NoSuchFieldException) {
                // No wrapped connection to update
            }
            forceMethodOnClass(this, javaClass, method)
        }
        else -> requestMethod = method.value
    }
}
