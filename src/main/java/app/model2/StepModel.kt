/*
 * Describes one step of a multi-step form and its fields. It serializes through
 * kotlinx.serialization under a fixed serial name and can also be built from a JSONObject.
 */
package app.model2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.StepModel")
data class StepModel(var stepName:String = "", var stepNumber:Int = 0, var instructionText:String = "", var fields:List<FieldModel> = listOf(),var newGroupsCount: Int = 0,var itemsInLastGroup: Int = 0)  {

    constructor(dict: JSONObject) : this() {
        stepName = dict.opt("stepName") as? String ?: ""
        // A stepNumber held as any type other than Int falls back to 0.
        stepNumber = dict.opt("stepNumber") as? Int ?: 0
        instructionText = dict.opt("instructionText") as? String ?: ""
        // Array entries that are not JSON objects are skipped.
        fields = (dict.opt("fields") as? JSONArray)?.let { array ->
            (0 until array.length()).mapNotNull { i->
                array.optJSONObject(i)?.let { obj ->
                    FieldModel(obj)
                }
            }
        } ?:  listOf()
    }
}
