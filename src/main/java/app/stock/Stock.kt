/*
 * Defines the stock item model that the app builds from a server JSON object, passes between
 * Android components as a Parcel, and uses to configure a tab host header. fromJson reads the JSON
 * into the constructor fields and then sets the mutable history and notes afterwards. The Parcel
 * constructor and writeToParcel must read and write the fields in exactly the same order. Nullable
 * fields are written with an int presence flag before their data. historyItems and notes are
 * outside the primary constructor, so they are not part of the parcel data or the data-class
 * equality.
 */
package app.stock

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.additions.StockComponent
import app.additions.StockProduct
import app.distribution.Distributions
import app.main.TabHostActivity
import app.model.note.NotesPayload
import app.model2.EditAction
import app.model2.PickListItem
import app.model2.StatusIcon
import app.model2.TagModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import stock.history.HistoryItems

data class Stock(
    val id: Int,
    val code: String,
    val description: String,
    val name: String,
    val lastModified: Long?,
    val type: StockType,
    val wineProduct: Boolean,
    val category: PickListItem?,
    val beverageType: StatusIcon,
    val unit: Unit2,
    val quantity: ItemQuantity,
    val owner: PickListItem,
    val tags: List<TagModel>,
    val userPermissions: Set<EditAction>,
    val lotTracked: Boolean,
    val levelTracked: Boolean,
    val fields: Fields?,
    val distributions: Distributions?,
    val stockComponent: StockComponent?,
    val stockProduct: StockProduct?
) : Parcelable, TabHostActivity.HeaderConfigProvider {




    /**
     * Set only after construction, as fromJson does in its apply block. It is not written to the
     * parcel, so a Stock rebuilt from a Parcel has this as null.
     */
    var historyItems: HistoryItems? = null
    /**
     * Like historyItems, this is filled only by fromJson and is null after a round trip through a
     * Parcel.
     */
    var notes: NotesPayload? = null
    val precision: Int
        get() {
            return unit.precision
        }

    /**
     * Recomputed on each access. The header title is the stock code, the badge icon and background
     * image come from the type's form group, and the badge colours come from beverageType.
     */
    override val headerConfig: TabHostActivity.HeaderLayoutConfig
        get() = TabHostActivity.HeaderLayoutConfig(
            title = code,
            headerIconConfig = TabHostActivity.BadgeIconConfig(
                badgeIcon = type.form.group.iconResId,
                badgeIconBackgroundColor = beverageType.iconColor,
                badgeIconTintColor = beverageType.textColor,
                isNewIconInvisible = false,
                headerBackgroundImage = type.form.group.backgroundResId

            )
        )

    /**
     * Reads the values in the order writeToParcel writes them. Any change to one side must be
     * mirrored in the other, or every later read is misaligned. The !! on the strings and on owner
     * assumes the writer never wrote null for them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        StockType.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readParcelable(Stock::class.java.classLoader),
        StatusIcon.CREATOR.createFromParcel(parcel),
        Unit2.CREATOR.createFromParcel(parcel),
        ItemQuantity.CREATOR.createFromParcel(parcel),
        parcel.readParcelable(Stock::class.java.classLoader)!!,
        mutableListOf<TagModel>().apply {
            // The count written first decides how many tags are read. A count of 0 gives an empty
            // list.
            repeat(parcel.readInt()) {
                add(TagModel.CREATOR.createFromParcel(parcel))
            }
        },
        mutableSetOf<EditAction>().apply {
            repeat(parcel.readInt()) {
                // valueOf maps the stored enum name back to its constant and throws if no constant
                // has that name.
                add(EditAction.valueOf(parcel.readString()!!))
            }
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) Fields.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) Distributions.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) StockComponent.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) StockProduct.CREATOR.createFromParcel(parcel) else null
    ) {
    }


    /**
     * Writes the values in the same order the Parcel constructor reads them. category and owner go
     * through writeParcelable, which stores its own class and null marker, so they need no
     * separate flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(code)
        parcel.writeString(description)
        parcel.writeString(name)
        // Presence flag for the nullable timestamp. For example, null writes just 0, while 42
        // writes 1 and then 42 as a long, and the reader reads the long only after seeing 1.
        parcel.writeInt(if (lastModified == null) 0 else 1)
        lastModified?.let { parcel.writeLong(it)}
        type.writeToParcel(parcel, flags)
        parcel.writeInt(if (wineProduct) 1 else 0)
        parcel.writeParcelable(category, flags)
        beverageType.writeToParcel(parcel, flags)
        unit.writeToParcel(parcel, flags)
        quantity.writeToParcel(parcel, flags)
        parcel.writeParcelable(owner, flags)

        // 1. tags
        parcel.writeInt(tags.size)
        // Each tag writes its own data directly, with no per-tag null marker, so every element
        // must be non-null.
        for (tag in tags) tag.writeToParcel(parcel, flags)

        // 2. userPermissions
        parcel.writeInt(userPermissions.size)
        // Permissions are stored by enum constant name. The read side relies on those names to
        // rebuild the set.
        for (action in userPermissions) parcel.writeString(action.name)

        // 3. booleans
        parcel.writeInt(if (lotTracked) 1 else 0)
        parcel.writeInt(if (levelTracked) 1 else 0)

        // 4. nullable Parcelables
        if (fields == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The 0/1 flag before each optional object tells the reader whether a matching
            // createFromParcel call follows.
            fields.writeToParcel(parcel, flags)
        }
        if (distributions == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            distributions.writeToParcel(parcel, flags)
        }
        if (stockComponent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            stockComponent.writeToParcel(parcel, flags)
        }
        if (stockProduct == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            stockProduct.writeToParcel(parcel, flags)
        }


    }

    /**
     * Returns 0 because none of the written values is reported as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Acts both as the Parcelable creator that Android looks up and as the holder of the JSON key
     * names and the JSON factory.
     */
    companion object CREATOR : Parcelable.Creator<Stock> {

        /**
         * Delegates to the secondary constructor that reads the Parcel.
         */
        override fun createFromParcel(parcel: Parcel): Stock = Stock(parcel)

        override fun newArray(size: Int): Array<Stock?> = arrayOfNulls(size)

        /* DTO values */
        const val JSON_KEY_ID = "id"
        const val JSON_KEY_CODE = "code"
        const val JSON_KEY_DESCRIPTION = "description"
        const val JSON_KEY_NAME = "name"
        const val JSON_KEY_LAST_MODIFIED = "modified"
        const val JSON_KEY_TYPE = "type"
        const val JSON_KEY_CATEGORY = "category"
        const val JSON_KEY_WINE_PRODUCT = "wineProduct"
        const val JSON_KEY_BEVERAGE_TYPE = "beverageProperties"
        const val JSON_KEY_QUANTITY = "quantity"
        const val JSON_KEY_UOM = "unit"
        const val JSON_KEY_OWNER = "owner"
        const val JSON_KEY_TAGS = "tags"
        const val JSON_KEY_PICK_USER_PERMISSIONS = "userPermissions"
        const val VALUE_LOT_TRACKED = "lotTracked"
        const val VALUE_LEVEL_TRACKED = "levelTracked"
        const val VALUE_FIELDS = "fields"
        const val VALUE_DISTRIBUTIONS = "distributions"
        const val RAW_COMPONENTS = "rawComponents"
        const val BULK_INFO = "bulkInfo"
        const val HISTORY_ITEMS = "historyItems"
        const val JSON_KEY_NOTES = "notes"

        /**
         * Returns null for a null object, for any exception thrown during parsing, and whenever
         * unit, quantity, type or beverageType parse to null. Required keys (id, code, name,
         * owner, quantity) are read with get, which throws when a key is missing. A value of the
         * wrong type is logged and turned into a thrown JSONException. Both cases end in the catch
         * and yield null.
         */
        fun fromJson(obj: JSONObject?): Stock? {
            if (obj == null) return null
            return try {
                val labelArray = obj.opt(JSON_KEY_TAGS) as? JSONArray
                val labelObjectList =
                    labelArray?.let { (0 until it.length()).map { index -> it.getJSONObject(index) } }
                val tags =
                    labelObjectList?.mapNotNull { tagObject -> TagModel.fromJson(tagObject) }?.toMutableList()
                        ?: mutableListOf()

                // Parsed before the constructor call so that a bad unit returns null early.
                val unit = Unit2.parse(obj.opt(JSON_KEY_UOM) as? JSONObject) ?: return null

                val quantity = ItemQuantity.fromJson((obj.get(JSON_KEY_QUANTITY) as? JSONObject)?: run {
                    Log.d("cellarLog", "No value for quantity")
                    throw JSONException("No value for quantity")
                })
                ?: return null
                val permissionArray = obj.opt(JSON_KEY_PICK_USER_PERMISSIONS) as? JSONArray
                // Entries that are not strings, or that fromRawValue does not recognise, are
                // dropped. Duplicates collapse because the result is a set.
                val permissions = permissionArray?.let {
                    (0 until it.length()).map { index -> it.opt(index) as? String }
                        .mapNotNull { permissionType -> permissionType?.let { EditAction.fromRawValue(it) } }
                }?.toMutableSet() ?: emptySet()
                val canEditTags = permissions.contains(EditAction.EditTags)
                // Each tag's editability follows the single EditTags permission, so either all
                // tags are editable or none are.
                tags.forEach { it.canEdit = canEditTags }

                Stock(
                    id = (obj.get(JSON_KEY_ID) as? Int) ?: run {
                        Log.d("cellarLog", "No value for id")
                        throw JSONException("No value for id")
                    },
                    code = (obj.get(JSON_KEY_CODE) as? String) ?: run {
                        Log.d("cellarLog", "No value for code")
                        throw JSONException("No value for code")
                    },
                    description = (obj.opt(JSON_KEY_DESCRIPTION) as? String).orEmpty(),
                    name = (obj.get(JSON_KEY_NAME) as? String) ?: run {
                        Log.d("cellarLog", "No value for name")
                        throw JSONException("No value for name")
                    },
                    lastModified = obj.opt(JSON_KEY_LAST_MODIFIED) as? Long,
                    type = StockType.parse(obj.opt(JSON_KEY_TYPE) as? JSONObject) ?: return null,
                    wineProduct = obj.opt(JSON_KEY_WINE_PRODUCT) as? Boolean ?: false,
                    category = (obj.opt(JSON_KEY_CATEGORY) as? JSONObject)?.let { PickListItem(it) },
                    beverageType = StatusIcon.fromJson(obj.opt(JSON_KEY_BEVERAGE_TYPE) as? JSONObject)
                        ?: return null,
                    unit = unit,
                    quantity = quantity,
                    owner = PickListItem((obj.get(JSON_KEY_OWNER) as? JSONObject) ?: run {
                        Log.d("cellarLog", "No value for owner")
                        throw JSONException("No value for owner")
                    }),
                    tags = tags,
                    userPermissions = permissions,
                    lotTracked = obj.opt(VALUE_LOT_TRACKED) as? Boolean ?: false,
                    levelTracked = obj.opt(VALUE_LEVEL_TRACKED) as? Boolean ?: false,
                    fields = Fields.fromJson(obj.opt(VALUE_FIELDS) as? JSONObject)
                        ?: Fields(mutableListOf(), ""),
                    distributions = (obj.opt(VALUE_DISTRIBUTIONS) as? JSONObject)?.let { Distributions.parse(it) },
                    stockComponent = (obj.opt(RAW_COMPONENTS) as? JSONObject)?.let { StockComponent.fromJson(it) },
                    stockProduct = (obj.opt(BULK_INFO) as? JSONObject)?.let { StockProduct.fromJson(it) }
                ).apply {
                    // Optional extras are attached after construction. An absent or non-object
                    // value leaves them null.
                    historyItems = (obj.opt(HISTORY_ITEMS) as? JSONObject)?.let { HistoryItems(it) }

                    notes = (obj.opt(JSON_KEY_NOTES) as? JSONObject)?.let { NotesPayload(it) }

                }
            } catch (e: Exception) {
                // Catches every exception, including ones thrown by the nested parsers, so callers
                // only ever see null for bad input.
                null
            }
        }
    }
}
