package app.defaults

import H0.G0_2
import H0.w_2

/**
 * Holds a shared [G0_2] whose default value is null.
 */
object TooltipDefaults {
    /**
     * Built once when the object initializes, so every caller gets this same instance.
     */
    private val defaults: G0_2<Set<*>?> = w_2.e<Set<*>?> { null }

    fun getDefaults(): G0_2<Set<*>?> = defaults
}
