/*
 * Function object that parses a JSONObject into a FileUploadResult through its shared PARSER.
 */
package com.ixrozo.norvano

import app.model2.FileUploadResult
import org.json.JSONObject

internal object JsonToRecordLambda : (JSONObject) -> FileUploadResult? {
    override fun invoke(json: JSONObject): FileUploadResult? = FileUploadResult.PARSER.parse(json)
}
