package app.tooltip2

import com.ixrozo.norvano.AppScreen

/**
 * The screens whose tooltips were shown already.
 */
interface TooltipStorage {
    fun saveTooltips(tooltips: Set<AppScreen>)
    fun loadTooltips(): Set<AppScreen>
}
