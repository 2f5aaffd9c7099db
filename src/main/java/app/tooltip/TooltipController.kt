package app.tooltip

import app.model2.SpotlightModel

/**
 * Takes the tooltips to show, first one first.
 */
interface TooltipController {
    fun addTooltips(tooltips: ArrayList<SpotlightModel>)
}
