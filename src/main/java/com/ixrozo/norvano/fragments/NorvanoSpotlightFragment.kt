/*
 * Runs a step-by-step spotlight tutorial over the screen. The Config arrives through the fragment
 * arguments, and its Data turns the model list into a stack whose top item is the step on show.
 * After layout, the first step is swept into view with its text fading in and, in button layout,
 * the bottom bar slides into place. Got it pops one step and moves the spotlight to the next one,
 * while Skip or a container tap pops a step, slides the bar away and removes the fragment once the
 * text fade ends. Animation callbacks hold only a weak reference to the fragment and touch views
 * only while its activity is not finishing.
 */
package com.ixrozo.norvano.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import app.main.NorvanoBaseActivity
import app.model2.SpotlightModel as SpotlightItem
import app.ui.animateTranslation
import app.ui.applyFragmentOps
import app.ui.fadeIn
import app.ui.fadeOut
import app.ui.visibleRectOf

import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.customViews.SpotlightView
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen

import java.lang.ref.WeakReference
import java.util.Stack


import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

class NorvanoSpotlightFragment :
    NorvanoBaseFragment<Any, NorvanoSpotlightFragment.Config, NorvanoSpotlightFragment.Data>(R.layout.fragment_spotlight) {

    companion object {
        /**
         * Fragments are recreated by the system through their no-argument constructor, so the
         * config travels in the arguments bundle rather than as a constructor parameter, and being
         * Parcelable lets it survive that recreation.
         */
        fun newInstance(config: Config): NorvanoSpotlightFragment = NorvanoSpotlightFragment().apply {
            val args = Bundle()
            args.putParcelable("FRAGMENT_CONFIG", config)
            arguments = args
        }
    }

    /**
     * Starts disabled the first time it is accessed, so container taps are ignored until the
     * fade-in in showInitialSpotlight enables it; showPreviousStep disables it again. Like the
     * other view fields it calls requireView, so it may only be touched once the view exists.
     */
    private val rootContainer by lazy {
        requireView().findViewById<ConstraintLayout>(R.id.root_container).apply {
            isEnabled = false
        }
    }

    private val spotlightView: SpotlightView by lazy {
        requireView().findViewById(R.id.spotlight)
    }

    private val midLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.mid_layout)
    }

    private val tvTitle: AutoSizeTextView by lazy {
        requireView().findViewById(R.id.tv_title)
    }

    private val tvSubtitle: AutoSizeTextView by lazy {
        requireView().findViewById(R.id.tv_subtitle)
    }

    private val btnGotIt: NorvanoAppButton by lazy {
        requireView().findViewById(R.id.btn_got_it)
    }

    private val btnSkip: NorvanoAppButton by lazy {
        requireView().findViewById(R.id.btn_skip)
    }

    private val bottomContainer: LinearLayout by lazy {
        requireView().findViewById(R.id.bottom_container)
    }

    override fun onFragmentResult(requestCode: Int, data: Intent) {
        // empty
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
        // empty
    }

    /**
     * Without button layout the whole container acts as a skip control; with it, Got it and Skip
     * split the work.
     */
    override fun onViewReady() {
        if (!config.data.isButtonLayoutSupported) {
            val onContainerClick = { v: View -> onContainerClick(v) }
            rootContainer.setOnClickListener(onContainerClick)
        } else {
            btnGotIt.setOnClickListener { onGotItClick(it) }
            btnSkip.setOnClickListener { onSkipClick(it) }
        }
        // Posted so the first step runs after layout, when rootContainer and bottomContainer have
        // real heights for adjustMidLayerPosition to measure.
        rootContainer.post { onLayoutReady() }
    }

    /**
     * Fades the text block out over 250 ms, then fades it back in and runs action as the fade-in
     * starts, so the text swap and the jump in translation happen while the block is faded out.
     * Nothing runs if the fragment has been collected or its activity is finishing.
     */
    private fun fadeOutAndFadeInText(action: (() -> Unit)?) {
        val weakFragment = WeakReference(this)
        midLayout.fadeOut(250, AccelerateInterpolator()) {
            val fragment = weakFragment.get() ?: return@fadeOut
            val activity = fragment.activity
            if (activity != null && !activity.isFinishing) {
                fragment.midLayout.fadeIn(250, AccelerateInterpolator()) {
                    activity.isFinishing
                }
                action?.invoke()
            }
        }
    }

    /**
     * Slower 1 s fade-out used when a step is popped. Afterwards it re-enables Got it and, when
     * the tutorial was skipped or the stack is now empty, removes the fragment, so removal waits
     * for the fade to finish.
     */
    private fun hideMidLayerText(isSkipped: Boolean) {
        val weakFragment = WeakReference(this)
        midLayout.fadeOut(1_000, AccelerateInterpolator()) {
            val fragment = weakFragment.get() ?: return@fadeOut
            val activity = fragment.activity
            if (activity != null && !activity.isFinishing) {
                fragment.btnGotIt.isEnabled = true
                if (isSkipped || fragment.config.data.tutorials.isEmpty()) {
                    fragment.removeSpotlight()
                }
            }
        }
    }

    /**
     * Shifts the text block by the item's verticalTextMovement, first recomputing that value when
     * the item asks for it. The first step animates over 1 s, while later steps jump at once
     * because the caller runs this while the text is faded out.
     */
    private fun updateMidLayerTranslation(spotlightItem: SpotlightItem, isInitiation: Boolean) {
        if (spotlightItem.isExtraCalculationNeeded) {
            adjustMidLayerPosition(spotlightItem)
        }
        if (isInitiation) {
            midLayout.animateTranslation(
                midLayout.translationX,
                midLayout.translationY + spotlightItem.verticalTextMovement,
                1000
            )
        } else {
            midLayout.translationY += spotlightItem.verticalTextMovement
        }
    }

    /**
     * Reverses updateMidLayerTranslation for the same item. Because the amount is stored on the
     * item, the block moves back by exactly what it moved out.
     */
    private fun moveMidLayerBack(spotlightItem: SpotlightItem) {
        midLayout.animateTranslation(
            midLayout.translationX,
            midLayout.translationY - spotlightItem.verticalTextMovement,
            1000
        )
    }

    /**
     * With one step left, Got it ends the tutorial through showPreviousStep with isSkipped false,
     * so removal comes from the stack being empty. With more steps, it drops the current step and
     * shows the new top of the stack.
     */
    private fun goBack() {
        if (config.data.tutorials.isEmpty()) return
        if (config.data.tutorials.size == 1) {
            showPreviousStep(false)
        } else {
            config.data.tutorials.pop()
            showFollowingHighlights()
        }
    }

    /**
     * Does nothing if the fragment is no longer attached to an activity.
     */
    private fun removeSpotlight() {
        activity?.supportFragmentManager?.applyFragmentOps {
            remove(this@NorvanoSpotlightFragment)
        }
    }

    /**
     * Pops the current step, reveals its rect and moves the text back. For example, with three
     * steps and isSkipped true, only one step is popped, yet the bar slides away and the fragment
     * is removed once the text fade ends.
     */
    private fun showPreviousStep(isSkipped: Boolean) {
        val prevShowingItem = config.data.tutorials.pop() ?: return
        rootContainer.isEnabled = false
        spotlightView.reveal(prevShowingItem.rect)
        moveMidLayerBack(prevShowingItem)
        if (isSkipped || config.data.tutorials.isEmpty()) {
            animateBottomBarUp()
        }
        hideMidLayerText(isSkipped)
    }

    private fun onContainerClick(view: View) {
        // Disabling the tapped view first stops repeat taps from popping more steps while the
        // animations run.
        view.isEnabled = false
        showPreviousStep(true)
    }

    private fun onGotItClick(view: View) {
        // Got it stays disabled until the spotlight move completes or the text fade ends, since
        // each of those re-enables it.
        view.isEnabled = false
        goBack()
    }

    private fun onSkipClick(view: View) {
        view.isEnabled = false
        showPreviousStep(true)
    }

    private fun onLayoutReady() {
        showInitialSpotlight()
        animateBottomBarDown()
    }

    /**
     * Runs only in button layout. It labels the buttons for the number of steps, then animates the
     * bar so its bottom sits 16 dp above the parent's bottom. Clearing TOP first drops any top
     * anchor, so the bottom constraint alone places the bar.
     */
    private fun animateBottomBarDown() {
        if (!config.data.isButtonLayoutSupported) return
        if (config.data.tutorials.size > 1) {
            btnGotIt.text = ResourceUtils.getString(R.string.spotlight_got_it)
        } else {
            showSkipButton()
        }
        val transition = AutoTransition().apply {
            duration = 1_000
        }
        // The delayed transition records the current positions, so applying the ConstraintSet
        // below animates the bar over 1 s instead of snapping it.
        TransitionManager.beginDelayedTransition(
            rootContainer,
            TransitionSet().addTransition(transition)
        )
        val set = ConstraintSet().apply {
            clone(rootContainer)
            clear(bottomContainer.id, ConstraintSet.TOP)
            connect(
                bottomContainer.id,
                ConstraintSet.BOTTOM,
                ConstraintLayout.LayoutParams.PARENT_ID,
                ConstraintSet.BOTTOM,
                App.compositionRoot.resources?.let {
                    // Converts 16 dp to pixels, e.g. 48 px at density 3. When resources are null,
                    // the raw 16 is used as pixels.
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, it.displayMetrics).toInt()
                } ?: 16
            )
        }
        set.applyTo(rootContainer)
    }

    private fun animateBottomBarUp() {
        if (!config.data.isButtonLayoutSupported) return
        val transition = AutoTransition().apply {
            duration = 1_000
        }
        TransitionManager.beginDelayedTransition(
            rootContainer,
            TransitionSet().addTransition(transition)
        )
        // Moves the bottom container below the parent's bottom edge
        val set = ConstraintSet().apply {
            clone(rootContainer)
            clear(bottomContainer.id, ConstraintSet.BOTTOM)
            connect(
                bottomContainer.id,
                ConstraintSet.TOP,
                ConstraintLayout.LayoutParams.PARENT_ID,
                ConstraintSet.BOTTOM,
                App.compositionRoot.resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, it.displayMetrics).toInt()
                } ?: 16
            )
        }
        set.applyTo(rootContainer)
    }

    /**
     * Used when only one step remains: Got it gets the other label and the Skip button is hidden.
     */
    private fun showSkipButton() {
        btnGotIt.text = ResourceUtils.getString(R.string.spotlight_me_text)
        btnSkip.setGoneWhen(true)
    }

    private fun showFollowingHighlights() {
        // Reads the new top without removing it, because a step stays on the stack until Got it or
        // Skip pops it. The text and the spotlight animate in parallel, and Got it is re-enabled
        // only when the spotlight move completes.
        val nextShowingThing = config.data.tutorials.peek() ?: return
        if (config.data.tutorials.size == 1 && config.data.isButtonLayoutSupported) {
            showSkipButton()
        }
        val weakFragment = WeakReference(this)
        fadeOutAndFadeInText {
            val fragment = weakFragment.get() ?: return@fadeOutAndFadeInText
            val activity = fragment.activity
            if (activity != null && !activity.isFinishing) {
                fragment.updateMidLayerTranslation(nextShowingThing, false)
                fragment.setTextsInternal(nextShowingThing.title, nextShowingThing.text)
            }
        }
        spotlightView.moveTo(nextShowingThing.rect) {
            val fragment = weakFragment.get() ?: return@moveTo
            val activity = fragment.activity
            if (activity != null && !activity.isFinishing) {
                fragment.btnGotIt.isEnabled = true
            }
        }
    }

    private fun showInitialSpotlight() {
        // Sets up the top step before the text block is made visible, then fades the block in over
        // 1 s and enables the container only at the end.
        val data = config.data.tutorials.peek() ?: return
        setTextsInternal(data.title, data.text)
        updateMidLayerTranslation(data, true)
        spotlightView.sweep(data.rect)
        val weakFragment = WeakReference(this)
        midLayout.setInvisibleWhen(false)
        midLayout.fadeIn(1_000, DecelerateInterpolator()) {
            val fragment = weakFragment.get() ?: return@fadeIn
            fragment.rootContainer.isEnabled = true
        }
    }

    /**
     * Picks the roomier side of the spotlight rect and stores the offset that moves the text block
     * there. Example, with all values in the same coordinates at density 1: root height 2000, rect
     * from 300 to 500 and a bar of 200 give 1300 below against 300 above, so the block goes below.
     * A block top at 900 gives 500 - 900 + 18 = -382, lifting the block's top to 518.
     */
    private fun adjustMidLayerPosition(spotlightItem: SpotlightItem) {
        val topTrace = spotlightItem.rect.top
        val availableSpaceBottom = if (config.data.isButtonLayoutSupported) {
            rootContainer.height - spotlightItem.rect.bottom - bottomContainer.height
        } else {
            rootContainer.height - spotlightItem.rect.bottom
        }
        // When the rect overflows both the top edge and the free space at the bottom, the previous
        // movement is kept.
        if (topTrace < 0 && availableSpaceBottom < 0) return
        val midLayerBounds = midLayout.visibleRectOf()
        val backgroundMargin = if (topTrace > availableSpaceBottom) {
            // Moves the block so its bottom lines up with the rect's top.
            val availableSpaceTop = spotlightItem.rect.top - midLayerBounds.bottom
            availableSpaceTop
        } else {
            val midLayerTopHalfOfSpotlightVerticalSpace = spotlightItem.rect.bottom - midLayerBounds.top
            midLayerTopHalfOfSpotlightVerticalSpace + (App.compositionRoot.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, it.displayMetrics).toInt()
            } ?: 18)
        }
        spotlightItem.verticalTextMovement = backgroundMargin
    }

    /**
     * A null subtitle leaves tvSubtitle empty.
     */
    private fun setTextsInternal(title: String, subTitle: String?) {
        tvTitle.text = title
        tvSubtitle.text = subTitle
    }

    /**
     * Only models and the flag are parcelled. After unparcelling, tutorials is rebuilt from
     * models, so a restored fragment starts again from the first step shown.
     */
    @Parcelize
    data class Data(
        val models: List<SpotlightItem>,
        val isButtonLayoutSupported: Boolean
    ) : Parcelable {
        @IgnoredOnParcel
        val tutorials: Stack<SpotlightItem> by lazy {
            // Pushing in list order puts the last model on top, so steps are shown from the end of
            // models back to its start.
            Stack<SpotlightItem>().apply {
                models.forEach {
                    push(it)
                }
            }
        }
    }

    /**
     * Carries the tutorial data plus optional toolbar and soft-input settings. Whether an action
     * bar is shown follows shouldOverrideToolbar alone, and toolbarConfig simply exposes
     * actionBarConfig.
     */
    @Parcelize
    data class Config(
        val data: Data,
        private val actionBarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null,
        private val shouldOverrideToolbar: Boolean = false
    ) : Parcelable, NorvanoBaseFragment.IConfigData<Data> {
        override fun hasActionBar(): Boolean = shouldOverrideToolbar

        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig?
            get() = actionBarConfig
    }
}
