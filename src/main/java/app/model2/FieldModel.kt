package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.DialogHelper.FieldFlag
import com.ixrozo.norvano.DipResult
import com.ixrozo.norvano.DipState
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.readDate
import com.ixrozo.norvano.writeDate
import app.lot.LotAmount
import app.lot.LotField
import app.ui.Serializers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import android.view.View
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.binding.DetailPanelBinding
import app.ui.binding.LinearTextBinding
import com.ixrozo.norvano.model.BarrelFieldViewHolder
import com.ixrozo.norvano.model.TransferFieldViewHolder
import com.ixrozo.norvano.R

/**
 * One input of a server-driven form: its identity and kind, the value the user gives it (text,
 * picked options, a search result or a date), how it may be edited, and the warning or error
 * flags the screens raise on it.
 *
 * The server sends it as JSON (read by the JSON constructor) and gets it back from [toMap].
 */
@Serializable
@SerialName("com.ixrozo.norvano.dataModels.FieldModel")
open class FieldModel : AbstractItem<FieldViewHolder5>, ParcelableItem {
    var fieldId: String = ""
    var fieldName: String = ""
    var fieldType: FieldType = FieldType.Unsupported
    var fieldUniqueName: String = ""
    var stringValue: String = ""
        set(value) {
            if (field != value) isDirty = true
            field = value
        }
    var unit: String = ""
    var placeholder: String? = null
    var isMandatory: Boolean = false
    var canEdit: Boolean = true
    var canBeNegative: Boolean = true
    var dataType: String = ""
    var searchType: String? = null
    var configurationHints: List<ItemTag> = emptyList()
    var groupKeyRawText: String? = null
    @Serializable(with = Serializers.DateSerializer::class)
    var dateValue: Date? = null
        set(value) {
            if (field != value) isDirty = true
            field = value
        }
    var precision: Int = 2
    var minSelections: Int = -1
    var maxSelections: Int = -1
    var subTitle: String? = null
    var footNote: String? = null
    var fieldInstructions: String = ""
    var dipStage: MeasureStage? = null
    var dipDetails: DipDetailsModel? = null
    /** Dip volumes the screen calculated for this field; the footer and value rows show them. */
    var calculatedDipResults: DipResult? = null
    /** The lab metric a Metrics field records; its data type decides how the value is entered. */
    var metric: ProductMetric? = null
    // A dip field on the steps screen: the side the user enters, the readings its tank shares
    // across the job's steps, and whether the tank's dip table is downloaded
    var dipFieldType: SideType? = null
    var dipState: DipState?
        get() = calculatedDipResults
        set(value) { calculatedDipResults = value }
    @Transient var hasQuameNex: Boolean = false
    /** Colour resource for the value text; null keeps the screen's own colour. */
    var stringValueColor: Int? = null
    var requiresFillType: Boolean = false
    var canIncludeUnitInText: Boolean = false
    var isNumberPrePopulated: Boolean = false
    /** Colour resource of the field's status mark; null shows none. */
    var statusColor: Int? = null
    var dateText: String? = null
    var fieldNameSuffix: String? = null
    var requiresReload: Boolean = false
    var fieldNameTextSize: Float = 14f
    var canRefresh: Boolean = false
    var isFlagged: Boolean = false

    /** Set when the value changes after the field was built; the screens ask before leaving. */
    var isDirty: Boolean = false
        private set

    // A multi-field: a list of barrels the user builds or confirms
    var action: ButtonAction = ButtonAction.None
    var expectedCount: Int? = null
    var barrels: List<BarrelModel> = emptyList()
    var detailTemplates: Map<String, String> = emptyMap()
    var confirmLabel: String = ""
    var buildLabel: String = ""

    // A lot-selection field: each lot with its total and the amount picked from it, and the
    // location (area, bay) they are taken at
    var lotAmountDetails: LotField = LotField()
    val selectedValuesList: MutableList<LotAmount> get() = lotAmountDetails.lotAmountList

    private var availableOptionsStore: List<PickListItem> = emptyList()
    private var selectedValuesStore: List<PickListItem> = emptyList()
    private var searchResultStore: SimpleSearchResult? = null
    private val attentionLevels = mutableSetOf<FieldFlag>()

    open var availableOptions: List<PickListItem>
        get() = availableOptionsStore
        set(value) { availableOptionsStore = value }

    open var selectedValues: List<PickListItem>
        get() = selectedValuesStore
        set(value) {
            if (selectedValuesStore != value) isDirty = true
            selectedValuesStore = value
        }

    /** The selected values under the name the vessel pages use. */
    var selectedOptions: List<PickListItem>
        get() = selectedValues
        set(value) { selectedValues = value }

    open var searchResult: SimpleSearchResult?
        get() = searchResultStore
        set(value) {
            if (searchResultStore != value) isDirty = true
            searchResultStore = value
        }

    val groupKey: GroupKey? get() = GroupKey.parse(groupKeyRawText)

    /** The form row's view type: its field type's view id. */
    val layoutId: Int get() = fieldType.viewId

    /** The layout the form row is inflated from. */
    val layoutIdForMode: Int get() = fieldType.layoutId

    /** The value with its unit, as the read-only rows show it. */
    val formattedValue: String
        get() = if (unit.isEmpty() || stringValue.isEmpty()) stringValue else "$stringValue $unit"

    /** What a summary row shows: a pick list's chosen option, as its form row does; else [formattedValue]. */
    val displayName: String? get() = selectedValues.firstOrNull()?.name ?: formattedValue

    val optionLabels: List<String> get() = availableOptions.map { it.name }
    val optionValues: List<String> get() = availableOptions.map { it.code }
    val hasStateOptions: Boolean get() = availableOptions.isNotEmpty()
    /** The number the input last parsed to; the value's own number until an input sets it. */
    var decimalNumber: Double? = null
        get() = field ?: stringValue.toDoubleOrNull()

    /** A pick list that must keep a choice (no "none"); a metric entry that must be given. */
    var isConstrained: Boolean = false
    /** The job (vessel) a metric field is entered for. */
    var jobId: String? = null
    /** A multi-line field's number that its text editor takes as its limit. */
    var defaultValue: Int? = null
    /** The server's details of the field, part of the signature of a shown validation message. */
    @Transient var externalDetailsDict: Map<String, String>? = null

    /**
     * True when the field holds no value of its kind: no picked option for pick lists, no search
     * result for searches, no date for date fields, no barrels for a multi-field, else no text.
     */
    val isEmpty: Boolean
        get() = when (fieldType) {
            FieldType.PickList, FieldType.FillState, FieldType.ConfirmAndPick, FieldType.Routing,
            FieldType.Addition -> selectedValues.isEmpty()
            FieldType.LotSelection -> selectedValuesList.none { it.selectedAmount > 0.0 }
            FieldType.LiveSearch, FieldType.QuickSearch -> searchResult == null
            FieldType.DatePicker, FieldType.TimePicker -> dateValue == null && stringValue.isBlank()
            FieldType.MultiField -> barrels.isEmpty()
            else -> stringValue.isBlank()
        }

    constructor(
        type: FieldType,
        name: String,
        tags: List<ItemTag>? = null,
        searchType: String? = null
    ) {
        fieldType = type
        fieldName = name
        configurationHints = tags ?: emptyList()
        this.searchType = searchType
        // The live search panel queries the server by dataType.
        dataType = searchType ?: ""
        isDirty = false
    }

    /** An empty field of [fieldType], optionally under the server's [fieldId]. */
    constructor(fieldId: String = "", fieldType: FieldType) : this(fieldType, "") {
        this.fieldId = fieldId
    }

    constructor(json: JSONObject) {
        fieldId = json.value("fieldId")?.toString() ?: ""
        fieldName = json.value("fieldName") as? String ?: ""
        fieldType = FieldType.fromKey(json.value("fieldType") as? String ?: "")
        fieldUniqueName = json.value("fieldUniqueName") as? String ?: ""
        when (val value = json.value("value")) {
            null -> {}
            is Number -> if (fieldType == FieldType.DatePicker || fieldType == FieldType.TimePicker) {
                dateValue = Date(value.toLong())
            } else {
                stringValue = value.toString()
            }
            else -> stringValue = value.toString()
        }
        unit = json.value("unit") as? String ?: ""
        placeholder = json.value("placeholder") as? String
        isMandatory = json.value("mandatory") as? Boolean ?: false
        canEdit = json.value("canEdit") as? Boolean ?: true
        canBeNegative = json.value("canBeNegative") as? Boolean ?: true
        dataType = json.value("dataType") as? String ?: ""
        searchType = json.value("searchType") as? String
        configurationHints = (json.value("configurationHints") as? JSONArray).strings().mapNotNull { ItemTag.fromText(it) }
        groupKeyRawText = json.value("groupKey") as? String
        precision = json.value("precision") as? Int ?: 2
        minSelections = json.value("minSelections") as? Int ?: -1
        maxSelections = json.value("maxSelections") as? Int ?: -1
        subTitle = json.value("subTitle") as? String
        footNote = json.value("footNote") as? String
        fieldInstructions = json.value("fieldInstructions") as? String ?: ""
        dipStage = (json.value("dipStage") as? String)?.let { MeasureStage.parse(it) }
        dipDetails = (json.value("dipDetails") as? JSONObject)?.let { DipDetailsModel.fromJson(it) }
        availableOptionsStore = (json.value("availableOptions") as? JSONArray).objects().map { PickListItem(it) }
        selectedValuesStore = (json.value("selectedValues") as? JSONArray).objects().map { PickListItem(it) }
        searchResultStore = SimpleSearchResult.fromJson(json.value("searchResult") as? JSONObject)
        action = ButtonAction.fromString(json.value("action") as? String ?: "")
        expectedCount = json.value("expectedCount") as? Int
        barrels = (json.value("barrels") as? JSONArray).objects().map { BarrelModel(it) }
        detailTemplates = (json.value("detailTemplates") as? JSONObject)?.let { templates ->
            templates.keys().asSequence().associateWith { templates.optString(it) }
        } ?: emptyMap()
        confirmLabel = json.value("confirmLabel") as? String ?: ""
        buildLabel = json.value("buildLabel") as? String ?: ""
        dateText = json.value("dateText") as? String
        fieldNameSuffix = json.value("fieldNameSuffix") as? String
        requiresReload = json.value("requiresReload") as? Boolean ?: false
        canRefresh = json.value("canRefresh") as? Boolean ?: false
        isDirty = false
    }

    constructor(parcel: Parcel) {
        fieldId = parcel.readString() ?: ""
        fieldName = parcel.readString() ?: ""
        fieldType = FieldType.entries[parcel.readInt()]
        fieldUniqueName = parcel.readString() ?: ""
        stringValue = parcel.readString() ?: ""
        unit = parcel.readString() ?: ""
        placeholder = parcel.readString()
        isMandatory = parcel.readInt() != 0
        canEdit = parcel.readInt() != 0
        canBeNegative = parcel.readInt() != 0
        dataType = parcel.readString() ?: ""
        searchType = parcel.readString()
        configurationHints = parcel.createStringArrayList()!!.map { ItemTag.valueOf(it) }
        groupKeyRawText = parcel.readString()
        dateValue = parcel.readDate()
        precision = parcel.readInt()
        minSelections = parcel.readInt()
        maxSelections = parcel.readInt()
        subTitle = parcel.readString()
        footNote = parcel.readString()
        fieldInstructions = parcel.readString() ?: ""
        dipStage = parcel.readInt().takeIf { it >= 0 }?.let { MeasureStage.entries[it] }
        dipDetails = parcel.readParcelable(DipDetailsModel::class.java.classLoader)
        stringValueColor = parcel.readInt().takeIf { parcel.readInt() != 0 }
        requiresFillType = parcel.readInt() != 0
        action = ButtonAction.entries[parcel.readInt()]
        expectedCount = parcel.readInt().takeIf { parcel.readInt() != 0 }
        barrels = parcel.createTypedArrayList(BarrelModel.CREATOR)!!
        detailTemplates = parcel.createStringArrayList()!!.zip(parcel.createStringArrayList()!!).toMap()
        confirmLabel = parcel.readString() ?: ""
        buildLabel = parcel.readString() ?: ""
        availableOptionsStore = parcel.createTypedArrayList(PickListItem.CREATOR)!!
        selectedValuesStore = parcel.createTypedArrayList(PickListItem.CREATOR)!!
        searchResultStore = parcel.readParcelable(SimpleSearchResult::class.java.classLoader)
        parcel.createStringArrayList()!!.forEach { attentionLevels.add(FieldFlag.valueOf(it)) }
        canIncludeUnitInText = parcel.readInt() != 0
        isNumberPrePopulated = parcel.readInt() != 0
        statusColor = parcel.readInt().takeIf { parcel.readInt() != 0 }
        dateText = parcel.readString()
        fieldNameSuffix = parcel.readString()
        requiresReload = parcel.readInt() != 0
        canRefresh = parcel.readInt() != 0
        isDirty = parcel.readInt() != 0
        fieldNameTextSize = parcel.readFloat()
        lotAmountDetails = parcel.readParcelable(LotField::class.java.classLoader)!!
        calculatedDipResults = parcel.readParcelable(DipResult::class.java.classLoader)
        metric = parcel.readParcelable(ProductMetric::class.java.classLoader)
        dipFieldType = parcel.readInt().takeIf { it >= 0 }?.let { SideType.entries[it] }
        isFlagged = parcel.readInt() != 0
        isConstrained = parcel.readInt() != 0
        jobId = parcel.readString()
        defaultValue = parcel.readInt().takeIf { parcel.readInt() != 0 }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fieldId)
        dest.writeString(fieldName)
        dest.writeInt(fieldType.ordinal)
        dest.writeString(fieldUniqueName)
        dest.writeString(stringValue)
        dest.writeString(unit)
        dest.writeString(placeholder)
        dest.writeInt(if (isMandatory) 1 else 0)
        dest.writeInt(if (canEdit) 1 else 0)
        dest.writeInt(if (canBeNegative) 1 else 0)
        dest.writeString(dataType)
        dest.writeString(searchType)
        dest.writeStringList(configurationHints.map { it.name })
        dest.writeString(groupKeyRawText)
        dest.writeDate(dateValue)
        dest.writeInt(precision)
        dest.writeInt(minSelections)
        dest.writeInt(maxSelections)
        dest.writeString(subTitle)
        dest.writeString(footNote)
        dest.writeString(fieldInstructions)
        dest.writeInt(dipStage?.ordinal ?: -1)
        dest.writeParcelable(dipDetails, flags)
        // the value comes first, then whether it is set, as the reading side takes them
        dest.writeInt(stringValueColor ?: 0)
        dest.writeInt(if (stringValueColor != null) 1 else 0)
        dest.writeInt(if (requiresFillType) 1 else 0)
        dest.writeInt(action.ordinal)
        dest.writeInt(expectedCount ?: 0)
        dest.writeInt(if (expectedCount != null) 1 else 0)
        dest.writeTypedList(barrels)
        dest.writeStringList(detailTemplates.keys.toList())
        dest.writeStringList(detailTemplates.values.toList())
        dest.writeString(confirmLabel)
        dest.writeString(buildLabel)
        dest.writeTypedList(availableOptionsStore)
        dest.writeTypedList(selectedValuesStore)
        dest.writeParcelable(searchResultStore, flags)
        dest.writeStringList(attentionLevels.map { it.name })
        dest.writeInt(if (canIncludeUnitInText) 1 else 0)
        dest.writeInt(if (isNumberPrePopulated) 1 else 0)
        dest.writeInt(statusColor ?: 0)
        dest.writeInt(if (statusColor != null) 1 else 0)
        dest.writeString(dateText)
        dest.writeString(fieldNameSuffix)
        dest.writeInt(if (requiresReload) 1 else 0)
        dest.writeInt(if (canRefresh) 1 else 0)
        dest.writeInt(if (isDirty) 1 else 0)
        dest.writeFloat(fieldNameTextSize)
        dest.writeParcelable(lotAmountDetails, flags)
        dest.writeParcelable(calculatedDipResults, flags)
        dest.writeParcelable(metric, flags)
        dest.writeInt(dipFieldType?.ordinal ?: -1)
        dest.writeInt(if (isFlagged) 1 else 0)
        dest.writeInt(if (isConstrained) 1 else 0)
        dest.writeString(jobId)
        dest.writeInt(defaultValue ?: 0)
        dest.writeInt(if (defaultValue != null) 1 else 0)
    }

    /**
     * The field as the server takes it back: its id and name, and its value in the form of its
     * kind. Null when the field has no id to be sent under, no selected values (a pick list of
     * chosen vessels goes by its selection alone) and no value (a group's own field, such as a
     * destination's vessel or amount, goes by the key its group sends it under).
     */
    open fun toMap(): Map<String, Any?>? {
        if (fieldId.isEmpty() && fieldUniqueName.isEmpty() && selectedValues.isEmpty() && isEmpty) return null
        val map = mutableMapOf<String, Any?>(
            "fieldId" to fieldId,
            "fieldName" to fieldName,
            "fieldType" to fieldType.key,
        )
        if (fieldUniqueName.isNotEmpty()) map["fieldUniqueName"] = fieldUniqueName
        if (unit.isNotEmpty()) map["unit"] = unit
        when (fieldType) {
            FieldType.LiveSearch, FieldType.QuickSearch ->
                map["searchResult"] = searchResult?.let { JSONObject(it.toMap()) }
            FieldType.DatePicker, FieldType.TimePicker ->
                map["value"] = dateValue?.time ?: stringValue.takeIf { it.isNotEmpty() }
            FieldType.MultiField ->
                map["barrels"] = JSONArray(barrels.map { JSONObject(it.toMap()) })
            else -> map["value"] = stringValue
        }
        if (selectedValues.isNotEmpty()) {
            map["selectedValues"] = JSONArray(selectedValues.map { JSONObject(it.toMap()) })
        }
        return map
    }

    /** Sets the text value from a number, formatted to the field's precision; null clears it. */
    fun setStringValueFromDouble(value: Double?) {
        stringValue = value?.let { formatNumberWithRounding(it, precision) } ?: ""
    }

    /** Empties the value of every kind; the field's flags stay. */
    fun clearValue() {
        stringValue = ""
        dateValue = null
        selectedValues = emptyList()
        selectedValuesList.clear()
        searchResult = null
    }

    /** Takes a value that the server has saved for the field. */
    fun updateValue(value: String) {
        stringValue = value
    }

    /** The value as it stands now counts as the field's own, not as an edit. */
    fun clearDirty() {
        isDirty = false
    }

    fun addAttentionLevel(flag: FieldFlag) {
        if (flag != FieldFlag.None) attentionLevels.add(flag)
    }

    fun removeAttentionLevel(flag: FieldFlag) {
        attentionLevels.remove(flag)
    }

    fun removeAttentionLevels(vararg flags: FieldFlag) {
        flags.forEach { attentionLevels.remove(it) }
    }

    fun hasAttentionLevel(flag: FieldFlag): Boolean = attentionLevels.contains(flag)

    /** The strongest flag raised on the field: Error before Warning, else None. */
    val firstAttentionLevel: FieldFlag
        get() = attentionLevels.maxByOrNull { it.value } ?: FieldFlag.None

    /**
     * An independent copy, through the parcel form that carries every part of the field but the
     * number the input last parsed to, the dip-table flag and the server's details.
     */
    fun copy(): FieldModel {
        val parcel = Parcel.obtain()
        return try {
            writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            FieldModel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    override fun toString(): String = "FieldModel($fieldId, $fieldName, ${fieldType.key}, value=$stringValue)"

    // The steps screen lists fields as rows themselves, each on the forms engine's holder for its
    // type, but for its own two-part rows: a transfer with no tank to dip (amount and routing) and
    // a multi-field's barrel list (list and scan).
    private val isTankLessTransfer: Boolean get() = fieldType == FieldType.TransferAmount && dipDetails == null

    override val type: Int get() = if (isTankLessTransfer) R.layout.field_transfer_amount else layoutId

    override val layoutRes: Int get() = layoutIdForMode

    override fun getViewHolder(v: View): FieldViewHolder5 = when {
        isTankLessTransfer -> TransferFieldViewHolder(DetailPanelBinding.bind(v))
        fieldType == FieldType.MultiField -> BarrelFieldViewHolder(LinearTextBinding.bind(v))
        else -> createViewHolder(v, FieldViewHolder5.ViewMode.FullSize, null, null)
    }

    override fun bindView(holder: FieldViewHolder5, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.bindField(this)
    }

    // A field is itself, whatever row identifier it carries.
    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = System.identityHashCode(this)

    companion object {
        /** An empty notes field, as a new operation starts with. */
        fun create(): FieldModel = FieldModel(FieldType.MultiLineText, "")

        /** A field filled by searching the server for items of [dataType]. */
        fun createLiveSearch(
            name: String,
            dataType: String,
            isMandatory: Boolean = false,
            isMultiSelect: Boolean = false
        ): FieldModel = FieldModel(FieldType.LiveSearch, name).also {
            it.dataType = dataType
            it.isMandatory = isMandatory
            it.maxSelections = if (isMultiSelect) -1 else 1
        }

        fun createTextField(name: String): FieldModel = FieldModel(FieldType.SingleText, name)

        @JvmField
        val CREATOR: Parcelable.Creator<FieldModel> = object : Parcelable.Creator<FieldModel> {
            override fun createFromParcel(source: Parcel): FieldModel = FieldModel(source)
            override fun newArray(size: Int): Array<FieldModel?> = arrayOfNulls(size)
        }

        /** The value under [key], with JSON null read as absent. */
        private fun JSONObject.value(key: String): Any? = opt(key)?.takeIf { it != JSONObject.NULL }

        private fun JSONArray?.objects(): List<JSONObject> =
            this?.let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it) } } ?: emptyList()

        private fun JSONArray?.strings(): List<String> =
            this?.let { array -> (0 until array.length()).mapNotNull { array.opt(it) as? String } } ?: emptyList()
    }
}
