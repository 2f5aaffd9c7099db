/*
 * Builds a non-null WorkOrderModel by passing the JSON object to its constructor.
 */
package com.ixrozo.norvano

import org.json.JSONObject
import workorder.WorkOrderModel

private object JsonToWorkOrderModelMapper {
    fun parse(json: JSONObject): WorkOrderModel = WorkOrderModel(json)
}
