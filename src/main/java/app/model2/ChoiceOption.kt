/*
 * ChoiceOption is one selectable row in a FastAdapter list, drawn with the radio_option layout,
 * and can be parcelled, sorted and matched. fillViewHolder copies name, value and the selected
 * flag into a ChoiceOptionHolder. The holder's setSelectedState separately animates the row
 * between its selectable and selected looks. Ordering and equality look only at name and value,
 * while position and dataType travel through the constructors and the parcel. The order of writes
 * in writeToParcel must match the order of reads in the private Parcel constructor.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.AutoTransition
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.RadioOptionBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.appendIfNotEmpty
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.readBoolean
import com.ixrozo.norvano.setGoneWhenFlag
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.writeBoolean

class ChoiceOption (var position: Int, var name: String = "", val dataType: String = "", var value: String? = null) : AbstractItem<RecyclerView.ViewHolder>(), ParcelableItem, Comparable<ChoiceOption> {

    /**
     * JvmName gives the JVM accessors the names getSelectedFlag and setSelectedFlag instead of the
     * default ones.
     */
    @get:JvmName("getSelectedFlag") @set:JvmName("setSelectedFlag")
    var selected: Boolean = false

    override val type: Int
        get() = R.id.oak_component_type

    override val layoutRes: Int
        get() = R.layout.radio_option

    /**
     * Takes the OptionItem's id as position and its amount as value.
     */
    constructor(option: OptionItem) : this(option.id, option.name, option.dataType, option.amount)

    /**
     * Reads in writeToParcel's order; a null name or dataType becomes an empty string, and value
     * is read only when the int before it is non-zero.
     */
    private constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt().let { if (it != 0) source.readString() else null }
    ) {
        // selected is not a constructor parameter, so it is restored after the primary constructor
        // runs.
        selected = source.readBoolean()
    }

    override fun getViewHolder(v: View): ChoiceOptionHolder {
        return ChoiceOptionHolder(RadioOptionBinding.bind(v))
    }

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // Assumes the holder came from getViewHolder; any other holder type throws
        // ClassCastException here.
        fillViewHolder(holder as ChoiceOptionHolder, payloads)
    }

    fun fillViewHolder(holder: ChoiceOptionHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // A null value leaves the text null; otherwise the holder's tag, given a leading space, is
        // passed to appendIfNotEmpty.
        holder.valueView.text = value?.appendIfNotEmpty(holder.tag.withLeadingSpace())
        holder.nameView.text = name
        holder.selectBox.isChecked = selected
    }

    override fun compareTo(other: ChoiceOption): Int {
        return compareOption(other)
    }

    /**
     * Sorts by name first, and value decides only when the names are equal and both values are
     * non-null. So ("A","2") sorts after ("A","1"), but ("A",null) compares as equal to ("A","1").
     */
    fun compareOption(other: ChoiceOption): Int {
        val otherValue = other.value
        val thisValue = this.value
        val nameValue = this.name
        val nameComparison = nameValue.compareTo(other.name)
        return if (nameComparison == 0 && thisValue != null && otherValue != null)
            thisValue.compareTo(otherValue) else nameComparison
    }

    /**
     * Uses the same keys as compareOption, name and value, and ignores position, dataType and
     * selected.
     */
    override fun equals(other: Any?): Boolean {
        val otherOption = other as? ChoiceOption ?: return false
        return name == otherOption.name && value == otherOption.value
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(position)
        dest.writeString(name)
        dest.writeString(dataType)
        // A flag tells the reader whether a value follows
        value?.run {
            dest.writeInt(1)
            dest.writeString(this)
        } ?: dest.writeInt(0)

        dest.writeBoolean(selected)
    }

    /**
     * Keeps references from the binding and its own selected flag, which is separate from the
     * item's selected property.
     */
    class ChoiceOptionHolder(optionBinding: RadioOptionBinding) : RecyclerView.ViewHolder(optionBinding.root) {

        private val mainWrapper = optionBinding.innerContainer
        private val rootLayout = optionBinding.relativeLayout
        val valueView = optionBinding.containerTypeSubtitle
        val nameView = optionBinding.containerDestinationSubtitle
        private val titleView = optionBinding.containerTypeDescription
        private val locationTitleView = optionBinding.containerDestinationDescription
        private val deleteCheckbox = optionBinding.containerRadioButton
        val selectBox: RadioButton get() = deleteCheckbox
        private var selected: Boolean = false

        var tag: String = ""
            set(value) {
                field = value
            }

        /**
         * Sets fixed content once per holder: a lavender-tinted drawable at the end of the name
         * view, plus the amount and location labels.
         */
        init {
            with(optionBinding) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, R.drawable.ic_pressure_drawable.getTintedDrawable(R.color.lavender), null)
                titleView.text = getLocalizedString(R.string.label_format, getLocalizedString(R.string.amount))
                locationTitleView.text = getLocalizedString(R.string.label_format, getLocalizedString(R.string.location))
            }
        }

        fun setSelectedState(shouldSelect: Boolean) {
            // An unchanged state returns at once, so repeated calls don't restart the transition.
            if (selected != shouldSelect) {
                // The delayed transition must start before the changes below so that
                // AutoTransition animates them over 180 ms.
                TransitionManager.beginDelayedTransition(rootLayout, TransitionSet().addTransition(AutoTransition().setDuration(180L)))
                selected = shouldSelect
                deleteCheckbox.setGoneWhenFlag(!shouldSelect)

                valueView.isClickable = !shouldSelect
                nameView.isClickable = !shouldSelect

                // mutate gives each view its own drawable state, so changes to one background
                // don't reach the other.
                nameView.background =
                    if (!shouldSelect) ContextCompat.getDrawable(App.compositionRoot, R.drawable.ui_bg_option_item_selectable)?.mutate() else null

                valueView.background =
                    if (!shouldSelect) ContextCompat.getDrawable(App.compositionRoot, R.drawable.ui_bg_option_item_selectable)?.mutate() else null

                rootLayout.background = if (shouldSelect) ContextCompat.getDrawable(App.compositionRoot, R.color.ui_bg_option_item_selected) else null

                mainWrapper.alpha = (if (shouldSelect) 0.75f else 1f)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChoiceOption> = object : Parcelable.Creator<ChoiceOption> {
            override fun createFromParcel(source: Parcel): ChoiceOption {
                return ChoiceOption(source)
            }

            override fun newArray(size: Int): Array<ChoiceOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
