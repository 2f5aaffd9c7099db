/*
 * Renders a guided spotlight overlay: a SpotlightView that highlights a rectangle, a text block
 * with title and prompt, and a steps container with Next and Skip buttons. This class does not
 * decide the flow. Layout readiness and each click are forwarded to every listener in items, and
 * those listeners drive the overlay back through the SearchHolder methods here. Animation
 * callbacks reach the view only through a WeakReference and stop if the hosting activity is
 * missing or finishing. The root starts disabled and becomes tappable only when focusSpotlight's
 * fade-in ends or setEnabledState turns it on.
 */
package app.tooltip

import android.app.Activity
import android.graphics.Rect
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionSet
import app.model2.SpotlightModel
import app.tooltip.SearchHolder.TooltipViewListener
import app.ui.animateTranslation
import app.ui.fadeIn
import app.ui.fadeOut
import app.ui.visibleRectOf
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.customViews.SpotlightView
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import views.ItemSetView
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ViewEffectsUtils
import com.ixrozo.norvano.getAppContext

class TooltipOverlayView(layoutInflater: LayoutInflater, parentContainer: ViewGroup?) : ItemSetView<TooltipViewListener>(layoutInflater, parentContainer), SearchHolder {
  override val rootView: View = layoutInflater.inflate(R.layout.activity_spotlight, parentContainer, false)

  /**
   * Looking up the root posts onReady to its message queue, so listeners hear about it after the
   * current layout pass, when heights such as root.height can be measured.
   */
  private val root by lazy { rootView.findViewById<ConstraintLayout>(R.id.clLayout).apply { post { onReady() } } }

  private val spotlightView by lazy { rootView.findViewById<SpotlightView>(R.id.circleView) }
  private val midLayout by lazy { rootView.findViewById<FrameLayout>(R.id.layTextLayout) }
  private val textTitle by lazy { rootView.findViewById<AutoSizeTextView>(R.id.tvSpotlightTitle) }
  private val textMessage by lazy { rootView.findViewById<AutoSizeTextView>(R.id.tvSpotlightPrompt) }
  private val btnNext by lazy { rootView.findViewById<NorvanoAppButton>(R.id.btnSpotlightNext) }
  private val btnSkip by lazy { rootView.findViewById<NorvanoAppButton>(R.id.btnSpotlightSkip) }
  private val stepsContainer by lazy { rootView.findViewById<LinearLayout>(R.id.layReturnContainer) }

  /**
   * Touching root here forces the lazy lookup, which schedules onReady. Disabling the root keeps a
   * tap from dismissing the overlay before the first step has faded in.
   */
  init {
    root.isEnabled = false
  }

  /**
   * Only listeners registered before the posted runnable runs receive onReady.
   */
  private fun onReady() = items.forEach { it.onReady() }

  // Fades the text out, then starts fading it back in and runs [onFaded]
  private fun fadeInMidLayout(onFaded: (() -> Unit)?) {
    val weakSearchHolder = WeakReference(this)
    midLayout.fadeOut(250, AccelerateInterpolator()) {
      weakSearchHolder.get()?.run { val activity = viewContext as? Activity
        if (activity == null || activity.isFinishing) return@run
        midLayout.fadeIn(250, AccelerateInterpolator()) { activity.isFinishing }
        onFaded?.invoke() }
    }
  }

  /**
   * The text fades out and starts fading back in. The new position and text are applied as the
   * fade-in starts. The spotlight moves at the same time, and Next is re-enabled only after the
   * move ends, which undoes the disabling done by its click handler.
   */
  override fun showTooltipStep(model: SpotlightModel) {
    val weakSearchHolder = WeakReference(this)
    fadeInMidLayout { weakSearchHolder.get()?.run { val activity = viewContext as? Activity
        if (activity == null || activity.isFinishing) return@run
        updatePosition(model, false)
      setTitleAndPrompt(model.title, model.text) }
    }
    spotlightView.moveTo(model.rect) { weakSearchHolder.get()?.run { val activity = viewContext as? Activity
        if (activity == null || activity.isFinishing) return@run
        btnNext.isEnabled = true } }
  }

  override fun showSpotlight(rect: Rect) = spotlightView.reveal(rect)

  /**
   * beginDelayedTransition records the current layout so the constraint change below animates over
   * 1000 ms. The container's top is pinned to the parent's bottom, which pushes it below the
   * visible area.
   */
  override fun moveStepsUp() {
    val transition: Transition = AutoTransition()
    transition.setDuration(1000L)
    TransitionManager.beginDelayedTransition(root, TransitionSet().addTransition(transition))
    ConstraintSet().run {
      clone(root)
      clear(stepsContainer.id, ConstraintSet.BOTTOM)
      // The 16dp margin is converted to pixels, for example 32 px at density 2.0. If resources are
      // null, a raw 16 px is used instead.
      val resources = App.getAppContext().resources
      val margin = if (resources == null) 16
                   else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
      connect(stepsContainer.id, ConstraintSet.TOP,
              ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
              margin)
      applyTo(root)
    }
  }

  /**
   * Reverses moveStepsUp: the top constraint is dropped and the container is anchored to the
   * parent's bottom with the same margin, which slides it back into view.
   */
  override fun moveStepsDown() {
    val transition: Transition = AutoTransition()
    transition.setDuration(1000L)
    TransitionManager.beginDelayedTransition(root, TransitionSet().addTransition(transition))
    ConstraintSet().run {
      clone(root)
      clear(stepsContainer.id, ConstraintSet.TOP)
      val resources = App.getAppContext().resources
      val margin = if (resources == null) 16
                   else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
      connect(stepsContainer.id, ConstraintSet.BOTTOM,
              ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
              margin)
      applyTo(root)
    }
  }

  override fun showStartLabel() {
    btnNext.text = ViewEffectsUtils.getLocalizedString(R.string.spotlight_button_next)
  }

  /**
   * The last step has no later step to skip to, so Skip is removed from the layout.
   */
  override fun showFinalStep() {
    btnNext.text = ViewEffectsUtils.getLocalizedString(R.string.spotlight_button_finish)
    btnSkip.setGoneWhen(true)
  }

  /**
   * The root disables itself on the first tap, so repeated taps cannot dispatch onDismiss more
   * than once.
   */
  override fun bindLayoutClick() = root.setOnClickListener { it.isEnabled = false; items.forEach { it.onDismiss() } }

  override fun bindButtons() {
    // Each button disables itself before notifying listeners. Next is enabled again by
    // showTooltipStep or fadeOutMidLayout.
    btnNext.setOnClickListener { it.isEnabled = false; items.forEach { it.onBack() } }
    btnSkip.setOnClickListener { it.isEnabled = false; items.forEach { it.onSkip() } }
  }

  override fun setTitleAndPrompt(title: String, prompt: String) {
    textTitle.text = title
    textMessage.text = prompt
  }

  /**
   * complete runs only when the 1000 ms fade-out finishes and the activity is still alive. If the
   * activity is finishing, neither Next nor the callback is touched.
   */
  override fun fadeOutMidLayout(complete: () -> Unit) {
    val weakSearchHolder = WeakReference(this)
    midLayout.fadeOut(1000, AccelerateInterpolator()) {
      weakSearchHolder.get()?.run { val activity = viewContext as? Activity
        if (activity == null || activity.isFinishing) return@run
        btnNext.isEnabled = true
      complete.invoke() }
    }
  }

  override fun setEnabledState(state: Boolean) {
    root.isEnabled = state
  }

  /**
   * The text block must be made visible before its fade-in can show it. The root becomes tappable
   * only when that fade ends.
   */
  override fun focusSpotlight(rect: Rect) {
    spotlightView.sweep(rect)
    val weakSearchHolder = WeakReference(this)
    midLayout.setInvisibleWhen(false)
    midLayout.fadeIn(1000, DecelerateInterpolator()) {
      weakSearchHolder.get()?.root?.isEnabled = true
    }
  }

  /**
   * Moves the text up by the stored verticalTextMovement, undoing the downward offset that
   * updatePosition added.
   */
  override fun slideMidLayout(model: SpotlightModel) {
    midLayout.animateTranslation(
            midLayout.translationX,
            midLayout.translationY.minus(model.verticalTextMovement), 1000)
  }

  /**
   * Listeners first write verticalTextMovement into the model from the current root, steps and
   * text geometry. The offset is then added to the existing translation rather than replacing it.
   * For example, a translationY of 0 with a movement of 120 ends at 120. It is animated over 1000
   * ms when repeated, otherwise set at once.
   */
  override fun updatePosition(model: SpotlightModel, isRepeated: Boolean) {
    items.forEach {
      it.decideTextPosition(model, root.height, stepsContainer.height, midLayout.visibleRectOf())
    }
    if (isRepeated) {
      midLayout.animateTranslation(
              midLayout.translationX, midLayout.translationY.plus(model.verticalTextMovement)
              , 1000)
    } else
      midLayout.translationY = midLayout.translationY.plus(model.verticalTextMovement)
  }
}
