/*
 * Holds a paged result built from a JSON object's range fields and items, and lets later pages be
 * appended so one instance grows in place. mergeWith accepts only a page that starts where the
 * current items end, and getItemAt maps absolute result indexes onto the accumulated items.
 */
package app.model2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.Listing")
open class Listing<T>{
    constructor(data: JSONObject, items: List<T>?){
        // Each numeric field that is absent or not an Int falls back to 0.
        firstResult = data.opt("firstResult") as? Int ?: 0
        maxResult = data.opt("maxResult") as? Int ?: 0
        totalResultCount = data.opt("totalResultCount") as? Int ?: 0
        nextURLPath = data.opt("nextURLPath") as? String
        prevURLPath = data.opt("prevURLPath") as? String
        // Items passed in take precedence over the JSON "items" value, and anything else gives an
        // empty list.
        this.items = items ?: data.opt("items") as? List<T> ?: emptyList()
    }
    fun getEndIndex(): Int {
        return firstResult + items.size
    }

    var firstResult: Int
        private set
    var maxResult: Int
        private set

    var totalResultCount: Int
        private set

    var nextURLPath: String?
        private set
    private var prevURLPath: String?
    var items: List<T>

    fun mergeWith(result: Listing<T>) {
        // For example, firstResult 20 with 10 items gives an end index of 30, so only a page
        // starting at 30 is merged.
        if (result.firstResult != getEndIndex()) throw FieldGroupError.UnspecifiedError()
        totalResultCount = result.totalResultCount
        nextURLPath = result.nextURLPath
        items = items + result.items
    }
    fun getItemAt(i: Int): T? {
        // With firstResult 20, i = 25 reads items[5], and indexes outside the loaded range return
        // null.
        val itemIndex = i - firstResult
        if (itemIndex >= items.size) return null
        if (itemIndex < 0) return null

        return items[itemIndex]
    }

    val nextURLPath2: String?
        get() = nextURLPath

    override fun toString(): String {
        return items.toString()
    }
}
