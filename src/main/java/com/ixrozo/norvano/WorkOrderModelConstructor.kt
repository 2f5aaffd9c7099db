package com.ixrozo.norvano

import org.json.JSONObject
import workorder.WorkOrderModel

/**
 * @see [workorder.WorkOrderModel]
 */
private class WorkOrderModelConstructor : (JSONObject)-> WorkOrderModel { override fun invoke(obj: JSONObject): WorkOrderModel = WorkOrderModel(obj) }
