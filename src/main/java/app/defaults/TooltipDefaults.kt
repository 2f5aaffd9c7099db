package app.defaults

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Holds a shared [ProvidableCompositionLocal] whose default value is null.
 */
object TooltipDefaults {
    /**
     * Built once when the object initializes, so every caller gets this same instance.
     */
    private val defaults: ProvidableCompositionLocal<Set<*>?> = staticCompositionLocalOf<Set<*>?> { null }

    fun getDefaults(): ProvidableCompositionLocal<Set<*>?> = defaults
}
