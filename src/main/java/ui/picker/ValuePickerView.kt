/*
 * Page view that offers a NumberPicker for choosing one of a list of values, or a static value
 * view instead. Its views are looked up lazily from value_picker_view. show() swaps in the picker
 * and wires the sub button, and hide() swaps back. The listeners held by ItemSetView get
 * add-button clicks and, through the sub button, the selected value.
 */
package ui.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.widget.AppCompatImageButton
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setGoneWhen
import kotlin.math.max
import views.ItemSetView

class ValuePickerView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?) :
    ItemSetView<PageHolder.Listener>(layoutInflater, viewGroup),
    PageHolder {
    override val rootView: View = layoutInflater.inflate(R.layout.value_picker_view, viewGroup, false)
    private val titleView: AutoSizeTextView by lazy { findView(R.id.itemName) as AutoSizeTextView }
    private val picker: NumberPicker by lazy { findView(R.id.norvanoPicker) as NumberPicker }
    private val valueView: AutoSizeTextView by lazy { findView(R.id.valueView) as AutoSizeTextView }
    private val addView: AppCompatImageButton by lazy { findView(R.id.addBtn) as AppCompatImageButton }
    private val subView: AppCompatImageButton by lazy { findView(R.id.subBtn) as AppCompatImageButton }

    override fun setTitle(title: String) { titleView.text = title }

    override fun show(items: Array<String>, displayedItems: Array<String>, selectedIndex: Int) {
        valueView.setGoneWhen(true)
        picker.setGoneWhen(false)
        // displayedValues is cleared before the range changes, because NumberPicker rejects a
        // range larger than the array it currently displays.
        picker.displayedValues = null
        picker.minValue = 0
        // Three items give the range 0..2, and an empty array still gives a maximum of 0.
        picker.maxValue = max(displayedItems.size - 1, 0)
        picker.displayedValues = displayedItems
        picker.wrapSelectorWheel = false
        // With wrapping off, NumberPicker clamps an out-of-range selectedIndex to the nearest end.
        picker.value = selectedIndex
        subView.setOnClickListener { notifyValueSelected(items, it) }
    }

    override fun hide() {
        picker.setGoneWhen(true)
        valueView.setGoneWhen(false)
    }

    private fun notifyClick(view: View) { items.forEach { it.onClick() } }
    /**
     * The items parameter holds the raw values, and this.items holds the listeners. Each listener
     * gets the raw value at the picker's current index together with that index, so items and
     * displayedItems must line up one to one.
     */
    private fun notifyValueSelected(items: Array<String>, view: View) {
        this.items.forEach { value ->
            value.onValueSelected(
                items[picker.value],
                picker.value
            )
        }
    }

    init { addView.setOnClickListener { notifyClick(it) } }
}
