/*
 * Shows a FieldModel whose stringValue is "true" or "false" as a row with a switch, a title and a
 * picklist area. bind keeps a weak reference to the field, records whether it has more than one
 * option and sets the switch. The switch listener writes a changed state back to the field and
 * then calls onChanged. The picklist area is visible only while the switch is on and the field has
 * several options.
 */
package app.model2

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.SwitchRowBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.VSwitch
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.setGoneWhen
import java.lang.ref.WeakReference

class StepsRowViewHolder2(binding: SwitchRowBinding, collapsedSizeDp: Int?):
    FieldViewHolder3(binding.root, ViewMode.FullSize, collapsedSizeDp) {
    private val switchTitleLabel: AutoSizeTextView = binding.switchTitle
    private val pickListLabel: AutoSizeTextView = binding.toolbarTitle
    private val switchParent: FrameLayout = binding.toolbarSpacer
    val switchView: VSwitch = binding.toggle
    val picklistContainer: ConstraintLayout = binding.switchRow
    val switchContainer: ConstraintLayout = binding.toggleRow

    private var onChanged: ((StepsRowViewHolder2) -> Unit)? = null
    /**
     * Weak, so the holder does not keep a field alive. If the field is gone, a toggle skips the
     * write-back but still calls onChanged.
     */
    private var fieldWR: WeakReference<FieldModel>? = null

    /**
     * Stays true until bind counts the field's options.
     */
    private var multiValued: Boolean = true
    var isChecked: Boolean
        get() = switchView.isChecked
        set(value) {
            switchView.setCheckedSilently(value, ignore = true)
            // Called here as well, so the title color and picklist visibility follow values set
            // from code.
            applyChecked(value)
        }

    init {
        baseView.background = ContextCompat.getDrawable(binding.root.context, 2131035400)

        switchView.setOnCheckedChangeListener { _, isChecked ->
            applyChecked(isChecked)
            fieldWR?.get()?.let { model ->
                val shouldBeChecked = model.stringValue == "true";
                // Example: the field holds "true" and the switch turns on, so it returns early
                // with no write and no onChanged. Turning it off writes "false" and then calls
                // onChanged.
                if (isChecked == shouldBeChecked) return@setOnCheckedChangeListener
                model.stringValue = if (isChecked) "true" else "false"
            }
            onChanged?.invoke(this)
        }
    }

    fun setOnChangedListener(listener: ((StepsRowViewHolder2) -> Unit)?) {
        onChanged = listener
    }

    private fun setPicklistVisible(visible: Boolean) {
        picklistContainer.setGoneWhen(!visible)
    }

    private fun bindLabels(field: FieldModel, initial: Boolean) {
        switchTitleLabel.text = field.fieldName
        val first = field.selectedValues.firstOrNull()
        pickListLabel.text = first?.name
        // Uses a localized string when the field has no placeholder.
        pickListLabel.hint = field.placeholder ?: localizedString(2131952985)
    }

    private fun applyChecked(value: Boolean) {
        switchTitleLabel.setTextColor(
            ContextCompat.getColor(itemView.context,
                if (value) 2131035383 else 2131035368)
        )
        val shouldShow = value && multiValued
        setPicklistVisible(shouldShow)
    }
    override fun bind(field: FieldModel, animated: Boolean) {
        super.bind(field, animated)
        fieldWR = WeakReference(field)
        // Example: two options make multiValued true, so the picklist shows when the switch is
        // checked. One option or none keeps it hidden.
        multiValued = field.availableOptions.size > 1

        // This must come after multiValued is set, because the isChecked setter calls
        // applyChecked, which reads it.
        isChecked = field.stringValue == "true"

        // A field that cannot be edited makes the switch unclickable and dims its parent to half
        // opacity.
        val disabled = !field.canEdit
        switchView.isClickable = !disabled
        switchParent.alpha = if (disabled) 0.5f else 1.0f

        bindLabels(field, false)
    }
}
