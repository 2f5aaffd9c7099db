/*
 * Holds the state of a job submission and flattens it into a map. The fields, attachments and
 * exceptions become JSONArray values inside that map.
 */
package app.model2

import com.ixrozo.norvano.DocumentStatus
import org.json.JSONArray
import org.json.JSONObject

class JobSubmission {
    var jobId: Int = 0
    /**
     * New submissions start as drafts.
     */
    var submitType: String = DocumentStatus.Draft.value

    var fields: MutableList<FieldModel> = mutableListOf()
    var attachments: List<Task> = emptyList()
    val exceptionList = mutableSetOf<Any>()
    var dateStarted: Long? = null

    fun toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map["jobId"] = jobId
        map["submitType"] = submitType
        // Fields without a map representation are left out
        map["fields"] = JSONArray().apply { fields.mapNotNull { it.toMap()?.let(::JSONObject) }.forEach { put(it) } }
        // Each attachment is serialised from its extras map.
        map["attachments"] = JSONArray().apply { attachments.map { JSONObject(it.extras) }.forEach { put(it) } }
        map["exceptionList"] = JSONArray().apply { exceptionList.forEach { put(it) } }
        // While null, dateStarted is left out of the map entirely rather than stored as null.
        dateStarted?.let { map["dateStarted"] = it }

        JSONObject(map)
        return map
    }
}
