/*
 * Holds a form field that keeps a volume configuration derived from its search result, plus a
 * separately settable unit item. Each time searchResult is assigned, and once after JSON
 * construction, volume is rebuilt from the result's additionalDetails through
 * AdditiveConfig.fromMap. Parcelling writes the base FieldModel data first, then a 1/0 presence
 * flag and the volume, and the Parcel constructor reads them back in that same order.
 */
package app.barrel3

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.FormState
import app.model2.Item
import app.model2.PickListItem
import app.model2.SimpleSearchResult
import app.model2.AdditiveConfig
import org.json.JSONObject

class MeasuredItem : FieldModel, FormState {
    var volume: AdditiveConfig? = null
        private set
    private var unit2: Item? = null

    constructor(type: FieldType, name: String, items: List<ItemTag>? = null) : super(type, name, items)

    override var searchResult: SimpleSearchResult?
        get() = super.searchResult
        set(value) {
            // Volume is derived before the base stores the value, so both change together; a null
            // result passes null details to fromMap.
            volume = AdditiveConfig.fromMap(value?.additionalDetails)
            super.searchResult = value
        }

    fun getUnit(): Item? {
        return unit2
    }

    fun setUnit(value: Item?) {
        unit2 = value
    }

    constructor(parcel: Parcel) : super(parcel) {
        // This int is the presence flag from writeToParcel; 0 means no volume was written, so no
        // parcelable follows it.
        volume = if (parcel.readInt() != 0) {
            parcel.readParcelable<AdditiveConfig>(
                AdditiveConfig::class.java.getClassLoader()
            )!!
        } else {
            null
        }
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        if (volume != null) {
            dest.writeInt(1)
            dest.writeParcelable(volume, flags)
        } else {
            dest.writeInt(0)
        }
    }

    constructor(dict: JSONObject) : super(dict) {
        // searchResult is read after the base constructor has parsed the JSON, so volume reflects
        // whatever result it restored.
        volume = AdditiveConfig.fromMap(searchResult?.additionalDetails)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeasuredItem?> = object : Parcelable.Creator<MeasuredItem?> {
            override fun createFromParcel(parcel: Parcel): MeasuredItem? {
                return MeasuredItem(parcel)
            }

            override fun newArray(size: Int): Array<MeasuredItem?> {
                return arrayOfNulls<MeasuredItem>(size)
            }
        }
    }
}
