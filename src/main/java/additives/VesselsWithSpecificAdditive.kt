package additives

import app.model2.PickListItem
import org.json.JSONObject

/**
 * intermediate value to hold a vessel item plus the selected additive
 * amount for it.
 */
data class VesselsWithSpecificAdditive(
    private val vessel: PickListItem,
    private val additiveAmount: Double?
) {
    fun toMap(): Map<String, Any?> {
        val output: MutableMap<String, Any?> = mutableMapOf()

        // The vessel nests as a JSON object, and a null amount stays as a null entry.
        output["vessel"] = JSONObject(vessel.toMap())
        output["additiveAmount"] = additiveAmount

        return output
    }
}
