package workorder

import app.model2.Listing
import org.json.JSONArray
import org.json.JSONObject

/**
 * If "workOrders" is absent or not an array, Listing receives null instead of a list.
 */
class WorkOrderList(data: JSONObject) : Listing<WorkOrderModel>(
    data,
    (data.opt("workOrders") as? JSONArray)?.let { array ->
        val objects = ArrayList<JSONObject>()
        for (i in 0 until array.length()) {
            // An element that is not an object throws JSONException and fails the whole list.
            objects.add(array.getJSONObject(i))
        }
        objects.mapTo(ArrayList()) { WorkOrderModel(it) }
    }
) {

    /** List text from the server. */
    private val listText: String = data.opt("listText") as? String ?: ""

    /** Number of work orders in this list. */
    val count: Int get() = items.size
}
