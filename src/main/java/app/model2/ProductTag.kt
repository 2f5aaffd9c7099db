/*
 * Pairs a tag name with its search text. Equality and hashCode use both fields, so tags with the
 * same name and text match in sets and maps; searchText can only be reassigned inside the class.
 */
package app.model2

class ProductTag(val name: String, searchText: String) {
    var searchText: String = searchText
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductTag) return false

        if (name != other.name) return false
        if (searchText != other.searchText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + searchText.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProductTag(name=$name, searchText=$searchText)"
    }


}
