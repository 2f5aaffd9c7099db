/*
 * Models a stock adjustment for one item across its locations, with the Operation behaviour
 * delegated to an embedded BaseOperation. fromDomain builds it from distributions. toMap produces
 * the request body from the base operation's JSON plus the adjustments. writeToParcel and
 * StockAdjustmentOperationCreator move it through a Parcel, and their field order must match
 * exactly.
 */
package app.stock2

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import app.distribution.Distributions
import app.model2.BaseOperation
import app.model2.FieldModel
import app.model2.GroupItem
import app.model2.Operation
import app.stock.Unit2
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject

@Serializable
data class StockAdjustmentOperation(
    val itemId: Int,
    val itemCode: String,
    val unit: Unit2,
    var locations: List<AdjustmentLocationModel>,
    val isLotTracked: Boolean,
    private val baseOperation: BaseOperation
) : Parcelable, Operation by baseOperation {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(itemId)
        dest.writeString(itemCode)
        unit.writeToParcel(dest, flags)
        dest.writeInt(locations.size)
        locations.forEach { it.writeToParcel(dest, flags) }
        // The flag is written as 1 or 0 and read back as true when non-zero.
        dest.writeInt(if (isLotTracked) 1 else 0)
        baseOperation.writeToParcel(dest, flags)
    }

    val locationList get() = GroupItem.groupItems(locations, false)

    fun toMap(): Map<String, Any?> {
        // The notes entry from toJson is replaced by the notes field's plain string value; in
        // adjustments, an actual amount of "12.5" is kept while "" or "abc" is dropped.
        return baseOperation.toJson().apply {
            remove("notes")
            put("notes", baseOperation.notes.stringValue)
            // only locations with a numeric actual amount are sent
            put(
                "adjustments",
                locations
                    .filter { it.actualAmountField.stringValue.toDoubleOrNull() != null }
                    .map { JSONObject(it.toMap()) }
                    .let { adjustments -> JSONArray().apply { adjustments.forEach { put(it) } } }
            )
        }
    }

    class StockAdjustmentOperationCreator : Parcelable.Creator<StockAdjustmentOperation> {
        override fun createFromParcel(parcel: Parcel): StockAdjustmentOperation {
            return StockAdjustmentOperation(
                parcel.readInt(), parcel.readString()!!, Unit2.CREATOR.createFromParcel(parcel),
                List(parcel.readInt()) { parcelableCreator<AdjustmentLocationModel>().createFromParcel(parcel) },
                parcel.readInt() != 0, BaseOperation.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<StockAdjustmentOperation?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = StockAdjustmentOperationCreator()
        fun fromDomain(
            itemId: Int,
            itemCode: String,
            isLotTracked: Boolean,
            unit: Unit2,
            distributions: Distributions?
        ): StockAdjustmentOperation? {
            // Null distributions give null, as does any exception thrown below.
            distributions ?: return null
            return try {
                // Starts from a fresh BaseOperation with a new field model, empty collections and
                // null for the last argument.
                val bo = BaseOperation(FieldModel.create(), ArrayList(), LinkedHashSet(), null)
                // Virtual distributions are dropped, and locations for which
                // AdjustmentLocationModel.create returns null are skipped.
                val locations = distributions.distributionList.filter { !it.virtual }
                    .mapNotNull { AdjustmentLocationModel.create(it, isLotTracked) }

                StockAdjustmentOperation(
                    itemId,
                    itemCode,
                    unit,
                    locations,
                    isLotTracked,
                    bo
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
