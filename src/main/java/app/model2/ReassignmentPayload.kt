/*
 * Collects reassignment ids and turns them into a request map holding either job fields or
 * work-order fields, never both.
 */
package app.model2

class ReassignmentPayload {
    var workOrderId: Int? = null
    var jobId: Int? = null
    var dateStarted: Long? = null
    var reassignWorkOrder: Boolean = false

    fun toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()

        // Example: jobId=7, dateStarted=null, workOrderId=3 gives {jobId=7}; with jobId null it
        // gives workOrderId and reassignWorkOrder, and with both ids null an empty map.
        jobId ?.also {
            map["jobId"] = it
            dateStarted ?.also {
                map["dateStarted"] = it
            } ?:return map
        } ?:run {
            workOrderId ?.also {
                map["workOrderId"] = it
                map["reassignWorkOrder"] = reassignWorkOrder
            } ?:return map
        }

        return map
    }
}
