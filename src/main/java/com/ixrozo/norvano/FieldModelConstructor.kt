package com.ixrozo.norvano

import app.model2.FieldModel
import org.json.JSONObject

/**
 * @see [app.model2.FieldModel]
 */
private class FieldModelConstructor : (JSONObject)-> FieldModel { override fun invoke(obj: JSONObject): FieldModel = FieldModel(obj) }
