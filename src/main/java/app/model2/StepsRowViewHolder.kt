/*
 * A form row that shows a numeric field value with increment and decrement buttons. bind keeps a
 * weak reference to the field, fills the label and hides both buttons when the field can't be
 * edited. The click handlers read that reference, change the field's string value within its
 * selection bounds and call bind again to refresh the row.
 */
package app.model2

import android.widget.ImageButton
import androidx.core.content.ContextCompat
import app.ui.binding.ControlsBinding
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.setGoneWhen
import java.lang.ref.WeakReference

class StepsRowViewHolder(binding: ControlsBinding, viewMode: ViewMode,
                         maxLabelLines: Int?): FieldViewHolder3(binding.root,
    viewMode, maxLabelLines) {

    private val label: AutoSizeTextView = binding.leDataText2
    val incButton: ImageButton = binding.leDataText1
    val decButton: ImageButton = binding.leDataText

    private var fieldRef: WeakReference<FieldModel>? = null

    init {
        baseView.background =
            ContextCompat.getDrawable(binding.root.context, R.drawable.black_rounded_rectangle)

        incButton.setOnClickListener { increment() }
        decButton.setOnClickListener { decrement() }
    }

    private fun increment() {
        val field = fieldRef?.get() ?: return
        field.stringValue = (field.stringValue?.toIntOrNull()?.let {
            // A maxSelections of 0 or less means no upper limit; with a max of 5, a current 5 is
            // left unchanged while a current 4 becomes 5.
            if (field.maxSelections in 1..it) return
            it + 1
        } ?: if (field.minSelections > -1) field.minSelections else 0).toString()
        bind(field, true)
    }

    private fun decrement() {
        val field = fieldRef?.get() ?: return
        // A missing or non-numeric value is reset to minSelections, or to 0 when minSelections is
        // negative, instead of being decremented.
        val curVal = field.stringValue?.toIntOrNull() ?: run {
            field.stringValue = (if (field.minSelections > -1) field.minSelections
                                 else 0).toString()
            bind(field, true)
            return
        }
        // A negative minSelections means no lower bound, so the value can drop below zero.
        if (field.minSelections > -1 && curVal <= field.minSelections) return
        field.stringValue = (curVal - 1).toString()
        bind(field, true)
    }

    override fun bind(field: FieldModel, animate: Boolean) {
        super.bind(field, animate)

        fieldRef = WeakReference(field)

        val placeholder = field.placeholder ?: ResourceUtils.getString(R.string.steps)
        label.apply {
            text = field.stringValue
            hint = if (viewMode == ViewMode.FullSize) placeholder else null
        }
        decButton.setGoneWhen(!field.canEdit)
        incButton.setGoneWhen(!field.canEdit)
    }
}
