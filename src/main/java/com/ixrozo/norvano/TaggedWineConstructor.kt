package com.ixrozo.norvano

import app.model2.TaggedWine
import org.json.JSONObject

/**
 * @see [app.model2.TaggedWine]
 */
private class TaggedWineConstructor : (JSONObject)-> TaggedWine { override fun invoke(obj: JSONObject): TaggedWine = TaggedWine(obj) }
