/*
 * Binds a Receival to a task row showing its title, relative date, summary text and weekday date,
 * and switches the row between a normal layout and an editing layout. In bindView, the editing
 * flag decides whether the checkbox and edit icon or the chevron are shown. The same flag also
 * reconnects the date's end edge to the checkbox with an 8dp margin or to the chevron with a 20dp
 * margin. setVisibilityState lets a caller change which trailing control shows, either at once or
 * through a posted 250 ms transition, with the same visibility rules in both paths.
 */
package app.items

import com.mikepenz.fastadapter.FastAdapter
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import app.model2.Receival
import app.ui.binding.TaskRowBinding
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatDateWeekday
import com.ixrozo.norvano.formatRelativeDate
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.getLocalizedString

class ParcelConfirmationItem(model: Receival) : ModelAbstractItem<Receival, ParcelConfirmationItem.ParcelConfirmationViewHolder>(model),
    IFieldsFormModelItem {

    override val type: Int get() = R.id.parcelConfirmationItemLayout
    override val layoutRes: Int get() = R.layout.task_row_with_selection


    override fun getViewHolder(v: View): ParcelConfirmationViewHolder {
        return ParcelConfirmationViewHolder(TaskRowBinding.bind(v))
    }

    class ParcelConfirmationViewHolder(binding: TaskRowBinding) : FastAdapter.ViewHolder<ParcelConfirmationItem>(binding.root) {

        private val docketNumber = binding.titleText
        private val date = binding.subText
        private val weight = binding.notesText
        private val time = binding.footerText
        private val root = binding.rowLayout
        val checkBox = binding.checkbox
    val deleteButton=binding.actionButton
    private val chevron = binding.iconImage
        private val editIcon = binding.backgroundImage

        override fun bindView(item: ParcelConfirmationItem, payloads: List<Any>) {
            val model = item.model

            // Text content
            docketNumber.text = (model.getTitle())
            date.text = (formatRelativeDate(model.getReceivedDate()))

            // A null summary falls back to the measurements string.
            weight.text = (model.getSummaryText()?:getLocalizedString(R.string.measurements))
            time.text = (model.getReceivedDate().formatDateWeekday())

            checkBox.setGoneWhen(!model.isEditing())
            editIcon.setGoneWhen(!model.isEditing())

            // Chevron only outside editing mode
            chevron.setGoneWhen(model.isEditing())
            // The checkbox shows the model's isCrushWeightManual flag.
            checkBox.isChecked = model.isCrushWeightManual()
            // Cloning copies the root's current constraints, so only the date's end connection and
            // margin change here.
            val constraintSet = ConstraintSet()
            constraintSet.clone(root)

            // Adjust date margin and position based on state
            if (model.isEditing()) {
                // Connect date to checkbox when in editing mode
                constraintSet.connect(date.id, ConstraintSet.END, checkBox.id, ConstraintSet.START)
                // 8dp is converted to pixels through the display metrics, giving 16 px at density
                // 2.0. Without resources, 8 is used as raw pixels.
                val resources: Resources? = App.instance.resources
                constraintSet.setMargin(
                    date.id, ConstraintSet.END,
                    if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt() else 8
                )
            } else {
                // Connect date to chevron when not in editing mode
                constraintSet.connect(date.id, ConstraintSet.END, chevron.id, ConstraintSet.START)
                // The same conversion for 20dp, giving 40 px at density 2.0, or 20 raw pixels
                // without resources.
                val resources: Resources? = App.instance.resources
                constraintSet.setMargin(
                    date.id, ConstraintSet.END,
                    if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt() else 20
                )
            }

            // Both branches set the date's connection on every bind, so a recycled row does not
            // keep the layout of its previous state.
            constraintSet.applyTo(root)
        }

        override fun unbindView(item: ParcelConfirmationItem) = Unit

        /**
         * Shows the chevron, edit icon, checkbox or delete button for the given state.
         */
        fun setVisibilityState(showCheckBox: Boolean, showReorderIcon: Boolean, animate: Boolean = true) {
            // The posted runnable runs later on the view's message queue, so the transition starts
            // from the layout already on screen.
            if (animate) {
                // Animated update, posted to the root view
                root.post {
                    applyVisibilityAnimation(showReorderIcon, showCheckBox)
                }
            } else {
                // Immediate update without animation
                val constraintSet = ConstraintSet()
                constraintSet.clone(root)

                // The reorder flag wins over the others. The chevron shows only when neither flag
                // is set, the edit icon and checkbox show only when showCheckBox is set without
                // reorder, and the delete button shows whenever reorder is set. For example, with
                // both flags true, only the delete button is visible.
                constraintSet.setVisibility(chevron.id, if (showReorderIcon || showCheckBox) View.GONE else View.VISIBLE)
                constraintSet.setVisibility(editIcon.id, if (showReorderIcon || !showCheckBox) View.GONE else View.VISIBLE)
                constraintSet.setVisibility(checkBox.id, if (showReorderIcon || !showCheckBox) View.GONE else View.VISIBLE)
                constraintSet.setVisibility(deleteButton.id, if (showReorderIcon) View.VISIBLE else View.GONE)
                constraintSet.applyTo(root)
            }
        }

        private fun applyVisibilityAnimation(showReorderIcon: Boolean, showCheckBox: Boolean) {
            // The transition must begin before applyTo so the constraint changes that follow are
            // captured and animated, with bounds changes and the automatic transition each lasting
            // 250 ms.
            TransitionManager.beginDelayedTransition(
                root,
                TransitionSet()
                    .addTransition(ChangeBounds().setDuration(250))
                    .addTransition(AutoTransition().setDuration(250))
            )


            val constraintSet = ConstraintSet()
            constraintSet.clone(root)

            constraintSet.setVisibility(chevron.id, if (showReorderIcon || showCheckBox) View.GONE else View.VISIBLE)
            constraintSet.setVisibility(editIcon.id, if (showReorderIcon || !showCheckBox) View.GONE else View.VISIBLE)
            constraintSet.setVisibility(checkBox.id, if (showReorderIcon || !showCheckBox) View.GONE else View.VISIBLE)
            constraintSet.setVisibility(deleteButton.id, if (showReorderIcon) View.VISIBLE else View.GONE)

            constraintSet.applyTo(root)
        }



    }
}
