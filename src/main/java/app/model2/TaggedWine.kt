/*
 * Reads a wine id and its tags from an API response object. Either value is null when its key is
 * absent, JSON null or of the wrong type. Tag entries that are not objects, or that
 * TagModel.fromJson rejects, are dropped.
 */
package app.model2

import org.json.JSONArray
import org.json.JSONObject

class TaggedWine(dict: JSONObject): ApiResponse(dict) {

    val wineId: Int?
    val tags: MutableList<TagModel>?

    init {
        wineId = dict.opt("wineId").let { if (it != null && it != JSONObject.NULL) it as? Int else null }

        val tagsObject = dict.opt("tags").let { if (it != null && it != JSONObject.NULL) it as? JSONArray else null }

        // An empty array gives an empty list, not null.
        if(tagsObject != null) {
            val tagList = mutableListOf<TagModel>()

            for ( i in 0 until tagsObject.length()){
                val tagObject = tagsObject.optJSONObject(i)

                if(tagObject != null) {
                    val tag = TagModel.fromJson(tagObject)

                    if(tag != null) {
                        tagList.add(tag)
                    }
                }
            }

            tags = tagList
        } else {
            tags = null
        }
    }
}
