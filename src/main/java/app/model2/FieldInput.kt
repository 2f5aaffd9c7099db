/*
 * Pairs a field's id with an entered value and sends both, with a vineyard block, through
 * ApiClient.updateBlockAssessment, returning its request handle.
 */
package app.model2

import network.RequestHandle
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.ResultStatus

class FieldInput(field: FieldModel) {

    val fieldName = field.fieldId

    var value = ""

    fun start(block: VineyardBlock, callback: (ResultStatus?, Exception?) -> Unit): RequestHandle? = ApiClient.updateBlockAssessment(block, this, callback)
}
