/*
 * Pairs a data field with a numeric percentage field as a two-slot group, exposed by slot index
 * through IBaseFieldGroup. Slot 0 is the data field, slot 1 is the percentage, and any other index
 * yields null. The selected option id is taken once from the data field at construction, so later
 * changes to that field's selection do not change it. Both fields are parceled in order, data
 * field first.
 */
package app.loadup

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.getLocalizedString

class PercentFieldGroup (private val baseField : FieldModel, private val percentageField: FieldModel): ParcelableItem,
    IBaseFieldGroup {


    /**
     * Code is matched against an index in countSlots, and SlotCount is the number of slots that
     * role fills.
     */
    enum class FieldRole(val Code: Int, val SlotCount: Int)  {
        DataField(0, 1),
        Percentage(1, 1),
        Invalid(2, 0)
    }

    // Role of each slot in the group: the data field first, then its percentage.
    private val roles = listOf(FieldRole.DataField, FieldRole.Percentage)

    /**
     * Computed once at construction: LiveSearch uses the search result id and PickList uses the
     * first selected value's id.
     */
    private val selectedOptionId = when (baseField.fieldType) {

        FieldType.LiveSearch -> baseField.searchResult?.id
        FieldType.PickList -> baseField.selectedValues.firstOrNull()?.id
        else -> null
    }

    /**
     * Builds a default percentage field, a mandatory Number field with unit "%" and a localized
     * amount title.
     */
    constructor(baseField: FieldModel) : this(baseField, FieldModel(FieldType.Number, getLocalizedString(R.string.amount_title)).also { it.unit = "%"
        it.isMandatory = true })

    constructor(parcel: Parcel) : this(
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!
    )

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PercentFieldGroup> = object : Parcelable.Creator<PercentFieldGroup> {
            override fun createFromParcel(source: Parcel): PercentFieldGroup = PercentFieldGroup(source)
            override fun newArray(size: Int): Array<PercentFieldGroup?> = arrayOfNulls(size)
        }
    }

    override fun getSize(): Int {
        return 2
    }

    fun getSelectedOptionId() = selectedOptionId

    override fun containsField(fieldModel: FieldModel): Boolean {
        return isGroupField(fieldModel)
    }

    override fun getFieldIndexAt(index: Int): Int {
        return countSlots(index)
    }

    override fun get(index: Int): FieldModel? {
        return getFieldForIndex(index)
    }

    fun getBaseField() = baseField
    fun getPercentageField() = percentageField

    /**
     * Returns the SlotCount of the role whose Code equals i, and 2 when no code matches. So 0
     * gives 1, 2 gives 0 and 5 gives 2.
     */
    private fun countSlots(i: Int): Int {

        return FieldRole.values().find { field -> field.Code == i }?.SlotCount ?: 2

    }

    /**
     * Indices outside 0..1, including negatives, fall back to Invalid.
     */
    private fun roleAt(index: Int): FieldRole {

        return roles.getOrNull(index) ?: FieldRole.Invalid
    }

    private fun getFieldForIndex(i: Int): FieldModel? {

        return when (roleAt(i)) {
            FieldRole.Percentage -> percentageField
            FieldRole.DataField -> baseField
            else -> null
        }
    }

    /**
     * Compares by identity, so an equal but separate FieldModel does not count as part of the
     * group.
     */
    private fun isGroupField(field: FieldModel): Boolean {

        return (field===baseField || field===percentageField)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(baseField, flags)
        dest.writeParcelable(percentageField, flags)
    }
}
