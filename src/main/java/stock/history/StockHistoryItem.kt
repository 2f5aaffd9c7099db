/*
 * Holds one stock history entry and converts it to and from an Android Parcel, through
 * writeToParcel and CREATOR, and from JSON, through fromJson. The Parcel writer and reader must
 * use the same field sequence. A nullable balance and the attachment list are each preceded by an
 * int flag or count. fromJson turns any failure into a null result. unit and precision are not
 * read from JSON: they start as "" and 0 and, being var, can be reassigned later.
 */
package stock.history

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.DownloadableFile
import app.model2.PickListItem
import app.model2.Task
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.stock.stockHistory.StockHistoryItem")
data class StockHistoryItem (
    val operationId: Int,
    val operatorName: String,
    val quantity: Double,
    val balance: Double?,
    val date: Long,
    val workOrder: PickListItem?,
    val actionType: String,
    val batch: String?,
    val attachments: List<Task>,
    val canReverse: Boolean,
    var unit: String,
    var precision: Int,
): Parcelable {
    /**
     * This field order is the wire format. createFromParcel reads the same sequence, so adding or
     * moving a field needs the same change in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(operationId)
        parcel.writeString(operatorName)
        parcel.writeDouble(quantity)
        // A 0/1 flag comes before balance because a Parcel double cannot hold null. A null balance
        // writes only the 0 flag.
        if (balance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(balance)
        }
        parcel.writeLong(date)
        parcel.writeParcelable(workOrder, flags)
        parcel.writeString(actionType)
        parcel.writeString(batch)
        // The count lets the reader size the list first. For example, three attachments write 3
        // followed by three parcelables.
        parcel.writeInt(attachments.size)
        attachments.forEach {
            parcel.writeParcelable(it, flags)
        }
        // Stored as an int; the reader treats any nonzero value as true.
        parcel.writeInt(if (canReverse) 1 else 0)
        parcel.writeString(unit)
        parcel.writeInt(precision)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object: Parcelable.Creator<StockHistoryItem> {
            override fun createFromParcel(parcel: Parcel): StockHistoryItem {
                 return StockHistoryItem(
                     operationId         = parcel.readInt(),
                     operatorName        = parcel.readString() as String,
                     quantity            = parcel.readDouble(),
                     balance             = if (parcel.readInt() == 0) null else parcel.readDouble(),
                     date                = parcel.readLong(),
                     workOrder           = parcel.readParcelable(StockHistoryItem::class.java.classLoader) as PickListItem?,
                     actionType          = parcel.readString() as String,
                     batch               = parcel.readString() as String?,
                     attachments         = MutableList(parcel.readInt()){
                         // Runs once per counted entry, in order, matching the loop in
                         // writeToParcel.
                         parcel.readParcelable(StockHistoryItem::class.java.classLoader) as Task
                     },
                     canReverse          = parcel.readInt() != 0,
                     unit                = parcel.readString() as String,
                     precision           = parcel.readInt()
                 )
            }
            override fun newArray(size: Int): Array<StockHistoryItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for a null input, or when any exception is thrown, such as a required key
         * that is absent, null or of the wrong type.
         */
        fun fromJson(json: JSONObject?): StockHistoryItem? {
            return try {
                if (json == null) return null
                // quantity and balance are read as Number, so integral and fractional JSON both
                // work: 5 becomes 5.0. A missing attachments array gives an empty list, and a
                // missing canReverse gives false.
                return StockHistoryItem(
                    operationId = json.getNotNullValue("operationId"),
                    operatorName = json.optNullableValue<String>("operatorName") ?: "",
                    quantity = json.getNotNullValue<Number>("quantity").toDouble(),
                    balance = json.optNullableValue<Number>("balance")?.toDouble(),
                    date = json.getNotNullValue("date"),
                    actionType = json.getNotNullValue("actionType"),
                    workOrder = (json.optNullableValue<JSONObject>("workorder"))
                        ?.let { PickListItem(it) },
                    attachments = (json.optNullableValue<JSONArray>("attachments"))
                        ?.let { attachments->
                            val items = mutableListOf<Task>()
                            // Skips entries that are not JSON objects and entries that
                            // DownloadableFile.fromJson does not turn into a Task, so the list can
                            // be shorter than the array.
                            for (index in 0 until attachments.length()) {
                                val item = attachments.optJSONObject(index) ?: continue
                                (DownloadableFile.fromJson(item) as? Task)?.let { items.add(it) }
                            }
                            items
                        }
                        ?.toList() ?: mutableListOf(),
                    batch = json.optNullableValue("batch"),
                    canReverse = json.optNullableValue<Boolean>("canReverse") ?: false,
                    unit = "",
                    precision = 0
                )
            } catch (e: Exception) {
                null
            }
        }

        // Reads a required value; a JSON null or a value of another type counts as missing
        private inline fun <reified T> JSONObject.getNotNullValue(key: String): T {
            // For an absent key, get throws its own JSONException before the log line is reached.
            val value = get(key).let { if (it == JSONObject.NULL) null else it } as? T
            if (value == null) {
                Log.d("appLog", "No value for $key")
                throw JSONException("No value for $key")
            }
            return value
        }

        // Reads an optional value; an absent key, a JSON null or a value of another type gives null
        private inline fun <reified T> JSONObject.optNullableValue(key: String): T? {
            val value = opt(key) ?: return null
            // The reified cast gives null instead of throwing, so a string where a Boolean is
            // expected falls through to the caller's default.
            return if (value != JSONObject.NULL) value as? T else null
        }
    }
}
