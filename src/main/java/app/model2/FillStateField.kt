/*
 * Pick-list item for a fill state whose map form stores name under the fillType key.
 */
package app.model2

class FillStateField(field: Int,
                     name: String = "",
                     dataType: String = "",
                     amount: String? = null,
                     additionalDetails: Map<String, String> = mapOf(),
                     code: String = "") :
    PickListItem(field, name, dataType, amount, additionalDetails, code) {

    /**
     * amount is added only when non-null, so an item with no amount yields just id and fillType.
     */
    override fun createMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["id"] = id
        map["fillType"] = name
        amount ?.also {
            map["amount"] = it
        }
        return map
    }
}
