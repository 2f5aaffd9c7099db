/*
 * Models one stock placement of an item, meaning its building, storage area, optional lot and
 * optional bay, together with its quantity, unit and a mutable selection state, and builds it from
 * a JSON object. fromJson reads each field through the two private JSONObject readers at the end,
 * and returns null rather than throwing when a mandatory field is missing or has the wrong type.
 * isEquivalentTo decides whether two placements denote the same location. toMap writes the
 * location back out as a map.
 */
package app.distribution

import android.os.Parcelable
import android.util.Log
import app.model2.PickListItem
import app.stock.ItemQuantity
import app.stock.Unit2
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject

@Parcelize
@Serializable
@SerialName("com.ixrozo.norvano.dataModels.stock.distribution.Distribution")
data class Distribution (
    val id: Int,
    val distributionItem: DistributionItem,
    val building: PickListItem,
    val lot: PickListItem?,
    val storageArea: PickListItem,
    var bay: String?,
    val quantity: ItemQuantity,
    val taxState: TaxState?,
    val unit: Unit2,
    val virtual: Boolean,
    var isItemSelected: Boolean,
    var selectedAmount: Double?
) : Parcelable {

    /**
     * A positive id decides: equal positive ids match, and two different positive ids never match.
     * Names are compared only when either id is zero or negative, so ids 5 and 0 with equal names
     * match.
     */
    private fun isSameStorageArea(comparison: Distribution) : Boolean {
        return when {
            storageArea.id == comparison.storageArea.id && storageArea.id > 0 -> true
            storageArea.id > 0 && comparison.storageArea.id > 0 -> false
            else -> storageArea.name == comparison.storageArea.name
        }
    }
    private fun isSameBay(comparison: Distribution) : Boolean {
        // Null equals null, so two placements without a bay count as the same bay.
        return bay == comparison.bay
    }
    private fun isSameBuilding(comparison: Distribution) : Boolean {
        return when {
            building.id == comparison.building.id && building.id > 0 -> true
            building.id > 0 && comparison.building.id > 0 -> false
            else -> building.name == comparison.building.name
        }
    }
    private fun isSameLot(comparison: Distribution) : Boolean {
        // Compares lot ids only, and two placements with no lot match each other.
        return lot?.id == comparison.lot?.id
    }
    fun isEquivalentTo(other: Distribution) : Boolean {
        return when {
            // A shared positive id wins outright; otherwise every location part must match, so
            // placements with id 0 are compared by location alone.
            this.id > 0 && this.id == other.id -> true
            else -> isSameBuilding(other) && isSameStorageArea(other) && isSameLot(other) && isSameBay(other)
        }
    }

    fun clearSelection() {
        isItemSelected = false
        selectedAmount = null
    }

    /**
     * Writes only the id and location fields. When includeItemBatch is true the itemBatch key is
     * present even if the lot is null.
     */
    fun toMap(includeItemBatch: Boolean) : Map<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            this["id"] = id
            this["building"] = building.toMap()
            this["storageArea"] = storageArea.toMap()
            this["bay"] = bay
            if (includeItemBatch) {
                this["itemBatch"] = lot?.toMap()
            }
        }
    }

    companion object {

        fun fromJson(json : JSONObject?) : Distribution? {
            json ?: return null
            return try {
                val id = json.requireJsonValue<Int>("id")
                // A null result from DistributionItem.parse makes the whole parse return null.
                val item = json.requireJsonValue<JSONObject>("item").let { DistributionItem.parse(it) } ?: return null
                val building = json.requireJsonValue<JSONObject>("building").let { PickListItem(it) }
                val lot = json.optJsonValue<JSONObject>("itemBatch")?.let{ PickListItem(it) }
                val storageArea = json.requireJsonValue<JSONObject>("storageArea").let { PickListItem(it) }
                val bay = json.optJsonValue<String>("bay")
                // The quantity is read as optional, yet its absence still returns null, and the
                // unit below is handled the same way.
                val quantity = json.optJsonValue<JSONObject>("quantity")?.let { ItemQuantity.fromJson(it) } ?: return null
                val taxState =  json.optJsonValue<JSONObject>("taxState")?.let { TaxState.parse(it) }
                val unit = json.optJsonValue<JSONObject>("unit")?.let { Unit2.parse(it) } ?: return null
                val virtual = json.optJsonValue<Boolean>("virtual") ?: false
                // Every parsed placement starts unselected with no selected amount.
                Distribution(id, item, building, lot, storageArea, bay, quantity, taxState, unit, virtual, false, null)
            } catch (exception: Exception) {
                null
            }
        }
    }

}

// Reads a mandatory value of the given type; JSON null or a wrong type is logged and rejected.
private inline fun <reified T : Any> JSONObject.requireJsonValue(key: String): T {
    // get throws on a missing key, so a missing key fails here before the null check.
    val raw = get(key)
    // The reified cast gives null on a type mismatch, so a string under an Int key is rejected.
    val value = (if (raw == JSONObject.NULL) null else raw) as? T
    if (value == null) {
        Log.d("appLog", "No value for $key")
        throw JSONException("No value for $key")
    }
    return value
}

// Reads an optional value of the given type; a missing key, JSON null or a wrong type gives null.
private inline fun <reified T : Any> JSONObject.optJsonValue(key: String): T? {
    val value = opt(key) ?: return null
    return if (value == JSONObject.NULL) null else value as? T
}
