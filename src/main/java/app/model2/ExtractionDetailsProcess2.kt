package app.model2

import android.content.Context
import android.graphics.Color
import androidx.annotation.DrawableRes
import com.ixrozo.norvano.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * One result of the quick search (quicksearch/list): a wine, vessel, block, booking or stock item,
 * with the lines the result row shows, its tags, the badge of a wine, and the endpoint its details
 * are fetched from.
 */
class ExtractionDetailsProcess2 private constructor(private val json: JSONObject) {

    /** What a result is, as the server's "type" names it. */
    sealed class ResourceType(val value: String) {
        object Wine : ResourceType("Wine")
        object Vessel : ResourceType("Vessel")
        object Block : ResourceType("Block")
        object Booking : ResourceType("Booking")
        object Stock : ResourceType("Stock")
        class Unsupported(value: String) : ResourceType(value)

        companion object {
            fun of(value: String): ResourceType = when (value) {
                "Wine" -> Wine
                "Vessel" -> Vessel
                "Block" -> Block
                "Booking" -> Booking
                "Stock" -> Stock
                else -> Unsupported(value)
            }
        }
    }

    /** How a badge is drawn: its letter (Placeholder, Blank), a glyph, a number, or a warning mark. */
    sealed class BadgeType {
        object Placeholder : BadgeType()
        object Blank : BadgeType()
        object Glyph : BadgeType()
        class Numeric(val count: Count) : BadgeType()
        object Exclamation : BadgeType()
        object Alert : BadgeType()

        /** The drawable that shows the number, when there is one. */
        class Count(@DrawableRes val value: Int?)
    }

    /** The coloured mark shown in place of the icon, e.g. a wine's colour letter. */
    class Badge(val text: String, val backgroundColor: Int, val textColor: Int, val type: BadgeType)

    /** The physical form of a stock item: bulk items are measured by volume. */
    enum class FormGroup(val iconResId: Int) {
        BULK(R.drawable.ic_card_action_bulk), PACKAGED(R.drawable.ic_bottle), DRY_GOODS(R.drawable.ic_stock_list);

        /** The stock header's background image. */
        val backgroundResId: Int get() = iconResId

        /** The icon shown in a component's badge. */
        val statusChar: Int? get() = iconResId

        companion object {
            /** Throws for a group the app doesn't know. */
            fun fromString(value: String): FormGroup = valueOf(value.uppercase())
        }
    }

    private fun text(key: String): String = json.opt(key)?.takeIf { it != JSONObject.NULL } as? String ?: ""

    fun id(): Int = json.opt("id") as? Int ?: -1

    fun name(): String = text("name")

    fun subtitle(): String = text("subtitle")

    fun description(): String = text("description")

    fun detail(): String = text("detail")

    /** The text the server matched, shown in bold. */
    fun searchedText(): String = text("searchedText")

    /** Set by the search panel to the query the results were found for, so each row bolds it. */
    var searchedText: String
        get() = searchedText()
        set(value) {
            json.put("searchedText", value)
        }

    fun resourceType(): ResourceType = ResourceType.of(text("type"))

    val endpoint: String? get() = text("endpoint").ifEmpty { null }

    /** A vessel result's kind of vessel (the server's TANK, BARREL, BIN, TANKER or BARREL_GROUP). */
    fun vesselType(): ContainerType = ContainerType.fromCode(text("vesselType"))

    /** A result that opens a screen when tapped; pending ones are vessels with no wine in them. */
    val isActionable: Boolean get() = endpoint != null
    val isPending: Boolean get() = resourceType() == ResourceType.Vessel && endpoint == null

    fun tags(): List<String> = (json.opt("tags") as? JSONArray)?.let { array ->
        (0 until array.length()).mapNotNull { (array.opt(it) as? JSONObject)?.opt("name") as? String }
    } ?: emptyList()

    fun badge(): Badge? {
        val properties = json.opt("beverageProperties") as? JSONObject ?: return null
        return Badge(
            text = properties.optString("statusCharacter"),
            backgroundColor = Color.parseColor(properties.optString("iconColour", "#999999")),
            textColor = Color.parseColor(properties.optString("textColour", "#FFFFFF")),
            type = BadgeType.Placeholder
        )
    }

    @DrawableRes
    fun iconRes(context: Context): Int = when (resourceType()) {
        ResourceType.Block -> R.drawable.ic_menu_harvest
        ResourceType.Booking -> R.drawable.ic_menu_harvest
        ResourceType.Stock -> R.drawable.ic_menu_work_orders
        else -> R.drawable.ic_beaker
    }

    /** The word under the icon: the kind of result. */
    fun label(): String = resourceType().value

    companion object {
        /** Null when the result has no name or type. */
        fun fromJson(json: JSONObject): ExtractionDetailsProcess2? =
            ExtractionDetailsProcess2(json).takeIf { it.name().isNotEmpty() && it.text("type").isNotEmpty() }
    }
}
