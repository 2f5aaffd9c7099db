/*
 * Wraps a field's content view in a shared base view that adds a name overlay with an asterisk, a
 * lock icon and an alert background. The constructor puts the content view into the base stack, at
 * its own height in full-size mode or at a collapsed dp height otherwise, and then inflates the
 * overlay. bind sets the label and, outside full-size mode, switches the overlay between Normal
 * (centred, full scale) and Shrunk (at the top, 0.7 scale) depending on whether the field has a
 * value; it then refreshes the lock icon and the alert. setState stores the state and applies bias
 * and scale, and applyStateLayout must run after it because it reads that stored state to set the
 * edge constraints. Empty mandatory fields are flagged as errors only after
 * setAlertsEnabled(true).
 */
package app.model2

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.model2.FieldViewHolder5.FocusState
import app.model2.FieldViewHolder5.ViewMode
import app.ui.binding.DualTextBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.DialogHelper.FieldFlag
import com.ixrozo.norvano.FieldViewHolderBaseView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.animateBackgroundColor
import com.ixrozo.norvano.animateImageTint
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.getLocalizedString
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import com.ixrozo.norvano.getString

abstract class FieldViewHolder3(
    view: View,
    viewMode: ViewMode = ViewMode.FullSize,
    collapsedSizeDp: Int? = null
) : FieldViewHolder5(FieldViewHolderBaseView(view.context), viewMode), FieldBinder {
    /**
     * The superclass receives a new FieldViewHolderBaseView as its item view, so this cast always
     * holds.
     */
    val baseView = itemView as FieldViewHolderBaseView
    private val baseStack: LinearLayout = baseView.baseStack
    /**
     * Defaults to 80 dp when the caller passes no collapsed size.
     */
    private val collapsedSizeDp: Int = collapsedSizeDp ?: 80
    private val alertView: FrameLayout = baseView.alertView
    private val lockIcon: ImageView = baseView.lockIcon

    val overlayName: AutoSizeTextView
    private val overlayAsterisk: TextView
    private val binding: DualTextBinding
    private var state = FocusState.Normal
    private var alertsEnabled = false

    init {
        // Propagate full-size height
        val expandedHeight = if (viewMode == ViewMode.FullSize) {
            view.layoutParams.height
        } else {
            val resources = App.appContext.resources
            if (resources == null)
                this.collapsedSizeDp
            else
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.collapsedSizeDp.toFloat(), resources.displayMetrics).toInt()
        }
        // Width 0 with weight 1 makes the content take all the free width of the stack.
        val lp = LinearLayout.LayoutParams(
            0,
            expandedHeight,
            1f
        )
        // Index 0 places the content ahead of the children already in the stack.
        baseStack.addView(view, 0, lp)

        // Lock icon
        lockIcon.setImageDrawable(R.drawable.outline_lock_24.getTintedDrawable(R.color.while10))
        // Stays hidden until updateLockIcon shows it for a locked, collapsible field.
        lockIcon.isGone = true

        // ===== Inject DualTextBinding =====
        val inflater = LayoutInflater.from(view.context)
        // Inflating with attachToParent set to true adds the overlay to overlayContainer straight
        // away.
        binding = DualTextBinding.inflate(inflater, baseView.overlayContainer, true)

        overlayName = binding.description
        overlayAsterisk = binding.title

        // These pivots keep the name anchored at its left edge and the asterisk at its right edge
        // while they scale.
        overlayName.pivotX = 0f
        overlayAsterisk.pivotX = 1f
        // Starts transparent; applyAlertState sets the alpha from the field's flag.
        alertView.alpha = 0f
    }

    /**
     * Full-size holders are never collapsible, so they never show the lock icon.
     */
    open val isCollapsible: Boolean
        get() = viewMode != ViewMode.FullSize

    val isLockIconHidden: Boolean
        get() = !lockIcon.isGone

    override fun bind(field: FieldModel, animate: Boolean) {
        overlayName.text = getString(R.string.label_field, field.fieldName)

        if (viewMode == ViewMode.FullSize) {
            // Hide placeholder when full-size
            binding.root.isInvisible = true
        } else {
            overlayAsterisk.isInvisible = !field.isMandatory
            binding.root.isInvisible = false

            // ===== State handling (delegate layout mutation) =====
            setState(
                when {
                    // A field with a value moves its label up and shrinks it; an empty field shows
                    // the label centred at full size.
                    !field.isEmpty -> FocusState.Shrunk
                    else -> FocusState.Normal
                },
                animate
            )

            // ===== Apply layout AFTER state change =====
            applyStateLayout()
        }

        // Lock
        updateLockIcon(!field.canEdit)

        // Alert
        updateAlert(field, animate)
    }

    /**
     * Normal pins the overlay root to all four edges of its parent through a cloned ConstraintSet.
     * Shrunk removes only the bottom link, so the overlay stays at the top. Nothing changes if the
     * parent is not a ConstraintLayout.
     */
    private fun applyStateLayout() {
        when (state) {
            FocusState.Normal -> {
                val root = binding.root
                val set = ConstraintSet()

                val parent = root.parent as? ConstraintLayout ?: return
                set.clone(parent)

                // Pin to all four edges of the parent
                set.connect(root.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                set.connect(root.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                set.connect(root.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
                set.connect(root.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)

                set.applyTo(parent)
            }

            FocusState.Shrunk -> {
                val root = binding.root
                val lp = root.layoutParams as ConstraintLayout.LayoutParams

                lp.bottomToBottom = -1  // unset this constraint
                // Assigning layoutParams again makes the view pick up the removed constraint.
                root.layoutParams = lp
            }
        }
    }

    /**
     * The first branch fades the background to the flag's colour at 10% alpha over 250 ms, or
     * instantly, and hides the view at the end when the flag is None. The else branch runs only
     * for an animated Error that is already fully shown. It jumps to 18% alpha and fades back to
     * 10%, which makes a repeated error pulse.
     */
    private fun applyAlertState(flag: FieldFlag, animate: Boolean) {
        if (flag != FieldFlag.Error || alertView.alpha != 1f || !animate) {
            // Alpha is forced to 1 so the colour change stays visible during the fade. The end
            // action then sets the final visibility.
            alertView.alpha = 1f
            alertView.animateBackgroundColor(
                ColorUtils.ColorHelper.resolveColorWithAlpha(App.appContext, flag.colorRes(), .1f), if (animate) 250 else 0
            ) { alertView.alpha = if (flag == FieldFlag.None) 0f else 1f }
        } else {
            alertView.setBackgroundColor(ColorUtils.ColorHelper.resolveColorWithAlpha(App.appContext, flag.colorRes(), .18f))
            alertView.animateBackgroundColor(
                ColorUtils.ColorHelper.resolveColorWithAlpha(App.appContext, flag.colorRes(), .1f), 250
            )
        }
    }

    /**
     * Shakes the lock icon in steps that are chained by end actions. It starts 10 dp to the right,
     * moves to -10 dp in 100 ms, then to +5 dp in 66 ms, and back to 0 in 33 ms. Finally the tint
     * fades from onSurface back to while10 over 100 ms.
     */
    override fun onEditBlocked() {
        fun animateLockIconBack() {
            lockIcon.animateImageTint(R.color.md_theme_onSurface, R.color.while10, 100)
        }

        fun animateReset() {
            lockIcon.animate()
                .translationX(0f)
                .setDuration(33)
                .withEndAction { animateLockIconBack() }
                .start()
        }

        fun animateShift(offsetPx: Float) {
            lockIcon.animate()
                .translationX(-offsetPx)
                .setDuration(100)
                .withEndAction {
                    lockIcon.animate()
                        .translationX(offsetPx / 2)
                        .setDuration(66)
                        .withEndAction {
                            animateReset()
                        }
                        .start()
                }
                .start()
        }

        // Starting position (always right → center)
        val shiftDistancePx = App.appContext.resources?.run {
            // Falls back to 10 px when resources are unavailable.
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics)
        }?.toInt() ?: 10

        lockIcon.translationX = shiftDistancePx.toFloat()
        // Turns the icon onSurface for the shake; animateLockIconBack restores the resting tint.
        lockIcon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.md_theme_onSurface))

        animateShift(shiftDistancePx.toFloat())
    }

    /**
     * Returns early if the item view is not a ConstraintLayout, or if the state has not changed,
     * so rebinding with the same state does not animate again.
     */
    fun setState(state: FocusState, animate: Boolean) {
        // Early Outs
        val container = itemView as? ConstraintLayout ?: return
        if (this.state == state) return
        // Must be stored before applyStateLayout runs, because that method reads this field.
        this.state = state

        // Normal uses full scale; Shrunk uses 70%.
        val constraintScale = if (state == FocusState.Normal) 1f else .7f

        val set = ConstraintSet()
        set.clone(baseView)
        // A bias of 0.5 centres the overlay vertically; 0 pushes it to the top.
        val verticalBias = if (state == FocusState.Normal) .5f else 0f
        set.setVerticalBias(binding.root.id, verticalBias)

        if (animate) {
            val transition = TransitionSet()
                .addTransition(ChangeBounds())
                .setDuration(250)
            // Starting the transition before applyTo lets ChangeBounds record the bounds both
            // before and after the change.
            TransitionManager.beginDelayedTransition(container, transition)

            set.applyTo(baseView)
            // Scale is animated on its own, since ChangeBounds animates only bounds.
            overlayName.animate().scaleX(constraintScale).scaleY(constraintScale).setDuration(250).start()
            overlayAsterisk.animate().scaleX(constraintScale).scaleY(constraintScale).setDuration(250).start()
        } else {
            set.applyTo(baseView)
            overlayName.scaleX = constraintScale
            overlayName.scaleY = constraintScale
            overlayAsterisk.scaleX = constraintScale
            overlayAsterisk.scaleY = constraintScale
        }

        // Apply layout behavior AFTER transition setup
        applyStateLayout()
    }

    fun updateLockIcon(isLocked: Boolean) {
        // Shows the icon only when the field is both locked and collapsible.
        lockIcon.isGone = !isLocked || !isCollapsible
    }

    fun setAlertsEnabled(enabled: Boolean) {
        alertsEnabled = enabled
    }

    open fun updateAlert(field: FieldModel, animate: Boolean) {
        // Error wins when alerts are on and a mandatory field is empty. Otherwise the field's
        // firstAttentionLevel decides, and a flag of None hides the alert.
        var flag = when ((alertsEnabled && field.isMandatory && field.isEmpty)) {
            true -> FieldFlag.Error
            false -> field.firstAttentionLevel
        }
        applyAlertState(flag, animate)
    }
}
