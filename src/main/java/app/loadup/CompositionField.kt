/*
 * Holds a composition-style field of type Vintage, Variety, Region or Other, plus a list of
 * PercentFieldGroup rows that each pair a chosen option with a percentage. setCompositions
 * replaces the rows and rebuilds the base field's selected values from them. The count and option
 * descriptions read those selected values, so they reflect the last call to setCompositions. The
 * largest share and the total are parsed from each row's percentage text. The parcel holds the
 * base field, then the type ordinal, then the row list, and the private constructor reads them
 * back in that order.
 */
package app.loadup

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.PickListItem
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding

class CompositionField(private var baseField: FieldModel, private val fieldType: CompositionType,
                       private var compositions: List<PercentFieldGroup> = emptyList() ): ParcelableItem {

    enum class CompositionType {
        Vintage,
        Variety,
        Region,
        Other
    }

    /**
     * Reads in the order writeToParcel writes, and a negative type id maps to Other. A missing
     * base field makes the !! throw.
     */
    private constructor(source: Parcel) : this(
        source.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        source.readInt().let { typeId -> if (typeId>=0) CompositionType.values()[typeId] else CompositionType.Other },
        mutableListOf<PercentFieldGroup>().also { source.readList(it, PercentFieldGroup::class.java.classLoader) }
    )

    /**
     * Rows whose percentage text is missing or not a number are skipped. For example "40", "x" and
     * "60" give the "60" row, and on a tie the first row wins. Returns null when no row has a
     * number.
     */
    private fun findLargestComposition(): PercentFieldGroup? {

        if (compositions.isEmpty()) return null

        return compositions
            .filter { it.getPercentageField().stringValue?.toDoubleOrNull() != null }
            .maxByOrNull { it.getPercentageField().stringValue!!.toDouble() }
    }

    /**
     * Counts the selections rebuilt by setCompositions, not the rows, so rows dropped there for
     * lacking an id or name are not counted.
     */
    private fun getOptionCount(): Int {

       return baseField.selectedValues.size
    }

    /**
     * Switches on this composition's own base field type but reads the name from the given row
     * field: the search result name for LiveSearch, the first selected value for PickList, and
     * null otherwise.
     */
    private fun getOptionName(field: FieldModel): String? {

        return when (baseField.fieldType) {
            FieldType.LiveSearch -> field.searchResult?.name
            FieldType.PickList -> field.selectedValues.firstOrNull()?.name
            else -> null
        }
    }

    /**
     * Rows with no selected option id or no resolvable name stay in compositions but are left out
     * of the selections. The percentage text is carried along as the amount.
     */
    fun setCompositions(compositions: List<PercentFieldGroup>) {

        this.compositions = compositions

        val selections = arrayListOf<PickListItem>()
        compositions.forEach { composition ->
            val optionId = composition.getSelectedOptionId()
            if (optionId != null) {
                val dataField = composition.getBaseField()
                val percentageField: FieldModel = composition.getPercentageField()
                val optionName = getOptionName(dataField)
                if (optionName != null) {
                    selections.add(
                        PickListItem(optionId, optionName, amount = percentageField.stringValue)
                    )
                }
            }
        }

        baseField.selectedValues = selections
    }

    fun getBaseField() = baseField
    fun getCompositions() = compositions

    /**
     * Missing or non-numeric percentages count as zero, so "30", "" and "45.5" sum to 75.5.
     */
    fun getTotalPercentage() = compositions.sumOf { it.getPercentageField().stringValue?.toDoubleOrNull() ?: 0.0 }

    fun getFieldType() = fieldType

    fun describeOptions(): String {

        // toSet drops duplicate names before joining. With no selections, the field name is shown
        // instead.
        val options = baseField.selectedValues.map { it.name }.toSet()

        return if (options.isEmpty()) {
            baseField.fieldName
        } else {
            options.joinToString(getString(R.string.comma_and))
        }
    }

    fun describeCount(): String? {

        val count = getOptionCount()

        return when {
            // Gives null for no options, a fixed prefix for one, and otherwise the count and field
            // name in the volume string.
            count==0 -> null
            count==1 -> getString(R.string.one_option_prefix)
            else -> getLocalizedString(R.string.volume_units_string,count.toString(), baseField.fieldName)
        }
    }

    fun describeLargest(): CharSequence? {

        val largestField = findLargestComposition() ?: return null
        val option = getOptionName(largestField.getBaseField()) ?: return null

        // With a single row, only the option name is shown, without a percentage.
        if (compositions.size<2) return option

        // The percentage is rounded to 2 places, and the string also gets the number of other
        // rows, so three rows give 2.
        val percentage = largestField.getPercentageField().stringValue?.toDoubleOrNull()?.let { formatNumberWithRounding(it, 2) } ?: ""
        return getHtmlString(R.string.largest_composition_prefix, option,
            percentage ,
            compositions.size-1).trim()
    }

    /**
     * Must stay in the order the private Parcel constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(baseField,flags)
        dest.writeInt(fieldType.ordinal)
        dest.writeList(compositions)
    }

    fun getBaseLabel() = baseField.fieldName

    fun hasNoCompositions() = compositions.isEmpty()

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CompositionField> = object : Parcelable.Creator<CompositionField> {
            override fun createFromParcel(source: Parcel): CompositionField {
                return CompositionField(source)
            }

            override fun newArray(size: Int): Array<CompositionField?> {
                return arrayOfNulls(size)
            }
        }
    }
}
