package app.tooltip

import android.graphics.Rect
import app.model2.SpotlightModel
import views.ItemSet
import views.MvpView

/**
 * The spotlight overlay that [TooltipPresenter] drives: it shows one tooltip after another over
 * the screen and tells its listeners what the user does.
 */
interface SearchHolder : MvpView, ItemSet<SearchHolder.TooltipViewListener> {
    fun showTooltipStep(model: SpotlightModel)
    fun showSpotlight(rect: Rect)
    fun moveStepsUp()
    fun moveStepsDown()
    fun showStartLabel()
    fun showFinalStep()
    fun bindLayoutClick()
    fun bindButtons()
    fun setTitleAndPrompt(title: String, prompt: String)
    fun fadeOutMidLayout(complete: () -> Unit)
    fun setEnabledState(state: Boolean)
    fun focusSpotlight(rect: Rect)
    fun slideMidLayout(model: SpotlightModel)
    fun updatePosition(model: SpotlightModel, isRepeated: Boolean = true)

    /** What the overlay reports: laid out, tapped, next, skip; and where a tooltip's text goes. */
    interface TooltipViewListener {
        fun onReady()
        fun onDismiss()
        fun onSkip()
        fun onBack()
        fun decideTextPosition(model: SpotlightModel, rootViewHeight: Int, bottomViewHeight: Int, textContainerRect: Rect)
    }
}
