/*
 * Forwards lookups under many alternative names to one package-level function each: string, HTML
 * and plural lookups, interpolation, sign prefix and relative dates. The two objects give
 * static-style access paths, and the top-level functions serve Kotlin callers. No forwarder adds
 * logic, so changing behaviour means changing the package-level target.
 */
package com.ixrozo.norvano

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.util.Date

/*
 * The names the callers use for the string lookups of ViewEffectsUtils.kt (the Java facade's
 * names, ResourceUtils and ViewEffectsUtils, and their other forms): each is getLocalizedString.
 */
object ResourceUtils {
    /**
     * Inside the object, the bare getLocalizedString resolves to this object's own member, which
     * then goes on to the package function. The spread * passes each argument separately; without
     * it the whole array would arrive as one argument.
     */
    fun getString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    /**
     * The package name is needed because a bare postWithDelay here would mean this member and
     * would call itself endlessly.
     */
    fun postWithDelay(delay: Float, block: () -> Unit) = com.ixrozo.norvano.postWithDelay(delay, block)
    fun getStringRes(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun resolveString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun getResString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun resString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun stringRes(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun string(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    /**
     * This call is qualified with the package so that it reaches the top-level function. Written
     * bare, it would resolve to this member and recurse until the stack overflows.
     */
    fun getLocalizedString(@StringRes id: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getLocalizedString(id, *formatArgs)
    fun getHtmlString(@StringRes id: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getHtmlString(id, *formatArgs)
    fun getQuantityHtmlString(@PluralsRes id: Int, count: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getQuantityHtmlString(id, count, *formatArgs)
    fun getLocalizedQuantityString(@PluralsRes id: Int, count: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getLocalizedQuantityString(id, count, *formatArgs)
    fun lerp(a: Float, b: Float, fraction: Float) = com.ixrozo.norvano.lerp(a, b, fraction)
    fun formatRelativeDate(date: Date) = com.ixrozo.norvano.formatRelativeDate(date)
}

/**
 * Offers getFormattedString, getStringResource, getResourceString and signPrefix, which
 * ResourceUtils lacks, but not postWithDelay, resolveString, getResString or resString. Check that
 * a name exists before switching a caller between the objects.
 */
object ViewEffectsUtils {
    fun getString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun getFormattedString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun getStringResource(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun getStringRes(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun getResourceString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun stringRes(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun string(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
    fun getLocalizedString(@StringRes id: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getLocalizedString(id, *formatArgs)
    fun getHtmlString(@StringRes id: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getHtmlString(id, *formatArgs)
    fun getQuantityHtmlString(@PluralsRes id: Int, count: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getQuantityHtmlString(id, count, *formatArgs)
    fun getLocalizedQuantityString(@PluralsRes id: Int, count: Int, vararg formatArgs: Any?) = com.ixrozo.norvano.getLocalizedQuantityString(id, count, *formatArgs)
    fun lerp(a: Float, b: Float, fraction: Float) = com.ixrozo.norvano.lerp(a, b, fraction)
    fun signPrefix(value: Double) = com.ixrozo.norvano.signPrefix(value)
    fun formatRelativeDate(date: Date) = com.ixrozo.norvano.formatRelativeDate(date)
}

/**
 * At top level, the bare getLocalizedString is the package function. Inside an Activity or other
 * Context subclass, a bare getString call picks the Context member instead, because members of an
 * implicit receiver win over top-level functions.
 */
fun getString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun localizedString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun localizedText(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun appString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun resString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun getStringRes(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun getResourceString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun getResString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun stringRes(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun stringOf(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun string(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun getFormattedString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
fun resolveString(@StringRes id: Int, vararg formatArgs: Any?) = getLocalizedString(id, *formatArgs)
/**
 * The extension below and the file-level resString both compile to a static method taking an int
 * and an Object array, so the JVM name is changed to avoid the clash. Kotlin callers still write
 * id.resString(arg).
 */
@JvmName("resStringOf")
fun @receiver:StringRes Int.resString(vararg formatArgs: Any?) = getLocalizedString(this, *formatArgs)
