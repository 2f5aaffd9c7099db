/*
 * Models a form field that reports a weight unit for its selection. getWeightUnit reads the
 * WeightUnit detail from the selection singleOrNull yields, or, when that selection has no
 * details, from the available option with the same id.
 */
package app.barrel3

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import com.ixrozo.norvano.singleOrNull
import org.json.JSONObject

/**
 * A weight handler
 *
 */
class WeightItem: FieldModel {
    constructor(parcel: Parcel)  : super(parcel)

    fun getWeightUnit(): String? {
        // Returns null when singleOrNull yields no selection, or when no option matches the
        // selection's id.
        return this.selectedValues.singleOrNull()?.let { item ->
            // A selection without details takes the unit from the matching option.
            if (item.additionalDetails.isEmpty()) {
                availableOptions.firstOrNull { it.id == item.id }?.getDetail(app.model2.PickListItem.PickListInfoType.WeightUnit)
            } else {
                this.selectedValues.singleOrNull()?.getDetail(app.model2.PickListItem.PickListInfoType.WeightUnit)
            }
        }
    }

    constructor(dict: JSONObject) : super(dict) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeightItem> = object : Parcelable.Creator<WeightItem> {
            override fun createFromParcel(parcel: Parcel): WeightItem {
                return WeightItem(parcel)
            }

            override fun newArray(size: Int): Array<WeightItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
