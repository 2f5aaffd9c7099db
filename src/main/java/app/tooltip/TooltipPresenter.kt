/*
 * Drives a sequence of spotlight tooltips on a SearchHolder view and keeps the pending steps in a
 * stack whose top is the step on screen. With more than one step the flow is multi-step, using the
 * Next and Skip buttons instead of a tap anywhere on the overlay. The view calls onReady once it
 * is laid out, which binds input, shows the top step and places the buttons. Each step is saved to
 * TooltipStorage when it is shown, and dismissal can end with navigation home.
 */
package app.tooltip

import android.graphics.Rect
import android.util.TypedValue
import app.model2.SpotlightModel
import app.tooltip.SearchHolder.TooltipViewListener
import app.tooltip2.TooltipStorage
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppScreen
import navigation.ScreenNavigator
import presenter.BasePresenter
import java.util.Stack
import com.ixrozo.norvano.getAppContext

class TooltipPresenter(private val fragmentPageNavigator: ScreenNavigator, private val tooltipUseCase: TooltipStorage) : BasePresenter(), TooltipViewListener, TooltipController {

  /**
   * Whatever getView holds must implement SearchHolder, or this cast fails.
   */
  private val view get() = getView as SearchHolder

  private var isMultiStep = false
  private val tooltipStack = Stack<SpotlightModel>()

  override fun attach() {
    view.addItem(this)
  }

  override fun onStop() {
    view.removeItem(this)
  }

  override fun onReady() {
    if (!isMultiStep) view.bindLayoutClick()
    else view.bindButtons()
    displaySpotlight()
    decideNavigation()
  }

  override fun onDismiss() {
    dismissTooltip(true)
  }

  override fun onSkip() {
    dismissTooltip(true)
  }

  /**
   * Despite its name, this moves forward. With the stack [A, B, C] and A on top, A is popped and B
   * is shown. The last remaining step ends the flow instead.
   */
  override fun onBack() {
    when {
      tooltipStack.isEmpty() -> return
      // Popping the only entry leaves the stack empty, so the steps move up and navigation home
      // follows. persistAllTooltips is not called on this path.
      tooltipStack.size == 1 -> dismissTooltip(false)
      else -> {
        tooltipStack.pop()
        advanceTooltip()
      }
    }
  }

  override fun addTooltips(tooltips: ArrayList<SpotlightModel>) {
    // Pushing in reverse puts the first list item on top. For example, [A, B, C] is pushed as C,
    // B, A, so A is shown first. isMultiStep counts everything already on the stack.
    tooltips.reversed().forEach { tooltipStack.push(it) }
    isMultiStep = tooltipStack.size > 1
  }

  override fun decideTextPosition(model: SpotlightModel,
                                  rootViewHeight: Int,
                                  bottomViewHeight: Int,
                                  textContainerRect: Rect) {
    val topPosition = model.rect.top
    // The bottom view only takes space away for multi-step tooltips
    val bottomSpace = if (isMultiStep) rootViewHeight - model.rect.bottom - bottomViewHeight
                      else rootViewHeight - model.rect.bottom
    when {
      // When there is no room either above or below, the previous verticalTextMovement is left
      // unchanged.
      topPosition < 0 && bottomSpace < 0 -> return
    }
    // The text goes on the larger side. Above, its bottom meets the spotlight's top. Below, its
    // top sits 18dp under the spotlight's bottom. Continuing the example, 300 < 400 and a text top
    // of 100 at density 2.0 gives 400 - 100 + 36 = 336.
    val spacing = if (topPosition > bottomSpace) {
      (model.rect.top - textContainerRect.bottom)
    } else {
      val resources = App.getAppContext().resources
      val verticalPadding = if (resources == null) 18
                            else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics).toInt()
      (model.rect.bottom - textContainerRect.top + verticalPadding)
    }
    model.verticalTextMovement = spacing
  }

  /**
   * isLastStep is true for a tap or Skip. It saves every remaining step as seen and always
   * navigates home after the fade-out.
   */
  private fun dismissTooltip(isLastStep: Boolean) {
    if (tooltipStack.isEmpty()) return
    val tooltip = tooltipStack.pop()
    view.run {
      setEnabledState(false)
      showSpotlight(tooltip.rect)
      slideMidLayout(tooltip)
      if (isLastStep || tooltipStack.isEmpty()) {
        moveStepsUp()
        // The popped step was already saved when it was displayed, so only the steps still on the
        // stack are added here.
        if (isLastStep) persistAllTooltips()
      }
      fadeOutMidLayout { navigateHome(isLastStep) }
    }
  }

  private fun displaySpotlight() {
    if (tooltipStack.isEmpty()) return
    val tooltip = tooltipStack.peek()
    persistTooltip(tooltip.tooltip)
    view.run {
      setTitleAndPrompt(tooltip.title, tooltip.text)
      updatePosition(tooltip)
      focusSpotlight(tooltip.rect)
    }
  }

  private fun advanceTooltip() {
    if (tooltipStack.isEmpty()) return
    val tooltip = tooltipStack.peek()
    persistTooltip(tooltip.tooltip)
    if (tooltipStack.size == 1 && isMultiStep) view.showFinalStep()
    view.showTooltipStep(tooltip)
  }

  private fun decideNavigation() {
    if (!isMultiStep) return
    if (tooltipStack.size > 1) view.showStartLabel()
    else view.showFinalStep()
    view.moveStepsDown()
  }

  /**
   * Leaves only when forced or when no steps remain.
   */
  private fun navigateHome(goHome: Boolean) {
    if (goHome || tooltipStack.isEmpty()) fragmentPageNavigator.navigateHome()
  }

  private fun persistTooltip(tooltip: AppScreen?) {
    if (tooltip == null) return
    // Loads the saved set, adds this screen and writes it back. Re-adding a screen that is already
    // saved leaves the set unchanged.
    val savedTooltips = tooltipUseCase.loadTooltips().toMutableSet()
    savedTooltips.add(tooltip)
    tooltipUseCase.saveTooltips(savedTooltips)
  }

  private fun persistAllTooltips() {
    val savedTooltips = tooltipUseCase.loadTooltips().toMutableSet()
    tooltipStack.forEach { savedTooltips.add(it.tooltip) }
    tooltipUseCase.saveTooltips(savedTooltips)
  }
}
